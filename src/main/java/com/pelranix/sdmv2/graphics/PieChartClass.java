/*
 * Wraps the charting library's pie chart to show one set of values as labeled slices, with values
 * shown as percentages by default. setPieChart configures the hole, rotation and description, and
 * installs a listener that toasts the selected slice's label and value. It then calls the private
 * setData, which builds the entries and labels, colors the slices from MATERIAL_COLORS and
 * attaches the PieData before the legend is styled. The legend and pieData fields used by the text
 * setters and togglePercent are assigned only during setPieChart.
 */
package com.pelranix.sdmv2.graphics;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

import java.util.ArrayList;
import java.util.Collections;

public class PieChartClass extends PieChart {

    ArrayList<Entry> yValues;
    ArrayList<String> xValues;
    ArrayList<Integer> colors;
    PieDataSet pieDataSet;
    PieData pieData;
    Legend legend;

    /**
     * Six opaque colors built by rgb when the class loads and handed to the slices in this order.
     */
    public static final int[] MATERIAL_COLORS = {
            rgb("#009688"), rgb("#E91E63"), rgb("#9C27B0"), rgb("#2196F3"), rgb("#673AB7"), rgb("#2E7D32")
    };

    public PieChartClass(Context context) {
        super(context);
    }

    public PieChartClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChartClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * yData and xData are matched by index: slice i has value yData[i] and label xData[i]. The
     * selection toast indexes xData with the entry's x index, so xData must be at least as long as
     * yData.
     */
    public void setPieChart(final String description, float[] yData, final String[] xData, String legendName) {

        setUsePercentValues(true);
        setDescription(description);
        setDescriptionColor(Color.BLACK);
        setDescriptionTextSize(16f);
        setDrawHoleEnabled(true);
        setHoleColorTransparent(true);
        setHoleRadius(7f);
        setTransparentCircleRadius(10f);
        setRotationAngle(0);
        setRotationEnabled(true);

        setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                // The toast shows the raw value stored in the entry, cast to int, so 12.7 shows as
                // 12, even while the slices display percentages.
                if(entry == null)
                    return;

                Toast.makeText(getContext(), xData[entry.getXIndex()] + " -> " + (int)entry.getVal(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected() {
            }
        });

        setData(yData, xData, legendName);

        legend = getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(5f);
        legend.setTextColor(Color.BLACK);
    }

    /**
     * Entry i gets x index i; with yData {30, 70}, setUsePercentValues makes the chart draw each
     * value as its share of the total, so the PercentFormatter labels show 30 and 70 percent.
     */
    private void setData(float[] yData, final String[] xData, String legendName) {
        yValues = new ArrayList<Entry>();

        for (int i = 0; i < yData.length; i++)
            yValues.add(new Entry(yData[i], i));

        xValues = new ArrayList<String>();
        Collections.addAll(xValues, xData);

        pieDataSet = new PieDataSet(yValues, legendName);
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setSelectionShift(5f);

        //slice colors
        colors = new ArrayList<Integer>();

        for(int c : MATERIAL_COLORS)
            colors.add(c);

        pieDataSet.setColors(colors);

        pieData = new PieData(xValues, pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.BLACK);

        setData(pieData);
        //clear highlighted slices
        highlightValues(null);
        invalidate();
    }

    /**
     * Requires setPieChart to have run, since legend and pieData are assigned there.
     */
    public void setTextColor(int color) {
        setDescriptionColor(color);
        legend.setTextColor(color);
        pieData.setValueTextColor(color);
    }

    public void setTextSize(float size) {
        legend.setTextSize(size);
        pieData.setValueTextSize(size);
    }

    public void setDescriptionNewTextSize(float size) {
        setDescriptionTextSize(size);
    }

    public void setLegendPosition(Legend.LegendPosition position) {
        legend.setPosition(position);
    }

    public void showLegend(boolean show) {
        legend.setEnabled(show);
    }

    public void setNewCenterText(String s) {
        setCenterText(s);
    }

    public void setNewCenterTextColor(int color) {
        setCenterTextColor(color);
    }

    //show or hide values over data points
    public void toggleValues() {

        // Flips each data set's own value-drawing flag.
        for (DataSet<?> set : ((PieData) getData()).getDataSets())
            set.setDrawValues(!set.isDrawValuesEnabled());

        invalidate();
    }

    //show or hide the center hole
    public void toggleHole() {

        setDrawHoleEnabled(!isDrawHoleEnabled());
        invalidate();
    }

    //show or hide the center text
    public void toggleCenterText() {

        setDrawCenterText(!isDrawCenterTextEnabled());
        invalidate();
    }

    public void toggleXValues() {

        setDrawSliceText(!isDrawSliceTextEnabled());
        invalidate();
    }

    public void saveChartCapture() {
        if (saveToPath("title" + System.currentTimeMillis(), ""))
            Toast.makeText(getContext(), "Captura guardada en el dispositivo!", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getContext(), "No se pudo guardar la captura.", Toast.LENGTH_SHORT).show();
    }

    public void togglePercent() {

        // The flag is read again after flipping, so the formatter matches the new mode:
        // PercentFormatter when percentages are on, otherwise a DecimalFormat with one decimal
        // place that turns 1234.56 into 1,234.6 in a locale that groups with commas.
        setUsePercentValues(!isUsePercentValuesEnabled());
        pieData.setValueFormatter(isUsePercentValuesEnabled() ? new PercentFormatter() : new ValueFormatter() {
            private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

            @Override
            public String getFormattedValue(float value) {
                return format.format(value);
            }
        });
        invalidate();
    }

    /**
     * animation settings
     */
    public void animateX() {
        // Replays the X entry animation over 1800 ms; the Y and XY versions use the same duration.
        animateX(1800);
    }

    public void animateY() {
        animateY(1800);
    }

    public void animateXY() {
        animateXY(1800, 1800);
    }

    /**
     * Parses the hex digits after removing '#': "#1A2B3C" gives 0x1A2B3C, so r = 26, g = 43 and b
     * = 60. Parsing as long lets an eight-digit value parse without overflowing; masking each byte
     * drops any alpha byte, and Color.rgb returns the color fully opaque.
     */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }
}
