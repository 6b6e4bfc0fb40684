package com.torrino.eworldtech.whendidi.data;

import com.torrino.eworldtech.whendidi.summaryactivities.MainSummaryActivity;

/**
 * The screens a quick link can open.
 */
public enum FavouriteType {
	SHOW_SUMMARY(MainSummaryActivity.class);

	private final Class<?> m_activityClass;

	FavouriteType(Class<?> activityClass) {
		m_activityClass = activityClass;
	}

	public Class<?> getActivityClass() {
		return m_activityClass;
	}

	/** The type whose screen is the given activity, or null. */
	public static FavouriteType forActivity(Class<?> activityClass) {
		for (FavouriteType type : values()) {
			if (type.m_activityClass == activityClass) {
				return type;
			}
		}
		return null;
	}
}
