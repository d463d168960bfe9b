/*
 * The holder wraps one ImageView for a page element and works through the adapter given at bind
 * time: the adapter's listener supplies the image paths and receives the taps. onBind stores
 * element and adapter, sets the elevation and shows the normal image. Touch events swap between
 * click and normal images, and because onTouch returns false the tap still reaches onClick. Reset
 * reloads the normal image and destroy clears it.
 */
package com.allalin.pageslibrary.viewholders.button

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.squareup.picasso.Picasso
import java.io.File
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder

/**
 * Shows a button's normal image, its click image while pressed, and hands each of its actions to
 * the listener on a tap. A movie that plays full screen is shown as a button too: a tap opens it.
 */
class TWXButtonViewHolder(context: Context, private val onAnalyticEventListener: TWXCallbackAnalyticEvent) :
    TWXBaseArticleViewHolder<ImageView, TWXTwixlElement>(context, ImageView(context)), View.OnClickListener, View.OnTouchListener {

    interface Listener {
        fun onButtonClicked(action: TWXAction?)
        fun getButtonNormalUrl(button: TWXButton?): String
        fun getButtonClickUrl(button: TWXButton?): String
    }

    private var element: TWXTwixlElement? = null
    private var adapter: TWXArticleRecyclerPageAdapter? = null

    init {
        // FIT_XY stretches the image to the element's box regardless of aspect ratio.
        baseView.scaleType = ImageView.ScaleType.FIT_XY
        baseView.setOnClickListener(this)
        baseView.setOnTouchListener(this)
    }

    /**
     * Throws when called before onBind has stored an element.
     */
    override fun getId(): String = element!!.id

    override fun onBind(element: TWXTwixlElement?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)
        this.element = element
        this.adapter = adapter
        // Element and adapter must both be non-null here, or the !! throws.
        baseView.elevation = element!!.getElevation(adapter!!.getMediaHolder()).toFloat()
        baseView.contentDescription = element.id
        showImage(false)
    }

    /**
     * Loads the click image when pressed and the normal image otherwise; an image the button does
     * not have leaves the view empty. The listener gives an image as its file's path, and a PDF as
     * the path with the query that the PDF request handler reads.
     */
    private fun showImage(pressed: Boolean) {
        val button = element as? TWXButton
        val listener = adapter?.listener
        if (button == null || listener == null) {
            baseView.setImageDrawable(null)
            return
        }
        // Without a click image a press falls back to the normal image; with neither image url is
        // null and the view is cleared.
        val url = if (pressed && button.click.isNotEmpty()) listener.getButtonClickUrl(button)
                  else if (button.normal.isNotEmpty()) listener.getButtonNormalUrl(button) else null
        if (url == null) baseView.setImageDrawable(null)
        else (if (url.contains('?')) Picasso.get().load(url) else Picasso.get().load(File(url))).noFade().into(baseView)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // Only buttons with a click image react to a press; ACTION_CANCEL restores the normal
            // image when the gesture is taken away, for instance by a scrolling parent.
            MotionEvent.ACTION_DOWN -> if ((element as? TWXButton)?.click?.isNotEmpty() == true) showImage(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if ((element as? TWXButton)?.click?.isNotEmpty() == true) showImage(false)
        }
        // The view's own handling still runs, so taps reach onClick.
        return false
    }

    override fun onClick(v: View?) {
        val listener = adapter?.listener ?: return
        val element = element
        if (element is TWXButton) {
            // Each action is reported to analytics and then handed to the listener, in list order,
            // so a button with two actions triggers both.
            for (action in element.actions) {
                onAnalyticEventListener.callback(TWXCallbackAnalyticEvent.VIEW_BUTTON, action.analyticsName)
                listener.onButtonClicked(action)
            }
        } else if (element is TWXMovie) {
            // A movie opens through the full-screen callback with no view passed.
            listener.onFullscreenClicked(null, element)
        }
    }

    override fun onUnBind() {}

    override fun onDestroy() {
        baseView.setImageDrawable(null)
    }

    override fun onReset(animated: Boolean, sender: Any?) {
        (element as? TWXButton)?.reset()
        showImage(false)
    }

    override fun onBackgroundIsLoaded() {}

    override fun onResume() {}

    override fun onPause() {}

    override fun onStartRescale() {}

    override fun onEndRescale() {}
}
