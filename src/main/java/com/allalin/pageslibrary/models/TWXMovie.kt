/*
 * Describes a movie element with its url and playback options (autoplay, delay, controls,
 * fullscreen, looping, returning to the poster frame). Every movie is created with keep-on-screen
 * set, and it is valid only when the size check passes and a url is set.
 */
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
     * isValid checks the size and requires a url, local or on the web.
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
            // A missing url makes the movie invalid.
            return url != null
        }

    /**
     * Page 2, state 16, scrollable 8, otherwise 0: the lowest of the element kinds here, so image
     * sequences, actions and buttons draw over the movie.
     */
    override fun getElevation(parent: TWXMediaHolder?): Int {
        return if (parent is TWXPage) 2 else if (parent is TWXState) 16 else if (parent is TWXScrollable) 8 else 0
    }

    companion object {
        /**
         * Names of playback commands.
         */
        const val PLAY = "play"
        const val PAUSE = "pause"
        const val STOP = "stop"
        const val START = "start"
        const val RESUME = "resume"
    }
}
