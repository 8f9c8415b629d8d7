// Stand-in for MPAndroidChart's Legend (not served by any registry): position and spacing of the legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendPosition { RIGHT_OF_CHART, BELOW_CHART_LEFT }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private float mXEntrySpace = 6f, mYEntrySpace, mFormSize = 8f;

    public void setPosition(LegendPosition pos) { mPosition = pos; }
    public LegendPosition getPosition() { return mPosition; }
    public void setXEntrySpace(float space) { mXEntrySpace = space; }
    public void setYEntrySpace(float space) { mYEntrySpace = space; }
    public void setFormSize(float size) { mFormSize = size; }
}
