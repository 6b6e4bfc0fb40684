/*
 * Runs the home screen: a ViewPager filled by SectionsPagerAdapter with five fragment pages, tied
 * to a SlidingTabLayout that shows the adapter's page titles. The page to open is read from the
 * "maintab" intent extra, both when the activity is created and when the drawer launches it. On
 * every resume it asks the application whether the one-time Lite check is still pending, and shows
 * TransferPromptDialog only if the installed version reports LITE. Accepting the prompt runs
 * TransferRestoreTask, and its completion callback makes the adapter rebuild every page. The
 * options menu and the public handlers that take a View start other activities, passing a topic id
 * read from the view's tag where there is one.
 */
package com.torrino.eworldtech.whendidi;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.ScrollingTabContainerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torrino.eworldtech.whendidi.alerts.activities.AlertsFragment;
import com.torrino.eworldtech.whendidi.backup.BackupActivity;
import com.torrino.eworldtech.whendidi.backup.DropboxActivity;
import com.torrino.eworldtech.whendidi.backup.GoogleDriveActivity;
import com.torrino.eworldtech.whendidi.chart.MainChartActivity;
import com.torrino.eworldtech.whendidi.eventactivities.AddEventActivity;
import com.torrino.eworldtech.whendidi.eventactivities.FilteredEventsActivity;
import com.torrino.eworldtech.whendidi.eventactivities.MainEventsActivity;
import com.torrino.eworldtech.whendidi.eventactivities.MainScreenEventsFragment;
import com.torrino.eworldtech.whendidi.favourites.FavouritesFragment;
import com.torrino.eworldtech.whendidi.measurementactivities.MainMeasurementsActivity;
import com.torrino.eworldtech.whendidi.prefs.WhenDidIPreferencesActivity;
import com.torrino.eworldtech.whendidi.statsactivities.MainStatsActivity;
import com.torrino.eworldtech.whendidi.summaryactivities.MainSummaryActivity;
import com.torrino.eworldtech.whendidi.topicsactivities.MainScreenTopicsFragment;
import com.torrino.eworldtech.whendidi.topicsactivities.MainTopicsActivity;
import com.torrino.eworldtech.whendidi.topicsactivities.TopicsFragment;
import com.torrino.eworldtech.whendidi.transfer.TransferPromptDialog;
import com.torrino.eworldtech.whendidi.transfer.TransferRestoreTask;
import com.torrino.eworldtech.whendidi.transfer.WhenDidILiteConnector;
import com.torrino.eworldtech.whendidi.transfer.WhenDidIVersion;
import com.torrino.eworldtech.whendidi.utils.DisplayUtils;
import com.torrino.eworldtech.whendidi.view.SlidingTabLayout;

/**
 * App home page
 * Holds the Quick Links (Favourites), Categories, Recent (Events), Alerts, More (Activities) tabs
 */
