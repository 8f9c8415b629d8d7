// Stand-in for MPAndroidChart's ChartData (not served by any registry): x labels, data sets and value text settings.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Null label or data-set lists become empty ones, and value text settings stay on this object
 * instead of being passed to each data set as in MPAndroidChart.
 */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
    protected final List<String> mXVals;
    protected final List<T> mDataSets;
    protected ValueFormatter mValueFormatter;
    protected float mValueTextSize;
    protected int mValueTextColor;
    protected Typeface mValueTypeface;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals == null ? new ArrayList<>() : xVals;
        mDataSets = dataSets == null ? new ArrayList<>() : dataSets;
    }

    public List<String> getXVals() { return mXVals; }
    public int getXValCount() { return mXVals.size(); }
    public List<T> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return mDataSets.size(); }

    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }
    public ValueFormatter getValueFormatter() { return mValueFormatter; }
    public void setValueTextSize(float size) { mValueTextSize = size; }
    public float getValueTextSize() { return mValueTextSize; }
    public void setValueTextColor(int color) { mValueTextColor = color; }
    public int getValueTextColor() { return mValueTextColor; }
    public void setValueTypeface(Typeface tf) { mValueTypeface = tf; }
}
