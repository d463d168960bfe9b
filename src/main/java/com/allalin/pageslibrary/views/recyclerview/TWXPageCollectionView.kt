/*
 * A RecyclerView that lays out the elements of one page through a TWXFreeFlowLayoutManager and
 * decides, per scroll direction, which drags it takes over from its parent. Direction codes are 0
 * vertical, 1 horizontal and 2 both; 3 turns off drag handling so that only the tap detector sees
 * events. Each gesture starts at ACTION_DOWN, which stores the start point; move events compare
 * against it through TWXViewHelper; ACTION_UP or ACTION_CANCEL clears the per-gesture flags.
 * Calling setScalable(true) adds pinch zoom through the manager's rescale. In paging mode, a
 * release snaps the view by one screen height.
 */
package com.allalin.pageslibrary.views.recyclerview

import android.app.ActivityManager
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.viewholders.scrollable.TWXScrollableHolder

class TWXPageCollectionView : RecyclerView, IPageViewHolder {
    /**
     * Kept alongside super's adapter so page-specific calls (holders, reset, refresh, rescale
     * hooks) can reach it; null after clearAdapter.
     */
    private var adapter: TWXArticleRecyclerPageAdapter? = null
    private val manager: TWXFreeFlowLayoutManager
    private var clickListener: View.OnClickListener? = null
    /**
     * When false, or when the direction is 3, intercept returns false and onTouchEvent only feeds
     * the tap and double-tap detector.
     */
    private var touchEnabled: Boolean = false
    /**
     * Touch-down position, shared by onInterceptTouchEvent and onTouchEvent; every drag distance
     * is measured from here as start minus current.
     */
    private var startScrollX: Float = 0.toFloat()
    private var startScrollY: Float = 0.toFloat()
    /**
     * Scale factor reported on the previous onScale call; subtracting it turns the detector's
     * running factor into a per-event step.
     */
    private var lastscaleFactor: Double = 0.toDouble()
    private var isScaleBussy: Boolean = false

    /**
     * Set once requestDissalowVerticalViews has run for the current gesture so it is not repeated
     * on every move; cleared on up or cancel.
     */
    private var verticalRequestCalled: Boolean = false
    private var horizontalRequestCalled: Boolean = false

    private var scaleDetector: ScaleGestureDetector? = null
    private val gestureDetector: GestureDetector
    /**
     * Both limits start at 1.0, which blocks all pinch rescaling until a caller widens them.
     */
    var maxScale: Double = 0.toDouble()
    var minScale: Double = 0.toDouble()
    private var onDoubleTapListener: OnDoubleTapListener? = null
    var isPagingEnabled: Boolean = false
    /**
     * Ensures the scrollable-content analytics event fires at most once for the life of this view.
     */
    private var isScrollableEventSent: Boolean = false
    private var eventAnalyticEventListener: TWXCallbackAnalyticEvent? = null

    interface OnDoubleTapListener {
        fun onDoubleTap()
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, scrollDirection: Int = 0) : super(context, attrs) {
        this.manager = TWXFreeFlowLayoutManager(scrollDirection, context)
        this.maxScale = 1.0
        this.minScale = 1.0
        this.touchEnabled = true
        this.gestureDetector = GestureDetector(context, PageCollectionListener())
        setLayoutManager(manager)
        setScrollDirection(scrollDirection)
    }

    /**
     * Builds the view with null attrs and then stores the listener that receives the one-time
     * scrollable analytics event.
     */
    constructor(context: Context, onAnalyticEventListener: TWXCallbackAnalyticEvent, scrollDirection: Int) : this(context, null, scrollDirection) {
        eventAnalyticEventListener = onAnalyticEventListener
    }

    fun getScale(): Double {
        return manager.scale
    }

    override fun setScale(scale: Double) {
        manager.setScale(scale)
    }

    fun getOnClickListener(): View.OnClickListener? {
        return clickListener
    }

    override fun setOnClickListener(l: View.OnClickListener?) {
        clickListener = l
    }

