/*
 * Tests the home-screen widget. Each test starts from the app's content provider and a Coffee
 * topic with one event. It then either configures a widget through WidgetConfigureActivity and
 * reads the rendered views from Robolectric's widget manager, or sends the quick-add intent
 * straight to WidgetService. quickAdd sets the widgetquickadd preference first. This lets the
 * tests check both that quick add copies the last event's values and refreshes the widget, and
 * that it adds nothing when the preference is off.
 */
package com.torrino.eworldtech.whendidi.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrino.eworldtech.whendidi.Config;
import com.torrino.eworldtech.whendidi.Loaders;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.data.TopicType;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.WhenDidIContentProvider;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Context m_context = RuntimeEnvironment.getApplication();
    private final EventsStorageUtils m_events = StorageHelper.getEventsStorageUtils(m_context);
    /**
     * The shadow keeps the rendered views for each widget id, which text() reads back.
     */
    private final ShadowAppWidgetManager m_widgets = shadowOf(AppWidgetManager.getInstance(m_context));
    /**
     * Id of the Coffee topic, set by setUp before each test.
     */
    private long m_topicId;

    /** "Coffee" with one event of 2 at 1.50 at midnight today. */
    @Before
    public void setUp() throws Exception {
        // Registers the app's provider under its authority, so calls made through a
        // ContentResolver reach it during the test.
        Robolectric.setupContentProvider(WhenDidIContentProvider.class, Config.PROVIDER_AUTHORITY);
        Topic topic = new Topic();
        topic.setName("Coffee");
        topic.setTopicType(TopicType.PRICE_AND_QUANTITY);
        m_topicId = StorageHelper.getTopicsStorageUtils(m_context).addTopic(topic);
        Event event = new Event();
        // Hours, minutes and seconds are zeroed but milliseconds are not, so the event falls
        // within the first second of today.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        event.setTimeMs(midnight.getTimeInMillis());
        event.setQuantity(2);
        event.setPrice(1.5);
        m_events.addEvent(event, topic);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) m_widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private void quickAdd(boolean allowed) {
        PreferenceManager.getDefaultSharedPreferences(m_context).edit().putBoolean("widgetquickadd", allowed).commit();
        // Takes the Intent saved in the quick-add PendingIntent and passes it straight to
        // onHandleIntent, so the service's work runs on the test thread. idle() then runs anything
        // it posted to the main looper.
        Intent intent = shadowOf(MainWidgetProvider.createQuickAddPendingIntent(m_context, 1, m_topicId)).getSavedIntent();
        Robolectric.buildService(WidgetService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J16: configure for Coffee with today's count and days since; quick add copies the last values and re-renders. */
    @Test
    public void configureRenderAndQuickAdd() throws Exception {
        int widgetId = m_widgets.createWidget(MainWidgetProvider.class, R.layout.widget);
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity activity = Loaders.await(Robolectric.buildActivity(WidgetConfigureActivity.class, intent).setup().get());
        Spinner topics = activity.findViewById(R.id.topicselection);
        // Selects Coffee by matching item ids rather than assuming a position.
        for (int i = 0; i < topics.getCount(); i++) {
            if (topics.getItemIdAtPosition(i) == m_topicId) {
                topics.setSelection(i);
            }
        }
        ((Spinner) activity.findViewById(R.id.spinner_display_event_display)).setSelection(1);
        ((CheckBox) activity.findViewById(R.id.stats_today)).setChecked(true);
        shadowOf(activity).clickMenuItem(1101);

        // After the menu click the activity must report RESULT_OK and have saved Coffee's id for
        // this widget.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(m_topicId, SimpleWidgetModel.load(m_context, widgetId).getTopicId());
        // Expects "0 days" since today's event and "Today: 1" although its quantity is 2, so the
        // stat counts events, not quantities.
        assertEquals("Coffee|0 days|Today: 1", text(widgetId, R.id.widget_topic) + "|" + text(widgetId, R.id.showevent) + "|" + text(widgetId, R.id.stats));
        Intent add = shadowOf(MainWidgetProvider.createAddPendingIntent(m_context, widgetId, m_topicId)).getSavedIntent();
        // The add intent must target AddEventActivity and carry the widget id.
        assertTrue(add.getComponent().getClassName().endsWith("AddEventActivity") && add.hasExtra("widgetId"));

        quickAdd(true);
        Event last = m_events.lastTopicEvent(m_topicId);
        // The quick-added event copies quantity 2.0 and price 1.5 from the setUp event, and the
        // today count rises from 1 to 2.
        assertEquals("2.0 1.5", last.getQuantity() + " " + last.getPrice());
        assertEquals("Today: 2", text(widgetId, R.id.stats));
    }

    /** With widgetquickadd off, the quick add adds nothing. */
    @Test
    public void quickAddOffAddsNothing() {
        quickAdd(false);
        // A start date of 0 counts all of the topic's events, and only the setUp event is there.
        assertEquals(1, m_events.countTopicEventsFromDate(m_topicId, 0));
    }
}
