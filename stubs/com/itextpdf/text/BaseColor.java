// Small stand-in for iText 5's com.itextpdf.text.BaseColor, written for this app on top of OpenPDF;
// covers only the members the app calls. It is the java.awt.Color that OpenPDF's Font takes.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {

    public static final BaseColor BLACK = new BaseColor(0, 0, 0);

    public BaseColor(int red, int green, int blue) {
        super(red, green, blue);
    }
}
