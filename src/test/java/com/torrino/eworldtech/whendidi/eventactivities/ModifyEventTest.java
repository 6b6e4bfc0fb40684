/*
 * Follows one edit from start to end. A tap on the first row of a topic's event list starts
 * ModifyEventActivity, and the test captures that intent and builds the activity from it. A new
 * price typed there survives a pause and resume, and saving stores it. The list shows the new
 * price once it is resumed. Loaders.await waits for the list's background load before any row is
 * read.
 */
package com.torrino.eworldtech.whendidi.eventactivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.widget.*;

import com.torrino.eworldtech.whendidi.Loaders;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.*;
import com.torrino.eworldtech.whendidi.summaryactivities.SummaryTest;
import com.torrino.eworldtech.whendidi.utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** J5: a tap in a topic's events opens the event; a changed price outlives a pause and is stored and listed. */
@RunWith(RobolectricTestRunner.class)
public class ModifyEventTest {

	@Test
	public void modifyPriceFromTopicEvents() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Topic coffee = SummaryTest.addTopic(context, "Coffee", TopicType.PRICE_AND_QUANTITY, 1,
				new double[] { 2 }, new double[] { 3.5 }, new long[] { System.currentTimeMillis() });
		ActivityController<MainEventsActivity> events = Robolectric.buildActivity(MainEventsActivity.class,
				new Intent(context, MainEventsActivity.class).putExtra("topicid", coffee.getId())).setup();
		Loaders.await(events.get());
		ListView list = (ListView) events.get().findViewById(R.id.events_list);
		// The click passes a null view, so only the position and the row id reach the list's
		// handler.
		list.performItemClick(null, 0, list.getItemIdAtPosition(0));

		// The captured intent is passed on unchanged, so whatever identifies the event reaches
		// ModifyEventActivity as the app sent it.
		Intent opened = shadowOf(events.get()).getNextStartedActivity();
		ActivityController<ModifyEventActivity> modify = Robolectric.buildActivity(ModifyEventActivity.class, opened).setup();
		((EditText) modify.get().findViewById(R.id.addevt_pricevalue)).setText("4");
		modify.pause().resume(); // leaving briefly keeps the typed price
		shadowOf(modify.get()).clickMenuItem(1101);
		// Reading the price back through storage shows the save kept 4, not the original 3.5.
		assertEquals(4, StorageHelper.getEventsStorageUtils(context).lastTopicEvent(coffee.getId()).getPrice(), 0);

		// Pausing and resuming the list activity reloads its rows; quantity 2 stays while the
		// price becomes 4.
		events.pause().resume();
		assertEquals("2 units  " + ConversionUtils.formatPrice(4),
				AddEventTest.text(list.getAdapter().getView(0, null, list), R.id.eventrow_value));
	}
}
