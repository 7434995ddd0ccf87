// Small stand-in for MPAndroidChart 2.x's com.github.mikephil.charting.utils.ColorTemplate, written
// for this app; covers only the member the app uses (a list of soft colours, ARGB).
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] PASTEL_COLORS = {
            0xFF7FB3D5, 0xFFF5B7B1, 0xFFA9DFBF, 0xFFF9E79F, 0xFFD7BDE2
    };

    private ColorTemplate() {
    }
}
