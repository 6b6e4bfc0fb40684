/*
 * Lets the user set up a home-screen widget for one topic. Topics come from the content provider
 * through a cursor loader into a spinner. On confirm, onSave builds a SimpleWidgetModel from the
 * spinners and checkboxes, saves it, pushes the first RemoteViews with click intents to
 * AppWidgetManager, and returns RESULT_OK. Until then the result stays canceled and m_cancel stays
 * true, so finishing any other way leads onDestroy to delete the widget id.
 */
package com.torrino.eworldtech.whendidi.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RemoteViews;
import android.widget.Spinner;

import com.torrino.eworldtech.whendidi.ActivityConstants;
import com.torrino.eworldtech.whendidi.BaseActivity;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.storage.TopicsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.WhenDidIContentProvider;

public class WidgetConfigureActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	private Spinner m_topicsSpinner;
	private Spinner m_lastEventDisplaySpinner;
	private SimpleCursorAdapter m_topicsAdapter;
	/**
	 * Keeps the field default 0 when the intent has no extras, which equals
	 * AppWidgetManager.INVALID_APPWIDGET_ID.
	 */
	private int m_appWidgetId;
	/**
	 * Stays true until onSave configures the widget; onDestroy uses it to release the widget id of
	 * an unconfirmed widget.
	 */
	private boolean m_cancel = true;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item id 1101 is the value onOptionsItemSelected matches to call onSave.
		MenuItemCompat.setShowAsAction(menu.add(0, 1101, 0, "Confirm").setIcon(R.drawable.ic_action_tick),
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.widget_configure);
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();

		if (extras != null) {
			m_appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// A canceled result is set as soon as the widget id is known, so leaving the screen without
		// confirming reports cancellation of that widget to the host.
		Intent cancelIntent = new Intent();
		cancelIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, m_appWidgetId);
		setResult(RESULT_CANCELED, cancelIntent);

		if (m_appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// finish() only schedules closing, so the rest of onCreate still runs afterwards.
			finish();
		}

		// Loader id 0 calls back into onCreateLoader; until onLoadFinished swaps in a cursor, the
		// topics adapter has none and the spinner is empty.
		getSupportLoaderManager().initLoader(0, null, this);

		// Shows the "name" column in text1. A cursor adapter takes item ids from the cursor's _id
		// column, and onSave reads that id as the topic id.
		m_topicsAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, null,
				new String[] { "name" }, new int[] { android.R.id.text1 }, 0);

		m_topicsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		m_topicsSpinner = (Spinner) findViewById(R.id.topicselection);
		m_topicsSpinner.setAdapter(m_topicsAdapter);
		m_topicsSpinner.setOnItemSelectedListener(this);

		m_lastEventDisplaySpinner = (Spinner) findViewById(R.id.spinner_display_event_display);

		ArrayAdapter<CharSequence> lastEventDisplaySpinnerAdapter = ArrayAdapter.createFromResource(this,
				R.array.widgetlasteventdisplay, android.R.layout.simple_spinner_item);

		lastEventDisplaySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		m_lastEventDisplaySpinner.setAdapter(lastEventDisplaySpinnerAdapter);
		m_lastEventDisplaySpinner.setOnItemSelectedListener(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	protected void onDestroy() {

		// The host id 1 must match the one the widget id was allocated under for the delete to
		// apply. A screen recreated mid-configuration, as on rotation, is not finishing and keeps it.
		if (m_cancel && isFinishing()) {
			AppWidgetHost host = new AppWidgetHost(this, 1);
			host.deleteAppWidgetId(m_appWidgetId);
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// 1101 is the confirm item added in onCreateOptionsMenu. Home is the up arrow enabled at
		// the end of onCreate, and it cancels.
		if (item.getItemId() == 1101) {
			onSave();
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			onCancel();
			return true;
		}

		// Returning false lets other handlers process items this activity does not own.
		return false;
	}

	public void onCancel() {

		// Repeats the canceled result before finishing. m_cancel is still true here, so onDestroy
		// also deletes the widget id.
		Intent cancelIntent = new Intent();
		cancelIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, m_appWidgetId);
		setResult(RESULT_CANCELED, cancelIntent);
		finish();
	}

	public void onSave() {

		Context context = getApplicationContext();
		boolean transparent = false;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		TopicsStorageUtils utils = getTopicsStorageUtils();

		// With no topic selected, as before the loader delivers rows, this is
		// AdapterView.INVALID_ROW_ID.
		long topicId = m_topicsSpinner.getSelectedItemId();
		Topic selectedTopic = utils.fetchTopicById(topicId);

		// When no topic is found, nothing happens: the screen stays open and the canceled result
		// stands.
		if (selectedTopic != null) {

			String topicName = selectedTopic.getName();
			CheckBox statsCheckView = (CheckBox) findViewById(R.id.stats_today);
			boolean statsToday = statsCheckView.isChecked();

			statsCheckView = (CheckBox) findViewById(R.id.stats_week);
			boolean statsWeek = statsCheckView.isChecked();

			statsCheckView = (CheckBox) findViewById(R.id.stats_month);
			boolean statsMonth = statsCheckView.isChecked();

			statsCheckView = (CheckBox) findViewById(R.id.make_transparent);
			transparent = statsCheckView.isChecked();

			boolean displayDaysSince = false;
			int pos = m_lastEventDisplaySpinner.getSelectedItemPosition();

			// Only position 1 of the widgetlasteventdisplay array turns on days-since display.
			// Position 0, or -1 when nothing is selected, leaves it false.
			if (pos == 1) {
				displayDaysSince = true;
			}

			SimpleWidgetModel model = new SimpleWidgetModel(m_appWidgetId);
			model.setTopicId(topicId);
			model.setTopicName(topicName);
			model.setShowStatsToday(statsToday);
			model.setShowStatsThisWeek(statsWeek);
			model.setShowStatsThisMonth(statsMonth);
			model.enableDisplayDaysSince(displayDaysSince);
			model.setTransparent(transparent);
			// The model is saved before views are built from it, and before the result is set.
			model.save(context);

			RemoteViews views = MainWidgetProvider.updateWidgetText(context, model, getDBAdapter());

			// Each of the three click targets gets its own PendingIntent, built from the widget id
			// and topic id.
			PendingIntent pendingIntent = MainWidgetProvider.createAddPendingIntent(context, m_appWidgetId, topicId);
			views.setOnClickPendingIntent(R.id.press, pendingIntent);

			pendingIntent = MainWidgetProvider.createQuickAddPendingIntent(context, m_appWidgetId, topicId);
			views.setOnClickPendingIntent(R.id.widget_topic, pendingIntent);

			pendingIntent = MainWidgetProvider.createShowEventsPendingIntent(context, m_appWidgetId, topicId);
			views.setOnClickPendingIntent(R.id.showevent, pendingIntent);

			// When a widget has a configure activity, the first views must be pushed here, because
			// the host does not send an update for the initial add.
			appWidgetManager.updateAppWidget(m_appWidgetId, views);

			// Only a configured widget keeps its id on destroy.
			m_cancel = false;
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, m_appWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// No selection or sort arguments are passed, so every topic row is loaded in the
		// provider's default order.
		final String[] projection = ActivityConstants.TOPIC_VIEW_COLUMNS;

		return new CursorLoader(this, WhenDidIContentProvider.CONTENT_TOPICS_URI, projection, null,
				null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// swapCursor does not close the previous cursor; the loader owns and closes the cursors it
		// delivers.
		m_topicsAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		// Drops the adapter's reference before the loader closes the cursor.
		m_topicsAdapter.swapCursor(null);
	}
}
