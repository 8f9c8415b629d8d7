// Stand-in for MPAndroidChart's PieChart (not served by any registry): keeps data and settings, no drawing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

/**
 * Pie chart settings are only stored and returned here, and nothing draws with them, unlike
 * MPAndroidChart, whose PieChart renders slices, hole, rotation and center text from these values.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues, drawHole = true, holeTransparent, rotationEnabled = true, drawCenterText = true, drawSliceText = true;
    private float holeRadius = 50f, transparentCircleRadius = 55f, rotationAngle = 270f;
    private String centerText = "";
    private int centerTextColor;

    public PieChart(Context context) { super(context); }
    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    public boolean isUsePercentValuesEnabled() { return usePercentValues; }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    public boolean isDrawHoleEnabled() { return drawHole; }
    public void setHoleColorTransparent(boolean enabled) { holeTransparent = enabled; }
    public void setHoleRadius(float percent) { holeRadius = percent; }
    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }
    public void setRotationAngle(float angle) { rotationAngle = angle; }
    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }
    public boolean isRotationEnabled() { return rotationEnabled; }
    public void setCenterText(String text) { centerText = text; }
    public String getCenterText() { return centerText; }
    public void setCenterTextColor(int color) { centerTextColor = color; }
    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }
    public boolean isDrawCenterTextEnabled() { return drawCenterText; }
    public void setDrawSliceText(boolean enabled) { drawSliceText = enabled; }
    public boolean isDrawSliceTextEnabled() { return drawSliceText; }
}
