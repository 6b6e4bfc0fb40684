package com.torrino.eworldtech.whendidi.chart;

import com.github.mikephil.charting.utils.ValueFormatter;

/** Formats chart values as whole counts. */
public class CountFormatter implements ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return String.valueOf(Math.round(value));
    }
}
