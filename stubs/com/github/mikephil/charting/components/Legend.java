// Stand-in for MPAndroidChart 2.0.x Legend: keeps its settings.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendPosition { BELOW_CHART_CENTER }
    public enum LegendForm { CIRCLE }

    public LegendPosition m_position;
    public LegendForm m_form;

    public void setPosition(LegendPosition position) { m_position = position; }
    public void setForm(LegendForm form) { m_form = form; }
    /**
     * These size setters are ignored here, unlike in MPAndroidChart.
     */
    public void setFormSize(float size) { }
    public void setTextSize(float size) { }
    public void setXEntrySpace(float space) { }
}
