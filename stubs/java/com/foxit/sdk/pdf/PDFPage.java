// Stand-in for the Foxit PDF SDK's com.foxit.sdk.pdf.PDFPage: one page of a PDFDoc, its size as
// shown (crop box, turned by the page's rotation), its display matrix, and its drawing and links,
// which Apache PDFBox provides.
package com.foxit.sdk.pdf;

import android.graphics.Bitmap;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.common.Progressive;
import com.foxit.sdk.common.fxcrt.Matrix2D;
import com.foxit.sdk.pdf.annots.Link;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

public class PDFPage {
    private final PDFDoc doc;
    private final int index;
    private final PDPage page;
    private boolean parsed;

    PDFPage(PDFDoc doc, int index, PDPage page) {
        this.doc = doc;
        this.index = index;
        this.page = page;
    }

    public PDFDoc getDocument() {
        return doc;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEmpty() {
        return page == null;
    }

    public boolean isParsed() {
        return parsed;
    }

    /** PDFBox reads the page's content as it draws or extracts it, so parsing only marks it. */
    public Progressive startParse(int flags, Object pause, boolean isReparse) {
        return new Progressive(() -> parsed = true);
    }

    private boolean quarterTurned() {
        return page.getRotation() % 180 != 0;
    }

    /** Width in points, as the page is shown. */
    public float getWidth() throws PDFException {
        PDRectangle box = page.getCropBox();
        return quarterTurned() ? box.getHeight() : box.getWidth();
    }

    /** Height in points, as the page is shown. */
    public float getHeight() throws PDFException {
        PDRectangle box = page.getCropBox();
        return quarterTurned() ? box.getWidth() : box.getHeight();
    }

    /**
     * The matrix that puts the page as shown into the device rectangle (left, top, width, height),
     * page space having its origin at the bottom-left corner. Only rotate 0 is supported.
     */
    public Matrix2D getDisplayMatrix(int left, int top, int width, int height, int rotate) throws PDFException {
        float sx = width / getWidth();
        float sy = height / getHeight();
        return new Matrix2D(sx, 0, 0, -sy, left, top + height);
    }

    /** Draws the page over the bitmap's pixels, placed by matrix (see getDisplayMatrix). */
    public void renderTo(Bitmap bitmap, Matrix2D matrix) throws PDFException, IOException {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        Graphics2D graphics = image.createGraphics();
        try {
            // PDFBox clears the page's area with the background colour first: white paper.
            graphics.setBackground(java.awt.Color.WHITE);
            float sy = -matrix.d;
            graphics.translate(matrix.e, matrix.f - sy * getHeight());
            synchronized (doc) {
                new PDFRenderer(doc.getPDDocument()).renderPageToGraphics(index, graphics, matrix.a, sy);
            }
        } finally {
            graphics.dispose();
        }
        image.getRGB(0, 0, w, h, pixels, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * The link annotation under a point of the page as shown (in points from its top-left corner),
     * or null.
     */
    public Link getLinkAtPoint(float x, float y) throws PDFException {
        PDRectangle box = page.getCropBox();
        float w0 = box.getWidth();
        float h0 = box.getHeight();
        // Back from the shown (turned) page to the unturned one, still from the top-left corner.
        float qx;
        float qy;
        switch ((page.getRotation() % 360 + 360) % 360) {
            case 90: qx = y; qy = h0 - x; break;
            case 180: qx = w0 - x; qy = h0 - y; break;
            case 270: qx = w0 - y; qy = x; break;
            default: qx = x; qy = y; break;
        }
        float ux = box.getLowerLeftX() + qx;
        float uy = box.getLowerLeftY() + h0 - qy;
        try {
            synchronized (doc) {
                for (PDAnnotation annotation : page.getAnnotations()) {
                    if (annotation instanceof PDAnnotationLink && annotation.getRectangle() != null
                            && annotation.getRectangle().contains(ux, uy)) {
                        return new Link(doc, (PDAnnotationLink) annotation);
                    }
                }
            }
        } catch (IOException e) {
            throw new PDFException("Cannot read the links of page " + index, e);
        }
        return null;
    }
}
