// Stand-in for MPAndroidChart 2.0.x BarDataSet: keeps its entries and colour.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> m_yVals;
    private final String m_label;
    private int m_color;

    public BarDataSet(List<BarEntry> yVals, String label) {
        m_yVals = yVals;
        m_label = label;
    }

    public List<BarEntry> getYVals() { return m_yVals; }
    public String getLabel() { return m_label; }
    public int getColor() { return m_color; }
    public void setColor(int color) { m_color = color; }
    /**
     * Ignored here; MPAndroidChart applies bar spacing and value-label settings.
     */
    public void setBarSpacePercent(float percent) { }
    public void setValueTextSize(float size) { }
    public void setValueFormatter(ValueFormatter formatter) { }
}
