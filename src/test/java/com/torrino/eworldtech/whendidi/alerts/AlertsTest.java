/*
 * Follows one alert from its end time to its tap action. A time picker on
 * SetPredefinedEndTimesActivity adds 7:30, and the Alerts tab's add dialog is accepted as offered.
 * The row's status is checked before and after an event today. The click-launch preference is then
 * switched between its two values. addTopic and addEvent are shared with the backup and scheduler
 * tests.
 */
package com.torrino.eworldtech.whendidi.alerts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.torrino.eworldtech.whendidi.BuildConfig;
import com.torrino.eworldtech.whendidi.MainActivity;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.data.TopicType;
import com.torrino.eworldtech.whendidi.eventactivities.AddEventActivity;
import com.torrino.eworldtech.whendidi.eventactivities.MainEventsActivity;
import com.torrino.eworldtech.whendidi.prefs.SetPredefinedEndTimesActivity;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** J11: a new end time, the Alerts tab's add dialog, the statuses and the tap action. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    public static Topic addTopic(Context context, String name) {
        Topic topic = new Topic();
        topic.setName(name);
        topic.setTopicType(TopicType.COUNTER);
        // The id returned by storage is set back on the topic, so later calls and assertions can
        // refer to it.
        topic.setId(StorageHelper.getTopicsStorageUtils(context).addTopic(topic));
        return topic;
    }

    public static void addEvent(Context context, Topic topic) throws Exception {
        Event event = new Event();
        // The event is stamped now, which places it in today for the done-today status.
        event.setTimeMs(System.currentTimeMillis());
        StorageHelper.getEventsStorageUtils(context).addEvent(event, topic);
    }

    @Test
    public void endTimeAddAlertStatusAndTap() throws Exception {
        SetPredefinedEndTimesActivity endTimes = Robolectric.buildActivity(SetPredefinedEndTimesActivity.class).setup().get();
        // With the EULA already accepted for this build, MainActivity shows no EULA dialog, and
        // the add dialog stays the latest one.
        endTimes.getSharedPreferences("eula", Context.MODE_PRIVATE).edit().putBoolean("accepted_" + BuildConfig.VERSION_CODE, true).commit();
        Topic run = addTopic(endTimes, "Run");
        shadowOf(endTimes).clickMenuItem(2101);
        // The menu item opens a TimePickerDialog, which is read back as the latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The 7:30 pick is later stored and compared as 730, as used below.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The add dialog offers Run and the new 07:30 first.
        Intent intent = new Intent(endTimes, MainActivity.class).putExtra("maintab", MainActivity.HomeTabPage.ALERTS_PAGE);
        // The maintab extra opens MainActivity directly on the Alerts tab.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        shadowOf(main).clickMenuItem(2001);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.alerts_list);
        // The expected status is computed from the clock, so the assertion holds at any hour. From
        // 7:30 on the row says Due, before it Later.
        boolean due = System.currentTimeMillis() >= AlertSchedular.endTimeMs(730, System.currentTimeMillis());
        String time = ConversionUtils.formatTimeHHMM(730);
        assertEquals("Run " + time + (due ? " Due" : " Later"), row(list));
        addEvent(main, run);
        // The list picks up the new event only after the pause and resume cycle.
        controller.pause().resume();
        assertEquals("Run " + time + " Done today", row(list));

        for (String action : new String[] {"add_event", "list_events"}) {
            // commit makes the new launch target visible before the row is clicked.
            PreferenceManager.getDefaultSharedPreferences(main).edit().putString("alertsclicklaunch", action).commit();
            // Clicks row 0, which is Run's alert, with no view.
            list.performItemClick(null, 0, 0);
            Intent started = shadowOf(main).getNextStartedActivity();
            Class<?> expected = action.equals("add_event") ? AddEventActivity.class : MainEventsActivity.class;
            // Class name and topicid extra are joined, so one assertion checks both the screen
            // started and the topic it was given.
            assertEquals(expected.getName() + run.getId(), started.getComponent().getClassName() + started.getLongExtra("topicid", -1));
        }
    }

    private static String row(ListView list) {
        // Each adapter item is a map with name, time and status entries.
        Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
        return row.get("name") + " " + row.get("time") + " " + row.get("status");
    }
}
