/*
 * Converts times, durations, prices and numbers to and from display strings, using formatters held
 * in static fields. initLocales must run before any format or parse method, because those fields
 * start null and each method uses them without a check. The month, week and Julian helpers share
 * one Calendar, s_localCal, and overwrite its time on every call. Times of day also travel as HHMM
 * integers, for example 1530 for 15:30, which the 24h and HHMM helpers convert to and from
 * Calendars and strings.
 */
package com.torrino.eworldtech.whendidi.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ConversionUtils {
    public static long SECONDS_IN_DAY = 60 * 60 * 24;
    public static long SECONDS_IN_HOUR = 60 * 60;
    public static long SECONDS_IN_MINUTE = 60;

    public static long MS_IN_MINUTE = 60 * 1000;
    public static long MS_IN_HOUR = SECONDS_IN_HOUR * 1000;
    /**
     * Works out to 86,400,000.
     */
    public static long MS_IN_DAY = 24 * MS_IN_HOUR;

    /**
     * Null until initLocales assigns them.
     */
    private static NumberFormat s_decimalFormat;

    private static NumberFormat s_currencyFormat;
    private static DateFormat s_mediumDateFormat;
    private static DateFormat s_smallDateFormat;
    private static DateFormat s_timeFormat;
    private static DateFormat s_mediumDateFormatWithDOW;
    private static Calendar s_localCal;

    /**
     * Keys are Calendar.MONTH values, which start at 0 for January.
     */
    @SuppressLint("UseSparseArrays")
    public static final Map<Integer,String> MONTHS_DISPLAY_NAME = new HashMap<Integer, String>();

    static {
        MONTHS_DISPLAY_NAME.put(0,"Jan");
        MONTHS_DISPLAY_NAME.put(1,"Feb");
        MONTHS_DISPLAY_NAME.put(2,"Mar");
        MONTHS_DISPLAY_NAME.put(3,"Apr");
        MONTHS_DISPLAY_NAME.put(4,"May");
        MONTHS_DISPLAY_NAME.put(5,"Jun");
        MONTHS_DISPLAY_NAME.put(6,"Jul");
        MONTHS_DISPLAY_NAME.put(7,"Aug");
        MONTHS_DISPLAY_NAME.put(8,"Sep");
        MONTHS_DISPLAY_NAME.put(9,"Oct");
        MONTHS_DISPLAY_NAME.put(10,"Nov");
        MONTHS_DISPLAY_NAME.put(11,"Dec");
    }

    /**
     * Captures the locale and the 12/24-hour setting as they are now; later changes need another
     * call. If the time format fails, s_timeFormat keeps its previous value, which is null on the
     * first call.
     */
    public static void initLocales(Context context) {
        s_decimalFormat = DecimalFormat.getInstance();
        s_mediumDateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        s_smallDateFormat = android.text.format.DateFormat.getDateFormat(context);
        s_currencyFormat = NumberFormat.getCurrencyInstance();
        s_localCal = Calendar.getInstance();
        s_mediumDateFormatWithDOW = DateUtils.createDateFormat(DateFormatType.DAY_OF_WEEK_MONTH_DATE_YEAR, context);
        try {
            s_timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        } catch (Exception e) {
            Logger.logError("ConversionUtils.initLocales() error instantiating timeformat", e);
        }
    }

    public static NumberFormat getDecimalFormat() {
        return s_decimalFormat;
    }

    /**
     * Text without a comma tries Double.parseDouble first. Text with a comma, or text that fails
     * that parse, goes to the locale's NumberFormat. So "1,5" gives 1.5 where the comma is the
     * decimal mark and 15 where it groups thousands. NumberFormat reads only the leading number,
     * so "12abc" gives 12. Null or unreadable text gives 0.
     */
    public static double localParseDouble(String parse) {
        double result = 0;
        if (parse != null) {
            if (!parse.contains(",")) {
                try {
                    result = Double.parseDouble(parse);
                    return result;
                } catch (NumberFormatException e) {
                }
            }

            try {
                Number value = s_decimalFormat.parse(parse);
                result = value.doubleValue();
            } catch (ParseException e) {
            }
        }
        return result;
    }

    public static DateFormat getMediumDateFormat() {
        return s_mediumDateFormat;
    }

    /**
     * Null if initLocales could not create it.
     */
    public static DateFormat getTimeFormat() {
        return s_timeFormat;
    }

    public static NumberFormat getCurrencyFormat() {
        return s_currencyFormat;
    }

    public static String formatDate(Date date) {
        return s_mediumDateFormat.format(date);
    }

    public static String formatDate(long dateMs) {
        return s_mediumDateFormat.format(new Date(dateMs));
    }

    public static String formatMediumDateWithDOW(long dateMs) {
        return s_mediumDateFormatWithDOW.format(new Date(dateMs));
    }

    /**
     * Short date, then time, separated by a space.
     */
    public static String formatDateTime(long dateMs) {
        return s_smallDateFormat.format(new Date(dateMs)) + " " + s_timeFormat.format(new Date(dateMs));
    }

    public static String formatTime(Date date) {
        return s_timeFormat.format(date);
    }

    public static String formatTime(long dateMs) {
        return s_timeFormat.format(new Date(dateMs));
    }

    /**
     * For example, 930 gives hour 9 and minute 30. The date and milliseconds are taken from the
     * current moment.
     */
    public static String formatTimeHHMM(long timeHHMM) {
        Calendar cal = Calendar.getInstance();
        int nextHours = (int)( timeHHMM / 100);
        int nextMinutes = (int)(timeHHMM % 100);
        cal.set(Calendar.HOUR_OF_DAY, nextHours);
        cal.set(Calendar.MINUTE, nextMinutes);
        cal.set(Calendar.SECOND, 0);
        return s_timeFormat.format(cal.getTime());
    }

    public static double secondsToDays(double seconds) {
        double days = seconds / SECONDS_IN_DAY;
        return days;
    }

    public static double secondsToHours(double seconds) {
        double hours = seconds / SECONDS_IN_HOUR;
        return hours;
    }

    public static double secondsToMinutes(double seconds) {
        double minutes = seconds / SECONDS_IN_MINUTE;
        return minutes;
    }

    public static double round2(double value) {
        double result = value * 100;
        // For example, 1.237 becomes 123.7, rounds to 124, and returns 1.24.
        return Math.round(result) / 100.0d;
    }

    /**
     * Truncates toward zero: 129,600,000 ms (1.5 days) gives 1.
     */
    public static int millisecondsToDays(long timeMs) {
        int days = (int)(timeMs / MS_IN_DAY);
        return days;
    }

    public static String formatPrice(double price) {
        return s_currencyFormat.format(price);
    }

    public static String toMonthYear(Date date) {
        return toMonthYear(date.getTime());
    }

    public static String to24hr(long time) {
        // Zero-pads an HHMM value to four digits: 5 gives 0005 and 930 gives 0930; values of 1000
        // and up are unchanged.
        return (time < 10) ? ("000" + time) : //0003
               (time < 100) ?  ("00" + time) : //0044
               (time < 1000) ? ("0" + time) : //0230
               "" + time; //1500
    }

    public static String format24hToLocalTime(long time) {
        Calendar cal = time24hToCal(time);
        return formatTime(cal.getTime());
    }

    public static Calendar time24hToCal(long time) {
        Calendar cal = Calendar.getInstance();
        return time24hToCal(cal, time);
    }

    /**
     * Changes only hour, minute and second on the given calendar and keeps its date and
     * milliseconds; 2145 gives 21:45:00. Under Calendar's default lenient mode, minutes past 59
     * roll into the next hour.
     */
    public static Calendar time24hToCal(Calendar cal, long time)  {
        int hours = (int) (time / 100);
        int minutes = (int) (time % 100);
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);
        return cal;
    }

    /** The midnight that starts the day of nowMs. */
    public static long startOfDayMs(long nowMs) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(nowMs);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Inverse of time24hToCal: 9:05 gives 905.
     */
    public static long calto24hTime(Calendar cal)  {
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        long time24h = hours * 100 + minutes;
        return time24h;
    }

    /**
     * The month name comes from the fixed English table, not the locale, while the calendar fields
     * follow the default time zone.
     */
    public static String toMonthYear(long dateMs) {
        s_localCal.setTimeInMillis(dateMs);
        int month = s_localCal.get(Calendar.MONTH);
        String monthStr = MONTHS_DISPLAY_NAME.get(month);
        int year = s_localCal.get(Calendar.YEAR);
        return monthStr + " " + year;
    }

    public static String toFullDate(Date date) {
        return s_mediumDateFormat.format(date);
    }

    public static String toFullDateTime(long timeMs) {
        Date date = new Date(timeMs);
        return s_mediumDateFormat.format(date) + " " +s_timeFormat.format(date);
    }

    public static String toFullDate(long dateMs) {
        return toFullDate(new Date(dateMs));
    }

    /**
     * WEEK_OF_YEAR follows the default locale's week rules and is paired with the calendar YEAR,
     * so a late-December day can report week 1 of that same year.
     */
    public static String toWeekInYear(long dateMs) {
        s_localCal.setTimeInMillis(dateMs);
        int weekOfYear = s_localCal.get(Calendar.WEEK_OF_YEAR);
        int year = s_localCal.get(Calendar.YEAR);
        return weekOfYear + "/" + year;
    }

    public static String toWeekInYear(Date date) {
        return toWeekInYear(date.getTime());
    }

    public static long toJulianFullDate(long dateMs) {
        s_localCal.setTimeInMillis(dateMs);
        int day = s_localCal.get(Calendar.DAY_OF_MONTH);
        int month = s_localCal.get(Calendar.MONTH) + 1;
        int year = s_localCal.get(Calendar.YEAR);
        // Packs the date as YYYYMMDD, so numeric order matches date order: month 3, day 7 adds 307
        // to year × 10000.
        long julian = day + (month * 100) + (year * 10000);
        return julian;
    }

    public static long toJulianMonthYear(long dateMs) {
        s_localCal.setTimeInMillis(dateMs);
        int month = s_localCal.get(Calendar.MONTH) + 1;
        int year = s_localCal.get(Calendar.YEAR);
        // YYYYMM with a 1-based month: year × 100 + month.
        long julian = month + (year * 100);
        return julian;
    }

    public static long toJulianWeekYear(long dateMs) {
        s_localCal.setTimeInMillis(dateMs);
        int weekOfYear = s_localCal.get(Calendar.WEEK_OF_YEAR);
        int year = s_localCal.get(Calendar.YEAR);
        // Year × 100 + week, with the week numbered as in toWeekInYear.
        long julian = weekOfYear + (year * 100);
        return julian;
    }
}
