/*
 * Hosts the topic list and adds new topics through a dialog. The list fragment is added once under
 * the content view, and the add flow finds it there again to refresh after saving. The dialog
 * fills its type spinner from a string array and its measurement spinner from the stored
 * measurements. It shows the measurement choice only for types with a quantity, and on OK builds a
 * Topic and stores it.
 */
package com.torrino.eworldtech.whendidi.topicsactivities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torrino.eworldtech.whendidi.BaseActivity;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.data.TopicType;

/**
 * Every topic, archived ones too; the menu adds a topic.
 */
public class MainTopicsActivity extends BaseActivity {
    /**
     * Kept apart from the ids 3001 to 3004 that TopicsFragment adds to the same options menu.
     */
    static final int MENU_ADD_TOPIC = 3010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the fragment manager recreates the fragment itself, so adding it here
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TopicsFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD_TOPIC, Menu.NONE, R.string.topics_add_topic);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ADD_TOPIC) {
            showAddTopicDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Name, description, type and, for quantity types, the measurement of the new topic. */
    private void showAddTopicDialog() {
        final View view = getLayoutInflater().inflate(R.layout.add_topic_dialog, null);
        final Spinner typeSpinner = (Spinner) view.findViewById(R.id.topic_type);
        final Spinner measurementSpinner = (Spinner) view.findViewById(R.id.topic_measurement);
        ArrayAdapter<CharSequence> types = ArrayAdapter.createFromResource(this, R.array.topics_type_labels, android.R.layout.simple_spinner_item);
        types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(types);
        // ArrayAdapter shows each Measurement through its toString.
        ArrayAdapter<Measurement> measurements = new ArrayAdapter<Measurement>(this, android.R.layout.simple_spinner_item,
                getMeasurementStorageUtils().fetchAllMeasurementsList());
        measurements.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        measurementSpinner.setAdapter(measurements);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // A throwaway topic of the chosen type decides whether the measurement row is
                // shown.
                setVisibility(view, R.id.topic_measurement_layout, newTopic(position).hasQuantity());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        new AlertDialog.Builder(this)
                .setTitle(R.string.topics_add_topic)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String name = ((EditText) view.findViewById(R.id.topic_name)).getText().toString().trim();
                    // An empty name only shows a toast; the dialog still closes, so what was typed
                    // is lost.
                    if (name.length() == 0) {
                        Toast.makeText(this, R.string.topics_no_name, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Topic topic = newTopic(typeSpinner.getSelectedItemPosition());
                    topic.setName(name);
                    topic.setDescription(((EditText) view.findViewById(R.id.topic_description)).getText().toString().trim());
                    if (topic.hasQuantity()) {
                        // Topics without a quantity never get a measurement id from this dialog.
                        topic.setMeasurementId(((Measurement) measurementSpinner.getSelectedItem()).getId());
                    }
                    // addTopic also notifies StorageObservers, and the fragment is then refreshed
                    // directly, looked up under android.R.id.content where onCreate put it.
                    getTopicsStorageUtils().addTopic(topic);
                    ((TopicsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content)).refresh();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static Topic newTopic(int typePosition) {
        Topic topic = new Topic();
        // The spinner position is used as a TopicType ordinal, so the topics_type_labels array
        // must list its labels in the enum's declaration order.
        topic.setTopicType(TopicType.values()[typePosition]);
        return topic;
    }
}
