/*
 * Builds a multi-line chart from several float arrays and offers setters and toggles for its look
 * and behaviour. setMultipleLinesChart installs a selection listener that logs and toasts the
 * picked value, enables touch, drag and scaling, and passes the arrays to setData. setData makes
 * one left-axis line per array and then styles the first line apart with dashes and per-point
 * colors. The legend and LineData are kept in fields by that call, so the text setters need it to
 * have run first. Each toggle walks every data set or flips a chart flag, then redraws.
 */
package com.pelranix.sdmv2.graphics;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StylesLinesChartClass extends LineChart {

    ArrayList<LineDataSet> lineDataSets;
    ArrayList<Entry> yValues;
    ArrayList<String> xValues;
    /**
     * Holds the last set built in setData, which is the only one setCircleColor and setFillColor
     * change.
     */
    LineDataSet lineDataSet;
    LineData lineData;
    Legend legend;
    float dataSetValues[];

    public StylesLinesChartClass(Context context) {
        super(context);
    }

    public StylesLinesChartClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StylesLinesChartClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMultipleLinesChart(String description, ArrayList<float[]> lyValues, String[] lxValues, String[] dataSetsNames){

        // On a tap the listener reports the entry value, its position on the x axis and the index
        // of its series in lyValues order.
        setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                Log.i("VAL SELECTED", "Value: " + e.getVal() + ", xIndex: " + e.getXIndex()
                        + ", DataSet index: " + dataSetIndex);
                Toast.makeText(getContext(),
                        "Seleccionado -> Valor: " + e.getVal() + ", IndiceX: " + e.getXIndex() + ", DataSet Indice: " + dataSetIndex,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected() {
                Log.i("Nothing selected", "Nothing selected.");
            }
        });

        setDescription(description);
        // This text is shown while the chart has no data.
        setNoDataTextDescription("No hay datos para mostrar.");

        // enable / disable grid background
        setDrawGridBackground(false);

        setDescription("");

        // enable scaling and dragging
        setHighlightEnabled(true);
        setTouchEnabled(true);
        setDragEnabled(true);
        setScaleEnabled(true);

        // if disabled, scaling can be done on x- and y-axis separately
        setPinchZoom(false);

        setData(lyValues, lxValues, dataSetsNames);

        // The legend is fetched after the data is set and kept in a field for setTextColor,
        // setTextSize and setLegendPosition.
        legend = getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);

    }

    private void setData(ArrayList<float[]> lyValues, String[] lxValues, String[] dataSetsNames) {

        resetTracking();

        int Flen = lyValues.size();

        xValues = new ArrayList<String>();
        Collections.addAll(xValues, lxValues);

        lineDataSets = new ArrayList<LineDataSet>();

        // One LineDataSet per float array. dataSetsNames must hold at least as many names as
        // lyValues has arrays.
        for (int i=0;i<Flen;i++){
            yValues = new ArrayList<Entry>();
            dataSetValues = lyValues.get(i);

            int jLen = dataSetValues.length;

            for(int x=0; x<jLen;x++){
                // Each value's x index is its position in the array, so {4f, 7f} puts 4 at
                // lxValues[0] and 7 at lxValues[1].
                yValues.add(new Entry(dataSetValues[x],x));
            }

            lineDataSet= new LineDataSet(yValues, dataSetsNames[i]);
            // Every line is scaled against the left axis, which toggleStartZero flips together
            // with the right one.
            lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            // The palette index follows the series index, so the series count must not exceed the
            // palette length.
            lineDataSet.setColor(ColorTemplate.COLORFUL_COLORS[i]);
            lineDataSet.setCircleColor(Color.BLACK);
            lineDataSet.setLineWidth(2f);
            lineDataSet.setCircleSize(3f);
            // Fill alpha 65 of 255 and the fill color only show once fill drawing is turned on,
            // for example by toggleFilled.
            lineDataSet.setFillAlpha(65);
            lineDataSet.setFillColor(ColorTemplate.getHoloBlue());
            lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
            // Circles are drawn solid in black, except on the first line, whose circle colors are
            // replaced after the loop.
            lineDataSet.setDrawCircleHole(false);


            lineDataSets.add(lineDataSet);

        }

        // lyValues must hold at least one array, since get(0) on an empty list throws
        // IndexOutOfBoundsException. The first line is drawn dashed, 10 on and 10 off with phase
        // 0.
        lineDataSets.get(0).enableDashedLine(10f, 10f, 0f);
        // setColors replaces the single color set in the loop, so the first line's segments cycle
        // through the VORDIPLOM palette.
        lineDataSets.get(0).setColors(ColorTemplate.VORDIPLOM_COLORS);
        lineDataSets.get(0).setCircleColors(ColorTemplate.VORDIPLOM_COLORS);

        lineData = new LineData(xValues, lineDataSets);

        // This calls the chart's own setData overload with the built LineData, not this method
        // again.
        setData(lineData);

        invalidate();

    }

    /**
     * Uses the legend and lineData fields filled by setMultipleLinesChart and does not invalidate,
     * so the change shows on the next redraw.
     */
    public void setTextColor(int rgb){
        setDescriptionColor(rgb);
        getAxisLeft().setTextColor(rgb);
        getAxisRight().setTextColor(rgb);
        getXAxis().setTextColor(rgb);
        legend.setTextColor(rgb);
        lineData.setValueTextColor(rgb);
    }

    public void setTextSize(float size){
        getAxisLeft().setTextSize(size);
        getAxisRight().setTextSize(size);
        getXAxis().setTextSize(size);
        legend.setTextSize(size);
        lineData.setValueTextSize(size);
    }


    public void setDescriptionNewTextSize(float size){
        setDescriptionTextSize(size);
    }

    public void setLegendPosition(Legend.LegendPosition legendPosition){
        legend.setPosition(legendPosition);
    }

    /**
     * Only the last line built by setData is changed, and nothing is redrawn here.
     */
    public void setCircleColor(int rgb){
        lineDataSet.setCircleColor(rgb);
    }

    /**
     * Like setCircleColor, this reaches only the last line and is visible once fill drawing is on.
     */
    public void setFillColor(int rgb){
        lineDataSet.setFillColor(rgb);
    }

    public void setNewDescriptionTextColor(int rgb){
        setDescriptionColor(rgb);
    }


    public void toggleValues(){

        List<LineDataSet> sets = ((LineData) getData()).getDataSets();

        for (LineDataSet iSet : sets) {
            iSet.setDrawValues(!iSet.isDrawValuesEnabled());
        }

        invalidate();
    }

    public void toggleHighlight(){
        setHighlightEnabled(!isHighlightEnabled());
        invalidate();
    }

    public void toggleStartZero(){

        // Each axis is flipped on its own, so if the two were set differently they stay different.
        getAxisLeft().setStartAtZero(!getAxisLeft().isStartAtZeroEnabled());
        getAxisRight().setStartAtZero(!getAxisRight().isStartAtZeroEnabled());

        // calculate the xbounds again
        notifyDataSetChanged();

        // redraw
        invalidate();

    }

    /**
     * No-argument overloads run the chart's own animation for 3000 ms on the x axis, the y axis,
     * or both.
     */
    public void animateX() {

        animateX(3000);
    }

    public void animateY() {

        animateY(3000);
    }

    public void animateXY(){

        animateXY(3000, 3000);
    }

    public void togglePinchZoom(){

        // When enabled, a pinch scales both axes together.
        setPinchZoom(!isPinchZoomEnabled());
        invalidate();

    }

    public void toggleFilled(){

        List<LineDataSet> sets = ((LineData) getData()).getDataSets();

        for (LineDataSet set : sets) {
            set.setDrawFilled(!set.isDrawFilledEnabled());
        }
        invalidate();

    }


    public void toggleCircles(){

        List<LineDataSet> sets = ((LineData) getData()).getDataSets();

        for (LineDataSet set : sets) {
            set.setDrawCircles(!set.isDrawCirclesEnabled());
        }
        invalidate();
    }

    public void toggleCubic(){

        List<LineDataSet> sets = ((LineData) getData()).getDataSets();

        for (LineDataSet set : sets) {
            // Switches each line between straight segments and cubic curves through its points.
            set.setDrawCubic(!set.isDrawCubicEnabled());
        }
        invalidate();
    }

    public void saveChartCapture()
    {
        // Saves with the same naming and empty path as the radar chart and reports the result in a
        // toast.
        boolean save = saveToPath("title" + System.currentTimeMillis(), "");
        if (save)
        {
            Toast.makeText(getContext(), "Captura guardada en el dispositivo!", Toast.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(getContext(), "No se pudo guardar la captura.", Toast.LENGTH_SHORT).show();
        }
    }

}