    /**
     * Exposes the whole collection as one page at index 0, so every index counts as visible.
     */
    override fun getCurrentPage(): Int = 0

    override fun getPagesCount(): Int = 1

    override fun isPageVisible(pageVisible: Int): Boolean {
        return true
    }

    override fun showNextPage(animate: Boolean) {

    }

    override fun showPage(page: Int, animate: Boolean) {

    }

    override fun showPreviousPage(animate: Boolean) {

    }

    override fun smoothScrollBy(dx: Int, dy: Int) {

    }

    fun enable() {
        touchEnabled = true
    }

    fun setScrollDirection(scrollDirection: Int) {
        manager.setScrollDirection(scrollDirection)
    }

    override fun getLayoutManager(): TWXFreeFlowLayoutManager {
        return manager
    }

    fun setOnDoubleTapListener(onDoubleTapListener: OnDoubleTapListener?) {
        this.onDoubleTapListener = onDoubleTapListener
    }

    /**
     * Picks how far beyond the screen the manager renders. Low-RAM devices and adapters whose
     * media holder is not a TWXPage get the low-memory dimension; a TWXPage holder gets its width
     * at the current scale. A copy of the adapter's elements then becomes the manager's layout
     * data.
     */
    fun setAdapter(adapter: TWXArticleRecyclerPageAdapter?) {
        super.setAdapter(adapter)
        this.adapter = adapter
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (activityManager.isLowRamDevice) {
            manager.setExtraRenderSpace(resources.getDimensionPixelSize(R.dimen.render_space_low_memory))
        } else if (adapter != null && adapter.getMediaHolder() is TWXPage) {
            manager.setExtraRenderSpace(adapter.getMediaHolder()!!.getWidth(manager.scale))
        } else {
            manager.setExtraRenderSpace(resources.getDimensionPixelSize(R.dimen.render_space_low_memory))
        }

        if (adapter != null) manager.setLayoutData(ArrayList<TWXTwixlElement>(adapter.getElements()))
    }

    fun setInitialOffset(dx: Int, dy: Int) {
        manager.setInitialOffset(dx, dy)
    }

    /**
     * Drops the adapter before emptying the manager's layout data, so the manager holds no
     * elements of a detached adapter.
     */
    fun clearAdapter() {
        adapter = null
        super.setAdapter(null)
        manager.setLayoutData(ArrayList())
    }

