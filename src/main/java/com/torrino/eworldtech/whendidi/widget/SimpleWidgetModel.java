/*
 * Holds the settings of one home-screen widget and round-trips them through a private preferences
 * file. save writes all seven fields in one editor; load rebuilds a model only when the widget's
 * topicid key exists and returns null otherwise; delete drops every key carrying the widget's
 * prefix. A model is keyed by its widget id alone, so saving twice for the same id overwrites the
 * earlier values.
 */
package com.torrino.eworldtech.whendidi.widget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What one home-screen widget shows; saved in SharedPreferences "widgets" under keys prefixed with the widget id.
 */
public class SimpleWidgetModel {
	private static final String PREFS_NAME = "widgets";

	private final int m_appWidgetId;
	/**
	 * -1 marks that no topic has been chosen, and load falls back to the same value.
	 */
	private long m_topicId = -1;
	private String m_topicName;
	private boolean m_showStatsToday;
	private boolean m_showStatsThisWeek;
	private boolean m_showStatsThisMonth;
	private boolean m_displayDaysSince;
	private boolean m_transparent;

	/**
	 * Every flag starts false and the topic name null until a setter runs.
	 */
	public SimpleWidgetModel(int appWidgetId) {
		m_appWidgetId = appWidgetId;
	}

	public int getAppWidgetId() { return m_appWidgetId; }
	public long getTopicId() { return m_topicId; }
	public void setTopicId(long topicId) { m_topicId = topicId; }
	public String getTopicName() { return m_topicName; }
	public void setTopicName(String topicName) { m_topicName = topicName; }
	public boolean isShowStatsToday() { return m_showStatsToday; }
	public void setShowStatsToday(boolean show) { m_showStatsToday = show; }
	public boolean isShowStatsThisWeek() { return m_showStatsThisWeek; }
	public void setShowStatsThisWeek(boolean show) { m_showStatsThisWeek = show; }
	public boolean isShowStatsThisMonth() { return m_showStatsThisMonth; }
	public void setShowStatsThisMonth(boolean show) { m_showStatsThisMonth = show; }
	public boolean isDisplayDaysSince() { return m_displayDaysSince; }
	/**
	 * The setter for the days-since flag, even though it does not use the set prefix.
	 */
	public void enableDisplayDaysSince(boolean enable) { m_displayDaysSince = enable; }
	public boolean isTransparent() { return m_transparent; }
	public void setTransparent(boolean transparent) { m_transparent = transparent; }

	public void save(Context context) {
		// For widget 7 the keys become "7_topicid", "7_today" and so on.
		String p = m_appWidgetId + "_";
		// apply writes the file asynchronously. A null topic name removes its key instead of
		// storing it, so load later reads "" for it.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putLong(p + "topicid", m_topicId)
				.putString(p + "topicname", m_topicName)
				.putBoolean(p + "today", m_showStatsToday)
				.putBoolean(p + "week", m_showStatsThisWeek)
				.putBoolean(p + "month", m_showStatsThisMonth)
				.putBoolean(p + "dayssince", m_displayDaysSince)
				.putBoolean(p + "transparent", m_transparent)
				.apply();
	}

	/** The saved model of this widget, or null when none was saved. */
	public static SimpleWidgetModel load(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String p = appWidgetId + "_";
		// save always writes topicid, so its presence shows that a model was saved for this id.
		if (!prefs.contains(p + "topicid")) {
			return null;
		}
		SimpleWidgetModel model = new SimpleWidgetModel(appWidgetId);
		model.m_topicId = prefs.getLong(p + "topicid", -1);
		model.m_topicName = prefs.getString(p + "topicname", "");
		model.m_showStatsToday = prefs.getBoolean(p + "today", false);
		model.m_showStatsThisWeek = prefs.getBoolean(p + "week", false);
		model.m_showStatsThisMonth = prefs.getBoolean(p + "month", false);
		model.m_displayDaysSince = prefs.getBoolean(p + "dayssince", false);
		model.m_transparent = prefs.getBoolean(p + "transparent", false);
		return model;
	}

	public static void delete(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : prefs.getAll().keySet()) {
			// The trailing underscore keeps widget 1 from matching widget 11's keys, because
			// "11_today" does not start with "1_".
			if (key.startsWith(appWidgetId + "_")) {
				editor.remove(key);
			}
		}
		// A single apply commits every removal together.
		editor.apply();
	}
}
