/*
 * Serves as the shared base for the app's screens. onCreate records whether the screen was opened
 * from a widget, which is true when the launching intent has a "widgetId" extra, and that flag
 * later changes how the up and back buttons behave. onPostCreate sets up a navigation drawer only
 * when the layout has one, and each drawer click handler routes its intent through
 * startDrawerLaunch. Helpers reach the application's shared database adapter and preferences and
 * wrap the adapter in new storage utility objects. Back presses go through processBackPressed, and
 * checkBackButtonPress can first guard them with change watchers.
 */
package com.torrino.eworldtech.whendidi;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.torrino.eworldtech.whendidi.backup.BackupActivity;
import com.torrino.eworldtech.whendidi.backup.DropboxActivity;
import com.torrino.eworldtech.whendidi.backup.GoogleDriveActivity;
import com.torrino.eworldtech.whendidi.chart.MainChartActivity;
import com.torrino.eworldtech.whendidi.eventactivities.FilteredEventsActivity;
import com.torrino.eworldtech.whendidi.measurementactivities.MainMeasurementsActivity;
import com.torrino.eworldtech.whendidi.prefs.Preferences;
import com.torrino.eworldtech.whendidi.prefs.WhenDidIPreferencesActivity;
import com.torrino.eworldtech.whendidi.statsactivities.MainStatsActivity;
import com.torrino.eworldtech.whendidi.storage.AlertsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.AppDataStorageUtils;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.FavouritesStorageUtils;
import com.torrino.eworldtech.whendidi.storage.MeasurementStorageUtils;
import com.torrino.eworldtech.whendidi.storage.TopicsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.WhenDidIDatabaseAdapter;
import com.torrino.eworldtech.whendidi.summaryactivities.MainSummaryActivity;
import com.torrino.eworldtech.whendidi.topicsactivities.MainTopicsActivity;
import com.torrino.eworldtech.whendidi.utils.ChangeWatcher;
import com.torrino.eworldtech.whendidi.utils.DisplayUtils;

public class BaseActivity extends ActionBarActivity {

	/**
	 * Request code used when opening settings, so subclasses can pick out that result in
	 * onActivityResult.
	 */
	protected static final int RC_PREFERENCES = 10;
	/**
	 * Only the presence of the extra is checked, not its value; the flag stays false when there is
	 * no intent.
	 */
	boolean m_widgetLaunched = false;

	/*
	 * Drawer variables
	 */
	private CharSequence m_title;
	/**
	 * Shown while the drawer is open; the closed-state title is kept in m_title.
	 */
	private CharSequence m_drawerTitle;
	/**
	 * Left null when the layout has no drawer_layout view, and onOptionsItemSelected then makes
	 * the home button finish the screen.
	 */
	private DrawerLayout m_drawerLayout;
	private View m_drawerList;
	private ActionBarDrawerToggle m_drawerToggle;

	/*
	 * Lifecycle methods
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			boolean widgetLaunched = intent.hasExtra("widgetId");
			if (widgetLaunched) {
				m_widgetLaunched = true;
			}
			else {
				m_widgetLaunched = false;
			}
		}

		ActionBar supportActionBar = getSupportActionBar();
		// A screen launched from a widget gets no up/home button.
		if (supportActionBar != null && m_widgetLaunched == false) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setHomeButtonEnabled(true);
		}
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

		// Both titles take the current activity title and this class never reassigns them, so the
		// open and close callbacks set the same text.
		m_title = m_drawerTitle = getTitle();
        m_drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        m_drawerList = findViewById(R.id.left_drawer);
        // The drawer is optional; without both views no toggle is created and m_drawerToggle stays
        // null.
        if (m_drawerLayout != null && m_drawerList != null) {
        	m_drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        	m_drawerToggle = new ActionBarDrawerToggle(this, m_drawerLayout, R.string.drawer_open, R.string.drawer_close) {
        		public void onDrawerClosed(View view) {
        			getSupportActionBar().setTitle(m_title);
        			supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
        		}

        		public void onDrawerOpened(View drawerView) {
        			getSupportActionBar().setTitle(m_drawerTitle);
        			supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
        		}
        	};
        	m_drawerLayout.setDrawerListener(m_drawerToggle);
        	// Called after onPostCreate's super call so the toggle indicator matches any restored
        	// open or closed drawer state.
        	m_drawerToggle.syncState();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// The toggle exists only when a drawer was found in onPostCreate.
    	if (m_drawerToggle != null) {
    		m_drawerToggle.onConfigurationChanged(newConfig);
    	}
    }

	/**
	 * Compares the running subclass's name with the target; for example, tapping Topics while in
	 * MainTopicsActivity starts nothing and only closes the drawer.
	 */
	protected void startDrawerLaunch(Intent intent, String className) {
		String name = getClass().getName();
		if (!name.equals(className)) {
			startActivity(intent);
		}
		m_drawerLayout.closeDrawer(m_drawerList);
	}
    
