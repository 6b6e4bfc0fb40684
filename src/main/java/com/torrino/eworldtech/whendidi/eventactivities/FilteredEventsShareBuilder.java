/*
 * Writes the events selected by a stored SQL selection as table rows, in HTML or CSV form, for
 * sharing. writeEvents makes two passes over one cursor: the first scans up to the event limit to
 * decide whether Quantity and Price columns are needed, then the optional header is written, and
 * the second pass writes one row per event through writeEventRow. Topics and measurements are
 * loaded into maps once, so each row looks up its topic by id rather than querying storage. The
 * column flags found in the first pass must reach writeEventRow so every row has as many cells as
 * the header.
 */
package com.torrino.eworldtech.whendidi.eventactivities;

import android.content.Context;
import android.database.Cursor;

import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.data.MeasurementConverter;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.data.TopicType;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.MeasurementStorageUtils;
import com.torrino.eworldtech.whendidi.storage.TopicsStorageUtils;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.Logger;
import com.torrino.eworldtech.whendidi.utils.ShareBuilder;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FilteredEventsShareBuilder extends ShareBuilder {

    /**
     * Storage helpers and the selection handed in by the caller; none of these is reassigned after
     * construction.
     */
    private EventsStorageUtils m_eventsStorageUtils;
    private TopicsStorageUtils m_topicsStorageUtils;
    private MeasurementStorageUtils m_measurementStorageUtils;
    private String m_sql;

    public FilteredEventsShareBuilder(Context context, EventsStorageUtils eventsStorageUtils,
                                      TopicsStorageUtils topicsStorageUtils,
                                      MeasurementStorageUtils measurementStorageUtils,
                                      String sql) {
        super(context);
        m_eventsStorageUtils = eventsStorageUtils;
        m_topicsStorageUtils = topicsStorageUtils;
        m_measurementStorageUtils = measurementStorageUtils;
        m_sql = sql;
    }

    @Override
    protected void writeData(Writer writer, boolean useHtml) {
        // Forwards the HTML flag unchanged, so the HTML and CSV paths share one writer.
        if (useHtml)
            writeEvents(writer, true);
        else
            writeEvents(writer, false);
    }

    private void writeEvents(Writer writer, boolean useHtml){
        Cursor cursor = null;
        // Loaded before the cursor opens; each event's topic id and each topic's measurement id
        // are looked up in these maps.
        Map<Long, Topic> topicsMap = m_topicsStorageUtils.fetchAllTopicsMap();
        Map<Long, Measurement> measurementMap = m_measurementStorageUtils.fetchAllMeasurementsMap();
        try {
            cursor = m_eventsStorageUtils.fetchCursorBySelection(m_sql);
            // First pass, used only to choose columns: it stops once both columns are known or
            // after maxEvents rows. Example with maxEvents 3 and topic types PRICE, COUNTER,
            // QUANTITY: price is set at row one, nothing at row two, quantity at row three, then
            // it breaks.
            cursor.moveToFirst();
            boolean hasQuantityHeader = false;
            boolean hasPriceHeader = false;
            int i = 0;
            int maxEvents = getMaxEvents();
            if(!cursor.isAfterLast()) {
                do {
                    Event event = EventsStorageUtils.createEventFromCursor(cursor);
                    Topic topic = topicsMap.get(event.getTopicId());
                    Measurement measurement = measurementMap.get(topic.getMeasurementId());

                    if (topic.getTopicType() == TopicType.PRICE || topic.getTopicType() == TopicType.PRICE_AND_QUANTITY)
                        hasPriceHeader = true;

                    if (topic.getTopicType() == TopicType.QUANTITY || topic.getTopicType() == TopicType.PRICE_AND_QUANTITY)
                        hasQuantityHeader = true;

                    if (hasQuantityHeader && hasPriceHeader)
                        break;

                    i++;
                } while (cursor.moveToNext() && i < maxEvents);
            }
            // Write out the header if necessary
            if (m_useHeader){
                List<String> colsList = new ArrayList<String>();
                colsList.add("Topic");
                colsList.add("Date");
                colsList.add("Time");
                if (hasQuantityHeader)
                    colsList.add("Quanitity");
                if (hasPriceHeader)
                    colsList.add("Price");
                if (useNotes())
                    colsList.add("Notes");

                String header = createRow(useHtml, colsList);
                writer.write(header);
            }
            i = 0;
            // Rewinds for the second pass; the count check then ends the method when there are no
            // rows, and the cursor is closed in finally.
            cursor.moveToFirst();
            if (cursor.getCount() == 0){
                return;
            }

            // Writes rows until the cursor runs out or i reaches maxEvents, so with 5 rows and a
            // limit of 2 exactly 2 rows are written.
            while (true){
                Event event = EventsStorageUtils.createEventFromCursor(cursor);
                Topic topic = topicsMap.get(event.getTopicId());
                Measurement measurement = measurementMap.get(topic.getMeasurementId());
                writeEventRow(topic, measurement, event, writer, useHtml, hasQuantityHeader, hasPriceHeader);

                i++;
                if (!cursor.moveToNext() || i >= maxEvents)
                    break;
            }
        } catch (IOException e){
            Logger.logError("Failed writing share file event data", e);
        }
        finally {
            // The null check covers a failure in fetchCursorBySelection, when the cursor was never
            // assigned.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Builds one row whose columns match the header: Topic, Date, Time, then Quantity and Price
     * only when their flags are set, then Notes when notes are on. A cell for a column the topic
     * lacks is an empty string, so a COUNTER event in a table with both columns gets two blank
     * cells.
     */
    private void writeEventRow(Topic topic, Measurement measurement, Event event, Writer writer,
                               boolean useHtml, boolean hasQuantity, boolean hasPrice) throws IOException {
        List<String> colsList = new ArrayList<String>();
        colsList.add(topic.getName());
        Date eventDate = new Date(event.getTimeMs());
        String date = ConversionUtils.formatDate(eventDate);
        // CSV rows pass the date through formatDateForCSV when doDatesContainCommas reports true;
        // HTML rows keep the plain formatted date.
        if (!useHtml && doDatesContainCommas()){
            date = formatDateForCSV(date);
        }
        String time = ConversionUtils.formatTime(eventDate);
        colsList.add(date);
        colsList.add(time);
        String quantity = "";
        if (topic.getTopicType() == TopicType.QUANTITY || topic.getTopicType() == TopicType.PRICE_AND_QUANTITY)
            quantity = MeasurementConverter.forDisplay(measurement, event.getQuantity());
        if (hasQuantity)
            colsList.add(quantity);

        String price = "";
        if (topic.getTopicType() == TopicType.PRICE || topic.getTopicType() == TopicType.PRICE_AND_QUANTITY)
            price = ConversionUtils.formatPrice(event.getPrice());

        if (hasPrice)
            colsList.add(price);

        if (useNotes()){
            String note = event.getNote();
            // A null or empty note still adds an empty cell, keeping the column count equal to the
            // header's.
            if (note != null && note.length() > 0){
                if (useHtml){
                    colsList.add(note);
                }
                else {
                    String noteForCSV = formatNoteForCSV(note);
                    colsList.add(noteForCSV);
                }
            }
            else {
                colsList.add("");
            }
        }

        String row = createRow(useHtml, colsList);
        writer.write(row);
    }
}
