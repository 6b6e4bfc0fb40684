package com.torrino.eworldtech.whendidi.eventactivities;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.torrino.eworldtech.whendidi.BaseActivity;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.exception.MissingPermissionException;
import com.torrino.eworldtech.whendidi.utils.ApplicationUtils;
import com.torrino.eworldtech.whendidi.utils.ShareBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * All events, or only those of the topics chosen in SelectTopicsDialogFragment while filtering is on.
 */
public class FilteredEventsActivity extends BaseActivity implements SelectTopicsDialogFragment.SelectTopicsDialogListener, Runnable {

    private boolean m_filterEnabled;
    private List<Long> m_selectedTopicIds = new ArrayList<Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_list);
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
        EventsListAdapter.show((ListView) findViewById(R.id.events_list),
                getEventsStorageUtils().fetchCursorBySelection(selection()), false, Integer.MAX_VALUE, this);
    }

    /** The WHERE clause of the shown events; null means all. */
    private String selection() {
        return m_filterEnabled ? "topic_id IN (" + TextUtils.join(",", m_selectedTopicIds) + ")" : null;
    }

    @Override
    public void onSelectTopicsDialogCompleted(boolean selectionEnabled, List<Long> selectedTopicIdList) {
        m_filterEnabled = selectionEnabled;
        m_selectedTopicIds = new ArrayList<Long>(selectedTopicIdList);
        run();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filtered_events, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter) {
            SelectTopicsDialogFragment.newInstance(m_filterEnabled, m_selectedTopicIds).show(getSupportFragmentManager(), "dialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onShareSelected() {
        FilteredEventsShareBuilder builder = new FilteredEventsShareBuilder(getApplicationContext(), getEventsStorageUtils(),
                getTopicsStorageUtils(), getMeasurementStorageUtils(), selection());
        try {
            ShareBuilder.callShareIntent(this, builder, "Events", null);
        } catch (MissingPermissionException e) {
            ApplicationUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, ApplicationUtils.CALLBACK_EXTERNAL_STORAGE_PERMISSION);
        }
    }
}
