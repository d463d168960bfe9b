/*
 * Hosts a scrollable, optionally zoomable region of an article page as a nested
 * TWXPageCollectionView. Binding picks a scroll direction from how far the content overflows the
 * frame and sets the zoom limits. It then builds a child TWXArticleRecyclerPageAdapter for the
 * element's own pages. Double tap animates between the two zoom limits, and the animation start
 * and end are passed to the child adapter as rescale events. The last bound element and the
 * pending zoom content live in companion fields, which every instance shares.
 */
package com.allalin.pageslibrary.viewholders.scrollable

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXScrollable
import com.allalin.pageslibrary.models.interfaces.OnBackgroundedLoadedListener
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView

/**
 * The analytics callback reads the scrollable this holder last bound at call time, so it reports
 * the element shown.
 */
class TWXScrollableHolder(context: Context, pool: RecyclerView.RecycledViewPool?, private val onAnalyticEventListener: TWXCallbackAnalyticEvent, private val twxWebViewListener: TWXWebViewListener, private val fileContentRepositoryName : String, private val fileFontRepositoryName : String, private val analyticEvent: AnalyticEvent = AnalyticEvent(onAnalyticEventListener)) : TWXBaseArticleViewHolder<TWXPageCollectionView, TWXScrollable>(context, TWXPageCollectionView(context!!, analyticEvent, 3)), TWXPageCollectionView.OnDoubleTapListener {
    /**
     * The same instance is handed to the TWXPageCollectionView. Every event it raises therefore
     * carries analyticsName in place of its own value. It throws if fired before onBind sets
     * scrollable.
     */
    class AnalyticEvent(private val onAnalyticEventListener: TWXCallbackAnalyticEvent) : TWXCallbackAnalyticEvent {
        var scrollable: TWXScrollable? = null
        override fun callback(eventName: String?, value: String?) {
            onAnalyticEventListener.callback(eventName, "${scrollable!!.analyticsName}")
        }
    }

    /**
     * Every instance returns the same id.
     */
    override fun getId(): String {
            return "scroller"
        }
        private var adapter: TWXArticleRecyclerPageAdapter? = null
        /**
         * The scale limits are computed in onBind for zooming elements and reused as double-tap
         * targets. They stay 0.0 until a zooming element is bound.
         */
        private var fullZoomIn = 0.0
        private var fullZoomOut = 0.0

        private var backgroundedLoadedListener: OnBackgroundedLoadedListener? = null

        init {
            // Uses the pool that was passed in, so nested page views can reuse holders across
            // scrollables.
            baseView?.setRecycledViewPool(pool)
            baseView?.layoutManager?.setSpacing(0, 0, 0, 0)
        }

        fun getAdapter(): TWXArticleRecyclerPageAdapter? {
            return adapter
        }

        fun setBackgroundedLoadedListener(backgroundedLoadedListener: OnBackgroundedLoadedListener?) {
            this.backgroundedLoadedListener = backgroundedLoadedListener
        }

