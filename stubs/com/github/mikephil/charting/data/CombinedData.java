// Stand-in for MPAndroidChart 2.0.x CombinedData: x labels plus bar and line data.
package com.github.mikephil.charting.data;

import java.util.List;

public class CombinedData {
    private final List<String> m_xVals;
    private BarData m_barData;
    private LineData m_lineData;

    public CombinedData(List<String> xVals) {
        m_xVals = xVals;
    }

    public void setData(BarData data) { m_barData = data; }
    public void setData(LineData data) { m_lineData = data; }
    public BarData getBarData() { return m_barData; }
    public LineData getLineData() { return m_lineData; }
    public List<String> getXVals() { return m_xVals; }
}
