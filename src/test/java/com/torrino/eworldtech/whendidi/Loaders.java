package com.torrino.eworldtech.whendidi;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

/** Test helper: the topic screens load their topic list on a worker thread. */
public final class Loaders {
	private Loaders() {
	}

	/** Runs the main looper until every loader of the activity has delivered its data. */
	public static <T extends FragmentActivity> T await(T activity) {
		ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
		looper.idle();
		long end = System.currentTimeMillis() + 10000;
		while (activity.getSupportLoaderManager().hasRunningLoaders() && System.currentTimeMillis() < end) {
			looper.poll(100);
			looper.idle();
		}
		return activity;
	}
}
