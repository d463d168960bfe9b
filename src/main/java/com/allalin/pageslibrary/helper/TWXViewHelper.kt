/*
 * Walks up a view's ancestor chain and tells selected scrolling containers to stop or resume
 * intercepting touch events, so the child can keep a drag. Each walk goes all the way to the root,
 * so every matching ancestor is affected, not only the nearest one. The three walk methods differ
 * in which ancestors match: TWXViewPager by orientation, RecyclerViews with a
 * TWXFreeFlowLayoutManager by scrollDirection, and ViewFlipper. Two threshold helpers classify a
 * drag as vertical or horizontal once it moves far enough.
 */
package com.allalin.pageslibrary.helper

import android.view.MotionEvent
import android.view.View
import android.widget.ViewFlipper

import androidx.recyclerview.widget.RecyclerView

import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.views.viewpager.TWXViewPager

import kotlin.math.abs

@Suppress("UNUSED")
object TWXViewHelper {
    /**
     * Matches only TWXViewPagers with orientation 1 and free-flow RecyclerViews with
     * scrollDirection 0 or 2; a ViewFlipper is never affected here.
     */
    @JvmStatic
    fun requestDissalowVerticalViews(item: View, requestTouch: Boolean) {
        var parent = item.parent
        while (parent != null) {
            if (parent is TWXViewPager && parent.getOrientation() == 1) {
                parent.requestDisallowInterceptTouchEvent(requestTouch)
            }
            else if (parent is RecyclerView && (parent.layoutManager is TWXFreeFlowLayoutManager)) {
                if ((parent.layoutManager as TWXFreeFlowLayoutManager).scrollDirection == 0 ||
                    (parent.layoutManager as TWXFreeFlowLayoutManager).scrollDirection == 2)
                {
                    parent.requestDisallowInterceptTouchEvent(requestTouch)
                }
            }
            parent = parent.parent
        }
    }

    /**
     * Matches TWXViewPagers with orientation 0, free-flow RecyclerViews with scrollDirection 1 or
     * 2, and any ViewFlipper.
     */
    @JvmStatic
    fun requestDisallowHorizontalViews(item: View, requestTouch: Boolean) {
        var parent = item.parent
        while (parent != null) {
            if (parent is TWXViewPager && parent.getOrientation() == 0) {
                parent.requestDisallowInterceptTouchEvent(requestTouch)
            }
            else if (parent is RecyclerView && (parent.layoutManager is TWXFreeFlowLayoutManager)) {
                if ((parent.layoutManager as TWXFreeFlowLayoutManager).scrollDirection == 1 ||
                    (parent.layoutManager as TWXFreeFlowLayoutManager).scrollDirection == 2)
                {
                    parent.requestDisallowInterceptTouchEvent(requestTouch)
                }
            } else if (parent is ViewFlipper) {
                parent.requestDisallowInterceptTouchEvent(requestTouch)
            }
            parent = parent.parent
        }
    }

    /**
     * Returns null while the vertical travel is within limit * density. Past that, it returns true
     * if vertical travel beats horizontal travel. With density 2 and limit 10, the threshold is 20
     * px: dy 15 gives null, dy 25 with dx 30 gives false.
     */
    @JvmStatic
    fun isScrollingVertically(density: Float, starty: Float, startx: Float, event: MotionEvent, limit: Int): Boolean? {
        return if (abs(starty - event.y) > limit * density) abs(starty - event.y) > abs(startx - event.x) else null
    }

    /**
     * Mirrors isScrollingVertically with the axes swapped; the threshold applies to horizontal
     * travel.
     */
    @JvmStatic
    fun isScrollingHorizontally(density: Float, starty: Float, startx: Float, event: MotionEvent, limit: Int): Boolean? {
        return if (abs(startx - event.x) > limit * density) abs(startx - event.x) > abs(starty - event.y) else null
    }

    /**
     * A null item skips the walk entirely. Every TWXViewPager matches whatever its orientation, as
     * do free-flow RecyclerViews with scrollDirection 0, 1 or 2 and any ViewFlipper.
     */
    @JvmStatic
    fun requestDissalowViews(item: View?, requestTouch: Boolean) {
        var parent = item?.parent
        while (parent != null) {
            val viewPager = parent as? TWXViewPager
            if (viewPager != null) {
                viewPager.requestDisallowInterceptTouchEvent(requestTouch)
            } else {
                 if (parent is RecyclerView && (parent.layoutManager is TWXFreeFlowLayoutManager)) {
                     if ((parent.layoutManager as TWXFreeFlowLayoutManager).scrollDirection == 0 ||
                         (parent.layoutManager as TWXFreeFlowLayoutManager).scrollDirection == 1 ||
                         (parent.layoutManager as TWXFreeFlowLayoutManager).scrollDirection == 2
                     )
                     {
                         parent.requestDisallowInterceptTouchEvent(requestTouch)
                     }
                 } else {
                     val viewFlipper = parent as? ViewFlipper
                     viewFlipper?.let{viewFlipper.requestDisallowInterceptTouchEvent(requestTouch)}
                 }
            }
            parent = parent.parent
        }
    }
}
