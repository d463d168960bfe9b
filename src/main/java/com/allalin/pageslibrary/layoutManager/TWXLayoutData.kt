/*
 * Keeps an element's rectangle in unscaled units together with the edges it was created with, and
 * turns those edges into whole pixels for a given scale. Position changes in two ways: updateData
 * shifts the current edges and adds to a running offset, while updateDataFromOrig places the
 * element at a fixed offset from the creation edges and drops earlier moves. reverse swaps the
 * horizontal and vertical extents of the current edges only.
 */
package com.allalin.pageslibrary.layoutManager

import android.view.View

// Holds layout information about an element on the page
open class TWXLayoutData {

    var top: Double
    var bottom: Double
    var left: Double
    var right: Double
    /**
     * Set once in the constructor and read only by updateDataFromOrig, so its offsets never stack.
     */
    private val origTop: Double
    private val origBottom: Double
    private val origLeft: Double
    private val origRight: Double
    val isKeepOnScreen: Boolean

    val width: Double
        get() = right - left

    val height: Double
        get() = bottom - top

    private var dx: Double
    private var dy: Double

    var id: String
    var v: View? = null
    var isVisible: Boolean = false

    constructor(id: String, top: Double, bottom: Double, left: Double, right: Double, keepOnScreen: Boolean) {
        dx = 0.toDouble()
        dy = 0.toDouble()
        this.id = id
        this.top = top
        this.bottom = bottom
        this.left = left
        this.right = right
        this.origTop = top
        this.origBottom = bottom
        this.origLeft = left
        this.origRight = right
        this.isKeepOnScreen = keepOnScreen
    }

    /**
     * The result can exceed height * scale by up to two pixels because the two edges round in
     * opposite directions.
     */
    fun getHeight(scale: Double): Int {
        return getBottom(scale) - getTop(scale)
    }

    fun getWidth(scale: Double): Int {
        return getRight(scale) - getLeft(scale)
    }

    /**
     * Top and left round down while bottom and right round up, so the pixel box covers every
     * partial pixel: top 10.4 and bottom 20.2 at scale 1 give 10 and 21, a height of 11.
     */
    fun getTop(scale: Double): Int {
        return Math.floor(top * scale).toInt()
    }

    fun getBottom(scale: Double): Int {
        return Math.ceil(bottom * scale).toInt()
    }

    fun getLeft(scale: Double): Int {
        return Math.floor(left * scale).toInt()
    }

    fun getRight(scale: Double): Int {
        return Math.ceil(right * scale).toInt()
    }

    /**
     * Relative move: calling this twice with dy 5 moves the element 10 down.
     */
    open fun updateData(dx: Double, dy: Double) {
        this.dx += dx
        this.dy += dy

        // update current position: add the changes to the existing coords
        bottom += dy
        top += dy
        left += dx
        right += dx
    }

    /**
     * Absolute move: calling this twice with dy 5 leaves the element 5 below where it was created.
     */
    fun updateDataFromOrig(dx: Double, dy: Double) {
        this.dx = dx
        this.dy = dy
        // update current position: apply the offset to the original coords

        bottom = origBottom + dy
        top = origTop + dy
        left = origLeft + dx
        right = origRight + dx
    }

    /**
     * The original edges are not swapped, so a later updateDataFromOrig restores the first
     * orientation.
     */
    fun reverse() {
        val oldLeft = left
        val oldRight = right
        left = top
        right = bottom
        top = oldLeft
        bottom = oldRight
    }
}
