/*
 * Holds process-wide state that the activities share. On creation it builds the database accessor
 * and preferences, caches locale-dependent number and date formats, restores the last used topic
 * id from the "states" shared preferences, hooks a full exception parser into the analytics
 * exception reporter, starts the alert refresh and midnight scheduling, and registers an observer
 * so alerts follow data changes. The last topic id is static and is reached without an instance;
 * the setters change it only in memory, and saveLastTopic must be called to persist it.
 * checkLitePresence keeps a one-shot flag for the Lite transfer prompt.
 */
package com.torrino.eworldtech.whendidi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.torrino.eworldtech.whendidi.alerts.AlertContentObserver;
import com.torrino.eworldtech.whendidi.alerts.AlertSchedular;
import com.torrino.eworldtech.whendidi.alerts.ScheduledService;
import com.torrino.eworldtech.whendidi.prefs.Preferences;
import com.torrino.eworldtech.whendidi.storage.DatabaseAccessor;
import com.torrino.eworldtech.whendidi.storage.StorageObservers;
import com.torrino.eworldtech.whendidi.storage.WhenDidIDatabaseAdapter;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.FullExceptionParser;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * application retains information between launches of different activites
 */
public class WhenDidIApplication extends Application {
    DatabaseAccessor m_dbAccessor = null;
    private Preferences m_preferences = null;

    private static final String PREFERENCE_STATES_NAME = "states";

    public static final int MAX_LITE_EVENTS = 31;

    /**
     * Starts true in each new process and is cleared by the first checkLitePresence call.
     */
    private boolean m_checkLitePresence = true;

    //number formats for configured locales
    private NumberFormat m_decimalFormat;
    private DateFormat m_mediumDateFormat;
    private DateFormat m_timeFormat;
    private NumberFormat m_currencyFormat;

    private AlertContentObserver m_alertContentObserver;

    @Override
    public void onCreate() {
        super.onCreate();

        m_dbAccessor = new DatabaseAccessor( this);
        m_preferences = new Preferences( this);
        ConversionUtils.initLocales( this);
        // loadLocales is called only here, so the cached formats reflect the locale in effect when
        // the process started.
        loadLocales();

        // Fills the static topic id from storage, defaulting to -1 when nothing has been saved.
        loadLastTopicId();

        // Get the GoogleAnalytics singleton.
        EasyTracker.getInstance( this);

        //specificity in error reporting
        Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // The parser is set only when the default handler is an ExceptionReporter; any other
        // handler is left unchanged.
        if ( defaultUEH instanceof ExceptionReporter) {
            ((ExceptionReporter)defaultUEH).setExceptionParser( new FullExceptionParser());
        }

        updateScheduledIntents();

        registerAlertContentObserver();
    }

    /**
     * need alerts to update if underlying data changes
     */
    private void registerAlertContentObserver() {
        m_alertContentObserver = new AlertContentObserver( this);
        StorageObservers.INSTANCE.registerObserver( m_alertContentObserver);
    }

    /**
     * gets an instance of the database adapter (singleton-ish)
     */
    public WhenDidIDatabaseAdapter getDBAdapter() {
        // onCreate already sets the accessor, so this covers the field being null when the adapter
        // is requested.
        if ( m_dbAccessor == null) {
            m_dbAccessor = new DatabaseAccessor( this);
        }

        return m_dbAccessor.getDBAdapter();
    }

    /**
     * gets current language locales
     */
    private void loadLocales() {
        m_decimalFormat = DecimalFormat.getInstance();
        m_mediumDateFormat = android.text.format.DateFormat.getMediumDateFormat( this);
        m_timeFormat = android.text.format.DateFormat.getTimeFormat( this);
        m_currencyFormat = NumberFormat.getCurrencyInstance();
    }

    public DateFormat getMediumDateFormat() {
        return m_mediumDateFormat;
    }

    public Preferences getPreferences() {
        return m_preferences;
    }

    public NumberFormat getDecimalFormat() {
        return m_decimalFormat;
    }

    public DateFormat getTimeFormat() {
        return m_timeFormat;
    }

    public NumberFormat getCurrencyFormat() {
        return m_currencyFormat;
    }

    /**
     * refreshes the alert alarms now and schedules the midnight service
     */
    private void updateScheduledIntents() {
        Intent intent = AlertSchedular.createRefreshAlarmsNowIntent( this);
        startService( intent);

        ScheduledService.scheduleMidnight( this);
    }

/*
need to remember the topic which the last added event is assigned to
initial default is -1 (no topic)
 */

    private static long s_lastTopicId = -1;  //id of last topic that the user tracked events with

    public static boolean isLastTopicIdSet() {
        // -1 marks "no topic", so any id of 0 or more counts as set.
        return s_lastTopicId >= 0;
    }
    public static void setLastTopicId( long lTopicId) {
        s_lastTopicId = lTopicId;
    }

    public static void setLastTopicId( Bundle savedBundle) {
        // The bundle must not be null; a missing "topicid" key gives -1, which clears the last
        // topic.
        s_lastTopicId = savedBundle.getLong( "topicid", -1L);
    }

    public static long getLastTopicId() {
        return s_lastTopicId;
    }

    private void loadLastTopicId() {
        SharedPreferences stateSharedPreferences = getSharedPreferences( PREFERENCE_STATES_NAME, Context.MODE_PRIVATE);
        if ( stateSharedPreferences != null) {
            s_lastTopicId = stateSharedPreferences.getLong( "topicid", -1L);
        }
    }

    public void saveLastTopic() {
        SharedPreferences stateSharedPreferences = getSharedPreferences( PREFERENCE_STATES_NAME, Context.MODE_PRIVATE);
        if ( stateSharedPreferences != null) {
            SharedPreferences.Editor editor = stateSharedPreferences.edit();
            editor.putLong( "topicid",s_lastTopicId);
            // commit writes synchronously before returning.
            editor.commit();
        }
    }


    public static boolean shouldAskPermission(){

        // True from API 23 onward, the first level above LOLLIPOP_MR1 (22), where permissions are
        // granted at runtime.
        return(Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP_MR1);

    }

    public static void clearLastTopicId() {
        s_lastTopicId = -1L;
    }


    /**
     * returns true only on the first call, so the user is prompted to transfer Lite data once
     */
    public boolean checkLitePresence() {
        // The first call sees true, clears the flag and returns true; every later call in the same
        // process returns false.
        boolean checkLitePresence = false;
        if ( m_checkLitePresence) {
            m_checkLitePresence = false;
            checkLitePresence = true;
        }

        return checkLitePresence;
    }
}
