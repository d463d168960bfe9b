// Stand-in for the Foxit PDF SDK's com.foxit.sdk.pdf.actions.Action: a PDF action (PDFBox
// PDAction) with its type and the document it belongs to.
package com.foxit.sdk.pdf.actions;

import com.foxit.sdk.pdf.PDFDoc;

import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;

public class Action {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_GOTO = 1;
    public static final int TYPE_URI = 6;

    private final PDFDoc doc;
    final PDAction action;

    public Action(PDFDoc doc, PDAction action) {
        this.doc = doc;
        this.action = action;
    }

    /**
     * Only URI and go-to actions are told apart; every other action type reads as TYPE_UNKNOWN
     * here, unlike Foxit.
     */
    public int getType() {
        if (action instanceof PDActionURI) return TYPE_URI;
        if (action instanceof PDActionGoTo) return TYPE_GOTO;
        return TYPE_UNKNOWN;
    }

    public PDFDoc getDocument() {
        return doc;
    }
}
