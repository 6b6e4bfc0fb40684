package com.torrino.eworldtech.whendidi.eventactivities;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.commonactivities.TopicNavigationActivity;
import com.torrino.eworldtech.whendidi.exception.MissingPermissionException;
import com.torrino.eworldtech.whendidi.utils.ApplicationUtils;
import com.torrino.eworldtech.whendidi.utils.ShareBuilder;

/**
 * The events of the topic chosen in the action bar, with the days between events when the
 * preference is on.
 */
public class MainEventsActivity extends TopicNavigationActivity implements Runnable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.events_list);
        ((ListView) findViewById(R.id.events_list)).setEmptyView(findViewById(R.id.events_empty));
    }

    @Override
    protected void onResume() {
        super.onResume();
        run();
    }

    /** Reloads the list. */
    @Override
    public void run() {
        if (m_selectedTopic != null) {
            EventsListAdapter.show((ListView) findViewById(R.id.events_list),
                    getEventsStorageUtils().fetchCursorAllTopicEvents(m_selectedTopic.getId()),
                    getPreferences().showDaysBetween(), Integer.MAX_VALUE, this);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View item, int position, long id) {
        m_selectedTopic = getTopicsStorageUtils().fetchTopicById(id);
        m_lastNavigationListPos = position;
        run();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    protected void onShareSelected() {
        if (m_selectedTopic == null) {
            return;
        }
        FilteredEventsShareBuilder builder = new FilteredEventsShareBuilder(getApplicationContext(), getEventsStorageUtils(),
                getTopicsStorageUtils(), getMeasurementStorageUtils(), "topic_id = " + m_selectedTopic.getId());
        try {
            ShareBuilder.callShareIntent(this, builder, "Events for " + m_selectedTopic.getName(), m_selectedTopic);
        } catch (MissingPermissionException e) {
            ApplicationUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, ApplicationUtils.CALLBACK_EXTERNAL_STORAGE_PERMISSION);
        }
    }
}
