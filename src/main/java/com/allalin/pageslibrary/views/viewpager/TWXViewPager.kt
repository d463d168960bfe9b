/*
 * Abstract ViewPager that pages horizontally or vertically; vertical mode installs
 * TWXVerticalPageTransformer and mirrors touch coordinates through swapXY so ViewPager's
 * horizontal drag logic follows vertical movement. onInterceptTouchEvent uses TWXViewHelper to
 * detect a drag along the orientation, latches that result until the gesture ends, and claims the
 * gesture only in directions the TWXWebView edge flags allow. onPageScrolled turns a settled
 * scroll onto a new position into a call to the subclass's onNewPage and then to newPageListener.
 * isPagingEnabled gates both intercepting and touch handling.
 */
package com.allalin.pageslibrary.views.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.IntDef
import androidx.viewpager.widget.ViewPager
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.views.viewpager.transformer.TWXVerticalPageTransformer
import com.allalin.pageslibrary.views.webview.TWXWebView

abstract class TWXViewPager : ViewPager {

    @IntDef(value = [ORIENTATION_HORIZONTAL, ORIENTATION_VERTICAL])
    @Retention(AnnotationRetention.SOURCE)
    private annotation class Orientation

    interface OnNewPageListener {
        fun onNewPage(newPage: Int, lastPage: Int, isScrolledPage: Boolean)
    }

    private var orientation               = 0
    /**
     * Called after onNewPage with the previous settled position (-1 before the first) and whether
     * a drag caused the change.
     */
    var newPageListener : OnNewPageListener? = null

    private var startx             = 0f
    private var starty             = 0f
    protected var isPagingEnabled  = true
    private val density            : Float = context.resources.displayMetrics.density
    /**
     * Latched: once true, detection is skipped until ACTION_UP or ACTION_CANCEL clears it.
     */
    private var scrollDetected     : Boolean? = false
    /**
     * Starts at -1 so the first settle, even at position 0, counts as new.
     */
    private var lastPage           = -1

    /**
     * Both start true, so without the web view callback drags are allowed in both directions.
     */
    private var isScrollEndedRight = true
    private var isScrollEndedLeft  = true


    constructor(context: Context) : this(context, null, ORIENTATION_HORIZONTAL)
    constructor(context: Context, set: AttributeSet?) : this(context, set, ORIENTATION_HORIZONTAL)
    constructor(context: Context, attrs: AttributeSet? = null, @Orientation orientation: Int = ORIENTATION_HORIZONTAL) : super(context, attrs) {
        setOrientation(orientation)
        contentDescription = context.getString(R.string.items_pager)
    }

    /**
     * Only this constructor gives TWXWebView a callback that updates this pager's edge flags.
     */
    constructor(context: Context, @Orientation orientation: Int) : this(context, null, orientation) {
        TWXWebView.setTWXCallbackScrollWebView(object : TWXWebView.TWXCallbackScrollWebView {
            override fun onScrollEndedRight(value: Boolean) {
                isScrollEndedRight = value
            }

            override fun onScrollEndedLeft(value: Boolean) {
                isScrollEndedLeft = value
            }
        })
    }

    fun getOrientation() = orientation
    private fun setOrientation(orientation: Int) {
        if(orientation == ORIENTATION_VERTICAL) {
            // Horizontal orientation keeps ViewPager's default transformer and overscroll mode.
            setPageTransformer(true, TWXVerticalPageTransformer())
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        this.orientation = orientation
    }

    open fun enable() { isPagingEnabled = true }
    open fun disable() { isPagingEnabled = false }

    protected abstract fun onNewPage(newPage: Int)
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // positionOffsetPixels == 0 means the pager rests exactly on position, so intermediate
        // scroll frames are ignored.
        if (position != lastPage && positionOffsetPixels == 0) {
            onNewPage(position)
            if (newPageListener != null) {
                // isScrolledPage is cleared only when a listener is set; without one it keeps
                // whatever the last drag set.
                newPageListener?.onNewPage(position, lastPage, isScrolledPage)
                isScrolledPage = false
            }
            lastPage = position
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            startx = ev.x
            starty = ev.y
        }

        // The empty branches skip detection while a drag is latched, and only the check for the
        // current orientation runs.
        if(scrollDetected != null && scrollDetected!!) { }
        else if (orientation == ORIENTATION_HORIZONTAL) {
            scrollDetected = TWXViewHelper.isScrollingHorizontally(density, starty, startx, ev, 50)
        }

        if(scrollDetected != null && scrollDetected!!) { }
        else if (orientation == ORIENTATION_VERTICAL) {
            scrollDetected = TWXViewHelper.isScrollingVertically(density, starty, startx, ev, 50)
        }

        try {
            when (ev.action) {
                // MOVE events that fail these checks fall through to return false without reaching
                // ViewPager's intercept.
                MotionEvent.ACTION_MOVE -> {
                    if(scrollDetected != null && scrollDetected!!) {
                        // startx - ev.x > 0 is a leftward drag, allowed while isScrollEndedRight
                        // holds, and a rightward drag needs isScrollEndedLeft; x is used here even
                        // in vertical mode.
                        if (startx - ev.x > 0f && isScrollEndedRight || startx - ev.x < 0f && isScrollEndedLeft) {
                            isScrolledPage = scrollDetected!!
                            return isPagingEnabled
                        }
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    scrollDetected = false
                    if (orientation == ORIENTATION_VERTICAL) {
                        // ViewPager gets the swapped event, so a vertical drag looks horizontal to
                        // it.
                        val result = super.onInterceptTouchEvent(swapXY(ev))
                        swapXY(ev) // return touch coordinates to original reference frame for any child views
                        return isPagingEnabled && result
                    }
                    return isPagingEnabled && super.onInterceptTouchEvent(ev)
                }
                else -> if (orientation == ORIENTATION_VERTICAL) {
                    val result = super.onInterceptTouchEvent(swapXY(ev))
                    swapXY(ev) // return touch coordinates to original reference frame for any child views
                    return isPagingEnabled && result
                } else {
                    return isPagingEnabled && super.onInterceptTouchEvent(ev)
                }
            }
        } catch (e: Exception) {
            // An exception from the calls above counts as a claim whenever paging is enabled.
            return isPagingEnabled
        }

        return false
    }

    private fun swapXY(ev: MotionEvent): MotionEvent {
        val width = width.toFloat()
        val height = height.toFloat()

        // Rescales each axis into the other's range and changes the event in place. With width
        // 1000 and height 2000, (100, 500) becomes (250, 200), and a second call gives back (100,
        // 500), which is how the intercept paths restore the event.
        val x  = ev.y / height * width
        val y  = ev.x / width * height

        ev.setLocation(x, y)

        return ev
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            startx = ev.x
            starty = ev.y
        }

        if (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP)
            scrollDetected = false

        // When paging is disabled the && short-circuits, so neither swapXY nor ViewPager's
        // onTouchEvent runs; swapped coordinates are not restored here.
        return if (orientation == ORIENTATION_VERTICAL) isPagingEnabled && super.onTouchEvent(swapXY(ev))
        else isPagingEnabled && super.onTouchEvent(ev)
    }

    companion object {
        const val ORIENTATION_HORIZONTAL  = 0
        const val ORIENTATION_VERTICAL    = 1
        /**
         * Stored in the companion, so all pager instances share it: whichever pager intercepts a
         * drag sets it, and whichever reports the next new page clears it.
         */
        private var isScrolledPage = false
    }
}
