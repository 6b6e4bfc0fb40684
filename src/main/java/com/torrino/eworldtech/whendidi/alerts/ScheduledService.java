package com.torrino.eworldtech.whendidi.alerts;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.torrino.eworldtech.whendidi.backup.BackupActivity;
import com.torrino.eworldtech.whendidi.utils.ApplicationUtils;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;

/**
 * Runs at midnight: refreshes the alert alarms for the new day, makes the auto backup when it is on,
 * and schedules the next midnight.
 */
public class ScheduledService extends IntentService {
    public ScheduledService() {
        super( "ScheduledService");
    }

    /** Sets an alarm that starts this service at the next midnight (25 hours on lands in tomorrow, even across a clock change). */
    public static void scheduleMidnight( Context context) {
        long nextMidnightMs = ConversionUtils.startOfDayMs( System.currentTimeMillis()) + 25 * ConversionUtils.MS_IN_HOUR;
        nextMidnightMs = ConversionUtils.startOfDayMs( nextMidnightMs);
        PendingIntent pendingIntent = PendingIntent.getService( context, 0, new Intent( context, ScheduledService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE);
        alarmManager.set( AlarmManager.RTC_WAKEUP, nextMidnightMs, pendingIntent);
    }

    @Override
    protected void onHandleIntent( Intent intent) {
        startService( AlertSchedular.createRefreshAlarmsNowIntent( this));
        if ( ApplicationUtils.getPreferences( this).isAutobackupEnabled()) {
            BackupActivity.backup( this);
        }
        scheduleMidnight( this);
    }
}
