/*
 * Renders a content item as a web page inside an item view holder. A transparent web view with
 * zoom and scrolling turned off fills the base layout. Binding loads the item's content data into
 * it, then lays out the text, line and status layers through the base holder's helpers. The web
 * view is built once per holder in a property initializer, attached in init, and reused for every
 * bind. Each bind is bracketed by reset and cleanup from the base class, with the layer helpers
 * called in a fixed order between them.
 */
package com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.webview.TWXWebView

/**
 * All constructor arguments except callbackWebView and twxWebViewListener go straight to the base
 * holder; those two configure only the web view. context must be non-null and implement
 * TWXWebView.CustomViewListener, or construction fails on the !! or the cast.
 */
class TWXItemStyleWebViewHolder(
    context: Context?,
    listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
    centerSet: ConstraintSet,
    noCenterSet: ConstraintSet,
    centerButCenterInvisible: ConstraintSet,
    callbackWebView: TWXWebView.TWXCallbackWebView?,
    project: TWXProject?,
    twxWebViewListener: TWXWebViewListener
) : TWXItemStyleViewHolder(context, listener, centerSet, noCenterSet, centerButCenterInvisible, project) {
    // ---------------------------------------------------------------------------------------------------------------------------------------------
    // Variables
    // ---------------------------------------------------------------------------------------------------------------------------------------------

    private val webView = TWXWebView(context!!, twxWebViewListener, "AllalinContentRepository", "AllalinCustomFonts").apply {
        // A generated id gives the web view a unique identifier, which ConstraintLayout and
        // ConstraintSet use to address a child.
        id = View.generateViewId()
        setWebViewCallback(callbackWebView)
        // Casts the same context passed to the holder, so this only works when that context
        // implements the listener.
        setCustomViewListener(context as TWXWebView.CustomViewListener)
        // A transparent background lets whatever the base layout draws beneath show through the
        // page.
        setBackgroundColor(Color.TRANSPARENT)
        settings.setSupportZoom(false)
        // Scrolling is turned off here and zoom above, so gestures do not move or resize the page
        // inside the item.
        isAllowScroll = false
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------
    // Bind
    // ---------------------------------------------------------------------------------------------------------------------------------------------

    override fun onBindPost(
        item: TWXContentItem?,
        itemStyle: TWXItemStyle?,
        set: ConstraintSet,
        isSameStyle: Boolean,
        textLayers: List<TWXTextLayer>?,
        imageLayers: List<TWXImageLayer>?,
        lineLayers: List<TWXLineLayer>?,
        statusLayers: List<TWXTextLayer>?,
        texts: Map<String, String>?,
        fonts: List<TWXCustomFont>?,
        db: Boolean
    ) {
        // reset runs before anything of the new item is bound, and cleanup runs after all layers.
        // A non-null item must carry contentData, since it goes to loadUrl through !!. A null item
        // skips loadUrl. Status layers go through the same onBindTWXTextLayers as ordinary text
        // layers, just with the statusLayers list, after the line layers.
        reset()

        // ---------------------------------------------------------------------------------------------------------------------------------------------
        // Content layer
        // ---------------------------------------------------------------------------------------------------------------------------------------------

        item?.run { webView.loadUrl(contentData!!) }

        // ---------------------------------------------------------------------------------------------------------------------------------------------
        // Text layers
        // ---------------------------------------------------------------------------------------------------------------------------------------------

        onBindTWXTextLayers(item, textLayers, fonts, isSameStyle, texts, set, db)

        // ---------------------------------------------------------------------------------------------------------------------------------------------
        // Line layers
        // ---------------------------------------------------------------------------------------------------------------------------------------------

        onBindTWXLineLayers(lineLayers, set, isSameStyle)

        // ---------------------------------------------------------------------------------------------------------------------------------------------
        // Status text layers
        // ---------------------------------------------------------------------------------------------------------------------------------------------

        onBindTWXTextLayers(item, statusLayers, fonts, isSameStyle, texts, set, db)

        // ---------------------------------------------------------------------------------------------------------------------------------------------
        // Cleanup
        // ---------------------------------------------------------------------------------------------------------------------------------------------

        cleanup()
    }

    // ---------------------------------------------------------------------------------------------------------------------------------------------
    // Views
    // ---------------------------------------------------------------------------------------------------------------------------------------------

    init {
        // Kotlin runs property initializers and init blocks in declaration order, so webView
        // already exists here. baseView must already be set by the base holder. MATCH_PARENT in
        // both directions makes the page cover the whole item.
        baseView!!.addView(webView, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT))
    }
}
