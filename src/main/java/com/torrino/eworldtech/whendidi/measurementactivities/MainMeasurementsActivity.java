package com.torrino.eworldtech.whendidi.measurementactivities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.torrino.eworldtech.whendidi.BaseActivity;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Measurement;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the measurements as "name (symbol)"; the menu adds one.
 */
public class MainMeasurementsActivity extends BaseActivity {
    static final int MENU_ADD_MEASUREMENT = 3020;
    private ListView m_listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_listView = new ListView(this);
        m_listView.setId(android.R.id.list);
        setContentView(m_listView);
        fillList();
    }

    private void fillList() {
        List<String> rows = new ArrayList<String>();
        for (Measurement measurement : getMeasurementStorageUtils().fetchAllMeasurementsList()) {
            rows.add(measurement.getName() + " (" + measurement.getSymbolText() + ")");
        }
        m_listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD_MEASUREMENT, Menu.NONE, R.string.measurements_add);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ADD_MEASUREMENT) {
            showAddDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Name, symbol and whether the new measurement is a duration. */
    private void showAddDialog() {
        final View view = getLayoutInflater().inflate(R.layout.add_measurement_dialog, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.measurements_add)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = ((EditText) view.findViewById(R.id.measurement_name)).getText().toString().trim();
                    if (name.length() == 0) {
                        Toast.makeText(this, R.string.measurements_no_name, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Measurement measurement = new Measurement();
                    measurement.setName(name);
                    measurement.setSymbolText(((EditText) view.findViewById(R.id.measurement_symbol)).getText().toString().trim());
                    measurement.setDuration(((CheckBox) view.findViewById(R.id.measurement_duration)).isChecked());
                    getMeasurementStorageUtils().addMeasurement(measurement);
                    fillList();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
