/*
 * Stands in for a page element that cannot be displayed, showing centered text on a translucent
 * gray TextView. The text is either the message given to the constructor or, when none was given,
 * the bound element's class name followed by a note that its holder does not exist. All lifecycle
 * callbacks are empty, so the holder keeps no state beyond that message.
 */
package com.allalin.pageslibrary.viewholders.error

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder

/**
 * This viewholder is used to show when a page is broken
 */
class TWXErrorViewHolder : TWXBaseArticleViewHolder<TextView, TWXTwixlElement> {

    /**
     * Stays null when the single-argument constructor is used, which makes onBind fall back to the
     * class-name text.
     */
    private var errorMessage: String? = null

    constructor(context: Context) : super(context, TextView(context)) {
        // An alpha of 125 out of 255 makes the gray background about half transparent.
        itemView.setBackgroundColor(Color.argb(125, 125, 125, 125))
        baseView?.gravity = Gravity.CENTER
    }

    constructor(context: Context, errorMessage: String?) : super(context, TextView(context)) {
        this.errorMessage = errorMessage
        itemView.setBackgroundColor(Color.argb(125, 125, 125, 125))
        baseView.gravity = Gravity.CENTER
    }

    /**
     * The id is a constant, so every error holder reports the same id.
     */
    override fun getId(): String = "ERROR"

    override fun onDestroy() {

    }

    override fun onUnBind() {

    }

    override fun onReset(animated: Boolean, sender: Any?) {

    }

    override fun onBackgroundIsLoaded() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStartRescale() {
    }

    override fun onEndRescale() {
    }

    /**
     * With no message and a null element, the safe calls yield null and the string concatenation
     * renders it as "null holder does not exist".
     */
    override fun onBind(element: TWXTwixlElement?,
                        adapter: TWXArticleRecyclerPageAdapter?,
                        showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)

        if (null != errorMessage) {
            baseView!!.text = errorMessage
        } else {
            baseView!!.text = element?.javaClass?.simpleName + " holder does not exist"
        }
    }
}
