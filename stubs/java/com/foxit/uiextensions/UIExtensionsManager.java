// Stand-in for the Foxit PDF SDK's com.foxit.uiextensions.UIExtensionsManager, the UI layer over a
// PDFViewCtrl: it opens documents into the view, gives the view as its content, and handles taps
// on links (a link listener first; else a link that leads into the document turns to its page).
// The stand-in has no toolbars, tools or modules.
package com.foxit.uiextensions;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.foxit.sdk.PDFException;
import com.foxit.sdk.PDFViewCtrl;
import com.foxit.sdk.pdf.PDFPage;
import com.foxit.sdk.pdf.actions.Destination;
import com.foxit.sdk.pdf.annots.Link;

public class UIExtensionsManager implements PDFViewCtrl.UIExtensionsManager {
    /** A tapped link. */
    public static class LinkInfo {
        public static final int TYPE_LINK_ANNOT = 0;

        private final Object link;

        LinkInfo(Object link) {
            this.link = link;
        }

        /**
         * This is always TYPE_LINK_ANNOT, because the stub reports only link annotations; Foxit
         * can also report links found in the page text.
         */
        public int getLinkType() {
            return TYPE_LINK_ANNOT;
        }

        /** The tapped annotation (a Link). */
        public Object getLink() {
            return link;
        }
    }

    /** Told of each tapped link; returning true stops the default handling. */
    public interface ILinkEventListener {
        boolean onLinkTapped(LinkInfo linkInfo);
    }

    private final PDFViewCtrl pdfViewCtrl;
    private Activity attachedActivity;
    private boolean linksEnabled;
    private ILinkEventListener linkEventListener;
    private int linkHighlightColor;

    /**
     * The context is ignored; Foxit uses it to build its toolbars and modules, which this stub
     * does not have.
     */
    public UIExtensionsManager(Context context, PDFViewCtrl pdfViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl;
    }

    /** The stand-in has no bottom toolbar. */
    public void enableBottomToolbar(boolean enable) {
    }

    /** The stand-in has no top toolbar. */
    public void enableTopToolbar(boolean enable) {
    }

    public Activity getAttachedActivity() {
        return attachedActivity;
    }

    public void setAttachedActivity(Activity activity) {
        attachedActivity = activity;
    }

    public void onCreate(Activity activity, PDFViewCtrl pdfViewCtrl, Bundle savedInstanceState) {
        attachedActivity = activity;
    }

    /** The view to put on screen: the PDFViewCtrl itself. */
    public View getContentView() {
        return pdfViewCtrl;
    }

    /** No tool handlers are registered in the stand-in. */
    public ToolHandler getToolHandlerByType(String type) {
        return null;
    }

    public void unregisterToolHandler(ToolHandler toolHandler) {
    }

    /** No modules are loaded in the stand-in. */
    public Module getModuleByName(String name) {
        return null;
    }

    public void enableLinks(boolean enable) {
        linksEnabled = enable;
    }

    public void setLinkEventListener(ILinkEventListener listener) {
        linkEventListener = listener;
    }

    /** Kept only: the stand-in does not highlight link areas. */
    public void setLinkHighlightColor(int color) {
        linkHighlightColor = color;
    }

    public void openDocument(String path, byte[] password) {
        pdfViewCtrl.openDoc(path, password);
    }

    @Override
    public boolean onTap(PDFPage page, float x, float y) {
        if (!linksEnabled) return false;
        try {
            Link link = page.getLinkAtPoint(x, y);
            if (link == null) return false;
            if (linkEventListener != null && linkEventListener.onLinkTapped(new LinkInfo(link))) return true;
            Destination destination = link.getDestination();
            return destination != null && pdfViewCtrl.gotoPage(destination.getPageIndex(page.getDocument()));
        } catch (PDFException e) {
            return false;
        }
    }

    /**
     * This lifecycle callback and the ones below it are empty here, while Foxit passes them on to
     * its loaded modules.
     */
    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    /** Closes the document shown in the view. */
    public void onDestroy(Activity activity) {
        pdfViewCtrl.closeDoc();
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    /** The stand-in handles no keys. */
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }
}
