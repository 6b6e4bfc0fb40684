/*
 * Shows a summary of the selected topic in an expandable list; topic choices arrive from the
 * TopicNavigationActivity base through onItemSelected. Each new selection, and each return from
 * AddEventActivity, rebuilds the list adapter through SummaryBuilder. Menu items and an optional
 * floating button add an event, save the summary as a favourite or share it. All these paths read
 * the shared m_selectedTopic, which can be null, and each guards against it.
 */
package com.torrino.eworldtech.whendidi.summaryactivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.shamanland.fab.ShowHideOnScroll;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.commonactivities.TopicNavigationActivity;
import com.torrino.eworldtech.whendidi.data.Favourite;
import com.torrino.eworldtech.whendidi.data.FavouriteType;
import com.torrino.eworldtech.whendidi.eventactivities.AddEventActivity;
import com.torrino.eworldtech.whendidi.exception.MissingPermissionException;
import com.torrino.eworldtech.whendidi.favourites.FavouriteBuilder;
import com.torrino.eworldtech.whendidi.storage.FavouritesStorageUtils;
import com.torrino.eworldtech.whendidi.utils.ApplicationUtils;
import com.torrino.eworldtech.whendidi.utils.DisplayUtils;
import com.torrino.eworldtech.whendidi.utils.ShareBuilder;

public class MainSummaryActivity extends TopicNavigationActivity {

	@Override
	protected void onCreate(Bundle savedInstance){

		// The base onCreate must set the layout before any findViewById call.
		super.onCreate(savedInstance, R.layout.summarymain);
		ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.expandable_list);
		// The floating button is wired only when the preference is on; otherwise it gets no click
		// or list-touch listener.
		if(getPreferences().dofloatingButtons()){
			View v = findViewById(R.id.fab);
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no topic selected, a tap does nothing.
					if(m_selectedTopic != null){
						Intent intent = new Intent(MainSummaryActivity.this, AddEventActivity.class);
						intent.putExtra("topicid", m_selectedTopic.getId());
						MainSummaryActivity.this.startActivityForResult(intent, 0);
					}
				}
			});
			expandableListView.setOnTouchListener(new ShowHideOnScroll(v));
		}



	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result, including a cancel: loaders reload first, then the summary is
		// rebuilt so that a new event shows.
		updateLoaders();
		updateSummary();
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onItemSelected(AdapterView<?> adapterView, View item, int position, long id) {

		// The list row id is used as the topic id; the position goes into the base's
		// m_lastNavigationListPos.
		m_selectedTopic = getTopicsStorageUtils().fetchTopicById(id);
		m_lastNavigationListPos = position;
		updateSummary();
	}

	private void updateSummary(){

		SummaryBuilder builder = new SummaryBuilder(getApplicationContext(), getDBAdapter(), m_selectedTopic);
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.expandable_list);
		SummaryListAdapter adapter = builder.getListAdapter(getLayoutInflater());
		// A null adapter leaves the previous list content in place.
		if(adapter != null){
			listView.setAdapter(adapter);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Force the list to redraw once the window has focus
			ExpandableListView listView = (ExpandableListView) findViewById(R.id.expandable_list);
			listView.onWindowFocusChanged(true);
			listView.invalidate();
			listView.invalidateViews();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Item 1001 saves a summary favourite, item 100 opens event entry, and any other id goes
		// to the base class.
		if(item.getItemId() == 1001){
			if(m_selectedTopic == null){
				// Returns true, so the item counts as handled even when no topic is selected.
				return result;
			}
			Favourite fav = FavouriteBuilder.create(FavouriteType.SHOW_SUMMARY).setTopic(m_selectedTopic).setDescription("Show summary for " + m_selectedTopic.getName()).build();
			FavouritesStorageUtils favStorage = getFavouritesStorageUtils();
			favStorage.addFavourite(fav);
			DisplayUtils.ToastFavourite(getApplicationContext(), fav);
		}
		else if(item.getItemId() == 100){
			if(m_selectedTopic != null){
				Intent intent = new Intent(MainSummaryActivity.this, AddEventActivity.class);
				intent.putExtra("topicid", m_selectedTopic.getId());
				MainSummaryActivity.this.startActivityForResult(intent, 0);
			}
		}
		else{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onShareSelected() {
		// Sharing does nothing until a topic is selected.
		if(m_selectedTopic == null){
			return;
		}
		SummaryShareBuilder builder = new SummaryShareBuilder(getApplicationContext(), getDBAdapter(), m_selectedTopic);
		String subject = "Summary for " + m_selectedTopic.getName();
		try {
			ShareBuilder.callShareIntent(this, builder, subject, m_selectedTopic);
		} catch (MissingPermissionException e) {
			// A missing permission leads to a request for external-storage write permission; the
			// share is not retried here.
			ApplicationUtils.requestPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, ApplicationUtils.CALLBACK_EXTERNAL_STORAGE_PERMISSION);
		}
	}

}
