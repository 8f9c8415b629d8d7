// Stand-in for MPAndroidChart's PieDataSet (not served by any registry): slice entries plus spacing settings.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    private float mSliceSpace, mShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) { super(yVals, label); }

    public void setSliceSpace(float degrees) { mSliceSpace = degrees; }
    public float getSliceSpace() { return mSliceSpace; }
    public void setSelectionShift(float shift) { mShift = shift; }
}
