// Small stand-in for iText 5's com.itextpdf.text.Font, written for this app on top of OpenPDF;
// covers only the members the app calls. BOLD and ITALIC come from OpenPDF's Font (same values).
package com.itextpdf.text;

public class Font extends com.lowagie.text.Font {

    /** iText 5's font families, each mapped to OpenPDF's family number. */
    public enum FontFamily {
        COURIER(com.lowagie.text.Font.COURIER),
        HELVETICA(com.lowagie.text.Font.HELVETICA),
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN),
        SYMBOL(com.lowagie.text.Font.SYMBOL),
        ZAPFDINGBATS(com.lowagie.text.Font.ZAPFDINGBATS);

        final int openPdfFamily;

        FontFamily(int openPdfFamily) {
            this.openPdfFamily = openPdfFamily;
        }
    }

    public Font(FontFamily family, float size, int style, BaseColor color) {
        super(family.openPdfFamily, size, style, color);
    }
}
