// Stand-in for the Foxit PDF SDK's com.foxit.sdk.pdf.objects.PDFDictionary: a PDF dictionary
// (PDFBox COSDictionary) whose entries are read by key.
package com.foxit.sdk.pdf.objects;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;

public class PDFDictionary {
    private final COSDictionary dictionary;

    public PDFDictionary(COSDictionary dictionary) {
        this.dictionary = dictionary;
    }

    /** The entry under key, or null when there is none. */
    public PDFObject getElement(String key) {
        COSBase value = dictionary.getDictionaryObject(key);
        return value == null ? null : new PDFObject(value);
    }
}
