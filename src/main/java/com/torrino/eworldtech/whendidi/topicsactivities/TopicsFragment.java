package com.torrino.eworldtech.whendidi.topicsactivities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.storage.TopicsStorageUtils;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.DisplayUtils;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List of topics with sort and search options; a long-press archives, unarchives or deletes a topic.
 * Subclasses change the layout, rows and listeners through the protected hooks.
 */
public class TopicsFragment extends ListFragment implements AdapterView.OnItemLongClickListener {
    static final int MENU_SORT_NAME = 3001;
    static final int MENU_SORT_MOST_EVENTS = 3002;
    static final int MENU_SORT_FEWEST_EVENTS = 3003;
    static final int MENU_SEARCH = 3004;

    protected boolean m_searchEnabled = false;
    protected String m_searchPattern = "";
    protected TopicsSortOrder m_sortOrder = TopicsSortOrder.NAME;
    /** The topics as listed, so a list position gives its topic. */
    private List<Topic> m_topics = new ArrayList<Topic>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = fragmentLayoutId();
        return layoutId != 0 ? inflater.inflate(layoutId, container, false) : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int padding = getPaddingSize();
        getListView().setPadding(padding, padding, padding, padding);
        setListViewListeners(view);
        setListViewScrollListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** A pager page is refreshed when it comes back into view. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            refresh();
        }
    }

    /** Reloads the list in the current order. */
    void refresh() {
        resetList(m_sortOrder, false);
    }

    protected void setListViewListeners(View root) {
        ((ListView) root.findViewById(android.R.id.list)).setOnItemLongClickListener(this);
    }

    protected void setListViewScrollListener() {
    }

    /** Two-line rows: the name, then the description (marked when archived). */
    protected void setListAdapter(List<Topic> topicsList) {
        setListAdapter(new ArrayAdapter<Topic>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, topicsList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Topic topic = getItem(position);
                String description = topic.getDescription() == null ? "" : topic.getDescription();
                setTextView(row, android.R.id.text2, topic.isArchived() ? getString(R.string.topics_archived, description) : description);
                return row;
            }
        });
    }

    /**
     * Fetches the topics (archived ones only when fetchArchived()), keeps those whose name contains
     * the search pattern, sorts them and shows them. With resort the list goes back to its top.
     */
    protected void resetList(TopicsSortOrder topicsSortOrder, boolean resort) {
        m_sortOrder = topicsSortOrder;
        TopicsStorageUtils topicsStorageUtils = StorageHelper.getTopicsStorageUtils(getActivity());
        List<Topic> topics = new ArrayList<Topic>();
        String pattern = m_searchPattern.toLowerCase();
        for (Topic topic : topicsStorageUtils.fetchAllTopicsList()) {
            if ((fetchArchived() || !topic.isArchived()) && (!m_searchEnabled || topic.getName().toLowerCase().contains(pattern))) {
                topics.add(topic);
            }
        }
        // Topics come by name; the stable sort keeps that order among equal counts.
        if (m_sortOrder != TopicsSortOrder.NAME) {
            final int sign = m_sortOrder == TopicsSortOrder.EVENTS_ASCENDING ? 1 : -1;
            Collections.sort(topics, (a, b) -> sign * Integer.compare(a.getEventCount(), b.getEventCount()));
        }
        m_topics = topics;
        setListAdapter(topics);
        if (resort && getView() != null) {
            getListView().setSelection(0);
        }
    }

    protected boolean fetchArchived() {
        return true;
    }

    protected int getPaddingSize() {
        return 8;
    }

    /** The layout to inflate; 0 means ListFragment's own list. */
    protected int fragmentLayoutId() {
        return 0;
    }

    public void showHideBottomBar() {
    }

    /** Sets the text of the row's view with that id, when the row has one. */
    protected void setTextView(View row, int id, String text) {
        TextView view = (TextView) row.findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    /** Shows the whole days since the event, or nothing without an event. */
    protected void updateDaysAgoText(View row, Event lastEvent) {
        if (lastEvent == null) {
            setTextView(row, R.id.days_ago, "");
            setTextView(row, R.id.days_ago_label, "");
        } else {
            int days = ConversionUtils.millisecondsToDays(System.currentTimeMillis() - lastEvent.getTimeMs());
            setTextView(row, R.id.days_ago, "" + days);
            setTextView(row, R.id.days_ago_label, getString(days == 1 ? R.string.topics_day_ago : R.string.topics_days_ago));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_SORT_NAME, Menu.NONE, R.string.topics_sort_name);
        menu.add(Menu.NONE, MENU_SORT_MOST_EVENTS, Menu.NONE, R.string.topics_sort_most_events);
        menu.add(Menu.NONE, MENU_SORT_FEWEST_EVENTS, Menu.NONE, R.string.topics_sort_fewest_events);
        menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.topics_search);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SORT_NAME:
                resetList(TopicsSortOrder.NAME, true);
                return true;
            case MENU_SORT_MOST_EVENTS:
                resetList(TopicsSortOrder.EVENTS_DESCENDING, true);
                return true;
            case MENU_SORT_FEWEST_EVENTS:
                resetList(TopicsSortOrder.EVENTS_ASCENDING, true);
                return true;
            case MENU_SEARCH:
                showSearchDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Asks for the text that names must contain; empty text ends the search. */
    private void showSearchDialog() {
        final EditText input = new EditText(getActivity());
        input.setId(android.R.id.edit);
        input.setSingleLine();
        input.setText(m_searchPattern);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.topics_search)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    m_searchPattern = input.getText().toString().trim();
                    m_searchEnabled = m_searchPattern.length() > 0;
                    refresh();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** Offers Archive (or Unarchive) and Delete for the pressed topic. */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Topic topic = m_topics.get(position);
        String[] actions = { getString(topic.isArchived() ? R.string.topics_unarchive : R.string.topics_archive), getString(R.string.topics_delete) };
        new AlertDialog.Builder(getActivity())
                .setTitle(topic.getName())
                .setItems(actions, (dialog, which) -> {
                    if (which == 0) {
                        topic.setArchived(!topic.isArchived());
                        StorageHelper.getTopicsStorageUtils(getActivity()).updateTopic(topic);
                        refresh();
                    } else {
                        confirmDelete(topic);
                    }
                })
                .show();
        return true;
    }

    /** Deletes the topic with its events, alerts and quick links once the user says yes. */
    private void confirmDelete(final Topic topic) {
        DisplayUtils.createYesNoWarningDialog(getActivity(), getString(R.string.topics_delete_confirm, topic.getName()),
                getString(R.string.topics_yes), getString(R.string.topics_no),
                (dialog, which) -> {
                    StorageHelper.getTopicsStorageUtils(getActivity()).deleteTopic(topic.getId());
                    refresh();
                }, null).show();
    }
}
