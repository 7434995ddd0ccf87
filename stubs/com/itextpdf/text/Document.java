// Small stand-in for iText 5's com.itextpdf.text.Document, written for this app on top of OpenPDF;
// covers only the members the app calls. open() and close() are OpenPDF's own; add(...) reports
// OpenPDF's unchecked DocumentException as the checked iText one the callers catch.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {

    public Document() {
        super();
    }

    public boolean add(Paragraph paragraph) throws DocumentException {
        return addElement(paragraph);
    }

    public boolean add(Phrase phrase) throws DocumentException {
        return addElement(phrase);
    }

    private boolean addElement(com.lowagie.text.Element element) throws DocumentException {
        try {
            return super.add(element);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
