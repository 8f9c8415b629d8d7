// Stand-in for MPAndroidChart's Chart (not served by any registry): a plain View that keeps its data and settings, no drawing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.io.FileOutputStream;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected String mDescription = "";
    protected int mDescriptionColor;
    protected float mDescriptionTextSize = 9f;
    protected boolean mHighlightEnabled = true;
    protected Highlight[] mIndicesToHighlight;
    protected OnChartValueSelectedListener mSelectionListener;
    protected final Legend mLegend = new Legend();

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }
    public Chart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**
     * MPAndroidChart's setData also recalculates the chart's ranges and offsets from the new data;
     * this stub only stores the data and redraws.
     */
    public void setData(T data) { mData = data; invalidate(); }
    public T getData() { return mData; }
    public void notifyDataSetChanged() { invalidate(); }

    public void setDescription(String desc) { mDescription = desc; }
    public String getDescription() { return mDescription; }
    public void setDescriptionColor(int color) { mDescriptionColor = color; }
    public void setDescriptionTextSize(float size) { mDescriptionTextSize = size; }

    public Legend getLegend() { return mLegend; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void highlightValues(Highlight[] highs) { mIndicesToHighlight = highs; invalidate(); }
    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }
    public boolean isHighlightEnabled() { return mHighlightEnabled; }

    /**
     * These only redraw at once; MPAndroidChart animates the chart over the given duration.
     */
    public void animateX(int durationMillis) { invalidate(); }
    public void animateY(int durationMillis) { invalidate(); }
    public void animateXY(int durationMillisX, int durationMillisY) { invalidate(); }

    /** Saves what the view draws as PNG under external storage + pathOnSD; false on any failure. */
    public boolean saveToPath(String title, String pathOnSD) {
        try {
            Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + pathOnSD + "/" + title + ".png")) {
                return b.compress(Bitmap.CompressFormat.PNG, 40, out);
            }
        } catch (Exception e) {
            return false;
        }
    }
}
