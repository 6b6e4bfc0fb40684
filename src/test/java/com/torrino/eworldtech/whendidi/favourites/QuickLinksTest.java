/*
 * Checks a quick link from creation to removal. Menu item 1001 on a topic's summary adds a "Show
 * summary for" link, and MainActivity lists it in its favourites list. Tapping the link opens
 * MainSummaryActivity with that topic selected in the action-bar spinner, and a long press with a
 * confirm removes it. Apples is added before Coffee, so the spinner's selection shows that the
 * link's topic was applied rather than the first entry.
 */
package com.torrino.eworldtech.whendidi.favourites;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;

import com.torrino.eworldtech.whendidi.*;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.data.TopicType;
import com.torrino.eworldtech.whendidi.summaryactivities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuickLinksTest {

	/**
	 * A linear scan comparing adapter items as text. It returns -1 when nothing matches, which the
	 * final assertion uses to show the link was deleted.
	 */
	private static int find(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void quickLinkOpensSummaryAndLongPressDeletes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Sets the "eula" acceptance flag for this version code before MainActivity is built.
		context.getSharedPreferences("eula", Context.MODE_PRIVATE).edit().putBoolean("accepted_" + BuildConfig.VERSION_CODE, true).commit();
		SummaryTest.addTopic(context, "Apples", TopicType.COUNTER, -1, null, null, new long[0]);
		Topic coffee = SummaryTest.addTopic(context, "Coffee", TopicType.COUNTER, -1, null, null, new long[0]);
		Intent intent = new Intent(context, MainSummaryActivity.class).putExtra("topicid", coffee.getId());
		// await lets the summary's loaders finish before menu item 1001 adds the quick link for
		// Coffee.
		shadowOf(Loaders.await(Robolectric.buildActivity(MainSummaryActivity.class, intent).setup().get())).clickMenuItem(1001);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling lets the favourites list load its entries before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.favourites_list);
		int position = find(list, "Show summary for Coffee");
		shadowOf(list).performItemClick(position);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(MainSummaryActivity.class.getName(), opened.getComponent().getClassName());
		MainSummaryActivity shown = Loaders.await(Robolectric.buildActivity(MainSummaryActivity.class, opened).setup().get());
		// The spinner's item ids are topic ids, so the selected id must equal Coffee's.
		assertEquals(coffee.getId(), ((Spinner) shown.getSupportActionBar().getCustomView()).getSelectedItemId());

		// The position is also passed as the id, with a null view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the list reload after the delete, so the scan sees the updated entries.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, find(list, "Show summary for Coffee"));
	}
}
