// Stand-in for MPAndroidChart's BarChart (not served by any registry): keeps data, axes and settings; no drawing,
// bar geometry maps values onto the whole view (no zoom, so every x-index is visible).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends Chart<BarData> {
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT), mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected int mMaxVisibleCount = 100;
    protected boolean mPinchZoomEnabled, mDrawGridBackground = true, mDrawBarShadow, mDrawValueAboveBar = true;

    public BarChart(Context context) { super(context); }
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public void setMaxVisibleValueCount(int count) { mMaxVisibleCount = count; }
    public void setPinchZoom(boolean enabled) { mPinchZoomEnabled = enabled; }
    public boolean isPinchZoomEnabled() { return mPinchZoomEnabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }
    public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }

    /**
     * Always 0 in this stub, and the highest index is always the last x-value; MPAndroidChart
     * derives both from the current viewport, so after zooming or scrolling they differ there.
     */
    public int getLowestVisibleXIndex() { return 0; }
    public int getHighestVisibleXIndex() { return mData == null ? 0 : Math.max(0, mData.getXValCount() - 1); }

    public RectF getBarBounds(BarEntry e) {
        if (mData == null) return null;
        for (BarDataSet set : mData.getDataSets())
            if (set.getYVals().contains(e)) {
                float half = 0.5f - set.getBarSpace() / 2f, y = e.getVal();
                PointF a = valueToPixel(e.getXIndex() - half, Math.max(y, 0)), b = valueToPixel(e.getXIndex() + half, Math.min(y, 0));
                return new RectF(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
            }
        return null;
    }

    public PointF getPosition(Entry e, YAxis.AxisDependency axis) {
        return e == null ? null : valueToPixel(e.getXIndex(), e.getVal());
    }

    /** Fraction of the x-index range and of the value range (which always includes 0) at (xIndex, val). */
    protected float[] fractions(float xIndex, float val) {
        float min = 0, max = 0;
        if (mData != null)
            for (BarDataSet set : mData.getDataSets())
                for (BarEntry be : set.getYVals()) { min = Math.min(min, be.getVal()); max = Math.max(max, be.getVal()); }
        int count = mData == null ? 1 : Math.max(1, mData.getXValCount());
        return new float[]{(xIndex + 0.5f) / count, max == min ? 0 : (val - min) / (max - min)};
    }

    /**
     * MPAndroidChart maps values through the axes' ranges and the content area inside the chart's
     * offsets; this stub stretches the x-index range and the data's value range over the whole
     * view instead.
     */
    protected PointF valueToPixel(float xIndex, float val) {
        float[] f = fractions(xIndex, val);
        return new PointF(f[0] * getWidth(), (1 - f[1]) * getHeight());
    }
}
