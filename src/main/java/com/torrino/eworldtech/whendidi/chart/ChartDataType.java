package com.torrino.eworldtech.whendidi.chart;

/**
 * What a chart series plots. BarChartFragment writes the name with toString() and reads it back with valueOf().
 */
public enum ChartDataType {
    NONE,
    COUNT_TOTAL,
    QUANTITY_AVERAGE,
    QUANTITY_TOTAL,
    QUANTITY_MAX,
    PRICE_AVERAGE,
    PRICE_TOTAL,
    PRICE_MAX
}
