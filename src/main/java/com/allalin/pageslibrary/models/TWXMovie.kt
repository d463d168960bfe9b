package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXMovie(
    id: String,
    top: Double,
    bottom: Double,
    left: Double,
    right: Double
) : TWXTwixlElement(id, top, bottom, left, right, true), Serializable {
    /**
     * Only the size is checked in isValid; url must still be non-null there or it throws.
     */
    var url: String? = null
    var analyticsName: String? = null
    var isAutoplay: Boolean = false
    var isReturnToPosterFrame: Boolean = false
    var delay = 0f
    var isShowControls: Boolean = false
    var isPlayFullscreen: Boolean = false
    var isLoop: Boolean = false

    val isValid: Boolean
        get() {
            if (!isValidWidthHeight) {
                return false
            }
            // Throws if url is null; the scheme test does not affect the result.
            url!!.startsWith("http://") || url!!.startsWith("https://")
            return true
        }

    override fun getElevation(parent: TWXMediaHolder?): Int {
        // Elevation: 2 on a page, 16 in a state, 8 in a scrollable, 0 elsewhere.
        return if (parent is TWXPage) 2 else if (parent is TWXState) 16 else if (parent is TWXScrollable) 8 else 0
    }

    companion object {
        const val PLAY = "play"
        const val PAUSE = "pause"
        const val STOP = "stop"
        const val START = "start"
        const val RESUME = "resume"
    }
}
