/*
 * Checks the import of data from the Lite app. A content provider registered under the Lite
 * authority serves fixed measurements, topics and events. With the Lite package installed,
 * MainActivity shows a prompt and, on confirmation, copies those rows into its own database. One
 * test follows that path and checks the toast, the stored rows, the refreshed list, and that no
 * prompt is shown after pause and resume. The other checks that without Lite neither the prompt
 * nor the transfer menu item appears. Both rely on the EULA flag set in acceptEula.
 */
package com.torrino.eworldtech.whendidi.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;

import com.torrino.eworldtech.whendidi.BuildConfig;
import com.torrino.eworldtech.whendidi.MainActivity;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.WhenDidIApplication;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.MeasurementStorageUtils;
import com.torrino.eworldtech.whendidi.storage.TopicsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.WhenDidIDatabaseAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** J14: a new user with the Lite app installed is asked once and gets its data. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	/** The Lite app's provider: Run (km, two events) and Swim (laps, one event). */
	public static class LiteProvider extends ContentProvider {
		/**
		 * Answers by the last path segment only; any other segment gets a null cursor. Events link
		 * to topics through topic_id (7 for Run, 9 for Swim), so the test can check that each
		 * event lands on the right topic.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			String path = uri.getLastPathSegment();
			MatrixCursor cursor = null;
			if (path.equals("measurements")) {
				cursor = new MatrixCursor(new String[] { "_id", "name", "symbol", "duration" });
				cursor.addRow(new Object[] { 3, "Kilometres", "km", 0 });
				cursor.addRow(new Object[] { 12, "Laps", "laps", 0 });
			} else if (path.equals("topics")) {
				cursor = new MatrixCursor(new String[] { "_id", "name", "description", "type", "measurement_id", "archived", "event_count" });
				cursor.addRow(new Object[] { 7, "Run", "", "QUANTITY", 3, 0, 2 });
				cursor.addRow(new Object[] { 9, "Swim", "", "QUANTITY", 12, 0, 1 });
			} else if (path.equals("events")) {
				cursor = new MatrixCursor(new String[] { "_id", "topic_id", "time_ms", "quantity", "price", "note" });
				// Run's events are at 3000 and 1000 ms with Swim's between them, so lastTopicEvent
				// must pick the latest time (3000), not the last row.
				cursor.addRow(new Object[] { 1, 7, 3000L, 5.0, 0.0, null });
				cursor.addRow(new Object[] { 2, 9, 2000L, 20.0, 0.0, "pool" });
				cursor.addRow(new Object[] { 3, 7, 1000L, 4.0, 0.0, null });
			}
			return cursor;
		}

		/**
		 * Returning true marks the provider as loaded; the write methods below change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	private Context m_context;

	@Before
	public void acceptEula() {
		m_context = RuntimeEnvironment.getApplication();
		m_context.getSharedPreferences("eula", Context.MODE_PRIVATE).edit().putBoolean("accepted_" + BuildConfig.VERSION_CODE, true).commit();
	}

	@Test
	public void promptsOnceAndTransfersTopicsAndEvents() {
		PackageInfo lite = new PackageInfo();
		// Registering a package with this name makes the package manager report Lite as installed.
		lite.packageName = WhenDidILiteConnector.LITE_PACKAGE;
		shadowOf(m_context.getPackageManager()).installPackage(lite);
		Robolectric.setupContentProvider(LiteProvider.class, WhenDidILiteConnector.LITE_AUTHORITY);
		// Runs AsyncTask work on the calling thread, so the transfer finishes inside performClick
		// and idle() rather than on a background thread.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) { command.run(); }
		});

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Lets the prompt, a dialog fragment tagged "dialog", be shown before it is looked up.
		idle();
		assertTrue(transferItemVisible(activity));
		DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) prompt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The counts match the provider's two topic rows and three event rows; it serves no quick
		// links or alerts.
		assertEquals("Transferred 2 topics, 3 events, 0 quick links and 0 alerts", ShadowToast.getTextOfLatestToast());

		WhenDidIDatabaseAdapter db = ((WhenDidIApplication) activity.getApplication()).getDBAdapter();
		List<Topic> topics = new TopicsStorageUtils(db).fetchAllTopicsList();
		assertEquals(2, topics.size());
		// Run is expected before Swim, matching the provider's row order.
		Topic run = topics.get(0);
		Topic swim = topics.get(1);
		assertEquals("Run", run.getName());
		// Run's measurement id is checked as 3, while Swim's is looked up and checked by name.
		assertEquals(3, run.getMeasurementId());
		assertEquals("Laps", new MeasurementStorageUtils(db).fetchById(swim.getMeasurementId()).getName());
		EventsStorageUtils events = new EventsStorageUtils(db);
		assertEquals(2, events.fetchCursorAllTopicEvents(run.getId()).getCount());
		assertEquals("pool", events.lastTopicEvent(swim.getId()).getNote());
		assertEquals(3000L, events.lastTopicEvent(run.getId()).getTimeMs());

		ArrayList<View> rows = new ArrayList<View>();
		// Searches the pager's view tree for "Swim" to show that the imported topic reached the
		// visible list without a restart.
		activity.findViewById(R.id.pager).findViewsWithText(rows, "Swim", View.FIND_VIEWS_WITH_TEXT);
		assertFalse(rows.isEmpty());

		// Pausing and resuming runs the resume path again; the prompt must not come back once the
		// transfer is done.
		controller.pause().resume();
		idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void noLiteNoPromptNoMenuItem() {
		// No Lite package or provider is registered here.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertFalse(transferItemVisible(activity));
	}

	/**
	 * Builds a fresh RoboMenu and calls onCreateOptionsMenu on it, so the visibility read does not
	 * depend on any menu the activity already holds.
	 */
	private static boolean transferItemVisible(MainActivity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.transfer).isVisible();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
