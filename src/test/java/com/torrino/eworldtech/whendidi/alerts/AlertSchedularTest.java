/*
 * Tests AlertSchedular's time helpers directly, and its services by calling onHandleIntent
 * synchronously. Results are read back from Robolectric's shadow AlarmManager and
 * NotificationManager. Topics and events come from AlertsTest's helpers, and each test starts with
 * a fresh application.
 */
package com.torrino.eworldtech.whendidi.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.torrino.eworldtech.whendidi.backup.BackupActivity;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** J11: the alert alarm, its notification, and the midnight service. */
@RunWith(RobolectricTestRunner.class)
public class AlertSchedularTest {
    private final Application m_context = RuntimeEnvironment.getApplication();

    @Test
    public void nextAlarmSkipsDoneTopicsAndPastTimes() {
        // endTimeMs takes a time written as hours times 100 plus minutes (AlertsTest passes 730
        // for a 7:30 pick) and a day, and gives that time's millisecond instant on the day.
        long tenAm = AlertSchedular.endTimeMs(1000, System.currentTimeMillis());
        // Each pair is a topic id and its end time.
        List<long[]> alerts = Arrays.asList(new long[] {1, 900}, new long[] {2, 1800}, new long[] {3, 1200});
        // At 10:00, 900 is past, so the earliest remaining time is topic 3's 1200. Excluding topic
        // 3 as done leaves 1800. At 19:00 nothing remains, giving -1.
        assertEquals(AlertSchedular.endTimeMs(1200, tenAm), AlertSchedular.nextAlarmMs(alerts, Collections.<Long>emptySet(), tenAm));
        assertEquals(AlertSchedular.endTimeMs(1800, tenAm), AlertSchedular.nextAlarmMs(alerts, Collections.singleton(3L), tenAm));
        assertEquals(-1, AlertSchedular.nextAlarmMs(alerts, Collections.<Long>emptySet(), AlertSchedular.endTimeMs(1900, tenAm)));
    }

    @Test
    public void notifyNamesDueTopicAndRefreshSetsTheAlarm() throws Exception {
        Topic run = AlertsTest.addTopic(m_context, "Run");
        // End time 0 is the very start of the day, so it has passed whenever the test runs. 2359
        // is past only during the day's last minute.
        StorageHelper.getAlertsStorageUtils(m_context).addAlert(run.getId(), 0); // always past
        StorageHelper.getAlertsStorageUtils(m_context).addAlert(run.getId(), 2359);
        long lateMs = AlertSchedular.endTimeMs(2359, System.currentTimeMillis());
        create(AlertSchedular.class).onHandleIntent(new Intent().setAction("notify"));
        List<Notification> posted = shadowOf((NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Size and text are joined so that one assertion checks there is exactly one notification
        // and that it names Run.
        assertEquals("1 Run", posted.size() + " " + shadowOf(posted.get(0)).getContentText());
        // The service re-arms itself for the next pending end time. That is 23:59 unless the test
        // runs in that last minute, when nothing remains and no alarm is set.
        assertEquals(System.currentTimeMillis() < lateMs ? lateMs : -1, alarmMs(AlertSchedular.class));
        AlertsTest.addEvent(m_context, run);
        create(AlertSchedular.class).onHandleIntent(AlertSchedular.createRefreshAlarmsNowIntent(m_context));
        // Run now has an event today, so its alerts count as done and the refresh leaves no alarm
        // aimed at the service.
        assertEquals(-1, alarmMs(AlertSchedular.class));
    }

    @Test
    public void midnightRefreshesBacksUpAndSchedulesTheNextMidnight() {
        // commit writes synchronously, so the service reads autobackup as true.
        PreferenceManager.getDefaultSharedPreferences(m_context).edit().putBoolean("autobackup", true).commit();
        // Clears earlier starts, so the next started service is the one the midnight service
        // launches.
        shadowOf(m_context).clearStartedServices();
        create(ScheduledService.class).onHandleIntent(new Intent());
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        // Moves to tomorrow at 00:00:00.000, the instant the service is expected to schedule
        // itself for.
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTimeInMillis(), alarmMs(ScheduledService.class));
        assertEquals(AlertSchedular.class.getName(), shadowOf(m_context).getNextStartedService().getComponent().getClassName());
        // The backup file exists only because autobackup was switched on above.
        assertTrue(BackupActivity.getBackupFile().exists());
    }

    private static <T extends Service> T create(Class<T> service) {
        // create runs only onCreate. The tests then call onHandleIntent themselves, on the test
        // thread.
        return Robolectric.buildService(service).create().get();
    }

    /** When the alarm that starts the service goes off, or -1. */
    private long alarmMs(Class<?> service) {
        // Matches alarms by the class named in the saved intent of their PendingIntent, and
        // returns the first match.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) m_context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(service.getName())) {
                return alarm.getTriggerAtMs();
            }
        }
        return -1;
    }
}
