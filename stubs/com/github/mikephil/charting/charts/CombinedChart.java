// Stand-in for MPAndroidChart 2.0.x CombinedChart: draws each bar as a solid rectangle.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends View {
    private final XAxis m_xAxis = new XAxis();
    private final YAxis m_axisLeft = new YAxis();
    private final YAxis m_axisRight = new YAxis();
    private final Legend m_legend = new Legend();
    private final Paint m_paint = new Paint();
    private CombinedData m_data;

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(CombinedData data) {
        m_data = data;
        invalidate();
    }

    public CombinedData getData() { return m_data; }
    public XAxis getXAxis() { return m_xAxis; }
    public YAxis getAxisLeft() { return m_axisLeft; }
    public YAxis getAxisRight() { return m_axisRight; }
    public Legend getLegend() { return m_legend; }
    /**
     * These setters are ignored in this stub; MPAndroidChart applies each of them, and its
     * animateY runs an animation.
     */
    public void setDrawBarShadow(boolean draw) { }
    public void setDrawValueAboveBar(boolean above) { }
    public void setDescription(String description) { }
    public void setScaleMinima(float scaleX, float scaleY) { }
    public void setPinchZoom(boolean enabled) { }
    public void setDrawGridBackground(boolean draw) { }
    public void animateY(int durationMillis) { }
    public void setHighlightEnabled(boolean enabled) { }

    /**
     * Unlike MPAndroidChart, this stub draws only bars, each scaled to the largest value, with
     * negative values drawn as empty. Line data, axes, labels and legend are never drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (m_data == null || m_data.getBarData() == null || m_data.getXVals().isEmpty()) {
            return;
        }
        float max = 0;
        for (BarDataSet set : m_data.getBarData().getDataSets()) {
            for (BarEntry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
            }
        }
        if (max <= 0) {
            return;
        }
        float slot = (float) getWidth() / m_data.getXVals().size();
        for (BarDataSet set : m_data.getBarData().getDataSets()) {
            m_paint.setColor(set.getColor());
            for (BarEntry e : set.getYVals()) {
                float left = e.getXIndex() * slot + slot * 0.15f;
                float top = getHeight() * (1 - Math.max(0, e.getVal()) / max);
                canvas.drawRect(left, top, left + slot * 0.7f, getHeight(), m_paint);
            }
        }
    }
}