    /**
     * On down, up and cancel, this only records the start point or clears flags and defers to
     * RecyclerView. For moves, it claims the gesture when the drag runs along the active axis. If
     * the content can still move that way, it also calls the matching TWXViewHelper request once
     * per gesture.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (!touchEnabled || manager.scrollDirection == 3) return false
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                startScrollX = e.x
                startScrollY = e.y
                return super.onInterceptTouchEvent(e)
            }
            MotionEvent.ACTION_UP -> {
                verticalRequestCalled = false
                horizontalRequestCalled = false
                return super.onInterceptTouchEvent(e)
            }

            MotionEvent.ACTION_CANCEL -> {
                verticalRequestCalled = false
                horizontalRequestCalled = false
                return super.onInterceptTouchEvent(e)
            }
        }

        val distanceX = startScrollX - e.x
        val distanceY = startScrollY - e.y

        // Called before the direction checks so RecyclerView still tracks every event; its result
        // is logged and then replaced below.
        var superValue = super.onInterceptTouchEvent(e)

        Log.i("TOUCH INTERCEPTED", "BY PAGE COLLECTION VIEW :" + superValue)

        // A null result from either helper counts as not scrolling in every branch of this method.
        val horizontalScroll = TWXViewHelper.isScrollingHorizontally(resources.displayMetrics.density, startScrollY, startScrollX, e, 20)
        val verticalScroll = TWXViewHelper.isScrollingVertically(resources.displayMetrics.density, startScrollY, startScrollX, e, 20)

        when (manager.scrollDirection) {
            0//----------------------VERTICAL
            -> {
                // A negative distanceY means the finger moved down. That only counts if the
                // content is not already at its vertical start, and an upward drag only counts if
                // it is not at its end.
                if (verticalScroll != null && verticalScroll && !verticalRequestCalled && (distanceY < 0 && !manager.isVerticalBegin || distanceY > 0 && !manager.isVerticalEnd)) {
                    TWXViewHelper.requestDissalowVerticalViews(this, true)
                    verticalRequestCalled = true
                }
                // The scale detector is called first so it sees every move. With it present, the
                // drag is claimed only if it also returns true.
                scaleDetector?.let {
                    superValue = it.onTouchEvent(e) && verticalScroll != null && verticalScroll
                } ?: run {
                    superValue = verticalScroll != null && verticalScroll
                }

                return superValue
            }
            1//-------------------------HORIZONTAL
            -> {
                if (horizontalScroll != null && horizontalScroll && !horizontalRequestCalled && (distanceX < 0 && !manager.isHorizontalBegin || distanceX > 0 && !manager.isHorizontalEnd)) {
                    TWXViewHelper.requestDisallowHorizontalViews(this, true)
                    horizontalRequestCalled = true
                }
                scaleDetector?.let {
                    superValue = scaleDetector!!.onTouchEvent(e) && horizontalScroll != null && horizontalScroll
                } ?: run {
                    superValue = horizontalScroll != null && horizontalScroll
                }

                return superValue
            }
            2//-------------------------BOTH
            -> {
                if (horizontalScroll != null && horizontalScroll && !horizontalRequestCalled && (distanceX < 0 && !manager.isHorizontalBegin || distanceX > 0 && !manager.isHorizontalEnd)) {
                    TWXViewHelper.requestDisallowHorizontalViews(this, true)
                    horizontalRequestCalled = true
                }

                if (verticalScroll != null && verticalScroll && !verticalRequestCalled && (distanceY < 0 && !manager.isVerticalBegin || distanceY > 0 && !manager.isVerticalEnd)) {
                    TWXViewHelper.requestDissalowVerticalViews(this, true)
                    verticalRequestCalled = true
                }

                scaleDetector?.let {
                    // In the both-directions mode with scaling enabled, a clear drag in either
                    // direction is intercepted only if the scale detector also reports handling it.
                    superValue = scaleDetector!!.onTouchEvent(e) && (horizontalScroll != null && horizontalScroll || verticalScroll != null && verticalScroll)
                } ?: run {
                    superValue = horizontalScroll != null && horizontalScroll || verticalScroll != null && verticalScroll
                }

                return superValue
            }
        }

        return superValue
    }

    /**
     * Direction 3 or disabled touch sends events only to the gesture detector, so taps and double
     * taps still work.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled || manager.scrollDirection == 3) {
            return gestureDetector.onTouchEvent(event)
        }

        if (!isScrollableEventSent && manager.scrollDirection != 3) {
            if (eventAnalyticEventListener != null) {
                eventAnalyticEventListener!!.callback(EVENT_VIEW_SCROLLABLE_CONTENT, null)
            }
            isScrollableEventSent = true
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startScrollX = event.x
                startScrollY = event.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                verticalRequestCalled = false
                horizontalRequestCalled = false
                if (isPagingEnabled) {
                    val distanceY = startScrollY - event.y
                    // Paging snap. The remainder of firstHeightItemTop against the view height is
                    // negated, which gives the move back to the current page boundary. A drag
                    // beyond a quarter height upward, or a small drag downward, adds one height.
                    // Example: height 1000, firstHeightItemTop 2300, so adjustY is -300. A 400 px
                    // upward drag gives 700, a 100 px upward drag stays at -300, and a 100 px
                    // downward drag gives 700.
                    var adjustY = -Math.abs(manager.firstHeightItemTop % height)
                    if (distanceY > 0 && Math.abs(distanceY) > height / 4) {
                        adjustY += height
                    } else if (distanceY < 0 && Math.abs(distanceY) < height / 4) {
                        adjustY += height
                    }
                    super.smoothScrollBy(manager.firstWidthItemLeft, adjustY, AccelerateDecelerateInterpolator())
                    // In paging mode, the release goes only to the gesture detector, not to
                    // RecyclerView's own fling handling.
                    return gestureDetector.onTouchEvent(event)
                }

            }
            else -> {
                val horizontalScroll = TWXViewHelper.isScrollingHorizontally(resources.displayMetrics.density, startScrollY, startScrollX, event, 20)
                val verticalScroll = TWXViewHelper.isScrollingVertically(resources.displayMetrics.density, startScrollY, startScrollX, event, 20)

                when (manager.scrollDirection) {
                    0//----------------------VERTICAL
                    -> {
                        val distanceY = startScrollY - event.y

                        if (verticalScroll != null && verticalScroll && !verticalRequestCalled && (distanceY < 0 && !manager.isVerticalBegin || distanceY > 0 && !manager.isVerticalEnd)) {
                            TWXViewHelper.requestDissalowVerticalViews(this, true)
                            verticalRequestCalled = true
                        }
                    }
                    1//-------------------------HORIZONTAL
                    -> {
                        val distanceX = startScrollX - event.x
                        // In this method, a null from isScrollingHorizontally counts as horizontal
                        // movement, which is not the case in onInterceptTouchEvent.
                        if ((horizontalScroll == null || horizontalScroll) && !horizontalRequestCalled && (distanceX < 0 && !manager.isHorizontalBegin || distanceX > 0 && !manager.isHorizontalEnd)) {
                            TWXViewHelper.requestDisallowHorizontalViews(this, true)
                            horizontalRequestCalled = true
                        }
                    }
                    2//-------------------------BOTH
                    -> {
                        val distanceX = startScrollX - event.x
                        val distanceY = startScrollY - event.y
                        if ((horizontalScroll == null || horizontalScroll) && !horizontalRequestCalled && (distanceX < 0 && !manager.isHorizontalBegin || distanceX > 0 && !manager.isHorizontalEnd)) {
                            TWXViewHelper.requestDisallowHorizontalViews(this, true)
                            horizontalRequestCalled = true
                        }

                        if (verticalScroll != null && verticalScroll && !verticalRequestCalled && (distanceY < 0 && !manager.isVerticalBegin || distanceY > 0 && !manager.isVerticalEnd)) {
                            TWXViewHelper.requestDissalowVerticalViews(this, true)
                            verticalRequestCalled = true
                        }
                    }
                }
            }
        }

        // Short-circuit order: if the gesture detector returns true, RecyclerView and the scale
        // detector skip this event. The scale detector runs only when super.onTouchEvent returns
        // true.
        scaleDetector?.let {
            return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event) && scaleDetector!!.onTouchEvent(event)
        } ?: run {
            return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
        }
    }

    override fun setLayoutParams(params: RelativeLayout.LayoutParams) {
        super.setLayoutParams(params)
    }

    /**
     * Throws if no adapter is set or the adapter has no holder for the id.
     */
    override fun getItemViewHolder(id: String?): TWXBaseViewHolder<*> {
        return adapter!!.getItemViewHolder(id)!!
    }

