/*
 * Carries the settings for playing an image sequence: frame count, path and format, timing,
 * looping, swiping and tap behaviour.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXImageSequence(id: String, top: Double, bottom: Double, left: Double, right: Double) :
    TWXTwixlElement(id, top, bottom, left, right, false), Serializable {
    var analyticsName: String? = null
    var isAutoPlay: Boolean = false
    var isAllowSwiping: Boolean = true
    var isReverse: Boolean = false
    var format: String? = null
    var basepath: String? = null
    var count: Int = 0
    var delay = 0f
    var interval = 3f
    var isLoop: Boolean = false
    var isTapPlayPause: Boolean = false


    /**
     * Page 5, state 19, scrollable 11, otherwise 0: above movies but below actions and buttons in
     * each of these holders.
     */
    override fun getElevation(parent: TWXMediaHolder?): Int {
        return if (parent is TWXPage) 5 else if (parent is TWXState) 19 else if (parent is TWXScrollable) 11 else 0
    }

    fun isValid(): Boolean {
        return isValidWidthHeight
    }
}
