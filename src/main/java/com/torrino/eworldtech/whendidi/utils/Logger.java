package com.torrino.eworldtech.whendidi.utils;

import android.util.Log;

import com.torrino.eworldtech.whendidi.Config;

/**
 * Writes to the Android log under the app's tag, only while Config.LOGGING is on.
 */
public class Logger {
	private static final String TAG = "WhenDidI";

	public static void logDebug(String message) {
		if (Config.LOGGING) {
			Log.d(TAG, message);
		}
	}

	public static void logWarning(String message) {
		if (Config.LOGGING) {
			Log.w(TAG, message);
		}
	}

	public static void logError(String message) {
		if (Config.LOGGING) {
			Log.e(TAG, message);
		}
	}

	public static void logError(String message, Throwable e) {
		if (Config.LOGGING) {
			Log.e(TAG, message, e);
		}
	}
}
