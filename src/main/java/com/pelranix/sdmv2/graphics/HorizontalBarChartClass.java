/*
 * Builds a single-series MPAndroidChart horizontal bar chart from parallel label and value arrays.
 * The bars use palette colors, the X axis and left axis draw thin grid lines, and a legend sits
 * below the chart. Each setHorizontalBarChart overload installs a selection listener, loads the
 * typeface, styles the description and axes, and calls the private setData to build and attach the
 * data. It then starts a Y animation and styles the legend last. The first overload's listener
 * reports bar bounds, position and the visible X range; the second only shows the matching string
 * from selectedData. setTextColor, setTextSize and the toggles reuse fields assigned during this
 * setup, so they need it to have run first.
 */
package com.pelranix.sdmv2.graphics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.Legend;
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

public class HorizontalBarChartClass extends HorizontalBarChart {

    ArrayList<String> xValues;
    ArrayList<BarEntry> yValues;
    ArrayList<BarDataSet> barDataSets;

    BarDataSet barDataSet;
    BarData barData;
    XAxis xAxis;
    YAxis leftAxis;
    YAxis rightAxis;
    Legend legend;

    Typeface typeface;

    /**
     * Palette given to the data set built in setData. Colors cycle by entry index, so the seventh
     * bar, at index 6, reuses the first color.
     */
    public static final int[] MATERIAL_COLORS = {
            rgb("#009688"), rgb("#E91E63"), rgb("#9C27B0"),
            rgb("#2196F3"), rgb("#673AB7"), rgb("#2E7D32")
    };

