/*
 * Builds a single-series MPAndroidChart bar chart whose bars take colors from a fixed six-color
 * palette. It shows no legend, and a toast names the tapped bar. Either setColoredBarChart
 * overload installs a selection listener, styles the description and axes, and starts a Y
 * animation. It then passes the parallel label and value arrays to the private setData, which
 * builds the data and attaches it. The two overloads differ only in which array the listener reads
 * the tapped bar's name from. The fields they assign are reused by the styling and toggle methods,
 * which therefore need setColoredBarChart to have run first.
 */
package com.pelranix.sdmv2.graphics;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

public class ColoredBarClass extends BarChart {

    ArrayList<String> xValues;
    ArrayList<BarEntry> yValues;
    ArrayList<BarDataSet> barDataSets;

    BarDataSet barDataSet;
    BarData barData;
    XAxis xAxis;

    /**
     * Palette given to the data set built in setData. MPAndroidChart cycles colors by entry index,
     * so bar 6 reuses the first color.
     */
    public static final int[] MATERIAL_COLORS = {
            rgb("#009688"), rgb("#E91E63"), rgb("#9C27B0"),
            rgb("#2196F3"), rgb("#673AB7"), rgb("#2E7D32")
    };

    /**
     * Converts a "#RRGGBB" string to an Android color int: for example, "#009688" parses to
     * 0x009688, giving r 0, g 150 and b 136. Long.parseLong avoids overflow on eight-digit input.
     * The masks keep only the low 24 bits, so any leading alpha byte is dropped and Color.rgb
     * returns an opaque color.
     */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }

    public ColoredBarClass(Context context) {
        super(context);
    }

    public ColoredBarClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredBarClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * xData and yData are parallel arrays, and yData needs at least xData.length values.
     */
    public void setColoredBarChart(final String description, final String[] xData, float[] yData, String dataSetName){
        this.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                if (entry == null) { return; }

                // The X index equals the position in xData, so the toast shows the tapped bar's
                // label and its value cut to an int: for example, 3.7 shows as 3.
                Toast.makeText(getContext(), xData[entry.getXIndex()] + " -> " + (int) entry.getVal(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected() {

            }
        });

        this.setDescription(description);
        this.setDescriptionColor(Color.BLACK);
        this.setDescriptionTextSize(16f);
        this.setMaxVisibleValueCount(60);
        this.setPinchZoom(false);
        this.setDrawBarShadow(false);
        this.setDrawGridBackground(false);


        xAxis = this.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.BLACK);

        YAxis leftAxis = this.getAxisLeft();
        leftAxis.setDrawGridLines(false);

        // Starts a 2500 ms animation along the Y axis.
        this.animateY(2500);
        this.getLegend().setEnabled(false);

        this.setData(xData.length, xData, yData, dataSetName);

    }

    /**
     * Same setup as the overload above, but the listener names the tapped bar from selectedData.
     * selectedData must be at least as long as xData, because X indices run from 0 to xData.length
     * - 1.
     */
    public void setColoredBarChart(final String description, final String[] xData, float[] yData, String dataSetName, final String[] selectedData){
        this.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                if (entry == null) { return; }

                Toast.makeText(getContext(), selectedData[entry.getXIndex()] + " -> " + (int) entry.getVal(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected() {

            }
        });

        this.setDescription(description);
        this.setDescriptionColor(Color.BLACK);
        this.setDescriptionTextSize(16f);
        this.setMaxVisibleValueCount(60);
        this.setPinchZoom(false);
        this.setDrawBarShadow(false);
        this.setDrawGridBackground(false);


        xAxis = this.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.BLACK);

        YAxis leftAxis = this.getAxisLeft();
        leftAxis.setDrawGridLines(false);

        this.animateY(2500);
        this.getLegend().setEnabled(false);

        this.setData(xData.length, xData, yData, dataSetName);

    }

    private void setData(int count, String[] xData, float[] yData, String dataSetName) {
        xValues = new ArrayList<String>();
        yValues = new ArrayList<BarEntry>();

        // With count 0, no entries are added and the chart gets an empty data set.
        if (count > 0)
            for (int i = 0; i < count; i++) {
                // i % count equals i because i < count. Index i links the value, its label and the
                // X index the listener later reads.
                xValues.add(xData[i % count]);
                yValues.add(new BarEntry(yData[i], i));
            }

        // create a dataset
        barDataSet = new BarDataSet(yValues, dataSetName);
        // Each bar takes its color from the palette by its index.
        barDataSet.setColors(MATERIAL_COLORS);

        barDataSets = new ArrayList<BarDataSet>();
        barDataSets.add(barDataSet); // add the datasets

        // create a data object with the datasets
        barData = new BarData(xValues, barDataSets);
        barData.setValueTextSize(10f);
        barData.setValueTextColor(Color.BLACK);

        // set data
        this.setData(barData);
        // Redraws so that the new data shows at once.
        this.invalidate();
    }

    /**
     * Recolors the description, X axis labels and value labels; the left axis keeps its own color.
     * Needs setColoredBarChart first, because xAxis and barData are assigned there.
     */
    public void setTextColor(int color){
        this.setDescriptionColor(color);
        this.xAxis.setTextColor(color);
        this.barData.setValueTextColor(color);
    }

    /**
     * Resizes the X axis labels and value labels; needs the fields set during setup.
     */
    public void setTextSize(float size){
        this.xAxis.setTextSize(size);
        this.barData.setValueTextSize(size);
    }

    public void setNewDescriptionTextSize(float size){
        this.setDescriptionTextSize(size);
    }

    public void setNewDescriptionTextColor(int color){
        this.setDescriptionColor(color);
    }

    /**
     * Flips value drawing for each data set, then redraws. It casts getData, so data must already
     * be set.
     */
    public void toggleValues() {
        for (DataSet<?> set : ((BarData) this.getData()).getDataSets())
            set.setDrawValues(!set.isDrawValuesEnabled());

        this.invalidate();
    }

    public void toggleHighlight() {
        this.setHighlightEnabled(!this.isHighlightEnabled());
        this.invalidate();
    }

    /**
     * notifyDataSetChanged recomputes the axis ranges after both start-at-zero flags flip, so the
     * redraw uses the new minimum.
     */
    public void toggleStartZero() {
        this.getAxisLeft().setStartAtZero(!this.getAxisLeft().isStartAtZeroEnabled());
        this.getAxisRight().setStartAtZero(!this.getAxisRight().isStartAtZeroEnabled());
        this.notifyDataSetChanged();
        this.invalidate();
    }

    public void togglePinchZoom() {
        this.setPinchZoom(!this.isPinchZoomEnabled());
        this.invalidate();
    }

    /**
     * A millisecond timestamp keeps capture file names distinct. The toast reports the boolean
     * result of saveToPath.
     */
    public void saveChartCapture(){
        boolean result = this.saveToPath("title" + System.currentTimeMillis(), "");

        if (result)
            Toast.makeText(getContext(), "Captura guardada en el dispositivo!", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getContext(), "No se pudo guardar la captura.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fixed 3000 ms animations along X, Y or both axes, in contrast to the 2500 ms Y animation
     * started during setup.
     */
    public void animateX() {
        super.animateX(3000);
    }

    public void animateY() {
        super.animateY(3000);
    }

    public void animateXY() {
        super.animateXY(3000, 3000);
    }
}
