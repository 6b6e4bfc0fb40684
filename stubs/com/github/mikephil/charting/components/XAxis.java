// Stand-in for MPAndroidChart 2.0.x XAxis: keeps its settings.
package com.github.mikephil.charting.components;

public class XAxis {
    /**
     * Unlike MPAndroidChart's enum, this one offers only BOTTOM.
     */
    public enum XAxisPosition { BOTTOM }

    public XAxisPosition m_position;
    public boolean m_drawGridLines = true;
    public int m_spaceBetweenLabels;

    public void setPosition(XAxisPosition position) { m_position = position; }
    public void setDrawGridLines(boolean draw) { m_drawGridLines = draw; }
    public void setSpaceBetweenLabels(int space) { m_spaceBetweenLabels = space; }
}
