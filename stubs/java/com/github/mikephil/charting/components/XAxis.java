// Stand-in for MPAndroidChart's XAxis (not served by any registry): label position and spacing.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private int mSpaceBetweenLabels = 4;

    public void setPosition(XAxisPosition pos) { mPosition = pos; }
    public XAxisPosition getPosition() { return mPosition; }
    public void setSpaceBetweenLabels(int characters) { mSpaceBetweenLabels = characters; }
}
