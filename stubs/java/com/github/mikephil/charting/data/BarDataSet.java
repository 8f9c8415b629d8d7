// Stand-in for MPAndroidChart's BarDataSet (not served by any registry): bar entries plus the gap between bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> yVals, String label) { super(yVals, label); }

    public void setBarSpacePercent(float percent) { mBarSpace = percent / 100f; }
    public float getBarSpace() { return mBarSpace; }
}
