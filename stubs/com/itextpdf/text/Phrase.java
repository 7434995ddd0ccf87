// Small stand-in for iText 5's com.itextpdf.text.Phrase, written for this app on top of OpenPDF;
// covers only the members the app calls.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {

    public Phrase(String text) {
        super(text);
    }
}
