/*
 * Shows a slideshow of multistate slides inside a ViewFlipper by loading each requested slide into
 * a TWXPageCollectionView child. Navigation calls (goTo, next, previous, swipes and the autoplay
 * runnable) only load the slide and tag its adapter with a TWXMultistateState. The visible change
 * happens later in onBackgroundLoaded, once that adapter reports its background is ready: it picks
 * in/out animations from the tag's action, switches the displayed child, updates currentSlide and
 * schedules the next autoplay step. setMultistate must be called before navigating, since most
 * paths dereference multistate and adapterListener with !!.
 */
package com.allalin.pageslibrary.views.multistate

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ViewFlipper

import androidx.annotation.IntDef
import androidx.recyclerview.widget.RecyclerView

import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXMediaHolder
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.interfaces.OnBackgroundedLoadedListener
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView

import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * Touch handling is split between onInterceptTouchEvent, which claims horizontal drags from
 * children, and onTouchEvent, which feeds the GestureDetector that turns flings and taps into
 * slide changes or play/pause.
 */
class TWXMultistateView @JvmOverloads constructor(
    context: Context,
    private val onAnalyticEventListener: TWXCallbackAnalyticEvent,
    private val twxWebViewListener: TWXWebViewListener,
    private val fileContentRepositoryName: String,
    private val fileFontRepositoryName: String,
    attrs: AttributeSet? = null
) : ViewFlipper(context, attrs), Animation.AnimationListener, OnBackgroundedLoadedListener {
    /**
     * Posts the autoplay runnable on the main thread; destroy and stopPlaying remove pending posts
     * from it.
     */
    private val refresh = Handler(Looper.getMainLooper())
    /**
     * True while autoplay is active; onBackgroundLoaded only schedules the next step while this
     * holds.
     */
    private var isPlaying = false

    private var startScrollX: Float = 0.toFloat()
    private var startScrollY: Float = 0.toFloat()
    /**
     * Set on the first ACTION_MOVE that onTouchEvent examines, so the horizontal check there runs
     * once per gesture; reset on UP or CANCEL.
     */
    private var horizontalTouchCalled: Boolean = false
    /**
     * Limits a gesture to one slide change from onFling until the next UP or CANCEL clears it.
     */
    private var horizontalSwipeCalled: Boolean = false
    private var swipeAllowed: Boolean = false

    private var multistate: TWXMultistate? = null
    /**
     * Updated only in onBackgroundLoaded, so while a slide is loading it still holds the
     * previously shown index.
     */
    private var currentSlide = 0
    /**
     * When true, a confirmed single tap toggles autoplay on and off.
     */
    var isTapToPlay: Boolean = false

    private fun setOutAnimation(
        transitionStyle: String?,
        fromOnTouch: Boolean
    ) {
        super.setOutAnimation(getAnimation(transitionStyle, false, fromOnTouch))
    }

    private fun setInAnimation(transitionStyle: String?, fromOnTouch: Boolean) {
        super.setInAnimation(getAnimation(transitionStyle, true, fromOnTouch))
    }

    /**
     * Builds the in or out animation for a transition style, compared case-insensitively. For
     * push, fromOnTouch picks the direction: true makes the new slide enter from the left and the
     * old one leave to the right (previous or animated goTo), false the reverse.
     */
    private fun getAnimation(
        transitionStyle: String?,
        isIn: Boolean,
        fromOnTouch: Boolean
    ): Animation {
        val animation: Animation =
            if (transitionStyle?.lowercase(Locale.ENGLISH) == "crossfade") {
                if (isIn) {
                    AlphaAnimation(0f, 1f).apply {
                        interpolator = AccelerateInterpolator()
                    }
                } else {
                    AlphaAnimation(1f, 0f).apply {
                        interpolator = AccelerateInterpolator()
                    }
                }
            } else if (transitionStyle?.lowercase(Locale.ENGLISH) == "curl") {
                // Curl reuses the flip animation, but the duration block below then runs for the
                // outer style "curl" and overwrites the inner half duration with the full
                // transitionDuration, while the in-animation keeps its half start offset.
                getAnimation("flip", isIn, fromOnTouch)
            } else if (transitionStyle?.lowercase(Locale.ENGLISH) == "flip") {
                if (isIn) {
                    // Flip squeezes horizontally around the view's centre; with transitionDuration
                    // 600, the out-scale runs 0–300 ms and this in-scale waits 300 ms, then runs
                    // 300 ms, so they play back to back.
                    val scaleAnimation =
                        ScaleAnimation(
                            0f, 1f,
                            1f, 1f,
                            (width / 2).toFloat(), 1f
                        )
                    scaleAnimation.startOffset = (multistate!!.transitionDuration.toInt() / 2).toLong()
                    scaleAnimation
                } else {
                    ScaleAnimation(
                        1f, 0f,
                        1f, 1f,
                        (width / 2).toFloat(), 1f
                    )
                }
            } else if (transitionStyle?.lowercase(Locale.ENGLISH) == "push") {
                if (isIn) {
                    if (fromOnTouch) {
                        TranslateAnimation(
                            -width.toFloat(), 0f,
                            0f, 0f
                        )
                    } else {
                        TranslateAnimation(
                            width.toFloat(), 0f,
                            0f, 0f
                        )
                    }
                } else {
                    if (fromOnTouch) {
                        TranslateAnimation(
                            0f, width.toFloat(),
                            0f, 0f
                        )
                    } else {
                        TranslateAnimation(
                            0f, -width.toFloat(),
                            0f, 0f
                        )
                    }
                }
            } else if (transitionStyle != null && transitionStyle.lowercase(Locale.ENGLISH) != "none") {
                // Any other non-null style except "none" becomes an alpha from 1 to 1, which
                // changes nothing on screen but still lasts transitionDuration.
                AlphaAnimation(
                    1f,
                    1f
                )
            } else {
                // Reached for null or "none"; both get duration 0 below, so the switch is
                // immediate.
                if (isIn) {
                    AlphaAnimation(0f, 1f)
                } else {
                    AlphaAnimation(1f, 0f)
                }
            }

        // multistate is dereferenced here only when a style is given; a negative
        // transitionDuration also forces an instant switch.
        if (transitionStyle != null && multistate!!.transitionDuration >= 0) {
            if (transitionStyle.lowercase(Locale.ENGLISH) == "flip") {
                animation.duration = (multistate!!.transitionDuration.toInt() / 2).toLong()
            } else {
                animation.duration = multistate!!.transitionDuration.toLong()
            }
            // Crossfade fades in over half the duration while the old slide fades out over all of
            // it; with 600 that is 300 ms in and 600 ms out.
            if (transitionStyle.lowercase(Locale.ENGLISH) == "crossfade" && isIn) {
                animation.duration = (multistate!!.transitionDuration.toInt() / 2).toLong()
            }
            if (transitionStyle.lowercase(Locale.ENGLISH) == "none") {
                animation.duration = 0
            }
        } else {
            animation.duration = 0
        }

        // Both the in and the out animation report to this view, so onAnimationEnd runs when each
        // of them finishes.
        animation.setAnimationListener(this)
        return animation
    }

    /**
     * Any exception from the superclass detach is swallowed and autoplay is stopped instead; a
     * normal detach does not stop playback here.
     */
    override fun onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow()
        } catch (illegalArgumentException: IllegalArgumentException) {
            stopPlaying()
        } catch (e: Exception) {
            stopPlaying()
        }
    }

    fun setNewPageListener(listener: OnNewPageListener?) {
        newPageListener = listener
    }

    fun setBackgroundedLoadedListener(listener: OnBackgroundedLoadedListener?) {
        backgroundedLoadedListener = listener
    }

    fun setDoubleTapListener(listener: DoubleTapListener?) {
        doubleTapListener = listener
    }

    interface OnNewPageListener {
        fun onNewPage(page: Int)
    }

    interface DoubleTapListener {
        fun onMultistateDoubleTap(multistate: TWXMultistate?, currentSlide: Int)
    }

    /**
     * Applies the listener to the children present at call time only; children added later do not
     * receive it.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        super.setOnClickListener(l)
        val childCount = childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                getChildAt(i).setOnClickListener(l)
            }
        }
    }

    private var adapterListener: TWXArticleRecyclerPageAdapter.AdapterListener? = null
    private var pageNumber = 0

    private val mDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // Returning false on down makes onTouchEvent return false for ACTION_DOWN, so the view
            // stops receiving that gesture when no swipe, double-tap or tap-to-play feature is
            // enabled.
            return swipeAllowed || doubleTapListener != null || isTapToPlay
        }

        override fun onDoubleTap(event: MotionEvent): Boolean {
            if (doubleTapListener != null) {
                doubleTapListener!!.onMultistateDoubleTap(multistate, currentSlide)
            }
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (isTapToPlay) {
                if (isPlaying) {
                    stopPlaying()
                } else {
                    startPlaying()
                }
            }
            return true
        }

        // touchMotion is the down event and moveMotion the last move; x and y below are finger
        // displacement in pixels.
        override fun onFling(
            touchMotion: MotionEvent?,
            moveMotion: MotionEvent,
            X: Float,
            Y: Float
        ): Boolean {
            if (swipeAllowed) {
                //track screen
                val state = multistate!!.states[currentSlide]
                // Logs the slide being left, using its name, for every fling while swiping is
                // allowed, even when the fling turns out vertical or too short.
                onAnalyticEventListener.callback("view-slideshow-slide", state.name)

                val x = moveMotion.x - touchMotion!!.x
                val y = moveMotion.y - touchMotion.y
                // Mostly vertical flings are consumed without changing slides.
                if (abs(x) < abs(y)) {
                    return true
                }
                if (!horizontalSwipeCalled) {
                    doHorizontalMove(x)
                    horizontalSwipeCalled = true
                }
            }
            return true
        }

        // Negative distance means the finger moved left, which advances; for example down at x=200
        // and up at x=150 gives -50, beyond 30, so the next slide loads. A move of 20 pixels
        // either way does nothing.
        private fun doHorizontalMove(horizontalSwipedistance: Float) {
            if (horizontalSwipedistance < 0) {
                if (-horizontalSwipedistance > SWIPE_MIN_DISTANCE) {
                    nextMultistateState(null)
                }
            } else if (horizontalSwipedistance > SWIPE_MIN_DISTANCE) {
                previousMultistateState(null)
            }
        }
    })

    /**
     * Feeds every intercepted event to the detector, then takes the gesture from children only on
     * a mostly horizontal move that has a slide to go to.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        mDetector.onTouchEvent(ev)

        if (swipeAllowed) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    startScrollX = ev.x
                    startScrollY = ev.y
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    horizontalTouchCalled = false
                    horizontalSwipeCalled = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = startScrollX - ev.x
                    val deltaY = startScrollY - ev.y

                    // deltaX is start minus current, so positive means the finger moved left
                    // (towards the next slide); e.g. start 100, now 60 gives 40, refused on the
                    // last slide unless looping.
                    if (abs(deltaX) > abs(deltaY)) {
                        // Only take over the touch when there is a slide to move to
                        when {
                            multistate!!.isLoop -> {}
                            // Finger moved right on the first slide with no loop: the children
                            // keep the touch.
                            deltaX < 0 -> if (currentSlide == 0) return false
                            deltaX > 0 -> if (currentSlide == multistate!!.states.size - 1) return false
                            else -> return false
                        }
                        TWXViewHelper.requestDissalowViews(this, true)
                        horizontalTouchCalled = true
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Repeats the direction check from onInterceptTouchEvent for events that reach this view
     * directly, then lets the detector decide the return value.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (swipeAllowed) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startScrollX = event.x
                    startScrollY = event.y
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    horizontalTouchCalled = false
                    horizontalSwipeCalled = false
                }
                // Only the first move of a gesture is examined; horizontalTouchCalled is set even
                // when the move is vertical, so later horizontal movement in the same gesture is
                // not rechecked.
                MotionEvent.ACTION_MOVE -> if (!horizontalTouchCalled && swipeAllowed) {
                    val deltaX = startScrollX - event.x
                    val deltaY = startScrollY - event.y

                    if (abs(deltaX) > abs(deltaY)) {
                        when {
                            multistate!!.isLoop -> TWXViewHelper.requestDissalowViews(this, true)
                            deltaX < 0 -> {
                                if (currentSlide != 0) TWXViewHelper.requestDissalowViews(this, true)
                            }
                            deltaX > 0 -> {
                                if (currentSlide != multistate!!.states.size - 1) TWXViewHelper.requestDissalowViews(this, true)
                            }
                        }
                    }
                    horizontalTouchCalled = true
                }
            }
        }
        return mDetector.onTouchEvent(event)
    }

    /**
     * Stored and pushed to every TWXPageCollectionView child each time it is set.
     */
    var scale: Double = 1.0
        set(value) {
            field = value
            val childCount = this.childCount
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    val view = this.getChildAt(i)
                    if (view is TWXPageCollectionView) {
                        view.setScale(value)
                    }
                }
            }
        }

    /**
     * Stops autoplay and clears each child's adapter; nothing here restarts playback.
     */
    fun destroy() {
        isPlaying = false
        refresh.removeCallbacks(runnable)
        val childCount = this.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val view = this.getChildAt(i)
                if (view is TWXPageCollectionView) {
                    view.clearAdapter()
                }
            }
        }
    }

    fun onResume() {
        val childCount = this.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val view = this.getChildAt(i)
                if (view is TWXPageCollectionView) {
                    view.onResume()
                }
            }
        }
    }

    fun onPause() {
        val childCount = this.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val view = this.getChildAt(i)
                if (view is TWXPageCollectionView) {
                    view.onPause()
                }
            }
        }
    }

    /**
     * Passes this view along with the flag to every TWXPageCollectionView child's onReset.
     */
    fun onReset(animated: Boolean) {
        val childCount = this.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val view = this.getChildAt(i)
                if (view is TWXPageCollectionView) {
                    view.onReset(animated, this)
                }
            }
        }
    }

    /**
     * Loads a slide into the given child without showing it: the old adapter is cleared, a new one
     * is built for the slide, and the child stays INVISIBLE until onBackgroundLoaded selects it.
     * Throws if adapterListener is null or the state is not a TWXMediaHolder.
     */
    private fun updateCurrentView(
        r: TWXPageCollectionView,
        goToSlide: Int,
        @TWXMultistateState.Action action: Int
    ) {
        val state = multistate!!.states[goToSlide]
        // The child's index is captured into the tag so onBackgroundLoaded knows which child to
        // display.
        val index = indexOfChild(r)
        r.clearAdapter()
        val adapter = TWXArticleRecyclerPageAdapter(
            context,
            state as TWXMediaHolder,
            adapterListener!!,
            pageNumber,
            onAnalyticEventListener,
            twxWebViewListener,
            fileContentRepositoryName,
            fileFontRepositoryName
        )
        adapter.setBackgroundedLoadedListener(this)
        // The tag carries slide, action and child index, plus the creation time used for autoplay
        // timing.
        adapter.tag = TWXMultistateState(goToSlide, action, index)
        r.adapter = adapter
        r.visibility = INVISIBLE
    }

    fun setSwipeAllowed(allowed: Boolean) {
        swipeAllowed = allowed
    }

    fun setRecycledViewPool(pool: RecyclerView.RecycledViewPool?) {
        val childCount = this.childCount
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val view = this.getChildAt(i)
                if (view is TWXPageCollectionView) {
                    view.setRecycledViewPool(pool)
                }
            }
        }
    }

    fun nextMultistateState(action: TWXAction?) {
        nextMultistateState(action, TWXMultistateState.NEXT_ACTION)
    }

    /**
     * An action's own isLoop overrides the multistate's; with 5 states on slide 4, a non-looping
     * call returns, a looping one goes to 0.
     */
    private fun nextMultistateState(action: TWXAction?, @TWXMultistateState.Action actionId: Int) {

        val isLoop = action?.isLoop ?: multistate!!.isLoop

        if (multistate!!.states.size - 1 == currentSlide && !isLoop) {
            return
        }
        val nextSlide = if (currentSlide == multistate!!.states.size - 1) {
            0
        } else {
            currentSlide + 1
        }

        goTo(nextSlide, actionId)
    }

    /**
     * Mirrors nextMultistateState: on slide 0 it wraps to the last state only when looping, then
     * loads into the child before the current one, wrapping to the last child.
     */
    fun previousMultistateState(action: TWXAction?) {
        val isLoop = action?.isLoop ?: multistate!!.isLoop

        if (currentSlide == 0 && !isLoop) {
            return
        }
        val previousSlide = if (currentSlide == 0) {
            multistate!!.states.size - 1
        } else {
            currentSlide - 1
        }
        // With the single child added in init, both branches resolve to child 0, which is reloaded
        // in place.
        val index = indexOfChild(currentView)
        if (index == 0) {
            val previousView = this.getChildAt(this.childCount - 1)
            updateCurrentView(
                previousView as TWXPageCollectionView,
                previousSlide,
                TWXMultistateState.PREV_ACTION
            )
        } else {
            val previousView = this.getChildAt(index - 1)
            updateCurrentView(
                previousView as TWXPageCollectionView,
                previousSlide,
                TWXMultistateState.PREV_ACTION
            )
        }
    }

    /**
     * Reports currentSlide, which onBackgroundLoaded already updated before the animations
     * started.
     */
    override fun onAnimationEnd(animation: Animation) {
        if (newPageListener != null) {
            newPageListener!!.onNewPage(currentSlide)
        }
    }

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationStart(animation: Animation) {}


    /** Loads the given slide into the next child view. */
    private fun goTo(
        goToSlide: Int,
        @TWXMultistateState.Action action: Int
    ) {
        // indexOfChild returns -1 when no child is displayed; that case, like being on the last
        // child, falls back to child 0.
        val currentIndex = indexOfChild(currentView)
        if (currentIndex != childCount - 1 && currentIndex >= 0) {
            updateCurrentView(
                this.getChildAt(currentIndex + 1) as TWXPageCollectionView,
                goToSlide,
                action
            )
        } else {
            updateCurrentView(this.getChildAt(0) as TWXPageCollectionView, goToSlide, action)
        }
    }

    /** Goes to the given slide without animation. */
    fun goTo(slide: Int) {
        goTo(slide, TWXMultistateState.GO_TO_ACTION)
    }

    /** Goes to the first slide whose name matches the action's slide, or to the first slide. */
    fun goTo(a: TWXAction) {
        // Names match case-insensitively; if none matches, slide stays 0 and the first slide
        // loads.
        val action = a.slide
        var slide = 0
        for (i in 0..multistate!!.states.size - 1) {
            if (multistate!!.states[i].name.equals(action, true)) {
                slide = i
                break
            }
        }
        goTo(slide, TWXMultistateState.GO_TO_ACTION_ANIMATED)
    }

    fun getCurrentSlide(): Int {
        return currentSlide
    }

    /**
     * The first step waits the multistate's delay plus interval; later steps are scheduled from
     * onBackgroundLoaded, not from here. Calling it while already playing does nothing.
     */
    fun startPlaying() {
        if (!isPlaying) {
            isPlaying = true
            refresh.postDelayed(
                runnable,
                multistate!!.getDelay() + multistate!!.getInterval()
            )
        }
    }

    /**
     * Pending steps are removed even when not playing, so a stray scheduled step is dropped too.
     */
    fun stopPlaying() {
        if (isPlaying) {
            isPlaying = false
        }
        refresh.removeCallbacks(runnable)
    }

    /**
     * Autoplay steps pass no action, so looping follows the multistate, and they use the auto-play
     * action so onBackgroundLoaded keeps the chain going.
     */
    private val runnable = Runnable {
        nextMultistateState(null,TWXMultistateState.NEXT_ACTION_AUTO_PLAY)
    }

    /**
     * Must run before any navigation, animation or swipe handling, since those paths use
     * multistate, adapterListener and pageNumber.
     */
    fun setMultistate(
        multistate: TWXMultistate?, listener: TWXArticleRecyclerPageAdapter.AdapterListener?,
        pageNumber: Int
    ) {
        this.multistate = multistate
        adapterListener = listener
        this.pageNumber = pageNumber
    }

    /**
     * Collects the adapters currently attached to TWXPageCollectionView children; children without
     * one of these adapters are skipped.
     */
    fun getAdapters(): List<TWXArticleRecyclerPageAdapter> {
        val adapters = arrayListOf<TWXArticleRecyclerPageAdapter>()
        val childCount = this.childCount
        if (childCount > 0) {
            (0..childCount - 1).forEach {
                val view = this.getChildAt(it)
                if (view is TWXPageCollectionView) {
                    val adapter = view.getAdapter()
                    if (adapter is TWXArticleRecyclerPageAdapter) {
                        adapters.add(adapter)
                    }
                }
            }
        }
        return adapters
    }

    companion object {

        /**
         * Minimum horizontal fling distance, in MotionEvent pixels, before a slide changes.
         */
        private val SWIPE_MIN_DISTANCE = 30
    }

    /**
     * Runs when a loaded adapter is ready; adapters without a TWXMultistateState tag are ignored
     * entirely, including the forward to the outer listener.
     */
    override fun onBackgroundLoaded(adapter: TWXArticleRecyclerPageAdapter?) {
        if (adapter != null && adapter.tag is TWXMultistateState) {
            val multistateState = adapter.tag as TWXMultistateState
            // Animations are set before changing displayedChild because the flipper applies them
            // on that change. Previous and animated goTo use the from-touch direction, next and
            // autoplay the other one, and plain goTo passes null for an instant switch.
            when (multistateState.action) {
                TWXMultistateState.GO_TO_ACTION_ANIMATED, TWXMultistateState.PREV_ACTION -> {
                    setInAnimation(multistate!!.transitionStyle, true)
                    setOutAnimation(multistate!!.transitionStyle, true)
                }
                TWXMultistateState.GO_TO_ACTION -> {
                    setInAnimation(null, false)
                    setOutAnimation(null, false)
                }
                TWXMultistateState.NEXT_ACTION_AUTO_PLAY, TWXMultistateState.NEXT_ACTION -> {
                    setInAnimation(multistate!!.transitionStyle, false)
                    setOutAnimation(multistate!!.transitionStyle, false)
                }
            }
            // Selecting the child that updateCurrentView left INVISIBLE makes it the shown one.
            this.displayedChild = multistateState.index
            currentSlide = multistateState.slideNumber

            if (isPlaying && multistateState.action == TWXMultistateState.NEXT_ACTION_AUTO_PLAY) {
                // Reaching the last slide without looping ends autoplay instead of scheduling
                // another step.
                if (currentSlide == multistate!!.states.size - 1 && !multistate!!.isLoop) {
                    stopPlaying()
                } else {
                    // Subtracts the load time from the per-slide period; e.g. interval 3000,
                    // transitionDuration 500 and a 800 ms load post the next step after 2700 ms,
                    // and a load longer than 3500 ms posts it at once.
                    val elapsedTime = Date().time - multistateState.startTime.time
                    val totalTime = abs(multistate!!.getInterval() + multistate!!.transitionDuration).toLong()
                    var delay = totalTime - elapsedTime
                    if (delay < 0) delay = 0
                    refresh.postDelayed(runnable, delay)
                }
            }
            // The outer listener is told only after the slide is shown and autoplay rescheduled.
            backgroundedLoadedListener?.onBackgroundLoaded(adapter)
        }
    }

    private var newPageListener: OnNewPageListener? = null
    private var doubleTapListener: DoubleTapListener? = null
    private var backgroundedLoadedListener: OnBackgroundedLoadedListener? = null

    /**
     * Tag linking a loading adapter to the slide it holds, how it was requested and the child it
     * lives in.
     */
    private class TWXMultistateState(
        val slideNumber: Int,
        @Action val action: Int,
        val index: Int
    ) {
        /**
         * Captured when the load is requested, not when it finishes, so the autoplay delay
         * includes loading time.
         */
        val startTime: Date = Date()

        @Retention(AnnotationRetention.SOURCE)
        @IntDef(NEXT_ACTION, PREV_ACTION, GO_TO_ACTION, NEXT_ACTION_AUTO_PLAY, GO_TO_ACTION_ANIMATED)
        annotation class Action

        companion object {
            const val NEXT_ACTION = 0
            const val PREV_ACTION = 1
            const val GO_TO_ACTION = 2
            const val NEXT_ACTION_AUTO_PLAY = 3
            const val GO_TO_ACTION_ANIMATED = 4
        }
    }

    /**
     * Runs after all property initializers above, so the listeners and detector exist before the
     * first child is added; the view starts with this single child.
     */
    init {
        addView(
            TWXPageCollectionView(
                context, onAnalyticEventListener, 3
            )
        )
    }
}
