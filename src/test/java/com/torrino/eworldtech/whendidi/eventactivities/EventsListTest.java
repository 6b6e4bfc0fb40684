/*
 * Exercises the two event lists. MainEventsActivity shows one topic's events; a long press and a
 * confirm delete an event. FilteredEventsActivity's topic-filter dialog narrows its list. Its
 * share action either sends the shown events as text through a chooser or, when the
 * "createattachment" preference is on, first asks for a permission.
 */
package com.torrino.eworldtech.whendidi.eventactivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.torrino.eworldtech.whendidi.Loaders;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.*;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.summaryactivities.SummaryTest;
import com.torrino.eworldtech.whendidi.utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** J6: a topic's events with days between and delete; filtered events; share. */
@RunWith(RobolectricTestRunner.class)
public class EventsListTest {

	/**
	 * Idling the main looper first lets pending list loads finish; only the row at position 0 is
	 * read.
	 */
	private static String row(ListView list, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		return AddEventTest.text(list.getAdapter().getView(0, null, list), id);
	}

	@Test
	public void topicEventsDeleteFilterAndShare() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		EventsStorageUtils events = StorageHelper.getEventsStorageUtils(context);
		long now = System.currentTimeMillis();
		// Two Walk events three days apart, newest first. The quantity and price arrays only need
		// to match times in length.
		Topic walk = SummaryTest.addTopic(context, "Walk", TopicType.COUNTER, -1, new double[2], new double[2],
				new long[] { now, now - 3 * ConversionUtils.MS_IN_DAY });
		Topic lunch = SummaryTest.addTopic(context, "Lunch", TopicType.PRICE, -1, new double[1], new double[] { 9 }, new long[] { now });

		MainEventsActivity main = Loaders.await(Robolectric.buildActivity(MainEventsActivity.class,
				new Intent(context, MainEventsActivity.class).putExtra("topicid", walk.getId())).setup().get());
		ListView list = (ListView) main.findViewById(R.id.events_list);
		// The top row shows the gap back to the older event as "+3 days".
		assertEquals("+3 days", row(list, R.id.eventrow_days));
		assertEquals(2, list.getCount());
		// A long press on the first row opens a confirm dialog, and its positive button deletes
		// that event.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, list.getItemIdAtPosition(0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Walk", row(list, R.id.eventrow_topic));
		assertEquals(1, list.getCount());
		// Counting from date 0 confirms that storage lost the event, not only the list.
		assertEquals(1, events.countTopicEventsFromDate(walk.getId(), 0));

		FilteredEventsActivity filtered = Robolectric.setupActivity(FilteredEventsActivity.class);
		list = (ListView) filtered.findViewById(R.id.events_list);
		shadowOf(filtered).clickMenuItem(R.id.filter);
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog is found by its "dialog" tag. The test writes the Lunch id straight into its
		// selection list and enables the filter button; dismissing then leaves only Lunch events
		// in the list.
		SelectTopicsDialogFragment dialog = (SelectTopicsDialogFragment) filtered.getSupportFragmentManager().findFragmentByTag("dialog");
		dialog.m_selectedTopicIdList.add(lunch.getId());
		dialog.enableFilterOnButton();
		dialog.dismiss();
		assertEquals("Lunch", row(list, R.id.eventrow_topic));
		assertEquals(1, list.getCount());

		// With attachments off, share starts a chooser that wraps an intent carrying the events as
		// text.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("createattachment", false).commit();
		shadowOf(filtered).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(filtered).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String[] rows = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).split("\n");
		assertEquals(4, rows.length);
		assertEquals("<tr><td>Topic</td><td>Date</td><td>Time</td><td>Price</td><td>Notes</td></tr>", rows[1]);
		assertEquals("<tr><td>Lunch</td>", rows[2].substring(0, 18));

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("createattachment", true).commit();
		shadowOf(filtered).clickMenuItem(R.id.share);
		// With attachments on, share first requests a permission with request code 171.
		assertEquals(171, shadowOf(filtered).getLastRequestedPermission().requestCode);
	}
}