    /**
     * A TWXScrollableHolder sender only scrolls this view back to the top. Other senders also
     * reset the manager and pass the reset on to the adapter, with this view as the sender.
     */
    override fun onReset(animated: Boolean, sender: Any?) {
        goToTopOfPage(animated)
        showPage(0, animated)
        if (sender !is TWXScrollableHolder) {
            manager.reset()
            adapter?.onReset(animated, this)
        }
    }

    override fun areTheSamePages(pages: List<TWXPage>?): Boolean {
        return if (adapter != null) adapter!!.areTheSamePages(pages) else false
    }

    /**
     * Only the first page of the list is shown. A null or empty list clears the layout data but
     * leaves the adapter's contents untouched.
     */
    override fun refreshPages(pages: List<TWXPage>?) {
        if (adapter != null) {
            if (pages == null || pages.isEmpty()) {
                manager.setLayoutData(ArrayList())
            } else {
                refreshPage(pages[0]!!)
            }
        }
    }

    /**
     * Layout data is replaced with a copy of the page's elements before the adapter refreshes, so
     * the manager already knows the new elements when the adapter updates.
     */
    fun refreshPage(page: TWXPage) {
        if (adapter != null) {
            manager.setLayoutData(ArrayList(page.elements))
            adapter!!.refreshPage(page)
        }
    }

