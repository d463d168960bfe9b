/*
 * Holds a sound element's source, playback flags, delay and analytics name, with action-name
 * constants for controlling playback.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXSound(id: String?, top: Double, bottom: Double, left: Double, right: Double) :
    TWXTwixlElement(id, top, bottom, left, right, true), Serializable {

    var url: String? = null
    var isAuto: Boolean = false
    var isLoop: Boolean = false
    var analyticsName: String? = null
    var delay: Float = 0f

    override fun getElevation(parent: TWXMediaHolder?): Int {
        // Elevation depends on the parent's type: 3 on a page, 17 in a state, 9 in a scrollable,
        // and 0 for any other parent or null.
        if(parent is TWXPage)
            return 3
        if(parent is TWXState)
            return 17
        if(parent is TWXScrollable)
            return 9
        return 0
    }

    fun isValid(): Boolean {
        return isValidWidthHeight
    }

    companion object {
        const val PLAY = "play"
        const val PAUSE = "pause"
        const val RESUME = "resume"
        const val STOP = "stop"
        const val PLAY_RESUME = "playResume"
    }

}
