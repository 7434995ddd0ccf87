// Small stand-in for MPAndroidChart 2.x's com.github.mikephil.charting.data.LineData, written for
// this app; covers only the members the app and the stand-in chart use.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<String> xVals;
    private final List<ILineDataSet> dataSets;

    /** The x labels, and the data sets whose entries' x indexes point into them. */
    public LineData(List<String> xVals, ILineDataSet... dataSets) {
        this.xVals = xVals != null ? xVals : new ArrayList<String>();
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }
}
