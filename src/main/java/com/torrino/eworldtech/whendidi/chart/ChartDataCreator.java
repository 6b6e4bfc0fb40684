package com.torrino.eworldtech.whendidi.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.data.Topic;
import com.torrino.eworldtech.whendidi.data.TopicType;
import com.torrino.eworldtech.whendidi.storage.DatabaseAccessor;
import com.torrino.eworldtech.whendidi.storage.EventsStorageUtils;
import com.torrino.eworldtech.whendidi.storage.MeasurementStorageUtils;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Month stats are keyed by Integer, for which lint would suggest SparseArray; a HashMap is kept
 * here.
 */
@SuppressLint("UseSparseArrays")
public class ChartDataCreator {

    /**
     * Rolling stats, filled by calculate() and read by the rolling graph methods. Keys must be
     * built the same way in both places, or lookups find nothing and plot 0.
     */
    Map<String, Stat> m_dailyStats = new HashMap<String, Stat>();
    Map<String, Stat> m_weeklyStats = new HashMap<String, Stat>();
    Map<Integer, Stat> m_monthlyStats = new HashMap<>();
    /**
     * Aggregate stats keyed by hour "0" to "23" and by Calendar.DAY_OF_WEEK "1" to "7".
     * calculate() replaces every slot on each call.
     */
    Map<String, Stat> m_hoursAggregateStats = new HashMap<String, Stat>();
    Map<String, Stat> m_daysAggregateStats = new HashMap<>();
    Map<String, Stat> m_monthsAggregateStats = new HashMap<>();
    /**
     * Both stay 0 until calculate() finds events. The daily and weekly graphs size themselves from
     * their difference.
     */
    long m_lastEventDateMs = 0;
    long m_firstEventDateMs = 0;
    private EventsStorageUtils m_eventsStorageUtils;
    private final Context m_context;
    private Topic m_topic;
    private Measurement m_measurement;


    /**
     * Loads the topic's measurement once. Every Stat created later shares it.
     */
    public ChartDataCreator(Context context, Topic topic) {
        m_context = context;
        m_topic = topic;

        DatabaseAccessor dbAccessor = new DatabaseAccessor(m_context);
        m_eventsStorageUtils = new EventsStorageUtils(dbAccessor.getDBAdapter());

        MeasurementStorageUtils measurementStorageUtils = new MeasurementStorageUtils(dbAccessor.getDBAdapter());
        m_measurement = measurementStorageUtils.fetchById(m_topic.getMeasurementId());
    }

    /**
     * Call before repeating calculate(). The daily, weekly and monthly maps only add to existing
     * entries, so a second pass without this would count the same events twice.
     */
    public void reset() {
        m_dailyStats = new HashMap<String, Stat>();
        m_weeklyStats = new HashMap<String, Stat>();
        m_monthlyStats = new HashMap<>();
        m_lastEventDateMs = 0;
        m_firstEventDateMs = 0;
    }