    /**
     * SCROLLS BY CLIPPING THE OFFSET TO 0,0 COORDINATES
     */
    override fun goToTopOfPage(animate: Boolean) {
        if (animate)
            // The manager's first-item coordinates serve directly as scroll deltas here, which
            // moves the view by the offset recorded for the first item.
            super.smoothScrollBy(manager.firstWidthItemLeft, manager.firstHeightItemTop)
        else
            scrollBy(manager.firstWidthItemLeft, manager.firstHeightItemTop)
    }

    override fun goToBottomOfPage(animate: Boolean) {
        if (animate) //DX AND DY
            // Scrolls by the manager's last-item right and bottom values, used as deltas in the
            // same way as goToTopOfPage.
            super.smoothScrollBy(manager.lastWidthItemRight, manager.lastHeightItemBottom)
        else
            scrollBy(manager.lastWidthItemRight, manager.lastHeightItemBottom)
    }

    override fun onResume() {
        if (adapter != null) {
            adapter!!.onResume()
        }
    }

    override fun onPause() {
        if (adapter != null) {
            adapter!!.onPause()
        }
    }

    fun isScalable(): Boolean {
        return scaleDetector != null
    }

    /**
     * Enabling builds a new ScaleGestureDetector, which discards any earlier one. Disabling nulls
     * it, so isScalable and the touch paths skip scaling.
     */
    fun setScalable(scalable: Boolean) {
        if (scalable) {
            scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.OnScaleGestureListener {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // Lets the adapter react before any scale change on every pinch step, even
                    // when the step is then rejected by the limits.
                    if (adapter != null) adapter!!.onStartRescale()
                    val factor = detector.scaleFactor - lastscaleFactor
                    // A step is applied only if the result stays strictly inside the limits.
                    // Example: scale 1.0, maxScale 1.5, last factor 1.0, new factor 1.1. The step
                    // is 0.1, and 1.5 > 1.1, so rescale runs around the focus point.
                    if (factor > 0 && maxScale > manager.scale + factor || factor < 0 && minScale < manager.scale + factor) {
                        manager.rescale(factor, detector.focusX, detector.focusY)
                    }
                    lastscaleFactor = detector.scaleFactor.toDouble()
                    // Returning false makes ScaleGestureDetector keep its factor relative to the
                    // last accepted event, so scaleFactor grows over the whole gesture. That is
                    // why the previous value is subtracted above.
                    return false
                }

                override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                    lastscaleFactor = detector.scaleFactor.toDouble()
                    isScaleBussy = true
                    return true
                }

                override fun onScaleEnd(detector: ScaleGestureDetector) {
                    isScaleBussy = false
                    if (adapter != null) adapter!!.onEndRescale()
                }
            })
        } else scaleDetector = null
    }

    inner class PageCollectionListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true on down lets the GestureDetector go on to report single taps and double
         * taps for this gesture.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        /**
         * The stored listener gets this view on a single tap. setOnClickListener is overridden to
         * store it, so the standard View click path never receives it.
         */
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (clickListener != null)
                clickListener!!.onClick(this@TWXPageCollectionView)

            return true
        }

        /**
         * Returns false, which leaves flings to RecyclerView.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return false
        }


        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (onDoubleTapListener != null) {
                onDoubleTapListener!!.onDoubleTap()
            }
            return true
        }
    }

    companion object {
        /**
         * Event name passed to the analytics callback the first time onTouchEvent handles a
         * drag-enabled touch.
         */
        private const val EVENT_VIEW_SCROLLABLE_CONTENT = "view-scrollable-content"
    }
}
