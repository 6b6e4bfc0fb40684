/*
 * Shows the main-screen list of non-archived topics, one row per topic with its latest event, and
 * keeps a bottom bar in step with the search filter. setListAdapter fetches each topic's last
 * event and measurement from storage and bundles them in a TopicInfo. It then hands the list to
 * MainScreenTopicsListAdapter, which fills and recycles the rows. resetList defers to the
 * superclass and then calls showHideBottomBar, so the bar reflects the inherited search state
 * after every reload. The scroll listener exists only when the layout has a bottom bar, and
 * showHideBottomBar checks for that before using it.
 */
package com.torrino.eworldtech.whendidi.topicsactivities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.data.MeasurementConverter;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.MeasurementStorageUtils;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.DisplayUtils;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;
import com.torrino.eworldtech.whendidi.view.ListViewScrollBottomBarOnlyListener;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTopicsFragment extends TopicsFragment {
    /**
     * Set only by setListViewScrollListener, and only when the layout has a bottom bar; otherwise
     * null, which showHideBottomBar checks before each use.
     */
    private ListViewScrollBottomBarOnlyListener m_listViewScrollListener;

    @Override
    protected void setListViewListeners(View root) {
        ListView lv = (ListView) root.findViewById(android.R.id.list);
        lv.setDividerHeight(1);
        lv.setTextFilterEnabled(true);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The fragment itself receives long clicks, so it has to implement
        // AdapterView.OnItemLongClickListener, here or in TopicsFragment.
        lv.setOnItemLongClickListener(this);
    }

    @Override
    protected void setListViewScrollListener() {
        ListView lv = getListView();
        // Layouts without R.id.bottom_bar get no scroll listener, and the field stays null.
        View bottomBarView = getView().findViewById(R.id.bottom_bar);
        if (bottomBarView != null) {
            m_listViewScrollListener = new ListViewScrollBottomBarOnlyListener(lv, bottomBarView);
            lv.setOnScrollListener(m_listViewScrollListener);
        }
    }

    protected boolean fetchArchived() {
        return false;
    }

    protected void resetList(TopicsSortOrder topicsSortOrder, boolean resort) {
        // The bar is updated after the superclass rebuilds the list, so the filter label matches
        // the search state that rebuild used.
        super.resetList(topicsSortOrder, resort);
        showHideBottomBar();
    }

    /**
     * Needs the fragment's view to exist, since getView() is dereferenced before any check. With
     * search on, it passes true to the listener and writes the pattern to R.id.search_text; for
     * example, the pattern "gym" shows Filtered by 'gym'. With search off, it passes false and
     * leaves the label text as it was.
     */
    public void showHideBottomBar() {
        View bottomView = getView().findViewById(R.id.bottom_bar);
        if (bottomView != null) {
            if (m_searchEnabled) {
                if (m_listViewScrollListener != null)  {
                    m_listViewScrollListener.setBottomBarState(true);
                }
                String description = "Filtered by '" + m_searchPattern + "'";
                TextView searchTextView = (TextView) getView().findViewById(R.id.search_text);
                searchTextView.setText(description);

            } else {
                if (m_listViewScrollListener != null)  {
                    m_listViewScrollListener.setBottomBarState(false);
                }
            }
        }
    }


    protected int getPaddingSize() {
        return 0;
    }

    @Override
    protected void setListAdapter(List<Topic> topicsList) {
        // Storage is queried twice per topic, so cost grows with the topic count; the queries run
        // even if the view is gone and the result is then dropped.
        EventsStorageUtils eventsStorageUtils = StorageHelper.getEventsStorageUtils(getActivity());
        MeasurementStorageUtils measurementStorageUtils = StorageHelper.getMeasurementStorageUtils(getActivity());
        List<TopicInfo> topicInfoList = new ArrayList<TopicInfo>();
        for (Topic topic : topicsList) {
            TopicInfo info = new TopicInfo();
            info.topic = topic;
            info.lastEvent = eventsStorageUtils.lastTopicEvent(topic.getId());
            info.measurement = measurementStorageUtils.fetchByTopic(topic);
            topicInfoList.add(info);
        }
        // The view can be gone by the time this runs; the gathered info is then discarded and the
        // list keeps its previous adapter.
        if (getView() != null) {
            ListView lv = getListView();
            MainScreenTopicsListAdapter adapter = new MainScreenTopicsListAdapter(getActivity(), R.layout.mainscreen_topicslist_row, topicInfoList);
            lv.setAdapter(adapter);
        }
    }

    protected int fragmentLayoutId() {
        return R.layout.mainscreen_topic_fragment;
    }

    protected class MainScreenTopicsListAdapter extends ArrayAdapter<TopicInfo> {
        private final int m_textViewResourceId;
        private final LayoutInflater m_inflater;

        public MainScreenTopicsListAdapter(Context context, int textViewResourceId, List<TopicInfo> topicInfoList) {
            super(context, textViewResourceId, topicInfoList);
            m_textViewResourceId = textViewResourceId;
            m_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reuses convertView when given, otherwise inflates a fresh row. It then rewrites the
         * row's texts so values from a recycled row are replaced. A topic with no events shows "-"
         * and "No Events" instead of its age and its last date and value. Each action button is
         * tagged with the topic id, so click handlers can tell which topic was tapped.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            if (row == null) {
                row = m_inflater.inflate(m_textViewResourceId, parent, false);
            }

            TopicInfo topicInfo = getItem(position);
            Topic topic = topicInfo.topic;

            setTextView(row, R.id.topics_row_name, topic.getName());
            setTextView(row, R.id.topics_row_description, topic.getDescription());
            setTextView(row, R.id.topics_row_eventcount, "" + topic.getEventCount());
            if (topicInfo.lastEvent != null) {
                updateDaysAgoText(row, topicInfo.lastEvent);
                updateLastEventText(row, topic, topicInfo.measurement, topicInfo.lastEvent);
            } else {
                setTextView(row, R.id.days_ago, "-");
                setTextView(row, R.id.days_ago_label, "");
                setTextView(row, R.id.last_event_row1, "No Events");
                setTextView(row, R.id.last_event_row2, "");
            }

            setTopicTag(row, R.id.eventsButton, topic.getId());
            setTopicTag(row, R.id.statsButton, topic.getId());
            setTopicTag(row, R.id.chartsButton, topic.getId());
            setTopicTag(row, R.id.add, topic.getId());

            hideShowSortColumns(row);
            return row;
        }

        /**
         * Landscape rows contain total_events_layout_land and are left as laid out. In other rows,
         * the two event-count sort orders show the total-events column and hide days-ago; every
         * other order does the reverse.
         */
        private void hideShowSortColumns(View row) {
            // These are only present in the non-landscape template
            if (!DisplayUtils.hasView(row, R.id.total_events_layout_land)) {
                if (m_sortOrder == TopicsSortOrder.EVENTS_ASCENDING || m_sortOrder == TopicsSortOrder.EVENTS_DESCENDING) {
                    DisplayUtils.setVisibility(row, R.id.days_ago_layout, false);
                    DisplayUtils.setVisibility(row, R.id.total_events_layout, true);
                } else {
                    DisplayUtils.setVisibility(row, R.id.days_ago_layout, true);
                    DisplayUtils.setVisibility(row, R.id.total_events_layout, false);
                }
            }
        }

        /**
         * A view absent from the row is skipped, so layouts may leave out any button. The id is
         * stored as a boxed Long, and readers must cast it back to Long.
         */
        protected void setTopicTag(View parent, int resId, long topicId) {
            View view = parent.findViewById(resId);
            if (view != null) {
                view.setTag(topicId);
            }
        }

        private void updateLastEventText(View row, Topic topic, Measurement measurement, Event event) {
            TextView rowView1 = (TextView)row.findViewById(R.id.last_event_row1);
            TextView rowView2 = (TextView)row.findViewById(R.id.last_event_row2);
            String dateText = ConversionUtils.formatMediumDateWithDOW(event.getTimeMs());
            String valueText = "";

            if (topic.hasPrice()) {
                valueText += ConversionUtils.formatPrice(event.getPrice()) + " ";
            }
            if (topic.hasQuantity()) {
                valueText += MeasurementConverter.forDisplay(measurement, event.getQuantity());
            }
            if (rowView1 != null && rowView2 != null) {
                rowView1.setText(dateText);
                rowView2.setText(valueText);
            } else if (rowView1 != null && rowView2 == null) {
                rowView1.setText(dateText + " " + valueText);
            }
        }
    }

    /**
     * Row data built in setListAdapter; lastEvent is null for a topic with no events, and getView
     * branches on that.
     */
    protected class TopicInfo {
        Topic topic;
        Measurement measurement;
        Event lastEvent;
    }
}
