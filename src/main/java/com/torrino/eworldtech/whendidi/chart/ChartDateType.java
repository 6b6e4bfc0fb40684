/*
 * Chart time groupings: three rolling spans by day, week or month, and two totals by hour and
 * weekday.
 */
package com.torrino.eworldtech.whendidi.chart;

public enum ChartDateType {
    DAILY,
    WEEKLY,
    MONTHLY,
    HOURS_AGGREGATE,
    DAY_OF_WEEK_AGGREGATE
}
