/*
 * Builds the add-event form for one topic, shows only the quantity and price fields its type uses,
 * and writes a new event to events storage on Confirm. onCreate loads the topic and its
 * measurement, prefills from the topic's last event, and only then attaches the text watchers.
 * m_cal holds the chosen date and time; it is saved across recreation and used only when date
 * editing on add is enabled. A successful save records the topic as last used, refreshes the
 * widget and finishes with RESULT_OK. A failure leaves the screen open.
 */
package com.torrino.eworldtech.whendidi.eventactivities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.torrino.eworldtech.whendidi.BaseActivity;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.WhenDidIApplication;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.data.MeasurementConverter;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.prefs.Preferences;
import com.torrino.eworldtech.whendidi.storage.StorageException;
import com.torrino.eworldtech.whendidi.utils.ChangeWatcher;
import com.torrino.eworldtech.whendidi.utils.ConversionException;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.DisplayUtils;
import com.torrino.eworldtech.whendidi.utils.Logger;
import com.torrino.eworldtech.whendidi.utils.TextChangeWatcher;
import com.torrino.eworldtech.whendidi.widget.MainWidgetProvider;

import java.text.NumberFormat;
import java.util.Calendar;

/**
 * Adds an event to the "topicid" topic on the modifyevent layout, prefilled from the topic's last
 * event as the preferences say. Confirm validates as ModifyEventActivity does.
 */
public class AddEventActivity extends BaseActivity {

    /**
     * Loaded from the "topicid" extra, which defaults to -1 when absent.
     */
    private Topic m_topic;
    private Measurement m_measurement;
    /**
     * Starts at the current date and time; restored state, prefill and the pickers adjust it.
     */
    private final Calendar m_cal = Calendar.getInstance();
    /**
     * Marked only by the date and time pickers; the three text fields have their own watchers.
     */
    private final ChangeWatcher m_dateTimeChangeWatcher = new ChangeWatcher();
    private TextChangeWatcher m_quantityTextChangeWatcher;
    private TextChangeWatcher m_priceTextChangeWatcher;
    private TextChangeWatcher m_noteTextChangeWatcher;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // onOptionsItemSelected matches id 1101 to call onConfirm.
        MenuItem menuItem = menu.add(0, 1101, 0, "Confirm").setIcon(R.drawable.ic_action_tick);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_topic = getTopicsStorageUtils().fetchTopicById(getIntent().getLongExtra("topicid", -1));
        m_measurement = getMeasurementStorageUtils().fetchById(m_topic.getMeasurementId());
        setContentView(R.layout.modifyevent);

        Preferences prefs = getPreferences();
        // May be null, in which case no field is prefilled.
        Event last = getEventsStorageUtils().lastTopicEvent(m_topic.getId());
        View root = findViewById(android.R.id.content);
        boolean quantity = m_topic.hasQuantity();
        boolean price = m_topic.hasPrice();
        // Each row toggles with the topic type; for example, a PRICE topic hides these three views
        // and shows the price ones.
        for (int id : new int[] { R.id.addevt_quantity_line, R.id.addevt_quantity_label, R.id.addevt_quantityvalue }) {
            setVisibility(root, id, quantity);
        }
        for (int id : new int[] { R.id.addevt_price_line, R.id.addevt_price_label, R.id.addevt_pricevalue }) {
            setVisibility(root, id, price);
        }
        // Date and time rows appear only when dates may be edited on add; otherwise onConfirm
        // stamps the current time.
        setVisibility(root, R.id.addevt_date_row, prefs.doEditDateOnAdd());
        setVisibility(root, R.id.addevt_time_row, prefs.doEditDateOnAdd());
        setTextView(R.id.modevt_topiclabel, "Adding " + m_topic.getName() + " event");

        EditText quantityView = (EditText) findViewById(R.id.addevt_quantityvalue);
        EditText priceView = (EditText) findViewById(R.id.addevt_pricevalue);
        EditText noteView = (EditText) findViewById(R.id.addevt_notevalue);
        if (quantity) {
            DisplayUtils.setQuantityInputType(m_measurement, quantityView);
            setTextView(R.id.addevt_quantity_label, m_measurement.getName() + "(" + m_measurement.getSymbolText() + ")");
        }
        if (price) {
            // Shows the symbol of the default locale's currency.
            setTextView(R.id.addevt_price_label, "price(" + NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + ")");
        }
        // On recreation only the saved time is read back; prefill is skipped so it does not
        // overwrite the restored fields.
        if (savedInstanceState != null) {
            m_cal.setTimeInMillis(savedInstanceState.getLong("timems"));
        } else if (last != null) {
            if (prefs.doPrefillValues()) {
                // Fields the topic does not use are cleared rather than prefilled.
                quantityView.setText(quantity ? MeasurementConverter.forInput(m_measurement, last.getQuantity()) : "");
                priceView.setText(price ? String.format("%.2f", last.getPrice()) : "");
            }
            if (prefs.doPrefillNote() && last.getNote() != null) {
                noteView.setText(last.getNote());
            }
            // Copies only the hour and minute onto today's date. A last event at 08:15 yesterday,
            // opened at 14:00 today, gives today at 08:15, and seconds and milliseconds keep their
            // current values.
            if (prefs.doPrefillTime()) {
                Calendar lastCal = Calendar.getInstance();
                lastCal.setTimeInMillis(last.getTimeMs());
                m_cal.set(Calendar.HOUR_OF_DAY, lastCal.get(Calendar.HOUR_OF_DAY));
                m_cal.set(Calendar.MINUTE, lastCal.get(Calendar.MINUTE));
            }
        }
        // Runs whether or not the date rows are visible.
        showDateTime();

