package com.torrino.eworldtech.whendidi.chart;

import android.annotation.SuppressLint;

import com.torrino.eworldtech.whendidi.utils.ConversionUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Day and month orders and names used for chart labels.
 */
@SuppressLint("UseSparseArrays")
public class ChartConstants {
    /** Calendar.DAY_OF_WEEK values, Monday first. */
    public static final List<Integer> DOW_ORDER = Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY);
    /** Keyed by Calendar.DAY_OF_WEEK, 1 (Sunday) to 7 (Saturday). */
    public static final Map<Integer, String> DAY_OF_WEEK_NAME = new HashMap<Integer, String>();
    /** Keyed by Calendar.MONTH, 0 to 11. */
    public static final Map<Integer, String> MONTHS_DISPLAY_NAME = ConversionUtils.MONTHS_DISPLAY_NAME;

    static {
        String[] days = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        for (int i = 0; i < days.length; i++) {
            DAY_OF_WEEK_NAME.put(i + 1, days[i]);
        }
    }
}
