/*
 * Models a scrollable region whose content box, with its own position and size, can be larger than
 * its on-page frame, with paging, scrollbar and zoom options. Background views are built when
 * elements is read, using flags chosen from the zoom setting and from how far the content
 * overflows the frame. Scaled getters round content geometry to whole pixels. fullVisibleScale
 * gives a scale derived from the frame-to-content ratio.
 */
package com.allalin.pageslibrary.models

import java.io.Serializable
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sqrt

class TWXScrollable(id: String?, top: Double, bottom: Double, left: Double, right: Double) :
    TWXMediaHolder(id, top, bottom, left, right, true), Serializable {

    var analyticsName: String? = null

    private var contentX: Double = 0.0
    private var contentY: Double = 0.0
    private var contentW: Double = 0.0
    private var contentH: Double = 0.0
    var isEnablePaging: Boolean = false
    var isShowScrollbars: Boolean = false
    var isEnableZooming: Boolean = false
    private var file: String? = null

    fun getContentW(): Double {
        return contentW
    }

    fun getContentH(): Double {
        return contentH
    }


    override val elements: ArrayList<TWXTwixlElement>
        get() {

            // Background views are added only while backgroundImages is empty.
            if (backgroundImages.size <= 0) {

                if (isEnableZooming) {

                    addBackgroundViews(contentW, contentH, true, true, true)

                } else if (width / contentW < 0.95 && height / contentH < 0.95) {

                    addBackgroundViews(contentW, contentH, true, false, false)

                } else {

                    // Example: a 500x400 frame over 1000x410 content gives ratios of 0.5 and about
                    // 0.98, so the 0.95 branch is skipped. Horizontal overflow of 500 beats
                    // vertical overflow of 10, so this branch is taken.
                    if (contentW - width > contentH - height) {

                        addBackgroundViews(contentW, contentH, true, false, true)

                    } else {

                        addBackgroundViews(contentW, contentH, true, true, false)
                    }
                }
            }
            return super.elements
        }

    fun setContentX(contentX: Float) {
        this.contentX = contentX.toDouble()
    }

    fun setContentY(contentY: Float) {
        this.contentY = contentY.toDouble()
    }

    fun setContentW(contentW: Float) {
        this.contentW = contentW.toDouble()
    }

    fun setContentH(contentH: Float) {
        this.contentH = contentH.toDouble()
    }

    override var webviewers: ArrayList<TWXWebviewer>
        get() = super.webviewers!!
        set(value) { super.webviewers = value }


    override val url: String
        get() = file!!

    override val number: Int
        get() = 0

    override fun getContentW(scale: Double): Int {
        // Rounds to nearest with halves going up: contentW 1001 at scale 0.5 gives 500.5, which
        // becomes 501.
        return (contentW * scale).roundToLong().toInt()
    }

    override fun getContentH(scale: Double): Int {
        return (contentH * scale).roundToLong().toInt()
    }

    fun setFile(file: String?) {
        this.file = file
    }

    fun isValid(): Boolean {
        // Requires a positive frame and non-negative content sizes, so a content size of zero
        // still passes.
        return isValidWidthHeight && !(contentW < 0 || contentH < 0)
    }

    val fullVisibleScale: Float
        get() {
            return if (isEnableZooming) {
                // Example: a 500x400 frame over 2000x800 content gives ratios of 0.25 and 0.5; the
                // square root of the smaller one, 0.5, is returned.
                val scaleX = (width / contentW).toFloat()
                val scaleY = (height / contentH).toFloat()
                (if (scaleX < scaleY) sqrt(scaleX.toDouble()) else sqrt(scaleY.toDouble())).toFloat()
            } else {
                1.0f
            }
        }

    fun getContentX(scale: Double): Int {
        return (contentX * scale).roundToInt()
    }

    fun getContentY(scale: Double): Int {
        return (contentY * scale).roundToInt()
    }

    override fun getElevation(parent: TWXMediaHolder?): Int {
        return 13
    }


}
