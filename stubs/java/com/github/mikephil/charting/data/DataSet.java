// Stand-in for MPAndroidChart's DataSet (not served by any registry): keeps entries, label, colors and value flag.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    protected final List<T> mYVals;
    protected final String mLabel;
    protected List<Integer> mColors = new ArrayList<>();
    protected boolean mDrawValues = true;

    public DataSet(List<T> yVals, String label) { mYVals = yVals == null ? new ArrayList<>() : yVals; mLabel = label; }

    public List<T> getYVals() { return mYVals; }
    public int getEntryCount() { return mYVals.size(); }
    public String getLabel() { return mLabel; }

    public void setColors(int[] colors) {
        mColors = new ArrayList<>();
        for (int c : colors) mColors.add(c);
    }
    public void setColors(List<Integer> colors) { mColors = colors; }
    public List<Integer> getColors() { return mColors; }
    /** Colors repeat from the start when there are more entries than colors. */
    public int getColor(int index) { return mColors.get(index % mColors.size()); }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    public boolean isDrawValuesEnabled() { return mDrawValues; }
}
