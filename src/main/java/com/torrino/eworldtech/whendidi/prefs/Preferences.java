/*
 * Wraps the app's default SharedPreferences behind typed getters, each reading one key declared
 * below with its own fallback when the key is absent. The constructor first seeds stored values
 * from the preferences XML resource. String-valued settings are turned into enums by matching the
 * stored text to a constant name. Instances hold nothing beyond the SharedPreferences handle, so
 * getPreferences can simply build a fresh wrapper each time.
 */
package com.torrino.eworldtech.whendidi.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.utils.DateFormatType;

/**
 *
 * Class to wrap the shared preferences
 */
public class Preferences {
    /**
     * These strings are the names under which values are stored, so they must match the keys in
     * the preference XML and the ones the settings fragment looks up. Renaming one leaves
     * previously saved values under the old name, where no getter reads them.
     */
    public static final String KEY_PREFILL_VALUES = "prefillvalues";
    public static final String KEY_PREFILL_NOTE = "prefillnote";
    public static final String KEY_PREFILL_TIME = "prefilltime";
    public static final String KEY_SHOW_DAYS_BETWEEN_EVENTS = "showdaysbetween";
    public static final String KEY_DURATION_CONVERSION = "durationconversion";
    public static final String KEY_DURATION_SHORT_CONVERSION = "durationshortconversion";
    public static final String KEY_ELAPSED_TIME_CONVERSION = "elaspedtimeconversion";
    public static final String KEY_CHECK_BACK_BUTTON = "checkbackbutton";
    public static final String KEY_CHART_ANIMATION = "chartanimation";
    public static final String KEY_SHARE_EVENTS_USE_ATTACHMENT = "createattachment";
    public static final String KEY_SHARE_EVENTS_HEADER = "usecsvheader";
    public static final String KEY_SHARE_EVENTS_NOTES = "sharenotes";
    public static final String KEY_AUTO_BACKUP = "autobackup";
    public static final String KEY_WIDGET_QUICK_ADD = "widgetquickadd";
    public static final String KEY_WIDGET_EVENTS_LIST = "widgeteventslist";
    public static final String KEY_ALERTS_CLICK_LAUNCH_LIST = "alertsclicklaunch";
    public static final String KEY_TOPIC_CLICK_LAUNCH_LIST = "topicclicklaunch";
    public static final String KEY_EVENTS_LIST_DATE_FORMAT = "eventslistdateformat";
    public static final String KEY_EDIT_DATE_ON_ADD = "editdateonadd";
    public static final String KEY_SHARE_EVENTS_AMOUNT_LIST = "shareeventsnumber";
    public static final String KEY_QUICK_LINKS_FIRST = "quicklinksfirst";

    /**
     * No getter here reads this key; the settings fragment looks it up to attach a click handler.
     */
    public static final String KEY_ALERTS_EDIT_END_TIMES = "editendtimes";

    // Actions for topic and alerts
    public static enum AlertClickAction { add_event, list_events }

    /**
     * Constant names double as the stored strings, so getters parse them with valueOf and renaming
     * a constant makes saved settings unparseable; no getter in this class reads TopicClickAction.
     */
    public static enum TopicClickAction { show_stats, list_events }

    // conversions for duration
    public static enum DurationType { hours, minutes, seconds }

    private SharedPreferences m_preferences;

    /**
     * With readAgain false, setDefaultValues applies the XML defaults only once per app data, so
     * later constructions keep values the user changed. The fallback passed to each getter covers
     * keys the XML gives no default.
     */
    public Preferences( Context context ) {
        m_preferences = PreferenceManager.getDefaultSharedPreferences( context );
        //set defaults

        PreferenceManager.setDefaultValues( context, R.xml.preferences, false );
    }

    /**
     * Builds a new wrapper on every call rather than caching one.
     */
    public static Preferences getPreferences( Context context ) {
        return new Preferences( context );
    }

