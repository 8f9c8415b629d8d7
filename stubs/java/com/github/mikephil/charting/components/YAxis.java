// Stand-in for MPAndroidChart's YAxis (not served by any registry): side of the chart and start-at-zero flag.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mAxisDependency;
    private boolean mStartAtZero = true;

    public YAxis(AxisDependency position) { mAxisDependency = position; }

    public AxisDependency getAxisDependency() { return mAxisDependency; }
    public void setStartAtZero(boolean enabled) { mStartAtZero = enabled; }
    public boolean isStartAtZeroEnabled() { return mStartAtZero; }
}
