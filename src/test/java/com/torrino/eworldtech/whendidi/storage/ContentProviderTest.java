/*
 * Registers WhenDidIContentProvider under Config.PROVIDER_AUTHORITY and calls it through the
 * application's ContentResolver. An update on a topic's events path adds an event. It returns FAIL
 * without a "time" value or for an unknown topic id, storing nothing, and SUCCESS once both are
 * present. Data then added through the storage helpers is queried back on each provider path by
 * counting rows whose column holds the expected value.
 */
package com.torrino.eworldtech.whendidi.storage;

import static com.torrino.eworldtech.whendidi.storage.WhenDidIContentProvider.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torrino.eworldtech.whendidi.Config;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Favourite;
import com.torrino.eworldtech.whendidi.data.FavouriteType;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentProviderTest {

    private final Context m_context = RuntimeEnvironment.getApplication();

    /** Rows of the path (with the selection) whose column holds the value. */
    private int count(Uri uri, String selection, String column, String value) {
        // A null projection asks for all columns; the selection is passed as literal SQL with no
        // arguments.
        Cursor cursor = m_context.getContentResolver().query(uri, null, selection, null, null);
        int found = 0;
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow fails the test if the column is absent. Values are compared as
            // text, so ids and numbers match by their string form.
            found += value.equals(cursor.getString(cursor.getColumnIndexOrThrow(column))) ? 1 : 0;
        }
        cursor.close();
        return found;
    }

    /** J15: another app adds an event through update; failures add nothing; every path serves its rows. */
    @Test
    public void updateAddsEventAndQueriesServeEveryPath() throws Exception {
        // The provider must be registered before any resolver call, so the authority resolves to
        // it.
        Robolectric.setupContentProvider(WhenDidIContentProvider.class, Config.PROVIDER_AUTHORITY);
        Topic topic = new Topic();
        topic.setName("Water");
        // Measurement 4 is the one the topic-measurements path later reports as "Litres".
        topic.setMeasurementId(4);
        long topicId = StorageHelper.getTopicsStorageUtils(m_context).addTopic(topic);
        String id = String.valueOf(topicId);
        Uri topicEvents = Uri.withAppendedPath(TOPIC_EVENTS_CONTENT_URI, id);
        EventsStorageUtils events = StorageHelper.getEventsStorageUtils(m_context);

        ContentValues values = new ContentValues();
        values.put("quantity", 2.5);
        values.put("price", 1.25);
        values.put("note", "from another app");
        // Quantity, price and note are set but no time yet, so the update fails.
        assertEquals(FAIL, m_context.getContentResolver().update(topicEvents, values, null, null));
        values.put("time", 123456789L);
        Uri unknownTopic = Uri.withAppendedPath(TOPIC_EVENTS_CONTENT_URI, "999999");
        // The same complete values on topic id 999999 also fail.
        assertEquals(FAIL, m_context.getContentResolver().update(unknownTopic, values, null, null));
        // Neither failed update stored an event for the topic.
        assertNull(events.lastTopicEvent(topicId));
        assertEquals(SUCCESS, m_context.getContentResolver().update(topicEvents, values, null, null));
        Event event = events.lastTopicEvent(topicId);
        // Time, quantity and price are joined into one string, so a single assertion checks all
        // three.
        assertEquals(123456789L + " 2.5 1.25", event.getTimeMs() + " " + event.getQuantity() + " " + event.getPrice());

        StorageHelper.getFavouritesStorageUtils(m_context).addFavourite(new Favourite(FavouriteType.SHOW_SUMMARY, topicId, "Water link"));
        StorageHelper.getAppDataStorageUtils(m_context).setValue("lastbackup", "yesterday");
        StorageHelper.getAlertsStorageUtils(m_context).addAlert(topicId, 1730);
        assertEquals(1, count(CONTENT_TOPICS_URI, null, "_id", id));
        // The selection filters on topic_id, and exactly one row must remain for this topic.
        assertEquals(1, count(EVENTS_CONTENT_URI, "topic_id = " + id, "topic_id", id));
        assertEquals(1, count(topicEvents, null, "note", "from another app"));
        // The topic-measurements path with the topic id appended returns the topic's measurement
        // row.
        assertEquals(1, count(Uri.withAppendedPath(TOPIC_MEASUREMENTS_TYPE_CONTENT_URI, id), null, "name", "Litres"));
        // Among rows whose duration flag is 1, exactly one is named "Duration".
        assertEquals(1, count(MEASUREMENTS_CONTENT_URI, "duration = 1", "name", "Duration"));
        assertEquals(1, count(FAVOURITES_CONTENT_URI, "topic_id = " + id, "description", "Water link"));
        assertEquals(1, count(APP_DATA_CONTENT_URI, "name = 'lastbackup'", "value", "yesterday"));
        // An end time of 1800 is served even though this test never adds one.
        assertEquals(1, count(END_TIMES_CONTENT_URI, null, "end_time", "1800"));
        // The alert added above for this topic, with value 1730, is returned on the alerts path.
        assertEquals(1, count(ALERTS_CONTENT_URI, null, "topic_id", id));
    }
}
