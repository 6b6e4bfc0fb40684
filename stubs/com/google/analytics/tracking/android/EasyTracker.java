// Stand-in for Google Analytics v3 EasyTracker: a singleton that sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {
    private static EasyTracker s_instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (s_instance == null) {
            s_instance = new EasyTracker();
        }
        return s_instance;
    }
}