    /**
     * Fills every stats map from the topic's events, going back to the first day of the month
     * eleven months before the latest event. With no events it returns before touching any map.
     */
    public void calculate() {

        Event latestTopicEvent = m_eventsStorageUtils.lastTopicEvent(m_topic.getId());
        if (latestTopicEvent == null) {
            return; //No events, so nothing to do
        }

        // Topic types other than the three below collect neither quantity nor price.
        boolean includeQuantity = false;
        boolean includePrice = false;
        if (m_topic.getTopicType() == TopicType.QUANTITY) {
            includeQuantity = true;
        } else if (m_topic.getTopicType() == TopicType.PRICE) {
            includePrice = true;
        } else if (m_topic.getTopicType() == TopicType.PRICE_AND_QUANTITY) {
            includeQuantity = true;
            includePrice = true;
        }

        //Create default stats for hours so when it comes to display the values we have all 24 hours available
        //even if no events occurred during that time
        for (int i = 0; i < 24; i++) {
            Stat stat = new Stat(m_context, m_measurement, includeQuantity, includePrice);
            // String keys "0" to "23" match the HOUR_OF_DAY lookup in the loop below, so that
            // lookup never returns null.
            m_hoursAggregateStats.put("" + i, stat);
        }

        //Create default stats for days so when it comes to display the values we have all days available
        //even if no events occurred on that day
        for (int i = 1; i <= 7; i++) {
            Stat stat = new Stat(m_context, m_measurement, includeQuantity, includePrice);
            // Keys 1 to 7 follow Calendar.DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY is 7.
            m_daysAggregateStats.put("" + i, stat);
        }

        m_lastEventDateMs = latestTopicEvent.getTimeMs();

        Calendar calFirstMonth = Calendar.getInstance();
        calFirstMonth.setTimeInMillis(m_lastEventDateMs);
        calFirstMonth.add(Calendar.MONTH, -11); //So we include the 12 months
        calFirstMonth.set(Calendar.DAY_OF_MONTH, 1); //Set it to the first day of the month
        // For example, a latest event on 20 March gives a start of 1 April the year before. No
        // day/month key and no month number can then repeat within the window.
        Date startDate = calFirstMonth.getTime();

        //Retrieve all events from that date
        Cursor eventsCursor = m_eventsStorageUtils.fetchCursorAllTopicEventsFromDate(m_topic.getId(), startDate);

        try {
            // An empty cursor reports isAfterLast before any move. The finally block still closes
            // it on this early return.
            if (eventsCursor.isAfterLast()) {
                return;
            }

            // The last row is taken as the earliest event, so this relies on the cursor returning
            // events newest first.
            eventsCursor.moveToLast();
            Event firstEvent = m_eventsStorageUtils.createEventFromCursor(eventsCursor);
            m_firstEventDateMs = firstEvent.getTimeMs();

            eventsCursor.moveToFirst();
            while (true) {
                Event event = m_eventsStorageUtils.createEventFromCursor(eventsCursor);
                long timeMs = event.getTimeMs();

                // Uses the default time zone and locale. The graph methods build their keys the
                // same way, so both must run under the same settings.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeMs);

                //aggregate stats
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                Stat hourAggregateStat = m_hoursAggregateStats.get("" + hour);
                hourAggregateStat.collectEventStats(event);

                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                Stat dayOfWeekAggregateStat = m_daysAggregateStats.get("" + dayOfWeek);
                dayOfWeekAggregateStat.collectEventStats(event);

                //Rolling stats
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                // The key holds no year, for example "5/3" for 5 March. The 12-month window keeps
                // it unique.
                String dayKeyCal = day + "/" + (month + 1);
                Stat dayStat = m_dailyStats.get(dayKeyCal);
                if (dayStat == null) {
                    dayStat = new Stat(m_context, m_measurement, includeQuantity, includePrice);
                    m_dailyStats.put(dayKeyCal, dayStat);
                }
                //Add the event to the list of event stats for that day
                dayStat.collectEventStats(event);

                // start collecting weekly stats
                int week = calendar.get(Calendar.WEEK_OF_YEAR);
                int calendarYear = weekYear(calendar);
                // Years after 2000 are shortened, so week 12 of 2024 gives "12/24".
                // weeklyRollingData must build the identical key.
                if (calendarYear > 2000) {
                    calendarYear -= 2000;
                }
                String weekKeyCal = week + "/" + calendarYear;
                Stat weekStat = m_weeklyStats.get(weekKeyCal);
                if (weekStat == null) {
                    weekStat = new Stat(m_context, m_measurement, includeQuantity, includePrice);
                    m_weeklyStats.put(weekKeyCal, weekStat);
                }
                //Add the event to the list of event stats for that week
                weekStat.collectEventStats(event);

                // start collecting monthly stats
                Stat monthStat = m_monthlyStats.get(month);
                if (monthStat == null) {
                    monthStat = new Stat(m_context, m_measurement, includeQuantity, includePrice);
                    m_monthlyStats.put(month, monthStat);
                }
                //Add the event to the list of event stats for that month
                monthStat.collectEventStats(event);

                if (! eventsCursor.moveToNext()) {
                    break;
                }
            }

        } finally {
            if (eventsCursor != null) {
                eventsCursor.close();
            }
        }
    }

    /**
     * Holds one graph series. values[i] is plotted against labelsList.get(i).
     */
    public class GraphData {

        public GraphData() {

        }

