package com.torrino.eworldtech.whendidi.chart;

import android.content.Context;

import com.torrino.eworldtech.whendidi.data.Event;
import com.torrino.eworldtech.whendidi.data.Measurement;

/**
 * Count, totals and largest values over the events collected into it.
 */
public class Stat {

    /** A largest value; 0 until an event is collected. */
    public static class LargestValue {
        public double value;
    }

    private final Context m_context;
    private final Measurement m_measurement;
    private final boolean m_includeQuantity;
    private final boolean m_includePrice;
    private int m_count;
    private double m_quantityTotal;
    private double m_priceTotal;
    private final LargestValue m_largestQuantity = new LargestValue();
    private final LargestValue m_largestPrice = new LargestValue();

    /**
     * Quantities and prices are summed only when included. With a measurement, quantity totals and
     * averages come out in the preferred duration unit; it may be null to keep them as stored.
     */
    public Stat(Context context, Measurement measurement, boolean includeQuantity, boolean includePrice) {
        m_context = context;
        m_measurement = measurement;
        m_includeQuantity = includeQuantity;
        m_includePrice = includePrice;
    }

    public void collectEventStats(Event event) {
        m_count++;
        if (m_includeQuantity) {
            m_quantityTotal += event.getQuantity();
            if (m_count == 1 || event.getQuantity() > m_largestQuantity.value) {
                m_largestQuantity.value = event.getQuantity();
            }
        }
        if (m_includePrice) {
            m_priceTotal += event.getPrice();
            if (m_count == 1 || event.getPrice() > m_largestPrice.value) {
                m_largestPrice.value = event.getPrice();
            }
        }
    }

    public int getCount() { return m_count; }
    public double getQuantityTotal() { return convert(m_quantityTotal); }
    public double getPriceTotal() { return m_priceTotal; }
    public LargestValue getLargestQuantity() { return m_largestQuantity; }
    public LargestValue getLargestPrice() { return m_largestPrice; }

    public double calculateQuantityAverage() {
        return m_count == 0 ? 0 : convert(m_quantityTotal / m_count);
    }

    private double convert(double quantity) {
        return m_measurement == null ? quantity : ChartUtils.convertDurationQuantity(quantity, m_measurement, m_context);
    }

    public double calculatePriceAverage() {
        return m_count == 0 ? 0 : m_priceTotal / m_count;
    }
}
