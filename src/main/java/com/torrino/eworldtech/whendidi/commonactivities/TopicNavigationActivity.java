/*
 * Puts a spinner of all topics into the action bar and fills it from the content provider's topics
 * URI through a loader. Subclasses enter through onCreate(Bundle, int), which builds the spinner
 * and adapter before starting the loader, because onLoadFinished writes into both. Each load or
 * restart reselects a topic by id and invalidates the menu, so Share and Add to Quick Links appear
 * only once topics exist. Spinner selections go to this activity as the listener, and the
 * protected selection fields are left for subclasses.
 */
package com.torrino.eworldtech.whendidi.commonactivities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.torrino.eworldtech.whendidi.BaseActivity;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.WhenDidIApplication;
import com.torrino.eworldtech.whendidi.data.FavouriteType;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.eventactivities.AddEventActivity;
import com.torrino.eworldtech.whendidi.storage.WhenDidIContentProvider;

/**
 * A screen about one topic, chosen with a spinner in the action bar.
 */
public abstract class TopicNavigationActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * One loader id is shared by initLoader and restartLoader, so a restart replaces the same
	 * load.
	 */
	private static final int TOPICS_LOADER = 0;

	/**
	 * When set, its id wins over the intent extra and the last-used id on every reload; Add Event
	 * does nothing while it is null.
	 */
	protected Topic m_selectedTopic;
	protected int m_lastNavigationListPos;
	private Spinner m_topicSpinner;
	/**
	 * Holds the loader's cursor. Its item ids are the topic row ids compared in onLoadFinished,
	 * and its count decides which menu items are visible.
	 */
	private SimpleCursorAdapter m_topicsAdapter;

	/** Calls BaseActivity's onCreate, sets the layout and starts loading the topics. */
	protected void onCreate(Bundle savedInstanceState, int layoutResId) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		ActionBar actionBar = getSupportActionBar();
		// The action bar's themed context is used so the spinner matches the bar's styling rather
		// than the activity's.
		m_topicSpinner = new Spinner(actionBar.getThemedContext());
		// No cursor yet; once onLoadFinished swaps one in, the "name" column fills text1.
		m_topicsAdapter = new SimpleCursorAdapter(actionBar.getThemedContext(), android.R.layout.simple_spinner_item, null,
				new String[] { "name" }, new int[] { android.R.id.text1 }, 0);
		m_topicsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_topicSpinner.setAdapter(m_topicsAdapter);
		m_topicSpinner.setOnItemSelectedListener(this);
		// The spinner replaces the title; the next two calls show it and hide the title text.
		actionBar.setCustomView(m_topicSpinner);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// Started last so the adapter and spinner exist before any loader callback.
		getSupportLoaderManager().initLoader(TOPICS_LOADER, null, this);
	}

	/** Reloads the topics, keeping the selected one. */
	protected void updateLoaders() {
		// If m_selectedTopic is still set, onLoadFinished picks its id again. If that id is gone,
		// position 0 is chosen.
		getSupportLoaderManager().restartLoader(TOPICS_LOADER, null, this);
	}

	/** Whether the menu offers Share. */
	protected boolean hasShare() {
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No projection, selection or sort order is given, so the provider's defaults apply.
		return new CursorLoader(this, WhenDidIContentProvider.CONTENT_TOPICS_URI, null, null, null, null);
	}

	/** Selects the current topic, else the "topicid" extra's, else the last used, else the first. */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		m_topicsAdapter.swapCursor(cursor);
		// Example: with no topic selected, no extra and a last-used id of 7, rows with ids 3, 7
		// and 9 give position 1.
		long wantedId = m_selectedTopic != null ? m_selectedTopic.getId()
				: getIntent().getLongExtra("topicid", WhenDidIApplication.getLastTopicId());
		// If no row matches, the first topic is chosen. An empty cursor skips the loop and also
		// leaves 0.
		int position = 0;
		for (int i = 0; i < m_topicsAdapter.getCount(); i++) {
			if (m_topicsAdapter.getItemId(i) == wantedId) {
				position = i;
			}
		}
		m_lastNavigationListPos = position;
		m_topicSpinner.setSelection(position);
		// Makes onPrepareOptionsMenu run again against the new topic count.
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference to the cursor the loader is about to release.
		m_topicsAdapter.swapCursor(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 100 is the one onOptionsItemSelected handles.
		menu.add(Menu.NONE, 100, Menu.NONE, R.string.nav_add_event).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		if (hasShare()) {
			menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.nav_share);
		}
		// The quick-link item is added only on screens that some FavouriteType opens.
		if (FavouriteType.forActivity(getClass()) != null) {
			menu.add(Menu.NONE, 1001, Menu.NONE, R.string.nav_add_quick_link);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/** Share and Add to Quick Links need a topic to work on. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Items that were never added come back null and are skipped.
		for (int id : new int[] { R.id.share, 1001 }) {
			MenuItem item = menu.findItem(id);
			if (item != null) {
				item.setVisible(m_topicsAdapter.getCount() > 0);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 100) {
			if (m_selectedTopic != null) {
				Intent intent = new Intent(this, AddEventActivity.class);
				intent.putExtra("topicid", m_selectedTopic.getId());
				// AddEventActivity reads the "topicid" extra to load this topic.
				startActivityForResult(intent, 0);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