        @Override
        public String toString() {
            return "GraphData{" +
                    "m_values=" + Arrays.toString(m_values) +
                    ", m_labelsList=" + m_labelsList +
                    '}';
        }

        public List<String> getLabelsList() {
            return m_labelsList;
        }

        public void setLabelsList(List<String> labelsList) {

            m_labelsList = labelsList;
        }

        private List<String> m_labelsList;

        public double[] getValues() {
            return m_values;
        }

        public void setValues(double[] values) {
            m_values = values;
        }

        private double[] m_values;
    }

    /**
     * Returns null for any date type not handled below. Reads the maps as calculate() left them.
     */
    public GraphData getData(ChartDateType chartDateType, ChartDataType chartDataType) {
        if (chartDateType == ChartDateType.DAILY) {
            return dailyRollingData(chartDataType);
        } else if (chartDateType == ChartDateType.WEEKLY) {
            return weeklyRollingData(chartDataType);
        } else if (chartDateType == ChartDateType.MONTHLY) {
            return monthlyRollingData(chartDataType);
        } else if (chartDateType == ChartDateType.HOURS_AGGREGATE) {
            return hoursAggregateData(chartDataType);
        } else if (chartDateType == ChartDateType.DAY_OF_WEEK_AGGREGATE) {
            return dayOfWeekAggregateData(chartDataType);
        }
        return null;
    }

    private GraphData dayOfWeekAggregateData(final ChartDataType chartType) {

        double[] values = new double[7];
        List<String> labelsList = new ArrayList<>();

        // Order and labels come from ChartConstants, so values[index] follows DOW_ORDER rather
        // than Calendar's day numbering.
        for (int index = 0; index < ChartConstants.DOW_ORDER.size(); index++) {
            int dowKey = ChartConstants.DOW_ORDER.get(index);
            Stat stat = m_daysAggregateStats.get("" + dowKey); //The collection of stats showing the individual events on that day of the week

            labelsList.add(ChartConstants.DAY_OF_WEEK_NAME.get(dowKey));

            // Days without a stat plot as 0.
            values[index] = 0;

            if (stat == null) {
                continue;
            }
            if (chartType == ChartDataType.COUNT_TOTAL) {
                values[index] = stat.getCount();
            } else if (chartType == ChartDataType.QUANTITY_AVERAGE) {
                values[index] = stat.calculateQuantityAverage();
            } else if (chartType == ChartDataType.PRICE_AVERAGE) {
                values[index] = stat.calculatePriceAverage();
            } else if (chartType == ChartDataType.PRICE_TOTAL) {
                values[index] = stat.getPriceTotal();
            } else if (chartType == ChartDataType.QUANTITY_TOTAL) {
                values[index] = stat.getQuantityTotal();
            } else if (chartType == ChartDataType.PRICE_MAX) {
                Stat.LargestValue largestPrice = stat.getLargestPrice();
                values[index] = largestPrice.value;
            } else if (chartType == ChartDataType.QUANTITY_MAX) {
                Stat.LargestValue largestQuantity = stat.getLargestQuantity();
                values[index] = largestQuantity.value;
            }
        }

        GraphData graphData = new GraphData();
        graphData.setValues(values);
        graphData.setLabelsList(labelsList);
        return graphData;
    }

    private GraphData hoursAggregateData(final ChartDataType chartType) {

        //Convert the list of values for the graph into an array
        double[] values = new double[24];

        List<String> labelsList = new ArrayList<>();

        for (int i = 0; i < 24; i++) {
            Stat stat = m_hoursAggregateStats.get("" + i); //The collection of stats showing the individual events at that time

            labelsList.add("" + i);

            values[i] = 0;

            if (stat == null) {
                continue;
            }
            if (chartType == ChartDataType.COUNT_TOTAL) {
                values[i] = stat.getCount();
            } else if (chartType == ChartDataType.QUANTITY_AVERAGE) {
                values[i] = stat.calculateQuantityAverage();
            } else if (chartType == ChartDataType.PRICE_AVERAGE) {
                values[i] = stat.calculatePriceAverage();
            } else if (chartType == ChartDataType.PRICE_TOTAL) {
                values[i] = stat.getPriceTotal();
            } else if (chartType == ChartDataType.QUANTITY_TOTAL) {
                values[i] = stat.getQuantityTotal();
            } else if (chartType == ChartDataType.PRICE_MAX) {
                Stat.LargestValue largestPrice = stat.getLargestPrice();
                values[i] = largestPrice.value;
            } else if (chartType == ChartDataType.QUANTITY_MAX) {
                Stat.LargestValue largestQuantity = stat.getLargestQuantity();
                values[i] = largestQuantity.value;
            }
        }

        GraphData graphData = new GraphData();
        graphData.setValues(values);
        graphData.setLabelsList(labelsList);
        return graphData;
    }

