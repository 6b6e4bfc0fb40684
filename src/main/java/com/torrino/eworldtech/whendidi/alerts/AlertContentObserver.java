package com.torrino.eworldtech.whendidi.alerts;

import android.content.Context;
import android.database.ContentObserver;

/**
 * Refreshes the alert alarms whenever the stored events, topics or alerts change.
 */
public class AlertContentObserver extends ContentObserver {
    private final Context m_context;

    public AlertContentObserver( Context context) {
        super( null);
        m_context = context;
    }

    @Override
    public void onChange( boolean selfChange) {
        m_context.startService( AlertSchedular.createRefreshAlarmsNowIntent( m_context));
    }
}
