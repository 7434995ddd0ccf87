// Small stand-in for MPAndroidChart 2.x's ILineDataSet, written for this app; covers only what the
// app and the stand-in chart use.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {

    String getLabel();

    int getEntryCount();

    Entry getEntryForIndex(int index);

    /** Colour number index, cycling through the set's colours. */
    int getColor(int index);

    boolean isDrawFilledEnabled();
}
