// Stand-in for the Foxit PDF SDK's com.foxit.sdk.pdf.annots.Link: a link annotation (PDFBox
// PDAnnotationLink), its action and where it leads.
package com.foxit.sdk.pdf.annots;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.actions.Action;
import com.foxit.sdk.pdf.actions.Destination;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;

import java.io.IOException;

public class Link {
    private final PDFDoc doc;
    private final PDAnnotationLink link;

    public Link(PDFDoc doc, PDAnnotationLink link) {
        this.doc = doc;
        this.link = link;
    }

    public Action getAction() {
        return new Action(doc, link.getAction());
    }

    /** The link's own destination or its go-to action's, or null. */
    public Destination getDestination() throws PDFException {
        try {
            PDDestination destination = link.getDestination();
            if (destination == null && link.getAction() instanceof PDActionGoTo) {
                destination = ((PDActionGoTo) link.getAction()).getDestination();
            }
            return destination == null ? null : new Destination(destination);
        } catch (IOException e) {
            throw new PDFException("Cannot read the link's destination", e);
        }
    }
}
