// Stand-in for the Foxit PDF SDK's com.foxit.sdk.common.Renderer: renders a PDF page into an
// Android bitmap through a display matrix. The drawing is done by PDFBox (PDFPage.renderTo).
package com.foxit.sdk.common;

import android.graphics.Bitmap;

import com.foxit.sdk.common.fxcrt.Matrix2D;
import com.foxit.sdk.pdf.PDFPage;

public class Renderer {
    private final Bitmap bitmap;

    /** rgbOrder: the bitmap holds ARGB pixels, as Android bitmaps do. */
    public Renderer(Bitmap bitmap, boolean rgbOrder) {
        this.bitmap = bitmap;
    }

    /** Draws page over the bitmap's content, placed by matrix; pause may be null. */
    public Progressive startRender(PDFPage page, Matrix2D matrix, Object pause) {
        return new Progressive(() -> page.renderTo(bitmap, matrix));
    }
}
