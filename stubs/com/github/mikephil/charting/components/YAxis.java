// Stand-in for MPAndroidChart 2.0.x YAxis: keeps its settings.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public ValueFormatter m_formatter;
    public YAxisLabelPosition m_position;
    public float m_spaceTop;
    public boolean m_enabled = true;

    public void setValueFormatter(ValueFormatter formatter) { m_formatter = formatter; }
    public void setPosition(YAxisLabelPosition position) { m_position = position; }
    public void setSpaceTop(float spaceTop) { m_spaceTop = spaceTop; }
    /**
     * Ignored here; MPAndroidChart draws the grid lines dashed.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { }
    public void setEnabled(boolean enabled) { m_enabled = enabled; }
}