        // Attached after prefilling, so the prefilled text is not reported to them as an edit.
        m_quantityTextChangeWatcher = new TextChangeWatcher(quantityView);
        quantityView.addTextChangedListener(m_quantityTextChangeWatcher);
        m_priceTextChangeWatcher = new TextChangeWatcher(priceView);
        priceView.addTextChangedListener(m_priceTextChangeWatcher);
        m_noteTextChangeWatcher = new TextChangeWatcher(noteView);
        noteView.addTextChangedListener(m_noteTextChangeWatcher);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this back before showDateTime.
        outState.putLong("timems", m_cal.getTimeInMillis());
    }

    private void showDateTime() {
        setTextView(R.id.modifyevt_date_text, android.text.format.DateFormat.getLongDateFormat(this).format(m_cal.getTime()));
        setTextView(R.id.modifyevt_time_text, android.text.format.DateFormat.getTimeFormat(this).format(m_cal.getTime()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1101) {
            onConfirm();
        } else if (item.getItemId() == android.R.id.home) {
            // The Up button goes through the same check as Back.
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // All four watchers go to BaseActivity's check, covering the quantity, price, note and
        // date/time edits.
        checkBackButtonPress(this, m_quantityTextChangeWatcher, m_priceTextChangeWatcher, m_noteTextChangeWatcher, m_dateTimeChangeWatcher);
    }

    public void onChangeDate(View view) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Calendar months are zero-based, as DatePickerDialog supplies them; the hour and
                // minute stay as they were.
                m_cal.set(year, month, day);
                m_dateTimeChangeWatcher.setHasChanged(true);
                showDateTime();
            }
        }, m_cal.get(Calendar.YEAR), m_cal.get(Calendar.MONTH), m_cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void onChangeTime(View view) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                m_cal.set(Calendar.HOUR_OF_DAY, hour);
                m_cal.set(Calendar.MINUTE, minute);
                m_dateTimeChangeWatcher.setHasChanged(true);
                showDateTime();
            }
        }, m_cal.get(Calendar.HOUR_OF_DAY), m_cal.get(Calendar.MINUTE), false).show();
    }

    public void onCancel(View view) {
        // Skips the back check and sets no result, so a caller waiting for a result gets
        // RESULT_CANCELED.
        finish();
    }

    /** Validates the visible fields with ModifyEventActivity's toasts, then stores the event. */
    public void onConfirm() {
        Event event = new Event();
        // Price is checked before quantity, so when both are empty the price toast shows and
        // nothing is stored.
        if (m_topic.hasPrice()) {
            String text = getTextViewContent(R.id.addevt_pricevalue);
            if (text.length() == 0) {
                Toast.makeText(this, R.string.no_value_entered_for_price, Toast.LENGTH_SHORT).show();
                return;
            }
            event.setPrice(ConversionUtils.localParseDouble(text));
        }
        if (m_topic.hasQuantity()) {
            String text = getTextViewContent(R.id.addevt_quantityvalue);
            if (text.length() == 0) {
                Toast.makeText(this, R.string.no_value_entered_for_quantity, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Duration text such as "1:30" stores 5400 seconds. Text that fails to parse shows
                // the invalid-duration toast whatever the measurement is.
                event.setQuantity(MeasurementConverter.forStorage(m_measurement, text));
            } catch (ConversionException e) {
                Logger.logError("Failed to parse [" + text + "]", e);
                Toast.makeText(this, R.string.invalid_duration_entered, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        event.setNote(getTextViewContent(R.id.addevt_notevalue));
        // With date editing off, m_cal is ignored, including any prefilled time, and the current
        // time is used.
        event.setTimeMs(getPreferences().doEditDateOnAdd() ? m_cal.getTimeInMillis() : System.currentTimeMillis());
        try {
            // A storage failure is only logged, and the form stays open for another try.
            getEventsStorageUtils().addEvent(event, m_topic);
        } catch (StorageException e) {
            Logger.logError("Failed to add event", e);
            return;
        }
        // TopicNavigationActivity falls back to this topic when no other is given.
        WhenDidIApplication.setLastTopicId(m_topic.getId());
        Toast.makeText(this, R.string.successfully_added_event, Toast.LENGTH_SHORT).show();
        // Asks the widget to refresh for this topic.
        MainWidgetProvider.broadCastUpdate(getApplicationContext(), m_topic.getId());
        // Tells a caller that started this for a result that an event was added.
        setResult(RESULT_OK);
        finish();
    }
}
