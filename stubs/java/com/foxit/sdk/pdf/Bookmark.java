// Stand-in for the Foxit PDF SDK's com.foxit.sdk.pdf.Bookmark: one node of a document's outline
// (table of contents), read through Apache PDFBox. A bookmark without a node is "empty".
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.pdf.actions.Action;
import com.foxit.sdk.pdf.actions.Destination;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.IOException;

public class Bookmark {
    private final PDFDoc doc;
    private final PDOutlineNode node;

    Bookmark(PDFDoc doc, PDOutlineNode node) {
        this.doc = doc;
        this.node = node;
    }

    public boolean isEmpty() {
        return node == null;
    }

    public boolean hasChild() {
        return node != null && node.hasChildren();
    }

    public Bookmark getFirstChild() {
        return new Bookmark(doc, node == null ? null : node.getFirstChild());
    }

    public Bookmark getNextSibling() {
        return new Bookmark(doc, item() == null ? null : item().getNextSibling());
    }

    public boolean isLastChild() {
        return item() == null || item().getNextSibling() == null;
    }

    public String getTitle() {
        return item() == null ? "" : item().getTitle();
    }

    /** Where the bookmark leads (its own destination or its go-to action's), or null. */
    public Destination getDestination() throws PDFException {
        if (item() == null) return null;
        try {
            PDDestination destination = item().getDestination();
            if (destination == null && item().getAction() instanceof PDActionGoTo) {
                destination = ((PDActionGoTo) item().getAction()).getDestination();
            }
            return destination == null ? null : new Destination(destination);
        } catch (IOException e) {
            throw new PDFException("Cannot read the bookmark's destination", e);
        }
    }

    /** The bookmark's action; one of an unknown type when it has none. */
    public Action getAction() {
        return new Action(doc, item() == null ? null : item().getAction());
    }

    private PDOutlineItem item() {
        return node instanceof PDOutlineItem ? (PDOutlineItem) node : null;
    }
}
