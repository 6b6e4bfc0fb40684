// Stand-in for MPAndroidChart 2.0.x Entry.
package com.github.mikephil.charting.data;

/**
 * Value and index never change, unlike the library's Entry, which has setVal.
 */
public class Entry {
    private final float m_val;
    private final int m_xIndex;

    public Entry(float val, int xIndex) {
        m_val = val;
        m_xIndex = xIndex;
    }

    public float getVal() { return m_val; }
    public int getXIndex() { return m_xIndex; }
}
