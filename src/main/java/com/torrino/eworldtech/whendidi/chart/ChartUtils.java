package com.torrino.eworldtech.whendidi.chart;

import android.content.Context;

import com.torrino.eworldtech.whendidi.R;
import com.torrino.eworldtech.whendidi.data.Measurement;
import com.torrino.eworldtech.whendidi.prefs.Preferences;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;

import java.util.Calendar;

/**
 * Labels, unit conversion and month arithmetic for the charts.
 */
public class ChartUtils {

    /** The series label for a data type; "" for NONE and null. */
    public static String getDataLabel(Context context, ChartDataType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case COUNT_TOTAL: return context.getString(R.string.chart_count);
            case QUANTITY_AVERAGE: return context.getString(R.string.chart_quantity_average);
            case QUANTITY_TOTAL: return context.getString(R.string.chart_quantity_total);
            case QUANTITY_MAX: return context.getString(R.string.chart_quantity_max);
            case PRICE_AVERAGE: return context.getString(R.string.chart_price_average);
            case PRICE_TOTAL: return context.getString(R.string.chart_price_total);
            case PRICE_MAX: return context.getString(R.string.chart_price_max);
            default: return "";
        }
    }

    /** Seconds to the preferred duration unit for duration measurements; other values unchanged. */
    public static double convertDurationQuantity(double value, Measurement msrmt, Context context) {
        if (!msrmt.isDuration()) {
            return value;
        }
        switch (Preferences.getPreferences(context).getDurationConversion()) {
            case hours: return ConversionUtils.secondsToHours(value);
            case minutes: return ConversionUtils.secondsToMinutes(value);
            default: return value;
        }
    }

    /** Whole calendar months from first to latest, both included, kept within 1 to 12. */
    public static int calcElapsedMonths(Calendar latest, Calendar first) {
        int months = (latest.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12
                + latest.get(Calendar.MONTH) - first.get(Calendar.MONTH) + 1;
        return Math.max(1, Math.min(12, months));
    }
}
