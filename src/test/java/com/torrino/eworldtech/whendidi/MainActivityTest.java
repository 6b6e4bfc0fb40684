/*
 * Drives MainActivity as a first-time user would. It accepts the EULA dialog, reads the tab strip
 * titles, and uses the drawer and the More tab to start other screens. It then opens the privacy
 * dialog and checks the Alerts route, both on the live home screen and on a relaunch carrying the
 * "maintab" extra. After each UI action the main looper is idled, so that posted work runs before
 * the assertions.
 */
package com.torrino.eworldtech.whendidi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrino.eworldtech.whendidi.chart.MainChartActivity;
import com.torrino.eworldtech.whendidi.topicsactivities.MainTopicsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J1: the home screen as a new user sees it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstRunEulaTabsDrawerMoreAndMainTab() {
		// setup runs create, start and resume, so the EULA dialog is already showing when it is
		// read back.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dialog eula = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.eula_text), ((TextView) eula.findViewById(android.R.id.message)).getText().toString());
		((AlertDialog) eula).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(eula.isShowing());
		// The acceptance flag is keyed by the build's version code, so a build with a different
		// code looks up a different key.
		assertTrue(activity.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("accepted_" + BuildConfig.VERSION_CODE, false));

		// The sliding tabs view wraps a strip whose children are one TextView per tab, in display
		// order.
		ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			titles.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("Quick Links", "Categories", "Recent", "Alerts", "More"), titles);

		click(activity.findViewById(R.id.left_drawer), "Categories");
		// getNextStartedActivity consumes the recorded intent, so the later null check sees only
		// what the Alerts click starts.
		assertEquals(MainTopicsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Child 4 is More. The idle lets the pager switch pages before the pager is searched for
		// "Charts".
		strip.getChildAt(4).performClick();
		idle();
		click(activity.findViewById(R.id.pager), "Charts");
		assertEquals(MainChartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.privacy);
		idle();
		assertEquals(activity.getString(R.string.privacy_text),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

		// On the home screen the drawer's Alerts entry selects the Alerts tab and starts nothing.
		click(activity.findViewById(R.id.left_drawer), "Alerts");
		idle();
		// Index 3 is Alerts in the title list above: Quick Links 0, Categories 1, Recent 2, Alerts
		// 3.
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// From another screen it relaunches the home screen on the Alerts tab; the EULA stays away.
		int dialogs = ShadowDialog.getShownDialogs().size();
		Intent intent = new Intent(activity, MainActivity.class).putExtra("maintab", MainActivity.HomeTabPage.ALERTS_PAGE);
		MainActivity alerts = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(3, ((ViewPager) alerts.findViewById(R.id.pager)).getCurrentItem());
		ViewGroup alertsStrip = (ViewGroup) ((ViewGroup) alerts.findViewById(R.id.sliding_tabs)).getChildAt(0);
		// The selected tab is painted with the accent color, so the background shows which tab the
		// extra chose.
		assertEquals(activity.getResources().getColor(R.color.accentColor), ((ColorDrawable) alertsStrip.getChildAt(3).getBackground()).getColor());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * Clicks the first view under root whose text matches. With no match, views.get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private static void click(View root, String text) {
		ArrayList<View> views = new ArrayList<View>();
		root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	/**
	 * Runs every task queued on the main looper for the current time.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
