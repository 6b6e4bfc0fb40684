// Stand-in for MPAndroidChart 2.0.x LineDataSet: keeps its entries; the style setters do nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.List;

public class LineDataSet {
    private final List<Entry> m_yVals;
    private final String m_label;

    public LineDataSet(List<Entry> yVals, String label) {
        m_yVals = yVals;
        m_label = label;
    }

    public List<Entry> getYVals() { return m_yVals; }
    public String getLabel() { return m_label; }
    /**
     * MPAndroidChart applies these when drawing lines; this stub's CombinedChart draws no lines at
     * all.
     */
    public void setColor(int color) { }
    public void setLineWidth(float width) { }
    public void setCircleColor(int color) { }
    public void setCircleSize(float size) { }
    public void setFillColor(int color) { }
    public void setDrawCubic(boolean cubic) { }
    public void setDrawValues(boolean draw) { }
    public void setValueTextSize(float size) { }
    public void setValueTextColor(int color) { }
    public void setValueFormatter(ValueFormatter formatter) { }
}
