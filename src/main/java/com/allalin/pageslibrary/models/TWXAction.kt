/*
 * Describes a tappable area that triggers one action, with its target (url, page, slide,
 * slideshow, article), playback and popup settings, and a stacking level chosen by the kind of
 * holder it sits in. An action never uses keep-on-screen.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXAction(
    id: String,
    top: Double,
    bottom: Double,
    left: Double,
    right: Double
) : TWXTwixlElement(id, top, bottom, left, right, false), Serializable {

    var analyticsName: String? = null
    /**
     * Reading url falls back to actionWidget while url is still null.
     */
    var url: String? = null
        get() = field ?: actionWidget
    var slide: String? = null
    var page: String? = null
    var slideshow: String? = null
    var actionWidget: String? = null
    var option: String? = null
    var movie: Double = 0.toDouble()
    var pageNumber: Int = 0
    var backgroundColor: String? = null
    var article: String? = null
    var backgroundOpacity: Double = 0.toDouble()
    var popupX: Double = 0.toDouble()
    var popupY: Double = 0.toDouble()
    var popupW: Double = 0.toDouble()
    var popupH: Double = 0.toDouble()
    var sound: Double = 0.toDouble()
    var isShowScrollbars: Boolean = false
    var isScaleToFit: Boolean = false
    var isShowLoadingIndicator: Boolean = false
    var isLoop: Boolean = false
    var isUserInteractionAllowed: Boolean = false


    /**
     * A null actionWidget passes this check; only the empty string fails it.
     */
    val isValid: Boolean
        get() = isValidWidthHeight && actionWidget != ""

    /**
     * Page 21, state 20, scrollable 12, otherwise 0, which puts actions above movies and image
     * sequences in each of these holders.
     */
    override fun getElevation(parent: TWXMediaHolder?): Int {
        return if (parent is TWXPage) 21 else if (parent is TWXState) 20 else if (parent is TWXScrollable) 12 else 0
    }

    companion object {
        /**
         * Names of the action kinds.
         */
        const val SLIDESHOW = "slideshow"
        const val PAGELINK = "pagelink"
        const val MOVIE = "movie"
        const val WEBLINK = "weblink"
        const val WEBOVERLAY = "weboverlay"
        const val SOUND = "sound"
    }
}
