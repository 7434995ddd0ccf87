// Small stand-in for iText 5's com.itextpdf.text.Paragraph, written for this app on top of OpenPDF;
// covers only the members the app calls.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph {

    public Paragraph(String text) {
        super(text);
    }

    public Paragraph(String text, Font font) {
        super(text, font);
    }
}