    public void onDrawerAlerts(View view) {
		// The three home-tab handlers open MainActivity with a "maintab" extra that picks the tab,
		// and CLEAR_TOP reuses an existing MainActivity by removing the activities above it. From
		// inside MainActivity, startDrawerLaunch skips the start, so the tab extra is not
		// delivered.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("maintab", MainActivity.HomeTabPage.ALERTS_PAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startDrawerLaunch(intent, MainActivity.class.getName());
    }

    public void onDrawerActivities(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("maintab", MainActivity.HomeTabPage.ACTVITIES_PAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startDrawerLaunch(intent, MainActivity.class.getName());
    }

    public void onDrawerQuickLinks(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("maintab", MainActivity.HomeTabPage.FAVOURITES_PAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startDrawerLaunch(intent, MainActivity.class.getName());
    }

    public void onDrawerEvents(View view) {
		Intent intent = new Intent(this, FilteredEventsActivity.class);
		startDrawerLaunch(intent, FilteredEventsActivity.class.getName());
    }

    public void onDrawerTopics(View view) {
		Intent intent = new Intent(this, MainTopicsActivity.class);
		startDrawerLaunch(intent, MainTopicsActivity.class.getName());
    }

    public void onDrawerCharts(View view) {
		Intent intent = new Intent(this, MainChartActivity.class);
		startDrawerLaunch(intent, MainChartActivity.class.getName());
    }

    public void onDrawerMeasurements(View view) {
		Intent intent = new Intent(this, MainMeasurementsActivity.class);
		startDrawerLaunch(intent, MainMeasurementsActivity.class.getName());
    }

    public void onDrawerStatistics(View view) {
		Intent intent = new Intent(this, MainStatsActivity.class);
		startDrawerLaunch(intent, MainStatsActivity.class.getName());
    }

    public void onDrawerSummary(View view) {
		Intent intent = new Intent(this, MainSummaryActivity.class);
		startDrawerLaunch(intent, MainSummaryActivity.class.getName());
    }

    public void onDrawerSettings(View view) {
		// Settings does not go through startDrawerLaunch, so it always starts and returns its
		// result under RC_PREFERENCES.
		Intent i = new Intent(this, WhenDidIPreferencesActivity.class);
		startActivityForResult(i, RC_PREFERENCES);
		m_drawerLayout.closeDrawer(m_drawerList);
    }

    public void onDrawerBackupLocal(View view) {
		Intent intent = new Intent(this, BackupActivity.class);
		startDrawerLaunch(intent, BackupActivity.class.getName());
    }

    public void onDrawerBackupDropbox(View view) {
		Intent intent = new Intent(this, DropboxActivity.class);
		startDrawerLaunch(intent, DropboxActivity.class.getName());
    }

    public void onDrawerBackupGoogle(View view) {
		Intent intent = new Intent(this, GoogleDriveActivity.class);
		startDrawerLaunch(intent, GoogleDriveActivity.class.getName());
    }
    
    /**
     * Goes to the home screen.  Invoked from the back button press when
     * launched from the widget.
     */
    protected void goHomeScreen() {
    	// Brings up the device launcher in a new task rather than returning to an earlier activity
    	// of this app.
    	Intent intent = new Intent(Intent.ACTION_MAIN);
    	intent.addCategory(Intent.CATEGORY_HOME);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	startActivity(intent);
    }
    
    /*
     * Protected Utility methods
     */
    protected WhenDidIDatabaseAdapter getDBAdapter() {
        // The adapter is held by the application object, so every activity shares the same
        // instance.
        WhenDidIApplication app = (WhenDidIApplication)getApplication();
        return app.getDBAdapter();
    }

    protected void setTextView(int controlId, String textContent) {
        // The id must name a TextView in the current layout, or the cast or the setText call
        // fails.
        TextView control = (TextView)findViewById(controlId);
        control.setText(textContent);
    }

    protected String getTextViewContent(int controlId) {
        TextView control = (TextView)findViewById(controlId);
        return control.getText().toString();
    }

    protected Preferences getPreferences() {
        WhenDidIApplication app = (WhenDidIApplication)getApplication();
        return app.getPreferences();        
    }
    
    protected MeasurementStorageUtils getMeasurementStorageUtils() {
        // Each call builds a new utility object around the shared adapter.
        return new MeasurementStorageUtils(getDBAdapter());
    }
    
    protected TopicsStorageUtils getTopicsStorageUtils() {
        return new TopicsStorageUtils(getDBAdapter());
    }

    protected EventsStorageUtils getEventsStorageUtils() {
        return new EventsStorageUtils(getDBAdapter());
    }

    protected AppDataStorageUtils getAppDataStorageUtils() {
        return new AppDataStorageUtils(getDBAdapter());
    }

    protected FavouritesStorageUtils getFavouritesStorageUtils() {
        return new FavouritesStorageUtils(getDBAdapter());
    }

    protected AlertsStorageUtils getAlertsStorageUtils() {
        return new AlertsStorageUtils(getDBAdapter());
    }
    
    /**
     * If the preference turns the check off, back proceeds at once. Otherwise any non-null watcher
     * that reports a change brings up a Yes/No dialog, and an empty watcher list lets back
     * proceed.
     */
    protected void checkBackButtonPress(Context context, ChangeWatcher...changeWatchers) {
    	Preferences pref = getPreferences();
    	if (pref.doBackButtonCheck() == false) {
    		processBackPressed();
    	}
    	else {
	    	boolean allowBackAction = true;
	    	// The loop does not stop at the first change; the outcome is the same either way.
	    	for (int i = 0; i < changeWatchers.length; i++) {
	    		ChangeWatcher changeWatcher = changeWatchers[i];
	    		if (changeWatcher != null && changeWatcher.hasChanged()) {
	    			allowBackAction = false;
	    		}
	    	}
	    	
	    	if (allowBackAction) {
	    		processBackPressed();
	    	}
	    	else {
	    		Dialog ad = DisplayUtils.createYesNoWarningDialog(
	    				context, 
	    				"Fields have been modified, are you sure you want to leave?",
	    				"Yes",
	    				"No",
	    				new DialogInterface.OnClickListener()
	    				{
	    					public void onClick(DialogInterface dialog, int which)
	    					{
	    						// Yes finishes the screen directly rather than calling
	    						// processBackPressed, so the widget go-home step is skipped; No
	    						// has no listener and only closes the dialog.
	    						BaseActivity.this.finish();
	    					}
	    				},
	    				null
				);
	    		ad.show();
	    	}
    	}
    }

    protected boolean isWidgetLaunched() {
    	return m_widgetLaunched;
    }
    
    protected void setVisibility(View rootView, int id, boolean visible) {
    	DisplayUtils.setVisibility(rootView, id, visible);
    }
    
    /*
     * Overridden methods
     */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		
		// A widget-launched screen ends as soon as the user leaves it, so it is not left in the
		// background.
		if (isWidgetLaunched()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Save the topic on the app
		((WhenDidIApplication)getApplication()).saveLastTopic();
		
		// The last topic is saved before the superclass tears down the activity.
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {    
		boolean handled = false;

		// With a drawer, the home button opens or closes it; without one, it acts as back by
		// finishing.
		if (item.getItemId() == android.R.id.home) {
			if (m_drawerLayout != null) {
				if (m_drawerLayout.isDrawerOpen(m_drawerList)) {
					m_drawerLayout.closeDrawer(m_drawerList);
				}
				else {
					m_drawerLayout.openDrawer(m_drawerList);
				}
			}
			else {
				finish();
			}
			handled = true;
		}
		else if (item.getItemId() == R.id.share) {
			// handled stays false here, so the share item is still reported as unhandled after the
			// hook runs.
			onShareSelected();
		}

		return handled;
	}
	
	/**
	 * Empty hook for subclasses to supply share behaviour.
	 */
	protected void onShareSelected() {
	}

	protected void processBackPressed() {
		// A widget-launched screen goes to the home screen and finishes instead of returning to
		// the previous activity in the stack.
		if (m_widgetLaunched) {
			goHomeScreen();
			finish();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// checkBackButtonPress also ends in processBackPressed, so both back paths share the
		// widget handling.
		processBackPressed();
	}	
	
}
