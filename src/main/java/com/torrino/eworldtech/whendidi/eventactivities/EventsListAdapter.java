/*
 * Turns an events cursor into list rows and wires the list's tap and long-press actions. show() is
 * the only way to create the adapter: it swaps in a new adapter, closes the replaced one's cursor
 * and sets the listeners. Topic and measurement maps are fetched once per adapter, so bindView
 * only looks up by id, and topics or units added later appear after the next show(). For the
 * days-between text, bindView reads the next cursor row and moves back, so the cursor must be
 * ordered newest first.
 */
package com.torrino.eworldtech.whendidi.eventactivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.data.MeasurementConverter;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.utils.ApplicationUtils;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.DateUtils;
import com.torrino.eworldtech.whendidi.utils.DisplayUtils;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;
import com.torrino.eworldtech.whendidi.widget.MainWidgetProvider;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Rows of an events cursor (newest first) for every events list: topic, date, time, value, note
 * and, when asked, the days since the previous event.
 */
public class EventsListAdapter extends CursorAdapter {

    /**
     * Every event's topic id must be a key here, because bindView calls getName on the lookup.
     */
    private final Map<Long, Topic> m_topics;
    /**
     * Keyed by measurement id; a missing key passes null to forDisplay, which shows a plain
     * number.
     */
    private final Map<Long, Measurement> m_measurements;
    private final DateFormat m_dateFormat;
    private final DateFormat m_timeFormat;
    private final boolean m_showDaysBetween;
    /**
     * Caps getCount, so rows past the cap are never bound.
     */
    private final int m_maxRows;

    private EventsListAdapter(Context context, Cursor cursor, boolean showDaysBetween, int maxRows) {
        super(context, cursor, 0);
        m_topics = StorageHelper.getTopicsStorageUtils(context).fetchAllTopicsMap();
        m_measurements = StorageHelper.getMeasurementStorageUtils(context).fetchAllMeasurementsMap();
        // The date pattern comes from the preferences; the time format follows the system's
        // 12/24-hour setting.
        m_dateFormat = DateUtils.createDateFormat(ApplicationUtils.getPreferences(context).getEventsListDateFormat(), context);
        m_timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        m_showDaysBetween = showDaysBetween;
        m_maxRows = maxRows;
    }

    /**
     * Shows at most maxRows events of the cursor in the list, closing the previous cursor. A tap
     * opens the event for editing; a long-press deletes it after asking, then runs onDeleted.
     */
    public static void show(final ListView listView, Cursor cursor, boolean showDaysBetween, int maxRows, final Runnable onDeleted) {
        final Context context = listView.getContext();
        CursorAdapter old = (CursorAdapter) listView.getAdapter();
        // The new adapter is set before the old cursor closes, so the list never holds a closed
        // cursor.
        listView.setAdapter(new EventsListAdapter(context, cursor, showDaysBetween, maxRows));
        if (old != null) {
            // The cast above expects any earlier adapter to be a CursorAdapter with a cursor.
            old.getCursor().close();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the row id that CursorAdapter takes from the cursor's _id column.
                context.startActivity(new Intent(context, ModifyEventActivity.class).putExtra("eventid", id));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
                // topic_id is read now, while the cursor is on this row, because the dialog
                // callback runs later.
                Cursor row = (Cursor) parent.getItemAtPosition(position);
                final long topicId = row.getLong(row.getColumnIndexOrThrow("topic_id"));
                DisplayUtils.createYesNoWarningDialog(context, "Delete this event?", "Yes", "No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StorageHelper.getEventsStorageUtils(context).deleteEvent(id);
                                MainWidgetProvider.broadCastUpdate(context, topicId);
                                // The adapter's cursor is not requeried here; onDeleted lets the
                                // caller reload the list.
                                onDeleted.run();
                            }
                        }, null).show();
                // Returning true consumes the long-press, so no tap follows.
                return true;
            }
        });
    }

    @Override
    public int getCount() {
        // Example: 50 events with maxRows 10 shows 10 rows.
        return Math.min(super.getCount(), m_maxRows);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.events_list_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Built from the current row; the next-row peek below must come after this.
        Event event = EventsStorageUtils.createEventFromCursor(cursor);
        Topic topic = m_topics.get(event.getTopicId());
        Date date = new Date(event.getTimeMs());
        setText(view, R.id.eventrow_topic, topic.getName());
        setText(view, R.id.eventrow_date, m_dateFormat.format(date));
        setText(view, R.id.eventrow_time, m_timeFormat.format(date));
        String value = "";
        // The value is the quantity text, two spaces, then the price. With no price, the trim
        // removes the spaces, and a counter topic leaves the text empty so the view is hidden.
        if (topic.hasQuantity()) {
            value = MeasurementConverter.forDisplay(m_measurements.get(topic.getMeasurementId()), event.getQuantity()) + "  ";
        }
        if (topic.hasPrice()) {
            value += ConversionUtils.formatPrice(event.getPrice());
        }
        setText(view, R.id.eventrow_value, value.trim());
        setText(view, R.id.eventrow_note, event.getNote());

        // The previous event is the next row, as the cursor is newest first.
        String days = null;
        int position = cursor.getPosition();
        // On the last cursor row moveToNext fails, so days stays null and the view is hidden. A
        // row at the maxRows cap still reads the row beyond it.
        if (m_showDaysBetween && cursor.moveToNext()) {
            long previousMs = cursor.getLong(cursor.getColumnIndexOrThrow("time_ms"));
            // The gap in milliseconds between this event and the older one goes to
            // millisecondsToDays and is shown as "+N days".
            days = "+" + ConversionUtils.millisecondsToDays(event.getTimeMs() - previousMs) + " days";
        }
        // Needed because CursorAdapter reuses this cursor and later reads expect it back on this
        // row.
        cursor.moveToPosition(position);
        setText(view, R.id.eventrow_days, days);
    }

    /** Empty text hides the view, so rows stay compact. */
    private static void setText(View row, int id, String text) {
        TextView view = (TextView) row.findViewById(id);
        view.setText(text);
        // null counts as empty and also hides the view.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