        override fun onBind(element: TWXScrollable?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
            super.onBind(element, adapter, showDebugInfo)
            baseView!!.setOnClickListener(adapter!!.getRecyclerView()?.getOnClickListener())
            // This writes the companion field, so the value is shared by all holders and is later
            // read by onDoubleTap.
            scrollable = element
            analyticEvent.scrollable = element
            element!!

            // Direction 2 is chosen when zooming is on or when the frame is under 95% of the
            // content on both axes. Otherwise the larger overflow decides. For example, content
            // 1200x820 in a 1000x800 frame gives 200 against 20, so direction 1 is set.
            if (element.isEnableZooming || (element.width / element.getContentW() < 0.95 && element.height / element.getContentH() < 0.95)) {
                baseView.setScrollDirection(2)
            } else {
                val dimensionLeft = element.getContentW() - element.width
                val dimensionTop = element.getContentH() - element.height
                if (dimensionLeft > dimensionTop) {
                    baseView.setScrollDirection(1)
                } else {
                    baseView.setScrollDirection(0)
                }
            }
            baseView.isPagingEnabled = element.isEnablePaging
            if (element.isEnableZooming) {
                baseView.setScalable(true)
                baseView.setOnDoubleTapListener(onDoubleTapListener = this)

                val scaleX = element.getContentW() / element.width
                val scaleY = element.getContentH() / element.height

                // The smaller of the two ratios is used. For example, content 2000x3000 in a
                // 1000x1000 frame gives ratios 2 and 3, so 2 is used. With adapter scale 1.0 and
                // fullVisibleScale 1.5, zoom-out is 0.5 and zoom-in is 2.0.
                val fullscreenScale = if (scaleX > scaleY) scaleY else scaleX
                fullZoomOut = adapter.scale / fullscreenScale
                fullZoomIn = fullZoomOut + adapter.scale * element.fullVisibleScale
                baseView.minScale = fullZoomOut
                baseView.maxScale = fullZoomIn
                baseView.setScale(fullZoomOut)
            } else {
                baseView.setScalable(false)
                baseView.setScale(adapter.scale)
            }


            // The child adapter is built from the element itself and reuses the parent's listener
            // and page number. getAdapter and the rescale callbacks refer to this child.
            this.adapter = TWXArticleRecyclerPageAdapter(context, element,
                    adapter.listener,
                    adapter.getPageNumber(), onAnalyticEventListener, twxWebViewListener, fileContentRepositoryName, fileFontRepositoryName)
            adapter.setBackgroundedLoadedListener(this.backgroundedLoadedListener)
            baseView.setTag("CHILD SCROLLABLE")
            baseView.adapter = this.adapter
            // Posted so it runs on the view's message queue after the current bind. Non-zooming
            // elements get an offset scaled by the adapter. Zooming ones are recorded in the
            // shared zoomContent, which lets onDoubleTap act.
            baseView.post {
                if (!element.isEnableZooming) {
                    baseView.setInitialOffset(element.getContentX(adapter.scale),
                        element.getContentY(adapter.scale))
                } else {
                    zoomContent = element
                }
            }
        }

        /**
         * Unbinding and destroying both just detach the child adapter; the view is not paused
         * here.
         */
        override fun onUnBind() {
            baseView?.clearAdapter()
        }

        override fun onDestroy() {
            baseView?.clearAdapter()
        }

        override fun onPause() {
            baseView?.onPause()
        }

        override fun onResume() {
            baseView?.onResume()
        }

        override fun onBackgroundIsLoaded() {
        }

        override fun onReset(animated: Boolean, sender: Any?) {
            // Pauses before resetting and passes this holder as the sender.
            baseView?.onPause()
            baseView?.onReset(animated, this)
        }

        override fun onStartRescale() {
            adapter?.onStartRescale()
        }

        override fun onEndRescale() {
            adapter?.onEndRescale()
        }

        override fun onDoubleTap() {
            // With limits 0.5 and 2.0, the midpoint is 1.25, so a scale of 1.3 animates to 0.5 and
            // a scale of 1.0 animates to 2.0.
            if (scrollable?.isEnableZooming == true || zoomContent != null) {
                // Any scale past the midpoint between zoom-out and zoom-in counts as zoomed in and
                // animates back out.
                val animation = if (baseView!!.getScale() > (fullZoomOut + fullZoomIn) / 2) {
                    ValueAnimator.ofFloat(baseView.getScale().toFloat(), fullZoomOut.toFloat())
                } else {
                    ValueAnimator.ofFloat(baseView.getScale().toFloat(), fullZoomIn.toFloat())
                }
                animation.addUpdateListener { animation ->
                    val animatedValue = animation.animatedValue as Float
                    // Every animation frame pushes the interpolated value back into the view as
                    // its scale.
                    baseView.setScale(animatedValue.toDouble())
                }
                // Brackets the animation with start and end rescale calls, which reach the child
                // adapter.
                animation.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        onStartRescale()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onEndRescale()
                    }
                })
                animation.start()
            }
        }

        /**
         * These fields are held once for the whole process rather than once per holder, so binding
         * any holder replaces them for all holders.
         */
        companion object {
            var scrollable: TWXScrollable? = null
            var zoomContent: TWXScrollable? = null
        }
    }
