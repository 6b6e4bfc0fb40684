/*
 * Lets the user edit one stored event and save it. The event id comes from the launching intent,
 * or from saved state on recreation, and is used to load the event, its topic and that topic's
 * measurement. onResume rebuilds the date, time and currency formats and, on the first resume
 * only, fills the fields through updateFields. The date and time pickers change m_event's
 * timestamp in memory and set change watchers. Only the confirm menu item runs onUpdate, which
 * checks the visible inputs, writes the event, notifies the widget and closes. Back presses hand
 * the four watchers to checkBackButtonPress.
 */
package com.torrino.eworldtech.whendidi.eventactivities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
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
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.data.MeasurementConverter;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.data.TopicType;
import com.torrino.eworldtech.whendidi.utils.ChangeWatcher;
import com.torrino.eworldtech.whendidi.utils.ConversionException;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.DisplayUtils;
import com.torrino.eworldtech.whendidi.utils.Logger;
import com.torrino.eworldtech.whendidi.utils.TextChangeWatcher;
import com.torrino.eworldtech.whendidi.widget.MainWidgetProvider;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

public class ModifyEventActivity extends BaseActivity {

    /**
     * Working copy of the stored event: the pickers and onUpdate change it in memory, and storage
     * sees it only when onUpdate calls updateEvent.
     */
    protected Event m_event;

    protected Topic m_topic;
    private Measurement m_measurement;

    /**
     * Stay null unless the topic type shows the matching field, because updateFields creates them
     * only in that case.
     */
    private TextChangeWatcher m_quantityTextChangeWatcher;
    private TextChangeWatcher m_priceTextChangeWatcher;
    /**
     * Flagged by the picker listeners only when the chosen value differs from the event's current
     * one.
     */
    private ChangeWatcher m_timeChangeWatcher = new ChangeWatcher();
    private ChangeWatcher m_dateChangeWatcher = new ChangeWatcher();
    private DateFormat m_dateFormat;
    private NumberFormat m_currencyFormat;
    private DateFormat m_timeFormat;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 1101 is the value onOptionsItemSelected checks to run onUpdate.
        MenuItem menuItem = menu.add(0, 1101, 0, "Confirm")
                .setIcon(R.drawable.ic_action_tick);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires a "eventid" long extra; onSaveInstanceState and onRestoreInstanceState use the
        // same key.
        long eventId = getIntent().getExtras().getLong("eventid");
        m_event = getEventsStorageUtils().fetchById(eventId);
        m_topic = getTopicsStorageUtils().fetchTopicById(m_event.getTopicId());
        m_measurement = getMeasurementStorageUtils().fetchById(m_topic.getMeasurementId());

        setContentView(R.layout.modifyevent);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These formats must exist before updateFields uses them. Rebuilding on each resume picks
        // up the device's current 12/24-hour and locale settings. The fields and their watchers
        // are set up on the first resume only, so a later one keeps what the user typed.
        boolean firstResume = m_dateFormat == null;
        m_dateFormat = android.text.format.DateFormat.getLongDateFormat(this);
        m_timeFormat = android.text.format.DateFormat.getTimeFormat(this);
        m_currencyFormat = NumberFormat.getCurrencyInstance();
        if (firstResume) {
            updateFields();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Reloads the event, topic and measurement from storage by id, so m_event holds the stored
        // values, not a time picked before the activity was recreated.
        long eventId = savedInstanceState.getLong("eventid");
        m_event = getEventsStorageUtils().fetchById(eventId);
        m_topic = getTopicsStorageUtils().fetchTopicById(m_event.getTopicId());
        m_measurement = getMeasurementStorageUtils().fetchById(m_topic.getMeasurementId());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the id is kept; the other state is rebuilt from storage on restore.
        outState.putLong("eventid", m_event.getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item.getItemId() == 1101){
            onUpdate();
        }
        else if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        else {
            handled = false;
        }

        return handled;
    }

