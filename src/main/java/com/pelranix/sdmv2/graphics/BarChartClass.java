/*
 * Wraps an MPAndroidChart bar chart so that one call to setBarChart builds a single-series chart
 * from parallel label and value arrays. That call installs a selection listener and styles the
 * description, axes and legend. It then passes the arrays to the private setData, which builds one
 * BarDataSet, wraps it in BarData and attaches it to the chart. The axis, legend, typeface and
 * data references stored along the way are reused by the styling, toggle and capture methods, so
 * those must run after setBarChart, while the fields are no longer null.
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

import com.github.mikephil.charting.charts.BarChart;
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
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;

public class BarChartClass extends BarChart {

    /**
     * Shared by both Y axes so left and right labels are formatted the same way; assigned in
     * setBarChart.
     */
    ValueFormatter valueFormatter;
    ArrayList<String> xValues;
    ArrayList<BarEntry> yValues;
    ArrayList<BarDataSet> barDataSets;

    /**
     * Kept after setData so setTextColor and setTextSize can restyle the drawn values without
     * rebuilding the data.
     */
    BarDataSet barDataSet;
    BarData barData;

    Typeface typeface;
    XAxis xAxis;
    YAxis leftAxis;
    YAxis rightAxis;
    Legend legend;

    public BarChartClass(Context context) {
        super(context);
    }

    public BarChartClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChartClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * xData and yData are parallel arrays: yData needs at least xData.length values, or setData
     * throws ArrayIndexOutOfBoundsException. An empty xData gives a chart with no bars.
     */
    public void setBarChart(final String description, final String[] xData, float[] yData, String dataSetName){
        this.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
                // Returns early on a null entry, because the bounds and position lookups below
                // need a real entry.
                if (entry == null) { return; }

                // The cast holds because setData creates only BarEntry objects. The rectangle and
                // point are screen coordinates, and the point is measured against the left axis.
                RectF limit = getBarBounds((BarEntry) entry);
                PointF point = getPosition(entry, YAxis.AxisDependency.LEFT);

                Log.i("Límites", limit.toString());
                Toast.makeText(getContext(), "Límites: " + limit, Toast.LENGTH_SHORT).show();
                Log.i("Posición", point.toString());
                Toast.makeText(getContext(), "Posición: " + point, Toast.LENGTH_SHORT).show();
                // Reports the range of X indices currently in view, for example low 0 and high 4
                // when five bars fit on screen.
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

        // Loaded before setData runs, because setData applies this typeface to the value labels.
        // The font file must exist in the app's assets.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");

        xAxis = this.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(typeface);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);
        xAxis.setTextColor(Color.BLACK);

        valueFormatter = new MyValueFormatter();

        leftAxis = this.getAxisLeft();
        leftAxis.setTypeface(typeface);
        // Asks for eight labels without forcing the exact count, so the axis may choose rounder
        // steps.
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(valueFormatter);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 15 percent headroom above the tallest bar, so the value labels drawn above the
        // bars stay inside the chart.
        leftAxis.setSpaceTop(15f);
        leftAxis.setTextColor(Color.BLACK);

        rightAxis = this.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(typeface);
        rightAxis.setLabelCount(8, false);
        rightAxis.setValueFormatter(valueFormatter);
        rightAxis.setSpaceTop(15f);
        rightAxis.setTextColor(Color.BLACK);

        legend = this.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(9f);
        legend.setTextSize(11f);
        legend.setTextColor(Color.BLACK);
        legend.setXEntrySpace(4f);

        // The label count is passed as the entry count, so one bar is made for each label.
        this.setData(xData.length, xData, yData, dataSetName);

    }

    private void setData(int count, String[] xData, float[] yData, String dataSetName) {
        xValues = new ArrayList<String>();
        yValues = new ArrayList<BarEntry>();

        for (int i = 0; i < count; i++) {
            // i % count always equals i here because i stays below count, so labels map one to one
            // onto X indices.
            xValues.add(xData[i % count]);
            // X index i ties each value to the label at the same position, and the selection
            // listener's lookups rely on that link.
            yValues.add(new BarEntry(yData[i], i));
        }

        // create a dataset
        barDataSet = new BarDataSet(yValues, dataSetName);
        // Sets the gap between bars to 35 percent, which makes each bar narrower than its slot.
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
     * Recolors the description, X axis, left axis, legend and value labels. It reads fields
     * assigned in setBarChart, so calling it earlier throws NullPointerException.
     */
    public void setTextColor(int color){
        this.setDescriptionColor(color);
        this.xAxis.setTextColor(color);
        this.leftAxis.setTextColor(color);
        this.legend.setTextColor(color);
        this.barData.setValueTextColor(color);
    }

    /**
     * Resizes the axis, legend and value text but not the description, which
     * setNewDescriptionTextSize handles.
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
     * Flips value drawing for each data set on its own, then invalidate forces a redraw so the
     * change shows. It casts getData, so data must already be set.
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

    public void toggleStartZero() {
        // Flips each Y axis's start-at-zero flag separately. notifyDataSetChanged recomputes the
        // axis ranges; without it, the redraw would keep the old range.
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
     * The current time in milliseconds gives each capture a distinct file name. The toast reports
     * whether saveToPath returned true.
     */
    public void saveChartCapture(){
        boolean result = this.saveToPath("title" + System.currentTimeMillis(), "");

        if (result)
            Toast.makeText(getContext(), "Captura guardada en el dispositivo!", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getContext(), "No se pudo guardar la captura.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs a 3000 ms animation along X; animateY and animateXY below do the same for the Y axis
     * and for both axes.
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
