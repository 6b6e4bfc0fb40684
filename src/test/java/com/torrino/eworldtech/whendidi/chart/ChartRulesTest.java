/*
 * Checks ChartDataCreator's bucketing directly against the database, with no UI. It covers the
 * daily, weekly, monthly and day-of-week windows and the duration-conversion preference, and also
 * checks Stat averages and ChartUtils.calcElapsedMonths. Each test stores its own topic and
 * events, calls calculate, and only then calls getData.
 */
package com.torrino.eworldtech.whendidi.chart;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.data.TopicType;
import com.torrino.eworldtech.whendidi.storage.DatabaseAccessor;
import com.torrino.eworldtech.whendidi.summaryactivities.SummaryBuilder;
import com.torrino.eworldtech.whendidi.summaryactivities.SummaryTest;
import com.torrino.eworldtech.whendidi.utils.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {
    private final Context m_context = RuntimeEnvironment.getApplication();

    /** A QUANTITY topic with one event per given time, quantity 1, 2, 3, ... */
    private ChartDataCreator creator(Calendar... times) throws Exception {
        Topic topic = new Topic();
        topic.setName("Run");
        topic.setTopicType(TopicType.QUANTITY);
        topic.setMeasurementId(3);
        topic.setId(StorageHelper.getTopicsStorageUtils(m_context).addTopic(topic));
        for (int i = 0; i < times.length; i++) {
            Event event = new Event();
            event.setTimeMs(times[i].getTimeInMillis());
            event.setQuantity(i + 1);
            // The price is stored even though QUANTITY topics ignore it, which lets the monthly
            // test prove it is left out.
            event.setPrice(9);
            StorageHelper.getEventsStorageUtils(m_context).addEvent(event, topic);
        }
        ChartDataCreator creator = new ChartDataCreator(m_context, topic);
        creator.calculate();
        return creator;
    }

    @Test
    public void dailyWindowRunsBackFromTheLatestDay() throws Exception {
        // Events fall on the 1st at 9:00 with quantity 1 and on the 11th at 18:00 with quantity 2.
        ChartDataCreator.GraphData data = creator(new GregorianCalendar(2024, Calendar.MARCH, 1, 9, 0),
                new GregorianCalendar(2024, Calendar.MARCH, 11, 18, 0)).getData(ChartDateType.DAILY, ChartDataType.QUANTITY_TOTAL);
        assertEquals(12, data.getValues().length); // 10 whole days + 2
        // Buckets run newest first, labelled day/month without leading zeros. Index 0 is the 11th,
        // holding quantity 2. Index 10 is the 1st, holding 1. Index 11 is one empty day before the
        // first event, 29/2, since 2024 is a leap year.
        assertEquals(Arrays.asList("11/3", "10/3"), data.getLabelsList().subList(0, 2));
        assertEquals(2.0, data.getValues()[0], 0);
        assertEquals(1.0, data.getValues()[10], 0);
        assertEquals("29/2", data.getLabelsList().get(11));
    }

    @Test
    public void monthlyWindowAndDayOfWeekOrder() throws Exception {
        // Sunday 5 Nov 2023, Monday 8 Jan 2024, Monday 8 Jan 2024
        ChartDataCreator creator = creator(new GregorianCalendar(2023, Calendar.NOVEMBER, 5, 12, 0),
                new GregorianCalendar(2024, Calendar.JANUARY, 8, 12, 0), new GregorianCalendar(2024, Calendar.JANUARY, 8, 13, 0));
        ChartDataCreator.GraphData months = creator.getData(ChartDateType.MONTHLY, ChartDataType.COUNT_TOTAL);
        // The months run newest first with no extra month before the first event. January holds
        // two events, December none and November one.
        assertEquals(Arrays.asList("Jan", "Dec", "Nov"), months.getLabelsList());
        assertEquals("[2.0, 0.0, 1.0]", Arrays.toString(months.getValues()));

        ChartDataCreator.GraphData days = creator.getData(ChartDateType.DAY_OF_WEEK_AGGREGATE, ChartDataType.QUANTITY_MAX);
        assertEquals(Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"), days.getLabelsList());
        // The days are ordered Monday first. QUANTITY_MAX keeps the larger of Monday's 2 and 3,
        // and Sunday shows its single 1.
        assertEquals("[3.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0]", Arrays.toString(days.getValues()));
        // QUANTITY topics collect no price
        assertEquals(0.0, creator.getData(ChartDateType.MONTHLY, ChartDataType.PRICE_TOTAL).getValues()[0], 0);
    }

    @Test
    public void weeklyWindowHoldsTheOldestCalendarWeek() throws Exception {
        // Saturday 2 March 2024, then the Monday 9 weeks and 2 days later: 11 calendar weeks
        ChartDataCreator.GraphData weeks = creator(new GregorianCalendar(2024, Calendar.MARCH, 2, 12, 0),
                new GregorianCalendar(2024, Calendar.MAY, 6, 12, 0)).getData(ChartDateType.WEEKLY, ChartDataType.COUNT_TOTAL);
        // Weeks here start on Monday. The Saturday's week starts on 26 February, and the weeks
        // from there through 6 May make 11 buckets. Index 0 holds the Monday event and index 10
        // the Saturday one, with no empty week added.
        assertEquals(11, weeks.getValues().length);
        assertEquals(1.0, weeks.getValues()[0], 0);
        assertEquals(1.0, weeks.getValues()[10], 0);
    }

    @Test
    public void durationTotalsAndAveragesFollowTheConversion() throws Exception {
        Topic sleep = SummaryTest.addTopic(m_context, "Sleep", TopicType.QUANTITY, 5, new double[] { 2700 }, new double[1],
                new long[] { System.currentTimeMillis() });
        ChartDataCreator creator = new ChartDataCreator(m_context, sleep);
        creator.calculate();
        // The results match a quantity of 2700 seconds: 2700 / 3600 = 0.75 hours by default.
        assertEquals(0.75, creator.getData(ChartDateType.DAILY, ChartDataType.QUANTITY_TOTAL).getValues()[0], 1e-9); // hours
        assertEquals(0.75, creator.getData(ChartDateType.DAILY, ChartDataType.QUANTITY_AVERAGE).getValues()[0], 1e-9);
        // The preference changes after calculate, yet the next getData already reports minutes, so
        // the conversion is applied when data is read: 2700 / 60 = 45.
        PreferenceManager.getDefaultSharedPreferences(m_context).edit().putString("durationconversion", "minutes").commit();
        assertEquals(45, creator.getData(ChartDateType.MONTHLY, ChartDataType.QUANTITY_AVERAGE).getValues()[0], 1e-9);
        // the summary keeps showing h:mm:ss
        List<String> today = new SummaryBuilder(m_context, new DatabaseAccessor(m_context).getDBAdapter(), sleep).buildSummary().get("Today");
        assertEquals(Arrays.asList("Events: 1", "Quantity total: 0:45:00", "Quantity average: 0:45:00"), today.subList(0, 3));
    }

    @Test
    public void statAveragesAndElapsedMonths() {
        Stat stat = new Stat(m_context, null, true, true);
        // With nothing collected, both averages and the largest price come out as 0 rather than
        // NaN.
        assertEquals(0.0, stat.calculateQuantityAverage() + stat.calculatePriceAverage() + stat.getLargestPrice().value, 0);
        for (int i = 1; i <= 3; i++) {
            Event event = new Event();
            event.setQuantity(i);
            event.setPrice(i + 1);
            stat.collectEventStats(event);
        }
        // Quantities 1, 2 and 3 average 2. Prices 2, 3 and 4 average 3, and the largest price is
        // 4.
        assertEquals(2.0, stat.calculateQuantityAverage(), 1e-9);
        assertEquals(3.0, stat.calculatePriceAverage(), 1e-9);
        assertEquals(4.0, stat.getLargestPrice().value, 0);

        // Calendar months count from 0. Within one month the result is 1. November to February
        // counts 4, including both ends. The span of over four years from January 2020 expects 12.
        assertEquals(1, ChartUtils.calcElapsedMonths(new GregorianCalendar(2024, 4, 31), new GregorianCalendar(2024, 4, 1)));
        assertEquals(4, ChartUtils.calcElapsedMonths(new GregorianCalendar(2024, 1, 1), new GregorianCalendar(2023, 10, 30)));
        assertEquals(12, ChartUtils.calcElapsedMonths(new GregorianCalendar(2024, 1, 1), new GregorianCalendar(2020, 0, 1)));
    }
}
