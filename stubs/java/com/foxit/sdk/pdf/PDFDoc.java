// Stand-in for the Foxit PDF SDK's com.foxit.sdk.pdf.PDFDoc: a PDF document held in memory,
// loaded (with its password) by startLoad. Parsing is done by Apache PDFBox.
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.Progressive;
import com.foxit.sdk.pdf.objects.PDFDictionary;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.nio.charset.StandardCharsets;

public class PDFDoc {
    private final byte[] buffer;
    private PDDocument document;

    public PDFDoc(byte[] buffer) {
        this.buffer = buffer;
    }

    /** True when there is nothing to load. */
    public boolean isEmpty() {
        return buffer == null || buffer.length == 0;
    }

    /** Loads the document; a wrong password or a damaged file ends the task with ERROR. */
    public Progressive startLoad(byte[] password, boolean cacheStream, Object pause) {
        return new Progressive(() -> {
            String pw = password == null ? "" : new String(password, StandardCharsets.UTF_8);
            PDDocument loaded = PDDocument.load(buffer, pw);
            synchronized (this) {
                if (document != null) document.close();
                document = loaded;
            }
        });
    }

    /** The PDFBox document behind this one, for the other stand-in classes. */
    public synchronized PDDocument getPDDocument() throws PDFException {
        if (document == null) throw new PDFException("The document is not loaded");
        return document;
    }

    public boolean isEncrypted() throws PDFException {
        return getPDDocument().isEncrypted();
    }

    public int getPageCount() throws PDFException {
        return getPDDocument().getNumberOfPages();
    }

    public PDFPage getPage(int index) throws PDFException {
        PDDocument doc = getPDDocument();
        if (index < 0 || index >= doc.getNumberOfPages()) {
            throw new PDFException("No page " + index);
        }
        return new PDFPage(this, index, doc.getPage(index));
    }

    /** The outline's root; an empty bookmark when the document has no outline. */
    public Bookmark getRootBookmark() throws PDFException {
        return new Bookmark(this, getPDDocument().getDocumentCatalog().getDocumentOutline());
    }

    /** The document information dictionary (Title, Author, ...), or null. */
    public PDFDictionary getInfo() throws PDFException {
        org.apache.pdfbox.cos.COSDictionary info =
                getPDDocument().getDocumentInformation().getCOSObject();
        return info == null ? null : new PDFDictionary(info);
    }
}
