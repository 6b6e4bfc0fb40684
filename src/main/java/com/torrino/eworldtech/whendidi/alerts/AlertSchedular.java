/*
 * An IntentService that reads every alert as {topicId, endTimeHHMM} plus a topic name, and finds
 * the topics that already have an event since today's start. It then keeps a single alarm set for
 * the earliest end time still ahead today among the topics not yet done. The "refresh" action only
 * re-arms or cancels that alarm. The "notify" action, which is what the alarm delivers, first
 * posts one notification listing the overdue topics and then re-arms. Both steps work from the
 * same done set and the same instant.
 */
package com.torrino.eworldtech.whendidi.alerts;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;

import com.torrino.eworldtech.whendidi.MainActivity;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps one alarm set for the next alert due today, and notifies the user of the alerts that are due.
 */
public class AlertSchedular extends IntentService {
    private static final String ACTION_REFRESH = "refresh";
    private static final String ACTION_NOTIFY = "notify";
    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    public AlertSchedular() {
        super( "AlertSchedular");
    }

    public static Intent createRefreshAlarmsNowIntent( Context context) {
        return new Intent( context, AlertSchedular.class).setAction( ACTION_REFRESH);
    }

    @Override
    protected void onHandleIntent( Intent intent) {
        // One timestamp for the whole run, so the done check, the due check and the next alarm all
        // judge the same instant.
        long nowMs = System.currentTimeMillis();
        List<long[]> alerts = new ArrayList<long[]>();
        List<String> names = new ArrayList<String>();
        Cursor cursor = StorageHelper.getAlertsStorageUtils( this).fetchCursorAllAlerts();
        while ( cursor.moveToNext()) {
            // Columns 1 and 2 become {topicId, endTimeHHMM}. The names list stays parallel to
            // alerts by index, which notifyDue relies on.
            alerts.add( new long[] { cursor.getLong( 1), cursor.getLong( 2)});
            names.add( cursor.getString( 3));
        }
        cursor.close();
        Set<Long> doneTopicIds = findDoneTopics( alerts, nowMs);

        // Only alarm-delivered intents notify; refresh intents from content changes or from the
        // midnight service never post.
        if ( ACTION_NOTIFY.equals( intent.getAction())) {
            notifyDue( alerts, names, doneTopicIds, nowMs);
        }

        AlarmManager alarmManager = (AlarmManager)getSystemService( ALARM_SERVICE);
        Intent notifyIntent = new Intent( this, AlertSchedular.class).setAction( ACTION_NOTIFY);
        // The same request code, intent action and flags are used every time, so this
        // PendingIntent matches the one set before. That lets set() replace it and cancel() remove
        // it.
        PendingIntent pendingIntent = PendingIntent.getService( this, 0, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long nextMs = nextAlarmMs( alerts, doneTopicIds, nowMs);
        // -1 means no undone alert is left today. The alarm is cancelled, and the next day's alarm
        // comes from the refresh that ScheduledService starts at midnight.
        if ( nextMs < 0) {
            alarmManager.cancel( pendingIntent);
        }
        else {
            alarmManager.set( AlarmManager.RTC_WAKEUP, nextMs, pendingIntent);
        }
    }

    /** Posts one notification naming the topics whose end time has passed with no event today. */
    private void notifyDue( List<long[]> alerts, List<String> names, Set<Long> doneTopicIds, long nowMs) {
        // A LinkedHashSet drops a name repeated by several alerts on one topic, while keeping the
        // cursor order for the text.
        Set<String> due = new LinkedHashSet<String>();
        for ( int i = 0; i < alerts.size(); i++) {
            // Due means the topic has no event today and today's end time is at or before now. For
            // example, an alert ending at 1800 checked at exactly 18:00 counts as due.
            if ( !doneTopicIds.contains( alerts.get( i)[0]) && endTimeMs( alerts.get( i)[1], nowMs) <= nowMs) {
                due.add( names.get( i));
            }
        }
        if ( due.isEmpty()) {
            return;
        }
        Intent intent = new Intent( this, MainActivity.class);
        intent.putExtra( "maintab", MainActivity.HomeTabPage.ALERTS_PAGE);
        PendingIntent contentIntent = PendingIntent.getActivity( this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = android.text.TextUtils.join( ", ", due);
        NotificationCompat.Builder builder = new NotificationCompat.Builder( this)
                .setSmallIcon( R.drawable.ic_launcher)
                .setContentTitle( getString( R.string.alerts_due_title))
                .setContentText( text)
                .setContentIntent( contentIntent)
                .setAutoCancel( true);
        NotificationManager manager = (NotificationManager)getSystemService( NOTIFICATION_SERVICE);
        manager.notify( NOTIFICATION_ID, builder.build());
    }

    /** The topics of these alerts ({topicId, endTimeHHMM}) that have an event since today's midnight. */
    private Set<Long> findDoneTopics( List<long[]> alerts, long nowMs) {
        EventsStorageUtils eventsStorageUtils = StorageHelper.getEventsStorageUtils( this);
        Set<Long> done = new HashSet<Long>();
        for ( long[] alert : alerts) {
            // Events are counted from the start of the day holding nowMs, so an event logged
            // yesterday does not mark the topic done.
            if ( eventsStorageUtils.countTopicEventsFromDate( alert[0], ConversionUtils.startOfDayMs( nowMs)) > 0) {
                done.add( alert[0]);
            }
        }
        return done;
    }

    /**
     * The earliest end time still to come today among alerts ({topicId, endTimeHHMM}) whose topic is
     * not done, or -1 when there is none.
     */
    static long nextAlarmMs( List<long[]> alerts, Set<Long> doneTopicIds, long nowMs) {
        long next = -1;
        for ( long[] alert : alerts) {
            long ms = endTimeMs( alert[1], nowMs);
            // Only strictly future times count, so the alarm firing exactly at an end time does
            // not re-arm for that same time. Example: undone alerts at 0900 and 1700 with now
            // 12:00 give 17:00; at 18:00 both are past and the result is -1.
            if ( ms > nowMs && !doneTopicIds.contains( alert[0]) && ( next < 0 || ms < next)) {
                next = ms;
            }
        }
        return next;
    }

    /** The end time HHMM on the day of nowMs. */
    public static long endTimeMs( long endTimeHHMM, long nowMs) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis( ConversionUtils.startOfDayMs( nowMs));
        // The HHMM value is applied onto the calendar set to that day's start, giving that clock
        // time on the same day.
        return ConversionUtils.time24hToCal( cal, endTimeHHMM).getTimeInMillis();
    }
}
