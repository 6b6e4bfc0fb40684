/*
 * Builds a topic's summary by reading each of its events once and adding it to a running Stat for
 * every period whose start the event falls on or after. The periods nest, so one event can count
 * in all five: today, this week, this month, this year and all time. The result is an ordered map
 * from period name to display rows. SummaryListAdapter shows it as groups, and SummaryShareBuilder
 * writes it out as rows.
 */
package com.torrino.eworldtech.whendidi.summaryactivities;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;

import com.torrino.eworldtech.whendidi.chart.Stat;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.data.MeasurementConverter;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.MeasurementStorageUtils;
import com.torrino.eworldtech.whendidi.storage.WhenDidIDatabaseAdapter;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a topic's summary: for today, this week, this month, this year and all time, the event
 * count and the quantity and price figures its type allows.
 */
public class SummaryBuilder {
	/**
	 * Names and order must match the starts that periodStarts returns, index for index.
	 */
	private static final String[] PERIODS = { "Today", "This week", "This month", "This year", "All time" };

	private final Context m_context;
	private final WhenDidIDatabaseAdapter m_dbAdapter;
	private final Topic m_topic;

	public SummaryBuilder(Context context, WhenDidIDatabaseAdapter dbAdapter, Topic topic) {
		m_context = context;
		m_dbAdapter = dbAdapter;
		m_topic = topic;
	}

	/** The summary list, or null without a topic. */
	public SummaryListAdapter getListAdapter(LayoutInflater inflater) {
		return m_topic == null ? null : new SummaryListAdapter(inflater, buildSummary());
	}

	/** Each period's name with its rows, in order. */
	public Map<String, List<String>> buildSummary() {
		// May be null when no measurement row has the topic's id; it is passed as is to
		// forDisplay.
		Measurement measurement = new MeasurementStorageUtils(m_dbAdapter).fetchById(m_topic.getMeasurementId());
		long[] starts = periodStarts();
		Stat[] stats = new Stat[PERIODS.length];
		for (int i = 0; i < stats.length; i++) {
			// No measurement: totals and averages stay in seconds for forDisplay.
			stats[i] = new Stat(m_context, null, m_topic.hasQuantity(), m_topic.hasPrice());
		}
		Cursor cursor = new EventsStorageUtils(m_dbAdapter).fetchCursorAllTopicEvents(m_topic.getId());
		while (cursor.moveToNext()) {
			Event event = EventsStorageUtils.createEventFromCursor(cursor);
			for (int i = 0; i < stats.length; i++) {
				// Periods nest, so an event from this morning passes all five checks, while one
				// from last year passes only the all-time start of 0.
				if (event.getTimeMs() >= starts[i]) {
					stats[i].collectEventStats(event);
				}
			}
		}
		cursor.close();

		// LinkedHashMap keeps the PERIODS order, which the list adapter and the share rows both
		// follow.
		Map<String, List<String>> summary = new LinkedHashMap<String, List<String>>();
		for (int i = 0; i < stats.length; i++) {
			Stat stat = stats[i];
			List<String> rows = new ArrayList<String>();
			rows.add("Events: " + stat.getCount());
			if (m_topic.hasQuantity()) {
				rows.add("Quantity total: " + MeasurementConverter.forDisplay(measurement, stat.getQuantityTotal()));
				rows.add("Quantity average: " + MeasurementConverter.forDisplay(measurement, stat.calculateQuantityAverage()));
				rows.add("Largest quantity: " + MeasurementConverter.forDisplay(measurement, stat.getLargestQuantity().value));
			}
			if (m_topic.hasPrice()) {
				rows.add("Price total: " + ConversionUtils.formatPrice(stat.getPriceTotal()));
				rows.add("Price average: " + ConversionUtils.formatPrice(stat.calculatePriceAverage()));
				rows.add("Largest price: " + ConversionUtils.formatPrice(stat.getLargestPrice().value));
			}
			summary.put(PERIODS[i], rows);
		}
		return summary;
	}

	/** The start of today, this week, this month and this year, then 0 for all time. */
	private static long[] periodStarts() {
		Calendar cal = Calendar.getInstance();
		long today = ConversionUtils.startOfDayMs(cal.getTimeInMillis());
		cal.setTimeInMillis(today);
		Calendar week = (Calendar) cal.clone();
		// Steps back one day at a time until the locale's first weekday; with Sunday first and
		// today a Wednesday, three steps reach Sunday midnight.
		while (week.get(Calendar.DAY_OF_WEEK) != week.getFirstDayOfWeek()) {
			week.add(Calendar.DAY_OF_MONTH, -1);
		}
		// cal still holds today's midnight, so setting day 1 gives the month start, and then
		// setting January gives 1 January of this year.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		long month = cal.getTimeInMillis();
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		return new long[] { today, week.getTimeInMillis(), month, cal.getTimeInMillis(), 0 };
	}
}
