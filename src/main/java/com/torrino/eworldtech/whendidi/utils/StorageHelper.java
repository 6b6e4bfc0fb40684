/*
 * Gives code outside the activities fresh storage utility objects, each wrapping the one database
 * adapter held by the application. getDBAdapter reaches the application through the context, so
 * every getter works from any Context, and all returned objects share that adapter and its state.
 */
package com.torrino.eworldtech.whendidi.utils;

import android.content.Context;

import com.torrino.eworldtech.whendidi.storage.AlertsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.AppDataStorageUtils;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.FavouritesStorageUtils;
import com.torrino.eworldtech.whendidi.storage.MeasurementStorageUtils;
import com.torrino.eworldtech.whendidi.storage.TopicsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.WhenDidIDatabaseAdapter;

/**
 * Storage helpers on the application's database adapter, for code that is not a BaseActivity.
 */
public class StorageHelper {

	/**
	 * Resolves the application object from the context each time, so callers need not keep an
	 * adapter reference.
	 */
	private static WhenDidIDatabaseAdapter getDBAdapter(Context context) {
		return ApplicationUtils.getApplication(context).getDBAdapter();
	}

	/**
	 * A new TopicsStorageUtils on each call; the wrapped adapter is the same every time, so the
	 * objects are cheap to create and may be discarded.
	 */
	public static TopicsStorageUtils getTopicsStorageUtils(Context context) {
		return new TopicsStorageUtils(getDBAdapter(context));
	}

	public static EventsStorageUtils getEventsStorageUtils(Context context) {
		return new EventsStorageUtils(getDBAdapter(context));
	}

	public static MeasurementStorageUtils getMeasurementStorageUtils(Context context) {
		return new MeasurementStorageUtils(getDBAdapter(context));
	}

	public static FavouritesStorageUtils getFavouritesStorageUtils(Context context) {
		return new FavouritesStorageUtils(getDBAdapter(context));
	}

	public static AppDataStorageUtils getAppDataStorageUtils(Context context) {
		return new AppDataStorageUtils(getDBAdapter(context));
	}

	public static AlertsStorageUtils getAlertsStorageUtils(Context context) {
		return new AlertsStorageUtils(getDBAdapter(context));
	}
}
