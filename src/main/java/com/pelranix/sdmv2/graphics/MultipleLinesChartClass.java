/*
 * Wraps the charting library's line chart to show several series over one shared set of x labels.
 * setMultipleLinesChart installs a selection listener that logs and toasts the chosen entry, sets
 * touch and zoom behavior, and builds the data through the private setData. It then loads a
 * typeface from assets and styles the legend and both Y axes. setData turns each float array in
 * yData into its own colored data set, binds each set to the left axis and combines them into one
 * LineData. The styling setters read fields assigned during setMultipleLinesChart, while the
 * toggles act on the chart's current data and redraw.
 */
package com.pelranix.sdmv2.graphics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Collections;

public class MultipleLinesChartClass extends LineChart {

    /**
     * Scratch fields reused on each pass of setData's loop; after the loop, dataSetValues, yValues
     * and lineDataSet refer to the last series.
     */
    float[] dataSetValues;
    Legend legend;
    Typeface typeface;
    YAxis leftAxis;
    YAxis rightAxis;
    XAxis xAxis;
    LineData lineData;
    LineDataSet lineDataSet;
    ArrayList<String> xValues;
    ArrayList<Entry> yValues;
    ArrayList<LineDataSet> lineDataSets;

    public MultipleLinesChartClass(Context context) {
        super(context);
    }

    public MultipleLinesChartClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleLinesChartClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Preconditions: legendNames needs at least yData.size() entries, since entry i names series
     * i. Arrays in yData may differ in length; each entry's x index is its position in its array,
     * so x index 2 sits under xData[2].
     */
    public void setMultipleLinesChart(final String description, final ArrayList<float[]> yData, final String[] xData, final String[] legendNames) {
        setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                Log.i("Entry selected", e.toString());
                Toast.makeText(getContext(),
                        "Seleccionado: " + e,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected() {
                Log.i("Nothing selected", "Nothing selected.");
            }
        });

        setDescription(description);
        setNoDataTextDescription("No hay datos para mostrar.");
        //high light per touch
        setHighlightEnabled(true);
        //touch gestures
        setTouchEnabled(true);
        // Sets how quickly drag momentum dies down, as a coefficient of 0.9.
        setDragDecelerationFrictionCoef(0.9f);
        //draggable
        setDragEnabled(true);
        //scaling on each axis
        setScaleEnabled(true);
        //enable/disable grid background
        setDrawGridBackground(false);
        // Lets a drag across the chart move the highlight along with the finger.
        setHighlightPerDragEnabled(true);
        //pinch zoom
        setPinchZoom(true);

        // The data is attached before the styling below, so the legend and axis fields are filled
        // only after the data exists.
        setData(yData, xData, legendNames);

        //animate
        animateX(2500);

        // Loads OpenSans-Regular.ttf from the app assets; the same typeface is then applied to the
        // legend and all three axes.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");

