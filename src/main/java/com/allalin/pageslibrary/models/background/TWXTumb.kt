/*
 * Element with a vertical start offset kept unscaled and read back scaled; its elevation is -1
 * whatever the parent.
 */
package com.allalin.pageslibrary.models.background

import com.allalin.pageslibrary.models.TWXMediaHolder
import com.allalin.pageslibrary.models.TWXTwixlElement
import kotlin.math.roundToLong

class TWXTumb(id: String, top: Double, bottom: Double, left: Double, right: Double) :
        TWXTwixlElement(id, top, bottom, left, right, false) {
    var parent: TWXMediaHolder? = null

    private var startY = 0.0

    /**
     * Rounds to the nearest whole value: startY 10.4 at scale 2.0 gives 20.8, returned as 21.
     */
    fun getStartY(scale: Double): Int {
        return (startY * scale).roundToLong().toInt()
    }

    fun setStartY(startY: Double) {
        this.startY = startY
    }

    override fun getElevation(parent: TWXMediaHolder?): Int {
        return -1
    }
}
