/*
 * Checks the figures MainStatsActivity shows for a topic: event count, first and last times, time
 * since the last event, and the average, shortest and longest gaps between events. Elapsed times
 * are in hours and durations in minutes, as set in preferences. The duration row is hidden for a
 * non-duration topic, and the menu holds item 100 but no share item and no quick-link item.
 * Switching to a duration topic through the spinner shows its average duration.
 */
package com.torrino.eworldtech.whendidi.statsactivities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.torrino.eworldtech.whendidi.Loaders;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.data.TopicType;
import com.torrino.eworldtech.whendidi.summaryactivities.SummaryTest;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	@Test
	public void statsShowCountGapsAndAverageDuration() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Both units are stored before the activity is built, so every figure uses hours or
		// minutes.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("elaspedtimeconversion", "hours").putString("durationshortconversion", "minutes").commit();
		long now = System.currentTimeMillis(), hour = ConversionUtils.MS_IN_HOUR;
		// Events 74, 50 and 2 hours ago give gaps of 24 and 48 hours, an average of 36, and 2
		// hours since the last one.
		Topic coffee = SummaryTest.addTopic(context, "Coffee", TopicType.PRICE_AND_QUANTITY, 1, new double[] { 1, 2, 3 }, new double[3],
				new long[] { now - 74 * hour, now - 50 * hour, now - 2 * hour });
		// Run uses measurement 5; 1800 and 3600 seconds average 2700 seconds, shown as 45 minutes.
		Topic run = SummaryTest.addTopic(context, "Run", TopicType.QUANTITY, 5, new double[] { 1800, 3600 }, new double[2], new long[] { now - 3 * hour, now - hour });

		Intent intent = new Intent(context, MainStatsActivity.class).putExtra("topicid", coffee.getId());
		MainStatsActivity activity = Loaders.await(Robolectric.buildActivity(MainStatsActivity.class, intent).setup().get());
		int[] ids = { R.id.stats_count, R.id.stats_first, R.id.stats_last, R.id.stats_since_last, R.id.stats_gap_average, R.id.stats_gap_shortest, R.id.stats_gap_longest };
		String[] expected = { "3", ConversionUtils.toFullDateTime(now - 74 * hour), ConversionUtils.toFullDateTime(now - 2 * hour), "2 hours", "36 hours", "24 hours", "48 hours" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
		}
		// Coffee's measurement 1 is not a duration, so the duration row is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.stats_duration_row).getVisibility());
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertNotNull(menu.findItem(100));
		assertNull(menu.findItem(R.id.share));
		assertNull(menu.findItem(1001));

		// selectTopic idles after the spinner change, so the figures are reloaded for Run before
		// they are read.
		SummaryTest.selectTopic(activity, run.getId());
		assertEquals("2", ((TextView) activity.findViewById(R.id.stats_count)).getText().toString());
		assertEquals("45 minutes", ((TextView) activity.findViewById(R.id.stats_duration_average)).getText().toString());
	}
}