    /**
     * Index 0 is the month of the latest event, and each step goes back one month. Stats are
     * looked up by month number alone, which the 12-month window keeps unambiguous.
     */
    private GraphData monthlyRollingData(final ChartDataType chartType) {

        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(m_lastEventDateMs);
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(m_firstEventDateMs);
        int months = ChartUtils.calcElapsedMonths(date, startDate);

        //Convert the list of values for the graph into an array
        double[] values = new double[months];

        List<String> labelsList = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            int month = date.get(Calendar.MONTH);
            labelsList.add(ChartConstants.MONTHS_DISPLAY_NAME.get(month));

            Stat stat = m_monthlyStats.get(month); //The collection of stats showing the individual events in that month

            if (stat == null) {
                values[i] = 0;
            } else if (chartType == ChartDataType.COUNT_TOTAL) {
                values[i] = stat.getCount();
            } else if (chartType == ChartDataType.QUANTITY_AVERAGE) {
                values[i] = stat.calculateQuantityAverage();
            } else if (chartType == ChartDataType.PRICE_AVERAGE) {
                values[i] = stat.calculatePriceAverage();
            } else if (chartType == ChartDataType.PRICE_TOTAL) {
                values[i] = stat.getPriceTotal();
            } else if (chartType == ChartDataType.QUANTITY_TOTAL) {
                values[i] = stat.getQuantityTotal();
            } else if (chartType == ChartDataType.PRICE_MAX) {
                Stat.LargestValue largestPrice = stat.getLargestPrice();
                values[i] = largestPrice.value;
            } else if (chartType == ChartDataType.QUANTITY_MAX) {
                Stat.LargestValue largestQuantity = stat.getLargestQuantity();
                values[i] = largestQuantity.value;
            }

            date.add(Calendar.MONTH, -1);
        }

