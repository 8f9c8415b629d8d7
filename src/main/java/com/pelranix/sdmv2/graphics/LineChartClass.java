/*
 * Wraps the charting library's line chart view so a caller can draw one labeled series with a
 * single setLineChart call and then restyle or toggle it. setLineChart installs gesture and
 * selection listeners that log and toast, and configures touch, zoom, the marker and the axes. It
 * then passes the label and value arrays to the private setData, which builds the entries, one
 * styled data set and the LineData, and attaches them to the chart. The axis, legend and data
 * fields are assigned only during that call, so setTextColor and setTextSize need it to have run
 * first. The toggle methods read the chart's current data and redraw with invalidate.
 */
package com.pelranix.sdmv2.graphics;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.pelranix.sdmv2.R;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

public class LineChartClass extends LineChart {

    /**
     * Chart parts captured by setLineChart and setData; they stay null until setLineChart runs,
     * and the text styling methods dereference them.
     */
    LineDataSet lineDataSet;
    LineData lineData;
    XAxis xAxis;
    YAxis leftAxis;
    Legend legend;
    MyMarkerView myMarkerView;

    /**
     * Lists rebuilt on every setData call: the x labels, entries whose x index is their position,
     * and the one-element list of data sets handed to LineData.
     */
    ArrayList<String> xValues;
    ArrayList<Entry> yValues;
    ArrayList<LineDataSet> lineDataSets;

    public LineChartClass(Context context) {
        super(context);
    }