    public DurationType getDurationConversion() {
        // With nothing stored, the fallback "hours" parses to DurationType.hours. A stored string
        // that names no constant makes valueOf throw IllegalArgumentException.
        final String type = m_preferences.getString( KEY_DURATION_CONVERSION, DurationType.hours.toString() );
        return DurationType.valueOf( type );
    }

    public DurationType getDurationShortConversion() {
        // Same parsing as getDurationConversion, but falls back to minutes.
        final String type = m_preferences.getString( KEY_DURATION_SHORT_CONVERSION, DurationType.minutes.toString() );
        return DurationType.valueOf( type );
    }

    public DurationType getElapsedTimeConversion() {
        final String type = m_preferences.getString( KEY_ELAPSED_TIME_CONVERSION, DurationType.hours.toString() );
        return DurationType.valueOf( type );
    }

    public DateFormatType getEventsListDateFormat() {
        // Falls back to the name of SYSTEM_MEDIUM when the key is unset, then parses the stored
        // name back into a DateFormatType.
        final String type = m_preferences.getString( KEY_EVENTS_LIST_DATE_FORMAT, DateFormatType.SYSTEM_MEDIUM.toString() );
        DateFormatType dateFormatType =  DateFormatType.valueOf( type);
        if( dateFormatType == null ) {
            dateFormatType = DateFormatType.SYSTEM_MEDIUM;
        }
        return dateFormatType;
    }

    /**
     * Each boolean getter returns the stored flag, or the default written in its call when the key
     * has never been saved.
     */
    public boolean showDaysBetween() {
        return m_preferences.getBoolean( KEY_SHOW_DAYS_BETWEEN_EVENTS, true );
    }

    public boolean doPrefillValues() {
        return m_preferences.getBoolean( KEY_PREFILL_VALUES, true );
    }

    public boolean doPrefillNote() {
        return m_preferences.getBoolean( KEY_PREFILL_NOTE, false );
    }

    public boolean doPrefillTime() {
        return m_preferences.getBoolean( KEY_PREFILL_TIME, false );
    }

    public boolean doEditDateOnAdd() {
        return m_preferences.getBoolean( KEY_EDIT_DATE_ON_ADD, true );
    }

    public boolean doBackButtonCheck() {
        return m_preferences.getBoolean( KEY_CHECK_BACK_BUTTON, false );
    }

    public boolean doCreateHeaders() {
        return m_preferences.getBoolean( KEY_SHARE_EVENTS_HEADER, true );
    }

    public boolean doShareNotes() { return m_preferences.getBoolean( KEY_SHARE_EVENTS_NOTES, true ); }

    public boolean isAutobackupEnabled() {
        return m_preferences.getBoolean( KEY_AUTO_BACKUP, false );
    }

    public boolean allowQuickAdds() {
        return m_preferences.getBoolean( KEY_WIDGET_QUICK_ADD, false );
    }

    public boolean widgetShowEventsList() {
        return m_preferences.getBoolean( KEY_WIDGET_EVENTS_LIST, false );
    }

    public AlertClickAction getAlertsClickAction() {
        final String actionStr = m_preferences.getString( KEY_ALERTS_CLICK_LAUNCH_LIST, AlertClickAction.add_event.toString() );
        return AlertClickAction.valueOf( actionStr );
    }

    /**
     * Returned as raw text and not parsed; "all" is the fallback when nothing is stored.
     */
    public String getShareEventsAmount() { return m_preferences.getString( KEY_SHARE_EVENTS_AMOUNT_LIST, "all" );  }

    public boolean doChartAnimation() { return m_preferences.getBoolean(KEY_CHART_ANIMATION, true); }

    public boolean doAttachment()
    {
        return m_preferences.getBoolean(KEY_SHARE_EVENTS_USE_ATTACHMENT, true);
    }

    /**
     * Ignores stored preferences and returns true for every caller.
     */
    public boolean dofloatingButtons() {
        return true;
    }
}
