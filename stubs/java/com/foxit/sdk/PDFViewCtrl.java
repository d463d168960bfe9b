// Stand-in for the Foxit PDF SDK's com.foxit.sdk.PDFViewCtrl, the view that shows a PDF document:
// it shows the current page (or, in layout mode 5, the current spread after a single cover page)
// fitted to the view, moves between pages by gotoPage and by horizontal swipes, tells its page,
// document and gesture listeners, and passes taps to its UI extensions manager (links). The page
// bitmaps are drawn by Apache PDFBox through the stand-in's Renderer.
package com.foxit.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.foxit.sdk.common.Progressive;
import com.foxit.sdk.common.Renderer;
import com.foxit.sdk.pdf.PDFDoc;
import com.foxit.sdk.pdf.PDFPage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PDFViewCtrl extends ImageView {
    public static final int PAGELAYOUTMODE_SINGLE = 1;
    public static final int PAGELAYOUTMODE_FACING_COVER = 5;

    public interface IDocEventListener {
        void onDocWillOpen();
        void onDocOpened(PDFDoc document, int errCode);
        void onDocWillClose(PDFDoc document);
        void onDocClosed(PDFDoc document, int errCode);
        void onDocWillSave(PDFDoc document);
        void onDocSaved(PDFDoc document, int errCode);
    }

    public interface IPageEventListener {
        void onPageVisible(int index);
        void onPageInvisible(int index);
        void onPageChanged(int oldPageIndex, int curPageIndex);
        void onPageJumped();
        void onPagesWillRemove(int[] pageIndexes);
        void onPagesRemoved(boolean success, int[] pageIndexes);
        void onPagesWillInsert(int dstIndex, int[] pageIndexes);
        void onPagesInserted(boolean success, int dstIndex, int[] pageIndexes);
        void onPagesWillRotate(int[] pageIndexes, int rotation);
        void onPagesRotated(boolean success, int[] pageIndexes, int rotation);
        void onPageWillMove(int dstIndex, int srcIndex);
        void onPageMoved(boolean success, int dstIndex, int srcIndex);
    }

    /** Gestures on the view; returning true consumes the gesture. */
    public interface IGestureEventListener {
        boolean onDown(MotionEvent motionEvent);
        boolean onSingleTapUp(MotionEvent motionEvent);
    }

    /** What the view asks of the UI extensions: handling a tap on a page (e.g. on a link). */
    public interface UIExtensionsManager {
        /** x, y: the tapped point of the page as shown, in points from its top-left corner. */
        boolean onTap(PDFPage page, float x, float y);
    }

    private final List<IDocEventListener> docListeners = new ArrayList<>();
    private final List<IPageEventListener> pageListeners = new ArrayList<>();
    private final List<IGestureEventListener> gestureListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private UIExtensionsManager uiExtensionsManager;

    private PDFDoc doc;
    private int currentPage;
    private int pageLayoutMode = PAGELAYOUTMODE_SINGLE;
    private float zoom = 1f;
    private float maxZoomLimit = 1f;

    // The pages in the bitmap shown: their indexes, left edges (pixels) and the scale.
    private int[] shownPages = new int[0];
    private int[] shownLeft = new int[0];
    private float shownScale = 1f;

    public PDFViewCtrl(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                for (IGestureEventListener l : new ArrayList<>(gestureListeners)) l.onDown(e);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (IGestureEventListener l : new ArrayList<>(gestureListeners)) {
                    if (l.onSingleTapUp(e)) return true;
                }
                return onTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (doc == null || Math.abs(vx) <= Math.abs(vy) || shownPages.length == 0) return false;
                return vx < 0 ? gotoPage(shownPages[shownPages.length - 1] + 1) : gotoPage(shownPages[0] - 1);
            }
        });
    }

    /** Reads and loads the file, shows its first page and tells the document listeners. */
    public void openDoc(String path, byte[] password) {
        for (IDocEventListener l : new ArrayList<>(docListeners)) l.onDocWillOpen();
        PDFDoc opened = null;
        int err = 1;
        try {
            opened = new PDFDoc(Files.readAllBytes(new File(path).toPath()));
            if (opened.startLoad(password, false, null).resume() == Progressive.FINISHED) err = 0;
        } catch (Exception e) {
            opened = null;
        }
        if (err == 0) setDoc(opened);
        for (IDocEventListener l : new ArrayList<>(docListeners)) l.onDocOpened(err == 0 ? opened : null, err);
    }

    /** Closes the shown document. */
    public void closeDoc() {
        PDFDoc closing = doc;
        if (closing == null) return;
        for (IDocEventListener l : new ArrayList<>(docListeners)) l.onDocWillClose(closing);
        doc = null;
        setImageBitmap(null);
        shownPages = new int[0];
        try {
            closing.getPDDocument().close();
        } catch (Exception ignored) {
        }
        for (IDocEventListener l : new ArrayList<>(docListeners)) l.onDocClosed(closing, 0);
    }

    public PDFDoc getDoc() {
        return doc;
    }

    /** Shows a loaded document from its first page. */
    public void setDoc(PDFDoc doc) {
        this.doc = doc;
        currentPage = 0;
        showPages();
    }

    public int getPageCount() {
        try {
            return doc == null ? 0 : doc.getPageCount();
        } catch (PDFException e) {
            return 0;
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows page index; false when there is no such page. */
    public boolean gotoPage(int index) {
        if (index < 0 || index >= getPageCount()) return false;
        int old = currentPage;
        if (index == old) return true;
        currentPage = index;
        showPages();
        for (IPageEventListener l : new ArrayList<>(pageListeners)) {
            l.onPageInvisible(old);
            l.onPageVisible(index);
            l.onPageChanged(old, index);
        }
        return true;
    }

    public int getPageLayoutMode() {
        return pageLayoutMode;
    }

    /** PAGELAYOUTMODE_SINGLE (1) or PAGELAYOUTMODE_FACING_COVER (5). */
    public void setPageLayoutMode(int mode) {
        pageLayoutMode = mode;
        showPages();
    }

    /** The stand-in always fits the page to the view; the zoom is only kept. */
    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getMaxZoomLimit() {
        return maxZoomLimit;
    }

    public void setMaxZoomLimit(float maxZoomLimit) {
        this.maxZoomLimit = maxZoomLimit;
    }

    public void setUIExtensionsManager(UIExtensionsManager manager) {
        uiExtensionsManager = manager;
    }

    public void registerDocEventListener(IDocEventListener listener) {
        if (listener != null) docListeners.add(listener);
    }

    public void registerPageEventListener(IPageEventListener listener) {
        if (listener != null) pageListeners.add(listener);
    }

    public void registerGestureEventListener(IGestureEventListener listener) {
        if (listener != null) gestureListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) showPages();
    }

    /** The current page, or in facing mode its spread: page 0 alone, then 1-2, 3-4, ... */
    private int[] pagesToShow() {
        int count = getPageCount();
        if (pageLayoutMode != PAGELAYOUTMODE_FACING_COVER || currentPage == 0) return new int[]{currentPage};
        int left = currentPage % 2 == 1 ? currentPage : currentPage - 1;
        return left + 1 < count ? new int[]{left, left + 1} : new int[]{left};
    }

    /** Renders the pages to show side by side into one bitmap, fitted to the view. */
    private void showPages() {
        if (doc == null || getPageCount() == 0) return;
        try {
            int[] pages = pagesToShow();
            PDFPage[] page = new PDFPage[pages.length];
            float width = 0;
            float height = 0;
            for (int i = 0; i < pages.length; i++) {
                page[i] = doc.getPage(pages[i]);
                width += page[i].getWidth();
                height = Math.max(height, page[i].getHeight());
            }
            float scale = getWidth() > 0 && getHeight() > 0
                    ? Math.min(getWidth() / width, getHeight() / height)
                    : getResources().getDisplayMetrics().density;
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            int[] left = new int[pages.length];
            int x = 0;
            for (int i = 0; i < pages.length; i++) {
                left[i] = x;
                int w = Math.round(page[i].getWidth() * scale);
                int h = Math.round(page[i].getHeight() * scale);
                new Renderer(bitmap, true).startRender(page[i], page[i].getDisplayMatrix(x, 0, w, h, 0), null).resume();
                x += w;
            }
            shownPages = pages;
            shownLeft = left;
            shownScale = scale;
            setImageBitmap(bitmap);
        } catch (PDFException e) {
            setImageBitmap(null);
        }
    }

    /** Hands a tap on a shown page to the UI extensions manager. */
    private boolean onTap(MotionEvent e) {
        if (uiExtensionsManager == null || doc == null || shownPages.length == 0) return false;
        float[] point = {e.getX(), e.getY()};
        Matrix inverse = new Matrix();
        if (!getImageMatrix().invert(inverse)) return false;
        inverse.mapPoints(point);
        for (int i = shownPages.length - 1; i >= 0; i--) {
            if (point[0] >= shownLeft[i]) {
                try {
                    return uiExtensionsManager.onTap(doc.getPage(shownPages[i]),
                            (point[0] - shownLeft[i]) / shownScale, point[1] / shownScale);
                } catch (PDFException ex) {
                    return false;
                }
            }
        }
        return false;
    }
}
