/*
 * Tests MainSummaryActivity's expandable summary and holds the addTopic and selectTopic helpers
 * that other test classes use to seed topics and switch the action-bar spinner. Three events are
 * placed on the first three days of the current week, and the "This week" group's count, totals,
 * averages and largest values are checked. The test then adds a quick link with menu item 1001 and
 * checks that the floating button starts the add screen for the topic. A returned RESULT_OK must
 * refresh the list, and switching to an empty topic must show zero events.
 */
package com.torrino.eworldtech.whendidi.summaryactivities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.torrino.eworldtech.whendidi.Loaders;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.*;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

	/** Adds a topic with events of the given quantities, prices and times (other tests use this too). */
	public static Topic addTopic(Context context, String name, TopicType type, long measurementId, double[] quantities, double[] prices, long[] times) throws Exception {
		Topic topic = new Topic();
		topic.setName(name);
		topic.setTopicType(type);
		topic.setMeasurementId(measurementId);
		// The id returned by storage is set back on the topic, so addEvent and the callers see it.
		topic.setId(StorageHelper.getTopicsStorageUtils(context).addTopic(topic));
		for (int i = 0; i < times.length; i++) {
			Event event = new Event();
			event.setTimeMs(times[i]);
			event.setQuantity(quantities[i]);
			event.setPrice(prices[i]);
			StorageHelper.getEventsStorageUtils(context).addEvent(event, topic);
		}
		return topic;
	}

	/** Picks the topic in the action bar's spinner. */
	public static void selectTopic(AppCompatActivity activity, long topicId) {
		// The action bar's custom view is the topic spinner, and item ids are topic ids; with no
		// match the selection is left unchanged.
		Spinner spinner = (Spinner) activity.getSupportActionBar().getCustomView();
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemIdAtPosition(i) == topicId) {
				spinner.setSelection(i);
			}
		}
		// Idling one second of main-looper time lets the selection handling and the reload it
		// posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static List<String> week(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Group index 1 must be "This week", since its children are the figures compared.
		assertEquals("This week", adapter.getGroup(1));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getChildrenCount(1); i++) {
			rows.add((String) adapter.getChild(1, i));
		}
		return rows;
	}

	@Test
	public void summaryShowsWeekFiguresAddsEventsAndQuickLink() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Calendar day = Calendar.getInstance();
		// Starts at 01:00 today and steps back a day at a time until reaching the locale's first
		// day of the week.
		day.set(Calendar.HOUR_OF_DAY, 1);
		while (day.get(Calendar.DAY_OF_WEEK) != day.getFirstDayOfWeek()) {
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		long start = day.getTimeInMillis(), ms = ConversionUtils.MS_IN_DAY;
		Topic coffee = addTopic(context, "Coffee", TopicType.PRICE_AND_QUANTITY, 1, new double[] { 1, 2, 3 }, new double[] { 2, 3, 4 },
				new long[] { start, start + ms, start + 2 * ms });
		Topic tea = addTopic(context, "Tea", TopicType.COUNTER, -1, null, null, new long[0]);

		Intent intent = new Intent(context, MainSummaryActivity.class).putExtra("topicid", coffee.getId());
		MainSummaryActivity activity = Loaders.await(Robolectric.buildActivity(MainSummaryActivity.class, intent).setup().get());
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandable_list);
		// Quantities 1+2+3 total 6, with average 2 and largest 3; prices 2+3+4 total 9, with
		// average 3 and largest 4.
		assertEquals(Arrays.asList("Events: 3", "Quantity total: 6 units", "Quantity average: 2 units", "Largest quantity: 3 units",
				"Price total: " + ConversionUtils.formatPrice(9), "Price average: " + ConversionUtils.formatPrice(3),
				"Largest price: " + ConversionUtils.formatPrice(4)), week(list));

		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.share));
		shadowOf(activity).clickMenuItem(1001);
		List<Favourite> links = StorageHelper.getFavouritesStorageUtils(activity).fetchAllFavouritesList();
		// The newest favourite is last in the list and must be the Coffee summary link.
		Favourite link = links.get(links.size() - 1);
		assertEquals(FavouriteType.SHOW_SUMMARY, link.getType());
		assertEquals(coffee.getId(), link.getTopicId());
		assertEquals("Added Show summary for Coffee to Quick Links", ShadowToast.getTextOfLatestToast());

		// The fab opens Add event; the list refreshes on return.
		activity.findViewById(R.id.fab).performClick();
		Intent add = shadowOf(activity).getNextStartedActivity();
		// The fab's intent carries Coffee's id in "topicid".
		assertEquals(coffee.getId(), add.getLongExtra("topicid", -1));
		Event event = new Event();
		event.setTimeMs(System.currentTimeMillis());
		// The event is stored directly instead of through the add screen. Delivering RESULT_OK for
		// that intent then makes the summary reload and count four events.
		StorageHelper.getEventsStorageUtils(activity).addEvent(event, coffee);
		shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null);
		assertEquals("Events: 4", week(list).get(0));

		selectTopic(activity, tea.getId());
		// Tea has no events, so its week holds only the "Events: 0" row.
		assertEquals(Arrays.asList("Events: 0"), week(list));
	}
}
