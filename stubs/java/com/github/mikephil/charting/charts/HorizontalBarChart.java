// Stand-in for MPAndroidChart's HorizontalBarChart (not served by any registry): a BarChart with x-indices down the view
// and values across it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {
    public HorizontalBarChart(Context context) { super(context); }
    public HorizontalBarChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    protected PointF valueToPixel(float xIndex, float val) {
        float[] f = fractions(xIndex, val);
        return new PointF(f[1] * getWidth(), f[0] * getHeight());
    }
}
