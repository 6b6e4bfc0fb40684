/*
 * Chart value formatter that shows each float value as a price through
 * ConversionUtils.formatPrice.
 */
package com.torrino.eworldtech.whendidi.chart;

import com.github.mikephil.charting.utils.ValueFormatter;
import com.torrino.eworldtech.whendidi.utils.ConversionUtils;

/** Formats chart values as prices. */
public class CurrencyFormatter implements ValueFormatter {
    @Override
    public String getFormattedValue(float value) {
        return ConversionUtils.formatPrice(value);
    }
}
