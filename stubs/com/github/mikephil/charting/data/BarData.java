// Stand-in for MPAndroidChart 2.0.x BarData.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps data sets only; the library's BarData also tracks their value range.
 */
public class BarData {
    private final List<BarDataSet> m_dataSets = new ArrayList<BarDataSet>();

    public void addDataSet(BarDataSet set) { m_dataSets.add(set); }
    public List<BarDataSet> getDataSets() { return m_dataSets; }
}
