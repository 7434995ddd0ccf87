// Small stand-in for iText 5's com.itextpdf.text.DocumentException, written for this app on top of
// OpenPDF; covers only what the app uses (a checked exception its PDF code catches).
package com.itextpdf.text;

public class DocumentException extends Exception {

    public DocumentException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
