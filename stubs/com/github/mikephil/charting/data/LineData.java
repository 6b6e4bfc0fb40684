// Stand-in for MPAndroidChart 2.0.x LineData.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps data sets only; the library's LineData also tracks their value range.
 */
public class LineData {
    private final List<LineDataSet> m_dataSets = new ArrayList<LineDataSet>();

    public void addDataSet(LineDataSet set) { m_dataSets.add(set); }
    public List<LineDataSet> getDataSets() { return m_dataSets; }
}
