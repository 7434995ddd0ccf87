// Small stand-in for MPAndroidChart 2.x's com.github.mikephil.charting.data.LineDataSet, written for
// this app; covers only the members the app and the stand-in chart use.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private final String label;
    private int[] colors = {0xFF8CEAFF};
    private boolean drawFilled;

    public LineDataSet(List<Entry> yVals, String label) {
        this.entries = yVals != null ? yVals : new ArrayList<Entry>();
        this.label = label;
    }

    /**
     * In this stub, null or empty input is ignored and the current colours stay, whereas
     * MPAndroidChart replaces the colour list with the given values, even an empty one.
     */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors.clone();
        }
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors[Math.floorMod(index, colors.length)];
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }
}