        GraphData graphData = new GraphData();
        graphData.setValues(values);
        graphData.setLabelsList(labelsList);
        return graphData;
    }

    /**
     * The year that WEEK_OF_YEAR counts in: late-December days in week 1 belong to the next year,
     * and early-January days in the last week of the year before belong to that year.
     */
    private static int weekYear(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int month = calendar.get(Calendar.MONTH);
        if (week == 1 && month == Calendar.DECEMBER) {
            return year + 1;
        }
        return week > 50 && month == Calendar.JANUARY ? year - 1 : year;
    }

    /**
     * Index 0 is the week of the latest event, going back one week per slot, at most 52 slots.
     */
    private GraphData weeklyRollingData(final ChartDataType chartType) {

        Calendar graphDate = Calendar.getInstance();
        graphDate.setTimeInMillis(m_lastEventDateMs);

        // This is 0 when the first and latest events share a timestamp, which still gives two weeks
        // and two days.
        long diff = m_lastEventDateMs - m_firstEventDateMs;

        //Create the labels for the X-Axis
        int noOfWeeks = (int) (diff / 604800000L);
        // 604800000 ms is one week. Two are added because a floored gap can still touch one more
        // calendar week. For example, a Saturday to the Monday 9 weeks and 2 days later gives 9 + 2
        // = 11 slots.
        noOfWeeks += 2;
        if (noOfWeeks > 52) { // only show 52 weeks since this is a rolling graph
            noOfWeeks = 52;
        }

        //Convert the list of values for the graph into an array
        double[] values = new double[noOfWeeks];

        List<String> labelsList = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            int week = graphDate.get(Calendar.WEEK_OF_YEAR);
            int calendarYear = weekYear(graphDate);
            if (calendarYear > 2000) {
                calendarYear -= 2000;
            }
            String weekKeyCal = week + "/" + calendarYear;
            labelsList.add(weekKeyCal);

            Stat stat = m_weeklyStats.get(weekKeyCal); //The collection of stats showing the individual events in that week

            if (stat == null) {
                values[i] = 0;
            } else if (chartType == ChartDataType.COUNT_TOTAL) {
                values[i] = stat.getCount();
            } else if (chartType == ChartDataType.QUANTITY_AVERAGE) {
                values[i] = stat.calculateQuantityAverage();
            } else if (chartType == ChartDataType.PRICE_AVERAGE) {
                values[i] = stat.calculatePriceAverage();
            } else if (chartType == ChartDataType.PRICE_TOTAL) {
                values[i] = stat.getPriceTotal();
            } else if (chartType == ChartDataType.QUANTITY_TOTAL) {
                values[i] = stat.getQuantityTotal();
            } else if (chartType == ChartDataType.PRICE_MAX) {
                Stat.LargestValue largestPrice = stat.getLargestPrice();
                values[i] = largestPrice.value;
            } else if (chartType == ChartDataType.QUANTITY_MAX) {
                Stat.LargestValue largestQuantity = stat.getLargestQuantity();
                values[i] = largestQuantity.value;
            }

            graphDate.add(Calendar.WEEK_OF_YEAR, -1);
        }

        GraphData graphData = new GraphData();
        graphData.setValues(values);
        graphData.setLabelsList(labelsList);
        return graphData;
    }

    /**
     * Index 0 is the day of the latest event, walking back one calendar day per slot, at most 90
     * slots.
     */
    private GraphData dailyRollingData(final ChartDataType chartType) {

        Calendar graphDate = Calendar.getInstance();
        graphDate.setTimeInMillis(m_lastEventDateMs);

        long diff = m_lastEventDateMs - m_firstEventDateMs;

        //Create the labels for the X-Axis
        int noOfDays = (int) (diff / ConversionUtils.MS_IN_DAY);
        // Two are added because a floored gap can still touch one more calendar day. For example,
        // 23:00 on the 1st to 00:30 on the 3rd is 25.5 h, which gives 1 + 2 = 3 slots: the 3rd,
        // 2nd and 1st.
        noOfDays += 2;
        if (noOfDays > 90) {
            // only show 90 days since this is a rolling graph
            noOfDays = 90;
        }

        //Convert the list of values for the graph into an array
        double[] values = new double[noOfDays];
        List<String> labelsList = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            int day = graphDate.get(Calendar.DAY_OF_MONTH);
            int month = graphDate.get(Calendar.MONTH);
            String dayKeyCal = day + "/" + (month + 1);
            labelsList.add(dayKeyCal);

            Stat stat = m_dailyStats.get(dayKeyCal); //The collection of stats showing the individual events on that day

            if (stat == null) {
                values[i] = 0;
            } else if (chartType == ChartDataType.COUNT_TOTAL) {
                values[i] = stat.getCount();
            } else if (chartType == ChartDataType.QUANTITY_AVERAGE) {
                values[i] = stat.calculateQuantityAverage();
            } else if (chartType == ChartDataType.PRICE_AVERAGE) {
                values[i] = stat.calculatePriceAverage();
            } else if (chartType == ChartDataType.PRICE_TOTAL) {
                values[i] = stat.getPriceTotal();
            } else if (chartType == ChartDataType.QUANTITY_TOTAL) {
                values[i] = stat.getQuantityTotal();
            } else if (chartType == ChartDataType.PRICE_MAX) {
                Stat.LargestValue largestPrice = stat.getLargestPrice();
                values[i] = largestPrice.value;
            } else if (chartType == ChartDataType.QUANTITY_MAX) {
                Stat.LargestValue largestQuantity = stat.getLargestQuantity();
                values[i] = largestQuantity.value;
            }

            graphDate.add(Calendar.DAY_OF_MONTH, -1);
        }
        GraphData graphData = new GraphData();
        graphData.setValues(values);
        graphData.setLabelsList(labelsList);
        return graphData;
    }

}
