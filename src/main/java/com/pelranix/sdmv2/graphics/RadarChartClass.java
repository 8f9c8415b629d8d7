/*
 * Builds a radar chart from several float arrays, one filled series per array, and offers switches
 * for its look. setRadarChart applies fonts, web lines, marker, axes and legend, then passes the
 * arrays to setData. setData turns each array into entries indexed by position and wraps them,
 * with the axis labels, in one RadarData. That first call stores the axes, legend and data in
 * fields, so the text setters and toggles must only be used after it, while those fields are still
 * null otherwise. Each toggle flips a flag on the chart or on every series and then redraws.
 */
package com.pelranix.sdmv2.graphics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Toast;

import com.pelranix.sdmv2.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RadarChartClass extends RadarChart{

    ArrayList<RadarDataSet> radarDataSets;
    /**
     * yValues, radarDataSet and dataSetValues are replaced on each pass of the setData loop, so
     * afterwards they hold only the last series.
     */
    ArrayList<Entry> yValues;
    ArrayList<String> xValues;
    RadarDataSet radarDataSet;
    RadarData radarData;
    Legend legend;

    Typeface typeface;
    XAxis xAxis;
    YAxis yAxis;

    MyMarkerView myMarkerView;

    float dataSetValues[];

    public RadarChartClass(Context context) {
        super(context);
    }

    public RadarChartClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadarChartClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRadarChart(String description, ArrayList<float[]> lyValues, String[] lxValues, String[] dataSetsNames) {

        // The font is loaded from the app assets on every call and shared by the axes, legend and
        // value labels.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "OpenSans-Regular.ttf");

        setDescription(description);
        setDescriptionColor(Color.BLACK);
        setDescriptionTextSize(16f);

        setWebLineWidth(1.5f);
        setWebLineWidthInner(0.75f);
        setWebAlpha(100);

        // The marker is inflated from a custom layout and shown at a highlighted value.
        myMarkerView = new MyMarkerView(getContext(), R.layout.custom_marker_view);
        setMarkerView(myMarkerView);

        xAxis = getXAxis();
        xAxis.setTypeface(typeface);
        xAxis.setTextSize(9f);
        xAxis.setTextColor(Color.BLACK);

        yAxis = getYAxis();
        yAxis.setTypeface(typeface);
        // Five labels are requested, but false leaves the library free not to force exactly that
        // count.
        yAxis.setLabelCount(5, false);
        yAxis.setTextSize(9f);
        yAxis.setTextColor(Color.BLACK);
        yAxis.setStartAtZero(true);

        legend = getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        legend.setTypeface(typeface);
        legend.setXEntrySpace(7f);
        legend.setYEntrySpace(5f);
        legend.setTextColor(Color.BLACK);
        legend.setTextSize(9f);

        // Styling is applied first so the data built next is drawn with it on the invalidate at
        // the end of setData.
        setData(lyValues, lxValues, dataSetsNames);

    }

    private void setData(ArrayList<float[]> lyValues, String[] lxValues, String[] dataSetsNames) {

        int Flen = lyValues.size();

        xValues = new ArrayList<String>();
        Collections.addAll(xValues, lxValues);

        radarDataSets = new ArrayList<RadarDataSet>();

        // dataSetsNames is read by the same index as lyValues, so it needs at least one name per
        // array; extra names are unused.
        for (int i=0;i<Flen;i++){
            yValues = new ArrayList<Entry>();
            dataSetValues = lyValues.get(i);

            int jLen = dataSetValues.length;

            for(int x=0; x<jLen;x++){
                // The x index is the value's position, so {4f, 7f} gives 4 at index 0 and 7 at
                // index 1, lining up with lxValues[0] and lxValues[1] as spoke labels.
                yValues.add(new Entry(dataSetValues[x],x));
            }

            radarDataSet = new RadarDataSet(yValues,dataSetsNames[i]);
            // The palette index is offset by two and wraps around the palette length, so
            // series beyond the palette reuse its colors.
            radarDataSet.setColor(ColorTemplate.VORDIPLOM_COLORS[(i+2) % ColorTemplate.VORDIPLOM_COLORS.length]);
            radarDataSet.setDrawFilled(true);
            radarDataSet.setLineWidth(2f);

            radarDataSets.add(radarDataSet);
        }

        radarData = new RadarData(xValues,radarDataSets);

        radarData.setValueTypeface(typeface);
        radarData.setValueTextSize(8f);
        radarData.setValueTextColor(Color.BLACK);

        // This calls the chart's own setData overload with the built RadarData, not this method
        // again.
        setData(radarData);

        invalidate();

    }

    /**
     * Relies on the fields set by setRadarChart and does not invalidate, so the new color shows on
     * the next redraw.
     */
    public void setTextColor(int rgb){

        setDescriptionColor(rgb);
        xAxis.setTextColor(rgb);
        yAxis.setTextColor(rgb);
        legend.setTextColor(rgb);
        radarData.setValueTextColor(rgb);

    }

    public void setTextSize(float size){
        radarData.setValueTextSize(size);
        xAxis.setTextSize(size);
        yAxis.setTextSize(size);
        legend.setTextSize(size);
    }

    public void setDescriptionNewTextSize(float size){
        setDescriptionTextSize(size);
    }

    public void setLegendPosition(Legend.LegendPosition legendPosition){
        legend.setPosition(legendPosition);
    }

    public void toggleValues(){
        // The cast holds because setData only ever installs RadarData on this chart.
        List<RadarDataSet> sets = ((RadarData) getData())
                .getDataSets();

        for (RadarDataSet set : sets) {
            set.setDrawValues(!set.isDrawValuesEnabled());
        }

        invalidate();
    }

    public void toggleHighlight(){
        setHighlightEnabled(!isHighlightEnabled());
        invalidate();
    }

    public void toggleRotation(){

        setRotationEnabled(!isRotationEnabled());
        invalidate();

    }

    public void toggleFilled(){

        List<RadarDataSet> sets = ((RadarData) getData()).getDataSets();

        for (RadarDataSet set : sets) {
            set.setDrawFilled(!set.isDrawFilledEnabled());
        }
        invalidate();

    }

    public void saveChartCapture()
    {
        // The file name is "title" followed by the current time in milliseconds, with an empty
        // path argument; the toast reports whether saving succeeded.
        boolean save = saveToPath("title" + System.currentTimeMillis(), "");
        if (save)
        {
            Toast.makeText(getContext(), "Captura guardada en el dispositivo!", Toast.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(getContext(), "No se pudo guardar la captura.", Toast.LENGTH_SHORT).show();
        }
    }

    public void toggleXLabels(){
        getXAxis().setEnabled( !getXAxis().isEnabled() );

        // calculate the xbounds again
        notifyDataSetChanged();

        // redraw
        invalidate();
    }

    public void toggleYLabels(){
        getYAxis().setEnabled( !getYAxis().isEnabled() );

        // redraw
        invalidate();
    }

    public void toggleSpin(){

        // Turns the chart one full revolution from its current angle over 2000 ms, easing in, so
        // it ends at the orientation it started from.
        spin(2000, getRotationAngle(), getRotationAngle() + 360, Easing.EasingOption.EaseInCubic);

    }


}
