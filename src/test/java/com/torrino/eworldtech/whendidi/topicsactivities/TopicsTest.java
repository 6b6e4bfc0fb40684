/*
 * Drives the topics screen and the main screen's categories tab under Robolectric. Topics are
 * added through the add-topic dialog, and events are written straight into storage. The resulting
 * rows are then checked on both screens. The single test shares one stored set of topics and
 * events across both activities, so each assertion depends on what earlier steps added, archived
 * or deleted. Helpers fake clicks and long presses, build list rows through the adapter, and drain
 * the main looper so queued dialog and list work finishes before anything is read.
 */
package com.torrino.eworldtech.whendidi.topicsactivities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torrino.eworldtech.whendidi.BuildConfig;
import com.torrino.eworldtech.whendidi.MainActivity;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.data.TopicType;
import com.torrino.eworldtech.whendidi.eventactivities.AddEventActivity;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    @Test
    public void topicsScreenAndCategoriesTab() throws Exception {
        // setup() takes the activity through create, start and resume, so its menu and list exist
        // before the first clickMenuItem.
        MainTopicsActivity topicsScreen = Robolectric.buildActivity(MainTopicsActivity.class).setup().get();
        addTopic(topicsScreen, "Coffee", TopicType.PRICE_AND_QUANTITY, 0);
        addTopic(topicsScreen, "Run", TopicType.QUANTITY, 2);
        addTopic(topicsScreen, "Gym", TopicType.COUNTER, 0);
        // A name of a single space is rejected with a toast and adds no topic, which is why the
        // list holds three rows, not four.
        addTopic(topicsScreen, " ", TopicType.COUNTER, 0);
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        ListView topicsList = (ListView) topicsScreen.findViewById(android.R.id.list);
        assertEquals(3, topicsList.getCount());
        List<Topic> topics = StorageHelper.getTopicsStorageUtils(topicsScreen).fetchAllTopicsList();
        // The test expects fetchAllTopicsList to return the topics in name order (Coffee, Gym,
        // Run), not in the order they were added.
        Topic coffee = topics.get(0), gym = topics.get(1), run = topics.get(2);
        assertEquals("Run", run.getName());
        // Spinner position 2 for the QUANTITY topic is expected to be stored as measurement id 3.
        assertEquals(3, run.getMeasurementId()); // km

        long now = System.currentTimeMillis();
        EventsStorageUtils events = StorageHelper.getEventsStorageUtils(topicsScreen);
        // Coffee's one event is two days and one second old, so it falls past the two-day mark and
        // the tab shows "2 days ago".
        addEvent(events, coffee, now - 2 * ConversionUtils.MS_IN_DAY - 1000, 1, 2.5);
        // Run gets three events, 3, 2 and 1 hours ago, so it leads when sorting by most events.
        for (int i = 3; i > 0; i--) {
            addEvent(events, run, now - i * ConversionUtils.MS_IN_HOUR, 5, 0);
        }
        addEvent(events, gym, now, 0, 0);

        // Archiving Gym keeps it on the Topics screen
        longPress(topicsList, 1);
        // Picks item 0 of the long-press dialog; idle() runs the work the click queued on the main
        // looper before the count is read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals(3, topicsList.getCount());

        // Stores the flag "accepted_" plus the version code in the "eula" preferences before
        // MainActivity is built; TransferTest does the same setup.
        topicsScreen.getSharedPreferences("eula", Context.MODE_PRIVATE).edit().putBoolean("accepted_" + BuildConfig.VERSION_CODE, true).commit();
        // The next line switches the pager to page 1, where the test expects the categories
        // fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        // get() throws if no MainScreenTopicsFragment is attached, which fails the test.
        Fragment categories = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MainScreenTopicsFragment).findFirst().get();
        ListView list = (ListView) categories.getView().findViewById(android.R.id.list);
        // Two rows, not three: archived Gym is left out of this tab although it stays on the
        // topics screen.
        assertEquals(2, list.getCount());
        View coffeeRow = row(list, 0);
        assertEquals("Coffee", text(coffeeRow, R.id.topics_row_name));
        // The day count and its label are separate views, joined here with a space.
        assertEquals("2 days ago", text(coffeeRow, R.id.days_ago) + " " + text(coffeeRow, R.id.days_ago_label));
        // The expected price comes from the app's own formatPrice, so the check does not depend on
        // the locale's currency format.
        assertEquals(ConversionUtils.formatPrice(2.5) + " 1 units", text(coffeeRow, R.id.last_event_row2));

        // After sorting by most events, Run (three events) is first, its event count shows 3, and
        // its days-ago block is hidden.
        shadowOf(main).clickMenuItem(TopicsFragment.MENU_SORT_MOST_EVENTS);
        View runRow = row(list, 0);
        assertEquals("Run", text(runRow, R.id.topics_row_name));
        assertEquals("3", text(runRow, R.id.topics_row_eventcount));
        assertEquals(View.GONE, runRow.findViewById(R.id.days_ago_layout).getVisibility());

        // Searching for "co" leaves only Coffee, and the header text names the filter.
        shadowOf(main).clickMenuItem(TopicsFragment.MENU_SEARCH);
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) search.findViewById(android.R.id.edit)).setText("co");
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getCount());
        assertEquals("Filtered by 'co'", text(categories.getView(), R.id.search_text));

        // The row's add button should start AddEventActivity with the row's topic id in the
        // "topicid" long extra. Class name and id are joined into one string so a single assertion
        // checks both.
        row(list, 0).findViewById(R.id.add).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AddEventActivity.class.getName() + coffee.getId(),
                started.getComponent().getClassName() + started.getLongExtra("topicid", -1));

        // Deleting Run removes its events
        longPress(topicsList, 2);
        // Item 1 opens a support-library confirmation dialog, and its positive button performs the
        // delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, topicsList.getCount());
        assertEquals(0, events.fetchCursorAllTopicEvents(run.getId()).getCount());
    }

    /**
     * The type spinner is set by enum ordinal, so its entries must stay in TopicType order.
     * measurementPosition is a spinner position, not a measurement id.
     */
    private void addTopic(MainTopicsActivity activity, String name, TopicType type, int measurementPosition) {
        shadowOf(activity).clickMenuItem(MainTopicsActivity.MENU_ADD_TOPIC);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.topic_name)).setText(name);
        ((Spinner) dialog.findViewById(R.id.topic_type)).setSelection(type.ordinal());
        ((Spinner) dialog.findViewById(R.id.topic_measurement)).setSelection(measurementPosition);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Writes the event straight through storage, bypassing the add-event screen.
     */
    private void addEvent(EventsStorageUtils events, Topic topic, long timeMs, double quantity, double price) throws Exception {
        Event event = new Event();
        event.setTimeMs(timeMs);
        event.setQuantity(quantity);
        event.setPrice(price);
        events.addEvent(event, topic);
    }

    /**
     * Calls the listener directly with a null view and the position as id, so this only works
     * while the listener ignores the view argument.
     */
    private void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /**
     * Asks the adapter for a new row view rather than reading a laid-out child, so rows can be
     * checked without a layout pass.
     */
    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
