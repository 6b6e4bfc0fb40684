/*
 * Opens MainChartActivity on a seeded topic and reads the CombinedChart's data. It waits for the
 * loaders with Loaders.await, and idles the looper after each spinner selection so that the chart
 * is rebuilt before it is read. It finishes by replacing the chart with a BarChartFragment given
 * only a topic id.
 */
package com.torrino.eworldtech.whendidi.chart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.torrino.eworldtech.whendidi.Loaders;
import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.data.TopicType;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    /** Adds "Coffee" with 1, 2 and 3 units at 2.00, 3.00, 4.00 on the days 2, 1 and 0 days ago. */
    static long addCoffee(Context context) throws Exception {
        Topic topic = new Topic();
        topic.setName("Coffee");
        topic.setTopicType(TopicType.PRICE_AND_QUANTITY);
        topic.setMeasurementId(1);
        topic.setId(StorageHelper.getTopicsStorageUtils(context).addTopic(topic));
        for (int i = 1; i <= 3; i++) {
            // With hours 8 + 2i, events land two days ago at 10:00, yesterday at 12:00 and today
            // at 14:00, keeping their current minutes.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, i - 3);
            cal.set(Calendar.HOUR_OF_DAY, 8 + 2 * i);
            Event event = new Event();
            event.setTimeMs(cal.getTimeInMillis());
            event.setQuantity(i);
            event.setPrice(i + 1);
            StorageHelper.getEventsStorageUtils(context).addEvent(event, topic);
        }
        return topic.getId();
    }

    private static String bars(CombinedData data) {
        StringBuilder values = new StringBuilder();
        // Reads the first bar dataset's y values in order, joined by spaces.
        for (BarEntry entry : data.getBarData().getDataSets().get(0).getYVals()) {
            values.append(entry.getVal()).append(' ');
        }
        return values.toString().trim();
    }

    private static void select(MainChartActivity activity, int spinnerId, int position) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        spinner.setSelection(position);
        // Idling lets the spinner's selection listener run and redraw the chart before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CombinedData chartData(MainChartActivity activity) {
        return ((CombinedChart) activity.findViewById(R.id.chart)).getData();
    }

    @Test
    public void chartShowsDailyCountsAndTotalsWithOverlay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long topicId = addCoffee(context);
        Intent intent = new Intent(context, MainChartActivity.class).putExtra("topicid", topicId);
        // Loaders.await returns only after the activity's loaders have delivered the events, or
        // after its time limit.
        MainChartActivity activity = Loaders.await(Robolectric.buildActivity(MainChartActivity.class, intent).setup().get());

        // DAILY + COUNT_TOTAL: newest day first, then one empty day before the first event
        CombinedData data = chartData(activity);
        // Each of the three days has one event, so each shows a count of 1.
        assertEquals("1.0 1.0 1.0 0.0", bars(data));
        // With no overlay chosen, the chart carries no line data.
        assertEquals(null, data.getLineData());

        select(activity, R.id.data_spinner, 2); // QUANTITY_TOTAL
        // Quantities 3, 2 and 1 appear newest first, followed by the empty day.
        assertEquals("3.0 2.0 1.0 0.0", bars(chartData(activity)));
        assertEquals("Total quantity (units)", chartData(activity).getBarData().getDataSets().get(0).getLabel());

        select(activity, R.id.overlay_spinner, 6); // PRICE_TOTAL
        data = chartData(activity);
        // The first overlay point is the newest day's price, 4 from the third event.
        assertEquals(4.0f, data.getLineData().getDataSets().get(0).getYVals().get(0).getVal(), 0.001);

        // A fragment given no overlay argument draws the bars alone
        Bundle args = new Bundle();
        // Only topicid is passed, so the fragment has no overlay argument.
        args.putLong("topicid", topicId);
        BarChartFragment fragment = new BarChartFragment();
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its chart data can be read straight
        // away.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.chart_container, fragment).commitNow();
        assertEquals(null, chartData(activity).getLineData());
        // Without other arguments the fragment falls back to daily counts, matching the activity's
        // first view.
        assertEquals("1.0 1.0 1.0 0.0", bars(chartData(activity)));
    }
}
