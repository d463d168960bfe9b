/*
 * Holds the settings of a multistate element: its ordered list of states plus autoplay, looping,
 * transition and scroll-indicator options. Interval and delay are kept in seconds and returned in
 * milliseconds, while the transition duration is converted to milliseconds when it is set. So the
 * three timing values are converted at different points.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable

class TWXMultistate(id: String?, top: Double, bottom: Double, left: Double, right: Double) :
    TWXTwixlElement(id, top, bottom, left, right, true), Serializable {

    var analyticsName: String? = null
    var isTapPlayPause: Boolean = false
    private var interval: Double = 0.0
    private var delay: Double = 0.0
    var isAutoPlay: Boolean = false
    var isLoop: Boolean = false
    var transitionStyle: String? = null
    /**
     * Reading returns milliseconds, so assigning a read value back multiplies it again: setting
     * 0.3 stores 300.0, and assigning that back stores 300000.0.
     */
    var transitionDuration: Double = 0.0
        set(value) {
            // Stored in milliseconds
            field = value * 1000
        }
    var initialSlide: String? = null
    var isShowScrollViewIndicator: Boolean = false
    var scrollViewIndicatorOpacity: Double = 0.0
    var scrollViewIndicatorBackgroundColor: String? = null
    var scrollViewIndicatorInactiveColor: String? = null
    var scrollViewIndicatorActiveColor: String? = null
    var isShowScrollBars: Boolean = false
    var isUserInteractionAllowed: Boolean = false
    var isShowFullscreen: Boolean = false
    var fullScreenBackgroundColor: String? = null
    var states: ArrayList<TWXState> = arrayListOf()

    // Interval in milliseconds
    fun getInterval(): Long {
        // Truncates toward zero: 2.5 seconds gives 2500, and 0.0015 seconds gives 1.
        return (interval * 1000).toLong()
    }

    fun setInterval(interval: Double) {
        this.interval = interval
    }

    // Delay in milliseconds
    fun getDelay(): Long {
        return (delay * 1000).toLong()
    }

    fun setDelay(delay: Double) {
        this.delay = delay
    }

    fun isValid(): Boolean {
        return isValidWidthHeight
    }

    override fun getElevation(parent: TWXMediaHolder?): Int {
        return 20
    }

    companion object {
        const val GO_TO_STATE = "go_to_state"
        const val GO_TO_NEXT_STATE = "go_to_next_state"
        const val GO_TO_PREVIOUS_STATE = "go_to_previous_state"
    }
}
