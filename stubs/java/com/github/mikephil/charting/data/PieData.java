// Stand-in for MPAndroidChart's PieData (not served by any registry): x labels and the one pie data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals, PieDataSet dataSet) { super(xVals, new ArrayList<>(Collections.singletonList(dataSet))); }

    public PieDataSet getDataSet() { return mDataSets.get(0); }
}