    @SuppressWarnings("ConstantConditions")
    private void updateFields() {
        EditText quantityEditView = (EditText) findViewById(R.id.addevt_quantityvalue);
        TextView quantityLabelView = (TextView) findViewById(R.id.addevt_quantity_label);
        View quantityLineView = findViewById(R.id.addevt_quantity_line);
        EditText priceEditView = (EditText) findViewById(R.id.addevt_pricevalue);
        TextView priceLabelView = (TextView) findViewById(R.id.addevt_price_label);
        View priceLineView = findViewById(R.id.addevt_price_line);

        TopicType topicType = m_topic.getTopicType();
        int quantityVisibility;
        int priceVisibility;
        // Visibility chosen here also controls validation, because onUpdate checks only the inputs
        // that are VISIBLE.
        switch(topicType){
            case QUANTITY:
                quantityVisibility = View.VISIBLE;
                priceVisibility = View.GONE;
                break;
            case PRICE:
                quantityVisibility = View.GONE;
                priceVisibility = View.VISIBLE;
                break;
            case PRICE_AND_QUANTITY:
                quantityVisibility = View.VISIBLE;
                priceVisibility = View.VISIBLE;
                break;
            case COUNTER:
            default:
                // Neither quantity nor price is shown
                quantityVisibility = View.GONE;
                priceVisibility = View.GONE;
        }

        quantityEditView.setVisibility(quantityVisibility);
        quantityLabelView.setVisibility(quantityVisibility);
        quantityLineView.setVisibility(quantityVisibility);
        priceEditView.setVisibility(priceVisibility);
        priceLabelView.setVisibility(priceVisibility);
        priceLineView.setVisibility(priceVisibility);

        String title = "Modifying " + m_topic.getName() + " event" ;
        TextView titleView = (TextView) findViewById(R.id.modevt_topiclabel);
        //noinspection deprecation
        titleView.setText(Html.fromHtml(title));

        Date eventDate = new Date(m_event.getTimeMs());
        String date = m_dateFormat.format(eventDate);
        TextView dateView = (TextView) findViewById(R.id.modifyevt_date_text);
        dateView.setText(date);

        String time = m_timeFormat.format(eventDate);
        TextView timeView = (TextView) findViewById(R.id.modifyevt_time_text);
        timeView.setText(time);


        TextView noteView = (TextView) findViewById(R.id.addevt_notevalue);
        // A null note leaves the note view with its layout default.
        if (m_event.getNote() != null){
            noteView.setText(m_event.getNote());
        }

        if (m_topic.getTopicType() == TopicType.QUANTITY || m_topic.getTopicType() == TopicType.PRICE_AND_QUANTITY){
            DisplayUtils.setQuantityInputType(m_measurement, quantityEditView);
            String quantityLabel = m_measurement.getName() + "(" + m_measurement.getSymbolText() + ")";
            quantityLabelView.setText(quantityLabel);

            // forInput turns the stored quantity into the text form the measurement's input type
            // expects; onUpdate reverses it with forStorage.
            String previousValue = MeasurementConverter.forInput(m_measurement, m_event.getQuantity());
            quantityEditView.setText(previousValue);

            // The listener is added after setText, so filling the field with the stored value is
            // not reported to it.
            m_quantityTextChangeWatcher = new TextChangeWatcher(quantityEditView);
            quantityEditView.addTextChangedListener(m_quantityTextChangeWatcher);
        }

        if (m_topic.getTopicType() == TopicType.PRICE || m_topic.getTopicType() == TopicType.PRICE_AND_QUANTITY){
            String symbol = m_currencyFormat.getCurrency().getSymbol();
            String priceLabel = "price(" + symbol + ")";
            priceLabelView.setText(priceLabel);
            // Formats with two decimals in the default locale, so 3.5 becomes "3.50" or "3,50";
            // onUpdate reads it back with localParseDouble.
            String price = String.format("%.2f", m_event.getPrice());
            priceEditView.setText(price);

            m_priceTextChangeWatcher = new TextChangeWatcher(priceEditView);
            priceEditView.addTextChangedListener(m_priceTextChangeWatcher);
        }
    }

    @Override
    public void onBackPressed() {
        checkBackButtonPress(this, m_quantityTextChangeWatcher, m_priceTextChangeWatcher, m_timeChangeWatcher, m_dateChangeWatcher);
    }

