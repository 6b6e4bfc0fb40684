package com.torrino.eworldtech.whendidi.chart;

import com.github.mikephil.charting.utils.ValueFormatter;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;

/** Formats chart values with the app's decimal format. */
public class DecimalFormatter implements ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return ConversionUtils.getDecimalFormat().format(value);
    }
}