public class MainActivity extends BaseActivity implements ActionBar.TabListener,
        TransferPromptDialog.TransferListener, TransferRestoreTask.TransferCompletionListener {

    private ScrollingTabContainerView m_tabsView;
    /**
     * Created once in onCreate; onTransferCompleted checks it for null before use.
     */
    SectionsPagerAdapter m_sectionsPagerAdapter;  //pager adapter holds instances of Quick Links, Categories, Recent, Alerts, More fragments
    ViewPager m_viewPager;
    private SlidingTabLayout m_slidingTabLayout;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);

        // The transfer item is shown only when the installed version reports LITE and hidden for
        // any other version, so the manual transfer branch in onOptionsItemSelected can only be
        // reached in that case.
        MenuItem transferMenuItem = menu.findItem( R.id.transfer);
        WhenDidIVersion whenDidIVersion = WhenDidILiteConnector.getVersion( this);
        if ( whenDidIVersion == WhenDidIVersion.LITE) {
            transferMenuItem.setVisible( true);
        }
        else {
            transferMenuItem.setVisible( false);
        }

        // Returning true lets the inflated menu be displayed.
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.main_activity);
        m_sectionsPagerAdapter = new SectionsPagerAdapter( getSupportFragmentManager());
        m_viewPager = (ViewPager) findViewById(R.id.pager);
        // The pager gets its adapter before it is handed to the sliding tab layout, so the layout
        // is bound to a pager that already has its five pages.
        m_viewPager.setAdapter( m_sectionsPagerAdapter);

        m_slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        m_slidingTabLayout.setViewPager(m_viewPager);

        Resources res = this.getResources();
        int indicatorColour = res.getColor(R.color.accentColor);
        m_slidingTabLayout.setSelectedIndicatorColors(indicatorColour);

        // With no "maintab" extra the tab is null, and no position maps to null, so the pager
        // stays on its default first page.
        selectMainTab(getIntent());

        DisplayUtils.cacheActionBarSize( this);

        new AppEULA( this).show();
    }

    /**
     * the drawer asks for a tab with the "maintab" extra
     */
    private void selectMainTab(Intent intent) {
        // getSerializableExtra gives null when the extra is absent. Positions come from
        // getPageForPosition, not from the enum's ordinal: for TOPICS_PAGE the loop matches
        // position 1 and moves the pager to the Categories page, even though TOPICS_PAGE is
        // declared third.
        HomeTabPage mainTab = (HomeTabPage) intent.getSerializableExtra("maintab");
        for (int i = 0; i < m_sectionsPagerAdapter.getCount(); i++) {
            if (m_sectionsPagerAdapter.getPageForPosition(i) == mainTab) {
                m_viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    protected void startDrawerLaunch(Intent intent, String className) {
        // The page is switched from the same intent first, then the base class carries on with the
        // launch.
        selectMainTab(intent);
        super.startDrawerLaunch(intent, className);
    }

    /**
     * prompts user to transfer data from lite version into full, at most once per application run
     * and only if the lite version is installed
     */
    public void checkLitePresence() {
        WhenDidIApplication whenDidIApplication = (WhenDidIApplication)getApplication();
        // The application clears its flag on the first call, so only the first check in a process
        // gets past here, even when that check finds no Lite version.
        boolean firstRun = whenDidIApplication.checkLitePresence();

        if ( firstRun) {
            WhenDidIVersion whenDidIVersion = WhenDidILiteConnector.getVersion( this);
            if ( whenDidIVersion == WhenDidIVersion.LITE) {
                TransferPromptDialog dialogFragment = new TransferPromptDialog();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                dialogFragment.show( ft, "dialog");
            }
        }
    }


    /**
     * user has chosen to transfer data from lite
     */
    @Override
    public void performTransfer() {
        // onTransferCompleted below is the completion callback this activity provides through
        // TransferCompletionListener.
        TransferRestoreTask backupTask = new TransferRestoreTask( getDBAdapter(), this, this, true);
        backupTask.execute();
    }

    /**
     * transfer task has completed
     */
    @Override
    public void onTransferCompleted() {
        // getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the pager drop
        // every page and rebuild it through getItem, and the pages show the transferred data.
        if ( m_sectionsPagerAdapter != null) {
            m_sectionsPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; checkLitePresence limits the prompt to at most once per process.
        checkLitePresence();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult( requestCode, resultCode, data);
    }

    /**
     * an option menu item from main actionbar has been selected
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item)
    {
        if (item.getItemId() == R.id.settings) {  //show preferences
            Intent i = new Intent(this, WhenDidIPreferencesActivity.class);
            // RC_PREFERENCES reaches onActivityResult(), which only passes the result on to
            // super.
            startActivityForResult(i, RC_PREFERENCES);
        }
        else if (item.getItemId() == R.id.backupsd) {  //backup to/restore from local sd card
            Intent intent = new Intent( this, BackupActivity.class);
            startActivity( intent);
        }
        else if ( item.getItemId() == R.id.dropbox) {  //backup/restore via dropbox
            Intent intent = new Intent( this, DropboxActivity.class);
            startActivity( intent);
        }
        else if ( item.getItemId() == R.id.googledrive) {  //backup/restore via google drive
            Intent intent = new Intent( this, GoogleDriveActivity.class);
            startActivity( intent);
        }
        else if ( item.getItemId() == R.id.transfer) {  //transfer from Lite
            TransferPromptDialog dialogFragment = new TransferPromptDialog();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            dialogFragment.show( ft, "dialog");
        }
        else if (item.getItemId() == R.id.privacy) {  //show info on when did i privacy
            AppPrivacy appPrivacy = new AppPrivacy( this);
            appPrivacy.show();
        }

        // Every branch falls through to here, so even the items handled above return whatever the
        // base class returns.
        return super.onOptionsItemSelected(item);
    }

    /**
     * called from home screen main fragment to show entire topics
     */
    public void onTopics( View view) {
        Intent intent = new Intent( this, MainTopicsActivity.class);
        startActivity( intent);
    }

    /**
     * called from home screen main fragment to show charts
     */
    public void onCharts( View view) {
        Intent intent = new Intent( this, MainChartActivity.class);
        startActivity( intent);
    }

    /**
     * called from home screen main fragment to show entire measurements
     */
    public void onMeasurements( View view) {
        Intent intent = new Intent( this, MainMeasurementsActivity.class);
        startActivity( intent);
    }

    /**
     * called from home screen main fragment to show entire events
     */
    public void onEvents( View view) {
        Intent intent = new Intent( this, FilteredEventsActivity.class);
        startActivity( intent);
    }

    /**
     * called from home screen main fragment to show entire statistics
     */
    public void onStatistics( View view) {
        Intent intent = new Intent( this, MainStatsActivity.class);
        startActivity( intent);
    }

    /**
     * called from home screen main fragment to show entire summary
     */
    public void onSummary( View view) {
        Intent intent = new Intent( this, MainSummaryActivity.class);
        startActivity( intent);
    }



    /**
     * called from home screen topics fragment to show events for selected topic
     */
    public void showEventsForTopic( View view) {
        // With no tag the id is -1, and the activity is started without a "topicid" extra rather
        // than being skipped.
        long lTopicId = getTopicIdFromView( view);

        Intent intent = new Intent( this, MainEventsActivity.class);
        if ( lTopicId >= 0) {
            intent.putExtra( "topicid", lTopicId);
        }
        startActivity( intent);
    }

    /**
     * called from home screen topics fragment to show statistics for selected topic
     */
    public void showStatisticsForTopic( View view) {
        long lTopicId = getTopicIdFromView( view);

        Intent intent = new Intent( this, MainStatsActivity.class);
        if ( lTopicId >= 0) {
            intent.putExtra( "topicid", lTopicId);
        }
        startActivity( intent);
    }

    /**
     * called from home screen topics fragment to show summary for selected topic
     */
    public void showSummaryForTopic( View view) {
        long lTopicId = getTopicIdFromView( view);

        Intent intent = new Intent( this, MainSummaryActivity.class);
        if ( lTopicId >= 0) {
            intent.putExtra( "topicid", lTopicId);
        }
        startActivity( intent);
    }

    /**
     * called from home screen topics fragment to show charts for selected topic
     */
    public void showChartsForTopic( View view) {
        long lTopicId = getTopicIdFromView( view);

        Intent intent = new Intent( this, MainChartActivity.class);
        if ( lTopicId >= 0) {
            intent.putExtra( "topicid", lTopicId);
        }
        startActivity( intent);
    }

    /**
     * called from home screen topics fragment to show add event activity for selected topic
     */
    public void addEventForTopic( View view) {
        long lTopicId = getTopicIdFromView( view);

        // Unlike the other topic handlers, nothing is started when the view carries no topic id.
        if ( lTopicId >= 0) {
            Intent intent = new Intent( this, AddEventActivity.class);
            intent.putExtra("topicid", lTopicId);
            startActivity(intent);
        }
    }

    /**
     * called for a button in topics list. Gets id from button tag.
     */
    public long getTopicIdFromView( View view) {
        long lTopicId;
        // The tag must be a Long or null; any other tag type throws ClassCastException. -1 marks
        // "no topic", so callers test >= 0 and a tag of 0 counts as a valid id.
        Long lParam = (Long)view.getTag();
        if ( lParam != null) {
            lTopicId = lParam.longValue();
        }
        else {
            lTopicId= -1;
        }

        return lTopicId;
    }

    /**
     * the tabs have changed
     * select appropriate view in view pager
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The tab position indexes the pager directly, so the tab order must match the position
        // mapping in getPageForPosition.
        m_viewPager.setCurrentItem(tab.getPosition());

        // Position 1 is the Categories page; only selecting it changes the action bar background
        // colour, and the other tabs leave it as it is.
        if ( tab.getPosition() == 1) {
            ActionBar actionBar = getSupportActionBar();

            actionBar.setBackgroundDrawable( new ColorDrawable(0xFF00DDED));
            actionBar.setDisplayShowTitleEnabled( false);

            actionBar.setDisplayShowTitleEnabled( true);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * pages hosted by the home screen view pager
     */
    public enum HomeTabPage {
        /**
         * Declaration order differs from page order: ALERTS_PAGE is second here but sits at
         * position 3. Positions are defined only by getPageForPosition.
         */
        FAVOURITES_PAGE, ALERTS_PAGE, TOPICS_PAGE,
        EVENTS_PAGE, ACTVITIES_PAGE
    }


    /**
     * hold instances from main page view pager
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Each field holds the fragment that getItem built most recently for its page. It is null
         * until that page is first built and is replaced whenever the page is rebuilt.
         */
        private FavouritesFragment m_favouritesFragment;
        private MainScreenTopicsFragment m_topicsFragment;
        private AlertsFragment m_alertsFragment;
        private MainScreenEventsFragment m_eventsFragment;
        private MainFragment m_mainFragment;

        public SectionsPagerAdapter( FragmentManager fm) {
            super(fm);
        }

        private HomeTabPage getPageForPosition( int position) {
            // Positions outside 0 to 4 map to null, which getItem turns into a null fragment and
            // getPageTitle into "Undefined".
            return position == 0 ? HomeTabPage.FAVOURITES_PAGE :
                position == 1 ? HomeTabPage.TOPICS_PAGE :
                position == 2 ? HomeTabPage.EVENTS_PAGE :
                position == 3 ? HomeTabPage.ALERTS_PAGE :
                position == 4 ? HomeTabPage.ACTVITIES_PAGE : null;
        }

        @Override
        public Fragment getItem( int position) {
            HomeTabPage homeTabPage = getPageForPosition( position);

            Fragment fragment;
            // A new fragment is built on every call rather than an earlier one being reused; this
            // is what lets the rebuild after a transfer show fresh data.
            if ( homeTabPage == HomeTabPage.FAVOURITES_PAGE) {
                m_favouritesFragment = new FavouritesFragment();
                fragment = m_favouritesFragment;
            }
            else if ( homeTabPage == HomeTabPage.ACTVITIES_PAGE) {
                m_mainFragment = new MainFragment();
                fragment = m_mainFragment;
            }
            else if ( homeTabPage == HomeTabPage.EVENTS_PAGE) {
                m_eventsFragment = new MainScreenEventsFragment();
                fragment = m_eventsFragment;
            }
            else if ( homeTabPage == HomeTabPage.ALERTS_PAGE) {
                m_alertsFragment = new AlertsFragment();
                fragment = m_alertsFragment;
            }
            else if ( homeTabPage == HomeTabPage.TOPICS_PAGE) {
                m_topicsFragment = new MainScreenTopicsFragment();
                fragment = m_topicsFragment;
            }
            else {
                fragment = null;
            }

            return fragment;
        }

        @Override
        public int getItemPosition( Object object) {
            // POSITION_NONE tells the pager that no existing page keeps its place, so each
            // notifyDataSetChanged rebuilds all five pages instead of keeping the ones already
            // built.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // Must equal the number of positions getPageForPosition maps. A larger count would
            // produce null pages titled "Undefined".
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            HomeTabPage homeTabPage = getPageForPosition( position);

            String szTitle;
            if ( homeTabPage == HomeTabPage.FAVOURITES_PAGE) {
                szTitle = "Quick Links";
            }
            else if ( homeTabPage == HomeTabPage.ACTVITIES_PAGE) {
                szTitle = "More";
            }
            else if ( homeTabPage == HomeTabPage.ALERTS_PAGE) {
                szTitle = "Alerts";
            }
            else if ( homeTabPage == HomeTabPage.EVENTS_PAGE) {
                szTitle = "Recent";
            }
            else if ( homeTabPage == HomeTabPage.TOPICS_PAGE) {
                szTitle = "Categories";
            }
            else {
                szTitle = "Undefined";
            }

            return szTitle;
        }

        public FavouritesFragment getFavouritesFragment() {
            return m_favouritesFragment;
        }

        /**
         * Returns the MainScreenTopicsFragment field through its TopicsFragment type.
         */
        public TopicsFragment getTopicsFragment() {
            return m_topicsFragment;
        }

        public AlertsFragment getAlertsFragment() {
            return m_alertsFragment;
        }

        public MainFragment getMainFragment() {
            return m_mainFragment;
        }
    }
}