        //style configuration
        legend = getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTypeface(typeface);
        legend.setTextSize(11f);
        legend.setTextColor(Color.BLACK);
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);

        xAxis = getXAxis();
        xAxis.setTypeface(typeface);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setSpaceBetweenLabels(1);

        leftAxis = getAxisLeft();
        leftAxis.setTypeface(typeface);
        // Left axis labels are holo blue and right axis labels red, even though setData binds
        // every series to the left axis.
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setDrawGridLines(true);

        rightAxis = getAxisRight();
        rightAxis.setTypeface(typeface);
        rightAxis.setTextColor(Color.RED);
        rightAxis.setStartAtZero(false);
        rightAxis.setDrawGridLines(false);
    }

    /**
     * For each i, yData.get(i) becomes a data set named legendNames[i] and colored
     * COLORFUL_COLORS[i + 1]; two series take template entries 1 and 2, skipping entry 0, so the
     * template's length caps the number of series. With xData {"Jan","Feb"} and yData
     * [{1,2},{3,4}], set 0 holds (1,0),(2,1) and set 1 holds (3,0),(4,1).
     */
    private void setData(ArrayList<float[]> yData, String[] xData, String[] legendNames) {
        xValues = new ArrayList<String>();
        Collections.addAll(xValues, xData);
        lineDataSets = new ArrayList<LineDataSet>();

        for(int i = 0; i < yData.size(); i++) {
            // A fresh list on each pass, so every data set owns its own entries.
            yValues = new ArrayList<Entry>();
            dataSetValues = yData.get(i);
            for (int x = 0; x < dataSetValues.length; x++) {
                yValues.add(new Entry(dataSetValues[x], x));
            }
            //create a dataset and give it a type
            lineDataSet = new LineDataSet(yValues, legendNames[i]);
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            lineDataSet.setColor(ColorTemplate.COLORFUL_COLORS[i+1]);
            lineDataSet.setCircleColor(Color.BLACK);
            lineDataSet.setLineWidth(2f);
            lineDataSet.setCircleSize(3f);
            lineDataSet.setFillAlpha(65);
            lineDataSet.setFillColor(ColorTemplate.getHoloBlue());
            lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
            lineDataSet.setDrawCircleHole(false);

            lineDataSets.add(lineDataSet);
        }

        //create a data object with the dataset list
        lineData = new LineData(xValues, lineDataSets);
        // Set on the combined data, so every series shares these value text settings.
        lineData.setValueTextColor(Color.BLACK);
        lineData.setValueTextSize(9f);
        //set data
        setData(lineData);
    }

    /**
     * Requires setMultipleLinesChart to have run, since the axis, legend and data fields are
     * assigned there.
     */
    public void setTextColor(int color) {
        setDescriptionColor(color);
        xAxis.setTextColor(color);
        leftAxis.setTextColor(color);
        rightAxis.setTextColor(color);
        legend.setTextColor(color);
        lineData.setValueTextColor(color);
    }

    public void setTextSize(float size) {
        xAxis.setTextSize(size);
        leftAxis.setTextSize(size);
        rightAxis.setTextSize(size);
        legend.setTextSize(size);
        lineData.setValueTextSize(size);
    }

    public void setDescriptionNewTextSize(float size) {
        setDescriptionTextSize(size);
    }

    public void setLegendPosition(Legend.LegendPosition position) {
        legend.setPosition(position);
    }

    /**
     * Changes only lineDataSet, the last series built by setData, and requests no redraw.
     */
    public void setCircleColor(int color) {
        lineDataSet.setCircleColor(color);
    }

    /**
     * Like setCircleColor, this affects only the last series.
     */
    public void setFillColor(int color) {
        lineDataSet.setFillColor(color);
    }

    public void setNewDescriptionTextColor(int color) {
        setDescriptionColor(color);
    }

    //show or hide values over data points
    public void toggleValues() {

        // Flips each data set's own flag independently.
        for (DataSet<?> set : ((LineData) getData()).getDataSets())
            set.setDrawValues(!set.isDrawValuesEnabled());

        invalidate();
    }

    //enable or disable highlighting
    public void toggleHighlight() {

        setHighlightEnabled(!isHighlightEnabled());
        invalidate();
    }

    public void toggleStartZero() {

        getAxisLeft().setStartAtZero(!getAxisLeft().isStartAtZeroEnabled());
        getAxisRight().setStartAtZero(!getAxisRight().isStartAtZeroEnabled());
        // Recomputes the axis bounds so the flipped start-at-zero flags apply on redraw.
        notifyDataSetChanged();
        invalidate();
    }

    public void togglePinchZoom() {

        setPinchZoom(!isPinchZoomEnabled());
        invalidate();
    }

    public void toggleFilled() {
        ArrayList<LineDataSet> sets = (ArrayList<LineDataSet>) ((LineData) getData()).getDataSets();

        for (LineDataSet set : sets)
            set.setDrawFilled(!set.isDrawFilledEnabled());

        invalidate();
    }

    public void toggleCircles() {
        ArrayList<LineDataSet> sets = (ArrayList<LineDataSet>) ((LineData) getData()).getDataSets();

        for (LineDataSet set : sets)
            set.setDrawCircles(!set.isDrawCirclesEnabled());

        invalidate();
    }

    public void toggleCubic() {
        ArrayList<LineDataSet> sets = (ArrayList<LineDataSet>) ((LineData) getData()).getDataSets();

        for (LineDataSet set : sets)
            set.setDrawCubic(!set.isDrawCubicEnabled());

        invalidate();
    }

    public void saveChartCapture() {
        // A timestamped name keeps repeated captures apart; the boolean result chooses the toast.
        if (saveToPath("title" + System.currentTimeMillis(), ""))
            Toast.makeText(getContext(), "Captura guardada en el dispositivo!", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getContext(), "No se pudo guardar la captura.", Toast.LENGTH_SHORT).show();
    }

    /**
     * animation settings
     */
    public void animateX() {
        // Replays the X entry animation over 3000 ms; the Y and XY versions use the same duration.
        animateX(3000);
    }

    public void animateY() {
        animateY(3000);
    }

    public void animateXY() {
        animateXY(3000, 3000);
    }
}
