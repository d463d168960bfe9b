// Stand-in for the Foxit PDF SDK's destination class (what Bookmark.getDestination gives): a place
// in a document, resolved to a page index through Apache PDFBox (named destinations included).
package com.foxit.sdk.pdf.actions;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.pdf.PDFDoc;

import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

import java.io.IOException;

public class Destination {
    private final PDDestination destination;

    public Destination(PDDestination destination) {
        this.destination = destination;
    }

    /** The zero-based page index in doc, or -1 when the destination names no page. */
    public int getPageIndex(PDFDoc doc) throws PDFException {
        try {
            synchronized (doc) {
                PDDestination target = destination;
                if (target instanceof PDNamedDestination) {
                    target = doc.getPDDocument().getDocumentCatalog()
                            .findNamedDestinationPage((PDNamedDestination) target);
                }
                if (!(target instanceof PDPageDestination)) return -1;
                PDPageDestination page = (PDPageDestination) target;
                if (page.getPage() != null) {
                    return doc.getPDDocument().getPages().indexOf(page.getPage());
                }
                return page.getPageNumber();
            }
        } catch (IOException e) {
            throw new PDFException("Cannot resolve the destination", e);
        }
    }
}
