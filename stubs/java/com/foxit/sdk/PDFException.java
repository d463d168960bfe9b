// Stand-in for the Foxit PDF SDK's com.foxit.sdk.PDFException: the error the stand-in's document,
// page, search and bookmark calls throw (wrapping what PDFBox reports).
package com.foxit.sdk;

public class PDFException extends Exception {
    public PDFException(String message) {
        super(message);
    }

    public PDFException(String message, Throwable cause) {
        super(message, cause);
    }
}
