/*
 * Lists every alert with its topic name, end time and a status. The status is done when the topic
 * has an event since today's start, due when today's end time has passed, and later otherwise.
 * m_alerts is rebuilt with the list on each refresh, and the click handlers find rows by list
 * position in it. A menu item adds an alert from the predefined end times. A long click asks
 * before deleting, and a plain click opens the topic's events or the add-event screen. Each add or
 * delete calls refresh, so the list and m_alerts stay in step.
 */
package com.torrino.eworldtech.whendidi.alerts.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.alerts.AlertSchedular;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.eventactivities.AddEventActivity;
import com.torrino.eworldtech.whendidi.eventactivities.MainEventsActivity;
import com.torrino.eworldtech.whendidi.prefs.Preferences;
import com.torrino.eworldtech.whendidi.storage.AlertsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.utils.ApplicationUtils;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.DisplayUtils;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Alerts tab: each alert with its topic, end time and whether it is done today, due or later.
 */
public class AlertsFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private static final int MENU_ADD_ALERT = 2001;

    private ListView m_listView;
    /**
     * Index i matches ListView position i, because refresh fills this list in the same loop that
     * builds the adapter rows.
     */
    private final List<long[]> m_alerts = new ArrayList<long[]>(); // {alertId, topicId} per row

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the add item does not appear.
        setHasOptionsMenu( true);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate( R.layout.alerts_fragment, container, false);
        m_listView = (ListView)view.findViewById( R.id.alerts_list);
        m_listView.setEmptyView( view.findViewById( R.id.alerts_empty));
        m_listView.setOnItemClickListener( this);
        m_listView.setOnItemLongClickListener( this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume recomputes the statuses, which depend on the current time and
        // on events added in other screens.
        refresh();
    }

    private AlertsStorageUtils getAlertsStorageUtils() {
        return StorageHelper.getAlertsStorageUtils( getActivity());
    }

    /** Reloads the alerts and works out each one's status now. */
    void refresh() {
        EventsStorageUtils eventsStorageUtils = StorageHelper.getEventsStorageUtils( getActivity());
        long nowMs = System.currentTimeMillis();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        // Cleared before the cursor is read, so the entries line up with the rows built below;
        // stale entries would shift the positions.
        m_alerts.clear();
        Cursor cursor = getAlertsStorageUtils().fetchCursorAllAlerts();
        while ( cursor.moveToNext()) {
            long topicId = cursor.getLong( 1);
            long endTime = cursor.getLong( 2);
            // Done is checked before due. Example with end 0900 and now 10:00: an event at 08:30
            // today gives done, and no event gives due. At 08:00 with no event the status is
            // later.
            int status = eventsStorageUtils.countTopicEventsFromDate( topicId, ConversionUtils.startOfDayMs( nowMs)) > 0 ? R.string.alert_done
                    : nowMs >= AlertSchedular.endTimeMs( endTime, nowMs) ? R.string.alert_due : R.string.alert_later;
            Map<String, String> row = new HashMap<String, String>();
            row.put( "name", cursor.getString( 3));
            row.put( "time", ConversionUtils.formatTimeHHMM( endTime));
            row.put( "status", getString( status));
            rows.add( row);
            m_alerts.add( new long[] { cursor.getLong( 0), topicId});
        }
        cursor.close();
        // A new adapter each time; the "name", "time" and "status" keys fill the three text views
        // of alert_row in that order.
        m_listView.setAdapter( new SimpleAdapter( getActivity(), rows, R.layout.alert_row, new String[] { "name", "time", "status" },
                new int[] { R.id.alert_topic, R.id.alert_time, R.id.alert_status}));
    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        menu.add( Menu.NONE, MENU_ADD_ALERT, Menu.NONE, R.string.add_alert);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        if ( item.getItemId() == MENU_ADD_ALERT) {
            showAddAlertDialog();
            return true;
        }
        return super.onOptionsItemSelected( item);
    }

    /** A dialog with a topic and a predefined end time; "Add" stores the alert. */
    private void showAddAlertDialog() {
        Context context = getActivity();
        // endTimes and endTimeLabels are filled in the same order, so a spinner position picks the
        // stored end_time value.
        final List<Long> endTimes = new ArrayList<Long>();
        List<String> endTimeLabels = new ArrayList<String>();
        Cursor cursor = getAlertsStorageUtils().fetchCursorAllPredefinedEndTimes();
        while ( cursor.moveToNext()) {
            endTimes.add( cursor.getLong( cursor.getColumnIndex( "end_time")));
            // The label formats the value added just above.
            endTimeLabels.add( ConversionUtils.formatTimeHHMM( endTimes.get( endTimes.size() - 1)));
        }
        cursor.close();
        final Spinner topicSpinner = new Spinner( context);
        topicSpinner.setAdapter( new ArrayAdapter<Topic>( context, android.R.layout.simple_spinner_dropdown_item,
                StorageHelper.getTopicsStorageUtils( context).fetchAllTopicsList()));
        final Spinner endTimeSpinner = new Spinner( context);
        endTimeSpinner.setAdapter( new ArrayAdapter<String>( context, android.R.layout.simple_spinner_dropdown_item, endTimeLabels));
        LinearLayout layout = new LinearLayout( context);
        layout.setOrientation( LinearLayout.VERTICAL);
        layout.addView( topicSpinner);
        layout.addView( endTimeSpinner);
        new AlertDialog.Builder( context).setTitle( R.string.add_alert).setView( layout)
                .setPositiveButton( R.string.add_alert_confirm, new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which) {
                        Topic topic = (Topic)topicSpinner.getSelectedItem();
                        // With no topics or no predefined end times there is no selection, and
                        // nothing is stored.
                        if ( topic != null && endTimeSpinner.getSelectedItemPosition() >= 0) {
                            getAlertsStorageUtils().addAlert( topic.getId(), endTimes.get( endTimeSpinner.getSelectedItemPosition()));
                            refresh();
                        }
                    }
                })
                .setNegativeButton( android.R.string.cancel, null).show();
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
        // The list_events preference opens MainEventsActivity; any other value opens
        // AddEventActivity. Both get the row's topic id as "topicid".
        boolean listEvents = ApplicationUtils.getPreferences( getActivity()).getAlertsClickAction() == Preferences.AlertClickAction.list_events;
        Intent intent = new Intent( getActivity(), listEvents ? MainEventsActivity.class : AddEventActivity.class);
        intent.putExtra( "topicid", m_alerts.get( position)[1]);
        startActivity( intent);
    }

    @Override
    public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id) {
        // The id is read now, so the confirm callback deletes the row that was long-pressed even
        // if m_alerts is rebuilt before the user answers.
        final long alertId = m_alerts.get( position)[0];
        DisplayUtils.createYesNoWarningDialog( getActivity(), getString( R.string.delete_alert_question), "Yes",
                "No", new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which) {
                        getAlertsStorageUtils().deleteAlert( alertId);
                        refresh();
                    }
                }, null).show();
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }
}