    public void onChangeTime(View view) {
        // The dialog opens at the event's current hour and minute; the false argument picks the
        // 12-hour picker view.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(m_event.getTimeMs());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute){

                // Re-reads m_event when the time is set, since the time may have changed since the
                // dialog opened. Only hour and minute are replaced, so the date and seconds stay;
                // choosing 14:05 for an event already at 14:05 sets no change flag.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(m_event.getTimeMs());

                int currentHour = cal.get(Calendar.HOUR_OF_DAY);
                int currentMinute = cal.get(Calendar.MINUTE);

                if (currentHour != selectedHour || currentMinute != selectedMinute){
                    m_timeChangeWatcher.setHasChanged(true);
                }

                cal.set(Calendar.HOUR_OF_DAY, selectedHour);
                cal.set(Calendar.MINUTE, selectedMinute);
                m_event.setTimeMs(cal.getTimeInMillis());

                String time = m_timeFormat.format(cal.getTime());
                TextView timeView = (TextView) findViewById(R.id.modifyevt_time_text);
                timeView.setText(time);
            }
        };

        TimePickerDialog tpDialog = new TimePickerDialog(this, timeSetListener, hour, minute, false);
        tpDialog.show();
    }

    public void onChangeDate(View view) {
        // Calendar months start at 0, the same numbering DatePickerDialog uses, so month goes in
        // and comes back out without adjustment.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(m_event.getTimeMs());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear,
                                  int selectedMonth, int selectedDay) {

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(m_event.getTimeMs());
                int currentYear = cal.get(Calendar.YEAR);
                int currentMonth = cal.get(Calendar.MONTH);
                int currentDay = cal.get(Calendar.DAY_OF_MONTH);

                if (currentYear != selectedYear || currentMonth != selectedMonth || currentDay != selectedDay){
                    m_dateChangeWatcher.setHasChanged(true);
                }

                // This three-argument set replaces only year, month and day, keeping the event's
                // time of day.
                cal.set(selectedYear, selectedMonth, selectedDay);
                m_event.setTimeMs(cal.getTimeInMillis());

                String date = m_dateFormat.format(cal.getTime());
                TextView dateView = (TextView) findViewById(R.id.modifyevt_date_text);
                dateView.setText(date);
            }
        };

        DatePickerDialog dp = new DatePickerDialog(this, datePickerListener, year, month, day);
        dp.show();
    }

    /**
     * Closes without saving and without asking the watchers about unsaved changes.
     */
    public void onCancel(View view) {
        finish();
    }

    public void onUpdate() {
        TextView quantityEditView = (TextView) findViewById(R.id.addevt_quantityvalue);
        TextView priceEditView = (TextView) findViewById(R.id.addevt_pricevalue);
        TextView noteView = (TextView) findViewById(R.id.addevt_notevalue);

        // Price is checked before quantity. An empty visible field shows a toast and returns
        // before anything is stored, but a price already parsed stays set on m_event in memory.
        if (priceEditView.getVisibility() == View.VISIBLE){
            CharSequence text = priceEditView.getText();
            if (text.length() == 0){
                Toast.makeText(this, R.string.no_value_entered_for_price, Toast.LENGTH_SHORT).show();
                return;
            }
            else {
                Double doubleVal = ConversionUtils.localParseDouble(text.toString());
                m_event.setPrice(doubleVal);
            }
        }
        if (quantityEditView.getVisibility() == View.VISIBLE){
            String text = quantityEditView.getText().toString();
            if (text.length() == 0){
                Toast.makeText(this, R.string.no_value_entered_for_quantity, Toast.LENGTH_SHORT).show();
                return;
            }
            else {
                int inputType = quantityEditView.getInputType();
                try {
                    // A ConversionException logs the text with the field's input type, shows the
                    // invalid-duration toast and returns without saving.
                    double quantity = MeasurementConverter.forStorage(m_measurement, text);
                    m_event.setQuantity(quantity);
                } catch (ConversionException e) {
                    Logger.logError("Failed to parse [" + text + "], type=[" + inputType + "]", e);
                    Toast.makeText(this, R.string.invalid_duration_entered, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // The note is always written; a blank field stores an empty string.
        CharSequence note = noteView.getText();
        m_event.setNote(note.toString());

        // After the update, a success toast is shown, the widget update is broadcast with the
        // topic id, and the activity closes.
        getEventsStorageUtils().updateEvent(getContentResolver(), m_event);

        Toast.makeText(this, R.string.successfully_updated_event, Toast.LENGTH_SHORT).show();
        MainWidgetProvider.broadCastUpdate(getApplicationContext(), m_topic.getId());
        finish();
    }
}
