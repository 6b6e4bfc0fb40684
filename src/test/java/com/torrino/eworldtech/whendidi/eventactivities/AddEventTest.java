/*
 * Drives AddEventActivity under Robolectric to check that entered values are validated before
 * anything is stored. A missing price or an unreadable duration keeps the screen open, shows a
 * toast and stores no event. Valid input finishes with RESULT_OK, stores the event and records the
 * topic as the last one used. The first test then opens MainActivity and finds the new event on
 * the recent-events tab.
 */
package com.torrino.eworldtech.whendidi.eventactivities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.torrino.eworldtech.whendidi.*;
import com.torrino.eworldtech.whendidi.data.*;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.summaryactivities.SummaryTest;
import com.torrino.eworldtech.whendidi.utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** J4: adding events, and the validation of the entered values. */
@RunWith(RobolectricTestRunner.class)
public class AddEventTest {
	/**
	 * The application context and its events storage are shared by the add helper and both tests;
	 * assertions read events back through this storage.
	 */
	private final Context m_context = RuntimeEnvironment.getApplication();
	private final EventsStorageUtils m_events = StorageHelper.getEventsStorageUtils(m_context);

	/** Opens the add screen of the topic, enters quantity, price and note, and confirms. */
	private AddEventActivity add(Topic topic, String... values) {
		// Each call builds a fresh activity for the topic id passed in the "topicid" extra. The
		// values array must hold at least three entries, in the order quantity, price, note.
		AddEventActivity activity = Robolectric.buildActivity(AddEventActivity.class,
				new Intent(m_context, AddEventActivity.class).putExtra("topicid", topic.getId())).setup().get();
		int[] ids = { R.id.addevt_quantityvalue, R.id.addevt_pricevalue, R.id.addevt_notevalue };
		for (int i = 0; i < 3; i++) {
			((TextView) activity.findViewById(ids[i])).setText(values[i]);
		}
		// Menu item 1101 is the save action, here and in ModifyEventTest. Callers check the toast,
		// the result code and storage straight after the click, so the test relies on validation
		// and storing having finished within it.
		shadowOf(activity).clickMenuItem(1101);
		return activity;
	}

	/**
	 * Package-private so EventsListTest and ModifyEventTest can reuse it to read text views inside
	 * list rows.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void assertToast(int id) {
		assertEquals(m_context.getString(id), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addCoffeeShowsOnRecentTabAndEmptyPriceIsRefused() throws Exception {
		Topic coffee = SummaryTest.addTopic(m_context, "Coffee", TopicType.PRICE_AND_QUANTITY, 1, null, null, new long[0]);
		// With an empty price on a price-and-quantity topic, the activity stays open, the price
		// toast shows and no event exists for the topic.
		assertFalse(add(coffee, "2", "", "oat").isFinishing());
		assertToast(R.string.no_value_entered_for_price);
		assertNull(m_events.lastTopicEvent(coffee.getId()));

		AddEventActivity activity = add(coffee, "2", "3.50", "oat");
		assertEquals("Adding Coffee event", text(activity.getWindow().getDecorView(), R.id.modevt_topiclabel));
		assertEquals(AddEventActivity.RESULT_OK, shadowOf(activity).getResultCode());
		assertToast(R.string.successfully_added_event);
		assertEquals(coffee.getId(), WhenDidIApplication.getLastTopicId());
		Event event = m_events.lastTopicEvent(coffee.getId());
		// Quantity and price come back as doubles, so "2" and "3.50" read as 2.0 and 3.5.
		assertEquals("2.0 3.5 oat", event.getQuantity() + " " + event.getPrice() + " " + event.getNote());

		// Sets the "eula" acceptance flag for the current version code before MainActivity is
		// built; QuickLinksTest does the same.
		m_context.getSharedPreferences("eula", 0).edit().putBoolean("accepted_" + BuildConfig.VERSION_CODE, true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// Idling lets the switch to page index 2 and the recent list's loading run before the
		// adapter is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView recent = (ListView) main.findViewById(R.id.events_list);
		View row = recent.getAdapter().getView(0, null, recent);
		assertEquals("Coffee", text(row, R.id.eventrow_topic));
		// The quantity shows without decimals and with "units", followed by two spaces and the
		// price, built with the same formatPrice call the app uses.
		assertEquals("2 units  " + ConversionUtils.formatPrice(3.5), text(row, R.id.eventrow_value));
		assertEquals("oat", text(row, R.id.eventrow_note));
	}

	@Test
	public void durationIsStoredInSecondsAndBadDurationIsRefused() throws Exception {
		// Measurement id 5 behaves as a duration here: "abc" gets the invalid-duration toast, and
		// "1:30" is stored as 1*3600 + 30*60 = 5400 seconds.
		Topic run = SummaryTest.addTopic(m_context, "Run", TopicType.QUANTITY, 5, null, null, new long[0]);
		add(run, "abc", "", "");
		assertToast(R.string.invalid_duration_entered);
		assertNull(m_events.lastTopicEvent(run.getId()));
		add(run, "1:30", "", "");
		assertEquals(5400, m_events.lastTopicEvent(run.getId()).getQuantity(), 0);
	}
}
