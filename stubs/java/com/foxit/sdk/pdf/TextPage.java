// Stand-in for the Foxit PDF SDK's com.foxit.sdk.pdf.TextPage: the text of one page, extracted by
// Apache PDFBox's PDFTextStripper.
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;

import org.apache.pdfbox.text.PDFTextStripper;

import java.io.IOException;

public class TextPage {
    private final String text;

    /**
     * The flags are ignored: Foxit reads them as text-parsing options, while this stub always
     * takes PDFBox's plain text of the whole page.
     */
    public TextPage(PDFPage page, int flags) throws PDFException {
        text = pageText(page.getDocument(), page.getIndex());
    }

    static String pageText(PDFDoc doc, int index) throws PDFException {
        try {
            synchronized (doc) {
                PDFTextStripper stripper = new PDFTextStripper();
                stripper.setStartPage(index + 1);
                stripper.setEndPage(index + 1);
                return stripper.getText(doc.getPDDocument());
            }
        } catch (IOException e) {
            throw new PDFException("Cannot read the text of page " + index, e);
        }
    }

    public boolean isEmpty() {
        return text == null;
    }

    public int getCharCount() {
        return text.length();
    }

    /** count characters from start. */
    public String getChars(int start, int count) {
        return text.substring(start, start + count);
    }
}
