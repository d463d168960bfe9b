/*
 * Base holder that keeps the context and the root view passed to RecyclerView.ViewHolder, and
 * converts density-independent sizes to pixels for subclasses. The companion's helpers read the
 * display density from the given context's resources.
 */
package com.allalin.pageslibrary.viewholders.base

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Random

import kotlin.math.roundToInt

abstract class TWXBaseViewHolder<N : View>(@JvmField val context: Context, val baseView: N) : RecyclerView.ViewHolder(baseView) {

    companion object {
        private const val IS_DEBUG_MODE = false
        private val r = Random()


        /**
         * Display density is the dp-to-pixel factor, such as 1.0 on a baseline screen or 3.0 on a
         * very dense one.
         */
        private fun getDensity(context: Context): Float {
            return context.resources.displayMetrics.density
        }

        /**
         * The label uses characters 3 to 5 of the holder's simple class name, so a class name
         * shorter than six characters throws StringIndexOutOfBoundsException.
         */
        private fun updateLabel(tv: TextView, holder: TWXBaseViewHolder<*>, layout: RelativeLayout) {
            if (null != tv.text) {
                val simpleName = holder.javaClass.simpleName
                val s = simpleName.substring(3, 6)
                tv.text = s + "-" + layout.width + "x" + layout.height + "e:" + layout.elevation
            }
        }
    }


    /**
     * Multiplies by density and rounds to the nearest pixel, e.g. 10 at density 2.625 gives 26.25,
     * which becomes 26.
     */
    protected fun scaledPixel(width: Int, context: Context): Int {
        return (width * TWXBaseViewHolder.getDensity(context)).roundToInt()
    }

    /**
     * Same conversion for fractional input, e.g. 1.5 at density 3.0 gives exactly 4.5, which
     * roundToInt rounds up to 5.
     */
    protected fun scaledPixel(width: Float, context: Context): Int {
        return (width * TWXBaseViewHolder.getDensity(context)).roundToInt()
    }

}