    public LineChartClass(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChartClass(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Preconditions: xData and yData must be non-null, and yData must hold at least xData.length
     * values, since setData reads yData at every index below that length. The description string
     * is both the corner text and the text toasted on long press, double tap and single tap.
     */
    public void setLineChart(final String description, final String[] xData, float[] yData, String legendName) {

        // Each gesture callback logs and toasts; the fling, scale and translate toasts show the
        // raw velocity, scale factor or offset that the library passes in.
        setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartLongPressed(MotionEvent me) {
                Log.i("LongPress", "Chart longpressed.");
                Toast.makeText(getContext(),
                        description,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {
                Log.i("DoubleTap", "Chart double-tapped.");
                Toast.makeText(getContext(),
                        description,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
                Log.i("SingleTap", "Chart single-tapped.");
                Toast.makeText(getContext(),
                        description,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                Log.i("Fling", "Chart flinged. velocityX: " + velocityX + ", velocityY: " + velocityY);
                Toast.makeText(getContext(),
                        "Velocidad X: " + velocityX + ", Velocidad Y: " + velocityY,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
                Toast.makeText(getContext(),
                        "Escala / Zoom -> Escala X: " + scaleX + ", Escala Y: " + scaleY,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
                Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
                Toast.makeText(getContext(),
                        "Moviemiento -> X: " + dX + ", Y: " + dY,
                        Toast.LENGTH_SHORT).show();
            }
        });
        setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                Log.i("Entry selected", e.toString());
                Log.i("",
                        "low: " + getLowestVisibleXIndex() +
                                ", high: " + getHighestVisibleXIndex());
                // The toast reports the visible x index range rather than the selected entry,
                // which is only logged.
                Toast.makeText(getContext(),
                        "Seleccionado -> low: " + getLowestVisibleXIndex() +
                                ", high: " + getHighestVisibleXIndex(),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected() {
                Log.i("Nothing selected", "Nothing selected.");
            }
        });

        //enable/disable grid background
        setDrawGridBackground(false);
        //adding description on the corner
        setDescription(description);
        //adding description when there is no data on the chart
        setNoDataTextDescription("No hay datos para mostrar");
        //high light per touch
        setHighlightEnabled(true);
        //touch gestures
        setTouchEnabled(true);
        //draggable
        setDragEnabled(true);
        //scaling on each axis
        setScaleEnabled(true);
        //pinch zoom
        setPinchZoom(true);
        //adding a custom view when a value is selected
        myMarkerView = new MyMarkerView(getContext(), R.layout.custom_marker_view);
        // The marker view inflated from custom_marker_view is drawn over a value when it is
        // highlighted.
        setMarkerView(myMarkerView);

        // Kept in a field for setTextColor and setTextSize; no other X axis setting is applied
        // here.
        xAxis = getXAxis();

        leftAxis = getAxisLeft();
        //remove all limit lines
        leftAxis.removeAllLimitLines();
        //don't force the Y axis to start at zero
        leftAxis.setStartAtZero(false);
        //draw the grid lines dashed
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        //let the limit lines be behind the data, as background
        leftAxis.setDrawLimitLinesBehindData(true);
        //disable Y axis at the right side
        getAxisRight().setEnabled(false);

        //graph
        setData(xData.length, xData, yData, legendName);

        //animate
        animateX(2500, Easing.EasingOption.EaseInOutQuart);

        //style configuration
        legend = getLegend();
        // Legend entries are drawn as a short line sample.
        legend.setForm(Legend.LegendForm.LINE);
    }

    /**
     * Builds one entry per label: with count 3 and labels {"A","B","C"}, the entries are
     * (yData[0],0), (yData[1],1), (yData[2],2). The index i % count equals i because i stays below
     * count, so each label is taken once, in order. Values in yData past count are ignored, and a
     * count of zero gives an empty data set.
     */
    private void setData(int count, final String[] xData, float[] yData, String legendName) {
        xValues = new ArrayList<String>();
        yValues = new ArrayList<Entry>();

        for (int i = 0; i < count; i++) {
            xValues.add(xData[i % count]);
            yValues.add(new Entry(yData[i], i));
        }

        //create a dataset and give it a type
        lineDataSet = new LineDataSet(yValues, legendName);
        //draw the data line dashed
        lineDataSet.enableDashedLine(10f, 5f, 0f);
        lineDataSet.setColor(Color.BLACK);
        lineDataSet.setCircleColor(Color.BLACK);
        lineDataSet.setLineWidth(1f);//line width
        lineDataSet.setCircleSize(3f);//circle size of the data points
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueTextSize(9f);//data values size
        lineDataSet.setFillAlpha(65);//transparencia de la zona inferior
        lineDataSet.setFillColor(Color.BLACK);//color de zona inferior
        //tipo de linea a las lineas del grafico
        lineDataSet.setDrawCubic(true);

        // LineData takes a list of data sets; this chart's list holds exactly one.
        lineDataSets = new ArrayList<LineDataSet>();
        lineDataSets.add(lineDataSet);
        //create a data object with the dataset list
        lineData = new LineData(xValues, lineDataSets);
        //set data
        setData(lineData);
    }

    /**
     * Needs setLineChart to have run, otherwise xAxis, leftAxis, legend and lineData are null and
     * this throws NullPointerException. The description, X and left axis labels, legend and value
     * texts all get the same color.
     */
    public void setTextColor(int color) {
        setDescriptionColor(color);
        xAxis.setTextColor(color);
        leftAxis.setTextColor(color);
        legend.setTextColor(color);
        lineData.setValueTextColor(color);
    }

    /**
     * Same precondition as setTextColor; the description size is set separately through
     * setNewDescriptionTextSize.
     */
    public void setTextSize(float size) {
        xAxis.setTextSize(size);
        xAxis.setTextSize(size);
        leftAxis.setTextSize(size);
        legend.setTextSize(size);
        lineData.setValueTextSize(size);
    }

    public void setNewDescriptionTextSize(float size) {
        setDescriptionTextSize(size);
    }

    public void setNewDescriptionTextColor(int color) {
        setDescriptionColor(color);
    }

    //show or hide values over data points
    public void toggleValues() {

        // Flips each data set's own flag, so a set whose values were hidden starts showing them
        // while a set that showed them hides them.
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

        // Both axes are flipped, including the right one that setLineChart disabled;
        // notifyDataSetChanged recomputes the axis ranges so the new start-at-zero setting shows
        // on redraw.
        getAxisLeft().setStartAtZero(!getAxisLeft().isStartAtZeroEnabled());
        getAxisRight().setStartAtZero(!getAxisRight().isStartAtZeroEnabled());
        notifyDataSetChanged();
        invalidate();
    }

    public void togglePinchZoom() {

        setPinchZoom(!isPinchZoomEnabled());
        invalidate();
    }

    public void toggleFilled() {
        ArrayList<LineDataSet> sets = (ArrayList<LineDataSet>) ((LineData) getData()).getDataSets();

        // Like toggleValues, each set's fill flag is flipped on its own.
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
        // The file name carries the current time in milliseconds, so repeated captures get
        // different names; the boolean result picks the success or failure toast.
        if (saveToPath("title" + System.currentTimeMillis(), ""))
            Toast.makeText(getContext(), "Captura guardada en el dispositivo!", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(getContext(), "No se pudo guardar la captura.", Toast.LENGTH_SHORT).show();
    }

    /**
     * animation settings
     */
    public void animateX() {
        // Replays the X entry animation over 3000 ms; animateY and animateXY use the same
        // duration.
        animateX(3000);
    }

    public void animateY() {
        animateY(3000);
    }

    public void animateXY() {
        animateXY(3000, 3000);
    }
}
