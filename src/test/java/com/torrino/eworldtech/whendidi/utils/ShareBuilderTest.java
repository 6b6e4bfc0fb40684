/*
 * Builds a Tea topic with two events through SummaryTest's helper and gives the later event a note
 * with a comma and quotes. It then exports the topic to CSV through FilteredEventsShareBuilder.
 * Header, first data line and line count are checked with default preferences, then again with the
 * header off and the export limited to one event.
 */
package com.torrino.eworldtech.whendidi.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.torrino.eworldtech.whendidi.data.*;
import com.torrino.eworldtech.whendidi.eventactivities.FilteredEventsShareBuilder;
import com.torrino.eworldtech.whendidi.summaryactivities.SummaryTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.StringWriter;

/** The CSV rules of sharing: quoting, header and the number of events. */
@RunWith(RobolectricTestRunner.class)
public class ShareBuilderTest {

	/**
	 * Limits the export to the topic by passing a raw condition on its id to the builder.
	 */
	private static String csv(Context context, Topic topic) throws Exception {
		StringWriter writer = new StringWriter();
		ShareBuilder builder = new FilteredEventsShareBuilder(context, StorageHelper.getEventsStorageUtils(context), StorageHelper.getTopicsStorageUtils(context),
				StorageHelper.getMeasurementStorageUtils(context), "topic_id = " + topic.getId());
		builder.writeData(writer, false);
		return writer.toString();
	}

	@Test
	public void csvQuotesNotesAndFollowsHeaderAndAmount() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		Topic tea = SummaryTest.addTopic(context, "Tea", TopicType.QUANTITY, 1, new double[] { 1, 2 }, new double[2], new long[] { now - 60000, now });
		Event event = StorageHelper.getEventsStorageUtils(context).lastTopicEvent(tea.getId());
		event.setNote("green, \"hot\"");
		StorageHelper.getEventsStorageUtils(context).updateEvent(context.getContentResolver(), event);

		String date = ConversionUtils.formatDate(now);
		// The expected line follows CSV quoting: a date containing a comma is wrapped in quotes,
		// and the note's quotes are doubled inside a quoted field. For example, green, "hot"
		// becomes "green, ""hot""". The newer event (quantity 2) comes first.
		String first = "Tea," + (date.contains(",") ? "\"" + date + "\"" : date) + "," + ConversionUtils.formatTime(now)
				+ ",2 units,\"green, \"\"hot\"\"\"";
		String[] lines = csv(context, tea).split("\n");
		assertEquals("Topic,Date,Time,Quanitity,Notes", lines[0]);
		assertEquals(first, lines[1]);
		// Three lines, the header plus two events; split drops the trailing empty string.
		assertEquals(3, lines.length);

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("usecsvheader", false)
				.putString("shareeventsnumber", "1").commit();
		// With "usecsvheader" false and "shareeventsnumber" at "1", only the newest event is
		// written, ending in a newline.
		assertEquals(first + "\n", csv(context, tea));
	}
}
