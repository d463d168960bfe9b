// Stand-in for the Foxit PDF SDK's com.foxit.sdk.pdf.objects.PDFObject: one PDF object (a PDFBox
// COSBase), read as a string.
package com.foxit.sdk.pdf.objects;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;

public class PDFObject {
    private final COSBase object;

    public PDFObject(COSBase object) {
        this.object = object;
    }

    /** The text of a string or name object; other objects as PDFBox prints them. */
    public String getString() {
        if (object instanceof COSString) return ((COSString) object).getString();
        if (object instanceof COSName) return ((COSName) object).getName();
        return object.toString();
    }
}
