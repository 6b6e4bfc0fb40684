package com.torrino.eworldtech.whendidi.statsactivities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.commonactivities.TopicNavigationActivity;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.prefs.Preferences.DurationType;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics of the selected topic: event count, first and last event, and the gaps between events.
 */
public class MainStatsActivity extends TopicNavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.statsmain);
	}

	@Override
	protected boolean hasShare() {
		return false;
	}

	public void onItemSelected(AdapterView<?> adapterView, View item, int position, long id) {
		m_selectedTopic = getTopicsStorageUtils().fetchTopicById(id);
		m_lastNavigationListPos = position;
		updateStats();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		updateLoaders();
		updateStats();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateStats() {
		if (m_selectedTopic == null) {
			return;
		}
		List<Event> events = new ArrayList<Event>();
		Cursor cursor = getEventsStorageUtils().fetchCursorAllTopicEvents(m_selectedTopic.getId());
		while (cursor.moveToNext()) {
			events.add(EventsStorageUtils.createEventFromCursor(cursor));
		}
		cursor.close();

		DurationType elapsedUnit = getPreferences().getElapsedTimeConversion();
		String none = "-";
		String first = none, last = none, sinceLast = none, averageGap = none, shortestGap = none, longestGap = none;
		double totalQuantity = 0;
		for (Event event : events) {
			totalQuantity += event.getQuantity();
		}
		if (!events.isEmpty()) {
			long lastMs = events.get(0).getTimeMs();
			long firstMs = events.get(events.size() - 1).getTimeMs();
			first = ConversionUtils.toFullDateTime(firstMs);
			last = ConversionUtils.toFullDateTime(lastMs);
			sinceLast = formatSeconds((System.currentTimeMillis() - lastMs) / 1000d, elapsedUnit);
		}
		if (events.size() > 1) {
			long shortest = Long.MAX_VALUE, longest = 0;
			for (int i = 1; i < events.size(); i++) {
				long gap = events.get(i - 1).getTimeMs() - events.get(i).getTimeMs();
				shortest = Math.min(shortest, gap);
				longest = Math.max(longest, gap);
			}
			long span = events.get(0).getTimeMs() - events.get(events.size() - 1).getTimeMs();
			averageGap = formatSeconds(span / 1000d / (events.size() - 1), elapsedUnit);
			shortestGap = formatSeconds(shortest / 1000d, elapsedUnit);
			longestGap = formatSeconds(longest / 1000d, elapsedUnit);
		}
		setTextView(R.id.stats_count, String.valueOf(events.size()));
		setTextView(R.id.stats_first, first);
		setTextView(R.id.stats_last, last);
		setTextView(R.id.stats_since_last, sinceLast);
		setTextView(R.id.stats_gap_average, averageGap);
		setTextView(R.id.stats_gap_shortest, shortestGap);
		setTextView(R.id.stats_gap_longest, longestGap);

		Measurement measurement = getMeasurementStorageUtils().fetchById(m_selectedTopic.getMeasurementId());
		boolean duration = m_selectedTopic.hasQuantity() && measurement != null && measurement.isDuration();
		setVisibility(findViewById(R.id.stats_root), R.id.stats_duration_row, duration);
		if (duration) {
			setTextView(R.id.stats_duration_average, events.isEmpty() ? none
					: formatSeconds(totalQuantity / events.size(), getPreferences().getDurationShortConversion()));
		}
	}

	/** The seconds in the given unit, to two decimals, with the unit's name. */
	private static String formatSeconds(double seconds, DurationType unit) {
		double value = unit == DurationType.hours ? ConversionUtils.secondsToHours(seconds)
				: unit == DurationType.minutes ? ConversionUtils.secondsToMinutes(seconds) : seconds;
		return ConversionUtils.getDecimalFormat().format(ConversionUtils.round2(value)) + " " + unit;
	}
}
