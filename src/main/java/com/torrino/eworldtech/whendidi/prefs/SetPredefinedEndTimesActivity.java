package com.torrino.eworldtech.whendidi.prefs;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TimePicker;

import com.torrino.eworldtech.whendidi.BaseActivity;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the end times offered when adding an alert; "Add" picks a new one, a long-press deletes one.
 */
public class SetPredefinedEndTimesActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {
    private static final int MENU_ADD = 2101;

    private ListView m_listView;
    private final List<Long> m_endTimeIds = new ArrayList<Long>();

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        m_listView = new ListView( this);
        m_listView.setOnItemLongClickListener( this);
        setContentView( m_listView);
        refresh();
    }

    private void refresh() {
        List<String> labels = new ArrayList<String>();
        m_endTimeIds.clear();
        Cursor cursor = getAlertsStorageUtils().fetchCursorAllPredefinedEndTimes();
        while ( cursor.moveToNext()) {
            m_endTimeIds.add( cursor.getLong( cursor.getColumnIndex( "_id")));
            labels.add( ConversionUtils.formatTimeHHMM( cursor.getLong( cursor.getColumnIndex( "end_time"))));
        }
        cursor.close();
        m_listView.setAdapter( new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        menu.add( Menu.NONE, MENU_ADD, Menu.NONE, R.string.add_end_time);
        return super.onCreateOptionsMenu( menu);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        if ( item.getItemId() == MENU_ADD) {
            new TimePickerDialog( this, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet( TimePicker view, int hourOfDay, int minute) {
                    getAlertsStorageUtils().addPredefinedEndTime( hourOfDay * 100 + minute);
                    refresh();
                }
            }, 12, 0, DateFormat.is24HourFormat( this)).show();
            return true;
        }
        return super.onOptionsItemSelected( item);
    }

    @Override
    public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id) {
        final long endTimeId = m_endTimeIds.get( position);
        DisplayUtils.createYesNoWarningDialog( this, getString( R.string.delete_end_time_question), "Yes",
                "No", new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which) {
                        getAlertsStorageUtils().deletePredefinedEndTime( endTimeId);
                        refresh();
                    }
                }, null).show();
        return true;
    }
}