    /**
     * Converts a "#RRGGBB" string to an Android color int: for example, "#E91E63" parses to
     * 0xE91E63, giving r 233, g 30 and b 99. The masks keep only the low 24 bits, so the result is
     * always opaque.
     */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }

    public HorizontalBarChartClass(Context context) {
        super(context);
    }

    public HorizontalBarChartClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChartClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * yData needs at least xData.length values, or setData throws ArrayIndexOutOfBoundsException.
     * An empty xData yields an empty data set.
     */
    public void setHorizontalBarChart(final String description, final String[] xData, float[] yData, String dataSetName){
        this.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                // Returns early on a null entry, because the lookups below need a real entry.
                if (entry == null) { return; }

                // The cast holds because setData creates only BarEntry objects. The rectangle and
                // point are screen coordinates, and the point is measured against the left axis.
                RectF limit = getBarBounds((BarEntry) entry);
                PointF point = getPosition(entry, YAxis.AxisDependency.LEFT);

                Log.i("Límites", limit.toString());
                Toast.makeText(getContext(), "Límites: " + limit, Toast.LENGTH_SHORT).show();
                Log.i("Posición", point.toString());
                Toast.makeText(getContext(), "Posición: " + point, Toast.LENGTH_SHORT).show();
                // Logs and shows the range of X indices currently in view, for example low 0 and
                // high 4 when five bars fit.
                Log.i("x-index", "low: " + getLowestVisibleXIndex()+ ", high: " + getHighestVisibleXIndex());
                Toast.makeText(getContext(), "x-índice -> bajo: " + getLowestVisibleXIndex()+ ", alto: " + getHighestVisibleXIndex(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected() {

            }
        });

        this.setDrawBarShadow(false);
        this.setDrawValueAboveBar(true);

        this.setDescription(description);
        this.setDescriptionColor(Color.BLACK);
        this.setDescriptionTextSize(16f);

        // Values are drawn on the bars only while fewer than 60 entries are visible.
        this.setMaxVisibleValueCount(60);
        // scaling can now only be done on x- and y-axis separately
        this.setPinchZoom(false);

        this.setDrawGridBackground(false);

        // Must be loaded before setData below, because setData applies this typeface to the value
        // labels.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");

        xAxis = this.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeface);
        // The X axis line and grid lines are drawn 0.3 wide, so the grid stays light behind the
        // bars.
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(0.3f);
        xAxis.setTextColor(Color.BLACK);


        leftAxis = this.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setDrawAxisLine(true);
        // The left axis also draws light grid lines; the right axis below draws its line but no
        // grid.
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(0.3f);
        leftAxis.setTextColor(Color.BLACK);


        rightAxis = this.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setTextColor(Color.BLACK);


        // Runs after the typeface and axes are set, so the new value labels pick up the loaded
        // typeface.
        this.setData(xData.length, xData, yData, dataSetName);

        this.animateY(2500);


        // The legend field is assigned only here, after setData. setTextColor and setTextSize
        // therefore need this setup to have finished.
        legend = this.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setFormSize(8f);
        legend.setXEntrySpace(4f);
        legend.setTextColor(Color.BLACK);

    }

    /**
     * Same setup as the overload above, but the listener shows a string from selectedData.
     * selectedData must be at least as long as xData, because X indices run from 0 to xData.length
     * - 1.
     */
    public void setHorizontalBarChart(final String description, final String[] xData, float[] yData, String dataSetName, final String[] selectedData){
        this.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                if (entry == null) { return; }

                // Shows only the string matching the tapped bar's X index, without its value.
                Toast.makeText(getContext(), selectedData[entry.getXIndex()], Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected() {

            }
        });

        this.setDrawBarShadow(false);
        this.setDrawValueAboveBar(true);

        this.setDescription(description);
        this.setDescriptionColor(Color.BLACK);
        this.setDescriptionTextSize(16f);

        this.setMaxVisibleValueCount(60);
        // scaling can now only be done on x- and y-axis separately
        this.setPinchZoom(false);

        this.setDrawGridBackground(false);

        typeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");

        xAxis = this.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeface);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(0.3f);
        xAxis.setTextColor(Color.BLACK);


        leftAxis = this.getAxisLeft();
        leftAxis.setTypeface(typeface);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(true);
        leftAxis.setGridLineWidth(0.3f);
        leftAxis.setTextColor(Color.BLACK);


        rightAxis = this.getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawGridLines(false);
        rightAxis.setTextColor(Color.BLACK);


        this.setData(xData.length, xData, yData, dataSetName);

        this.animateY(2500);


        legend = this.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setFormSize(8f);
        legend.setXEntrySpace(4f);
        legend.setTextColor(Color.BLACK);

    }

    private void setData(int count, String[] xData, float[] yData, String dataSetName) {
        xValues = new ArrayList<String>();
        yValues = new ArrayList<BarEntry>();

        // With count 0, no entries are added and the chart gets an empty data set.
        if (count > 0)
            for (int i = 0; i < count; i++) {
                // i % count equals i because i < count. Index i links each value to its label and
                // to the X index the listeners read.
                xValues.add(xData[i % count]);
                yValues.add(new BarEntry(yData[i], i));
            }

        // create a dataset
        barDataSet = new BarDataSet(yValues, dataSetName);
        // Colors cycle through the six-entry palette by bar index. The 35 percent bar space leaves
        // a gap between neighbouring bars.
        barDataSet.setColors(MATERIAL_COLORS);
        barDataSet.setBarSpacePercent(35f);

        barDataSets = new ArrayList<BarDataSet>();
        barDataSets.add(barDataSet); // add the datasets

        // create a data object with the datasets
        barData = new BarData(xValues, barDataSets);
        barData.setValueTextSize(10f);
        barData.setValueTypeface(typeface);
        barData.setValueTextColor(Color.BLACK);

        // set data
        this.setData(barData);
    }

    /**
     * Recolors the description, all three axes, the legend and the value labels. It reads fields
     * assigned during setup, so calling it earlier throws NullPointerException.
     */
    public void setTextColor(int color){
        this.setDescriptionColor(color);
        this.xAxis.setTextColor(color);
        this.leftAxis.setTextColor(color);
        this.rightAxis.setTextColor(color);
        this.legend.setTextColor(color);
        this.barData.setValueTextColor(color);
    }

    /**
     * Resizes the axis, legend and value text; the description size is set separately through
     * setNewDescriptionTextSize.
     */
    public void setTextSize(float size){
        this.xAxis.setTextSize(size);
        this.rightAxis.setTextSize(size);
        this.leftAxis.setTextSize(size);
        this.legend.setTextSize(size);
        this.barData.setValueTextSize(size);
    }

    public void setNewDescriptionTextSize(float size){
        this.setDescriptionTextSize(size);
    }

    public void setNewDescriptionTextColor(int color){
        this.setDescriptionColor(color);
    }

    /**
     * Flips value drawing for each data set on its own, then redraws. It casts getData, so data
     * must be set.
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
     * Both axes flip their start-at-zero flags independently. notifyDataSetChanged recomputes the
     * ranges before invalidate redraws; without it, the old range would remain.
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
     * The file name embeds the current time in milliseconds, so repeated captures get distinct
     * names. The toast reports the boolean result of saveToPath.
     */
    public void saveChartCapture(){
        boolean result = this.saveToPath("title" + System.currentTimeMillis(), "");

        if (result)
            Toast.makeText(getContext(), "Captura guardada en el dispositivo!", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getContext(), "No se pudo guardar la captura.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Fixed 3000 ms animations along X, Y or both axes, separate from the 2500 ms Y animation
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
