// Small stand-in for MPAndroidChart 2.x's com.github.mikephil.charting.data.Entry, written for this
// app; covers only the members the app and the stand-in chart use. Serializable, because the app
// passes lists of entries as Intent extras.
package com.github.mikephil.charting.data;

import java.io.Serializable;

public class Entry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final float val;
    private final int xIndex;

    /** A value at position xIndex of the chart's x labels. */
    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
