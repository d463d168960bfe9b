/*
 * Shows a frame-by-frame image sequence in an ImageView, either played on a main-thread timer or
 * scrubbed by horizontal swipes. onBind stores the element and adapter, shows frame 0 through
 * Picasso, sets the start frame and builds the timer Runnable. The Runnable and the swipe gesture
 * only change the frame index, and renderImageSequence decodes the matching file into a reused
 * bitmap whenever that index differs from the last rendered one. Frame files come from the
 * adapter's listener, which also receives load exceptions. onBind must run before getId,
 * onDestroy, onPause, onResume, onReset or any touch, since these dereference sequence or runnable
 * with !!.
 */
package com.allalin.pageslibrary.viewholders.imageSequence

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.squareup.picasso.Picasso
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

class TWXImageSequenceViewHolder(context: Context, onAnalyticEventListener: TWXCallbackAnalyticEvent) :
    TWXBaseArticleViewHolder<ImageView, TWXImageSequence>(context, ImageView(context)), View.OnTouchListener {

    /**
     * Maps a sequence and a zero-based frame number to the file that frame is decoded from.
     */
    interface Listener {
        fun getImageSequenceUrl(sequence: TWXImageSequence?, number: Int): File?
    }

    private var sequence: TWXImageSequence? = null
    private val refresh = Handler(Looper.getMainLooper())
    private var mGestureDetector: GestureDetector
    private var adapter: TWXArticleRecyclerPageAdapter? = null
    /**
     * Set by runAutoPlay and cleared by stopAutoPlay; while it is set, runAutoPlay schedules
     * nothing, so it cannot queue the runnable twice.
     */
    private var autoplayTriggered: Boolean = false
    /**
     * Accumulated horizontal scroll in pixels; onScroll keeps it between 0 and endX and divides it
     * into a frame index.
     */
    private var totalX = 0.0
    private var image: Int = 0
    /**
     * Last rendered frame; renderImageSequence compares image against it to skip decoding the same
     * frame again.
     */
    private var previousImage: Int = 0
    /**
     * Once set, it is not cleared anywhere in this class, so the view event is sent at most once
     * per holder.
     */
    private var isAnalyticEventSent: Boolean = false
    private  var onAnalyticEventListener: TWXCallbackAnalyticEvent? = null

    /**
     * Touches on the image go to onTouch, which forwards them to the gesture detector as the
     * sequence settings require.
     */
    init {
        val listener = GestureListener()
        this.onAnalyticEventListener  = onAnalyticEventListener
        mGestureDetector = GestureDetector(context, listener, null, true)
        baseView?.setOnTouchListener(this)
    }

    private var runnable: Runnable? = null

    override fun getId(): String = sequence!!.id

    override fun onBind(element: TWXImageSequence?,
                        adapter: TWXArticleRecyclerPageAdapter?,
                        showDebugInfo: Boolean) {

        super.onBind(element, adapter, showDebugInfo)
        sequence = element
        this.adapter = adapter

        // Frame 0 is always shown first, even for a reversed sequence; the !! fails if the adapter
        // or the returned file is null.
        val sd = adapter!!.listener.getImageSequenceUrl(sequence, 0)
        Picasso.get().load(sd!!).into(baseView)

        if (element!!.isReverse) {
            // Reverse starts scrubbing at the far end, e.g. width 1000 and count 10 give 100 * 10
            // - 1 = 999, so 999 / 100 selects frame 9; a count of 0 throws ArithmeticException.
            totalX = ((element.width.toInt() / element.count) * element.count - 1).toDouble()
            image = element.count - 1
            previousImage = element.count - 1
        } else {
            totalX = 0.0
            image = 0
            previousImage = 0
        }

        // advances the sequence by one frame and schedules the next one
        runnable = Runnable {
            // The last valid frame index.
            val count = element.count - 1
            if (element.isReverse) {
                image--
            } else {
                image++
            }
            // if loop is enabled, always render image
            if (element.isLoop) {
                if (image > count) {
                    image = 0
                } else if (image < 0) {
                    image = count
                }
                renderImageSequence()
                refresh.postDelayed(runnable!!, (1000 * element.interval).toLong())
            } else { // only render image if image is within sequence range
                // Without looping, no further step is posted once the index leaves 0..count, so
                // playback halts on the end frame, e.g. a forward count of 10 leaves image at 10
                // after showing frame 9.
                if (image in 0..count) {
                    renderImageSequence()
                    refresh.postDelayed(runnable!!, (1000 * element.interval).toLong())
                }
            }
        }

        if (sequence!!.isAutoPlay || autoplayTriggered) {
            runAutoPlay()
        }
    }

    /**
     * With the bitmap dropped, the next decode passes a null inBitmap, so BitmapFactory allocates
     * a fresh bitmap.
     */
    override fun onUnBind() {
        bBitmap = null
    }

    /**
     * Cancels any pending frame step before clearing the image.
     */
    override fun onDestroy() {
        refresh.removeCallbacks(runnable!!)
        baseView?.setImageBitmap(null)
    }

    override fun onBackgroundIsLoaded() {
    }

    override fun onPause() {
        stopAutoPlay()
    }

    override fun onResume() {
        if (sequence!!.isAutoPlay || autoplayTriggered) {
            runAutoPlay()
        }
    }

    /**
     * A reset only stops playback; the current frame and scroll position stay as they were.
     */
    override fun onReset(animated: Boolean, sender: Any?) {
        stopAutoPlay()
    }

    override fun onStartRescale() {}

    override fun onEndRescale() {}

    private fun renderImageSequence() {
        // Equal indices mean the frame is already displayed, so the file is not read again.
        if (image != previousImage) {
            previousImage = image
            try {
                val sequenceUrl = adapter!!.listener.getImageSequenceUrl(sequence, image)
                loadImageFromSD(false, sequenceUrl!!)
                baseView?.setImageBitmap(bBitmap)
            } catch (exception: Exception) {
                adapter!!.listener.onArticlePageException(exception)
            }
        }
    }

    private var startScrollX = 0f
    private var startScrollY = 0f
    private var requestDissalow = false
    private var mBitmapOptions: BitmapFactory.Options? = null
    private var bBitmap: Bitmap? = null
    /**
     * Returns the gesture detector's result, so the view keeps receiving the gesture only if the
     * detector consumed its first event.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        val handled: Boolean
        if (sequence!!.isAllowSwiping) {
            handled = mGestureDetector.onTouchEvent(motionEvent)
            // Masking drops the pointer index, so these cases also match multi-touch variants of
            // the same actions.
            when (motionEvent.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // Parents may not intercept horizontally while a swipe runs, so the sequence
                    // receives the horizontal movement.
                    TWXViewHelper.requestDisallowHorizontalViews(baseView, true)
                    startScrollX = motionEvent.x
                    startScrollY = motionEvent.y
                }
                // Clearing the flag on release or cancel lets the next gesture decide its
                // direction again.
                MotionEvent.ACTION_CANCEL     -> requestDissalow = false
                MotionEvent.ACTION_UP         -> requestDissalow = false
                MotionEvent.ACTION_MOVE       -> {
                    val isHorizontal = TWXViewHelper.isScrollingHorizontally(adapter!!.density, startScrollY, startScrollX,
                                                                             motionEvent, 10)
                    // The direction is decided once per gesture; a null result means the movement
                    // is still too small to judge, so the check repeats on later moves.
                    if (!requestDissalow && null != isHorizontal) {
                        if (isHorizontal) {
                            TWXViewHelper.requestDissalowVerticalViews(baseView, true)
                        } else {
                            TWXViewHelper.requestDissalowVerticalViews(baseView, false)
                        }
                        requestDissalow = true
                    }
                    // onScroll has already updated image from this move, so this renders the new
                    // frame.
                    renderImageSequence()
                }
            }
        } else { // no image swiping
            // Returning false here leaves the touch to other views, since the sequence neither
            // autoplays nor toggles on tap.
            if (!sequence!!.isAutoPlay && !sequence!!.isTapPlayPause) {
                return false
            }
            if (!sequence!!.isAutoPlay && !isAnalyticEventSent) {
                if(null != onAnalyticEventListener) {
                    onAnalyticEventListener!!.callback("view-image-sequence", sequence!!.analyticsName)
                }
                isAnalyticEventSent = true
            }
            // In this mode only taps matter, and onSingleTapConfirmed toggles playback.
            handled = mGestureDetector.onTouchEvent(motionEvent)
        }
        return handled
    }

    /**
     * Decodes every frame into one reused bitmap: the first call, or a retry, reads the bounds,
     * allocates a bitmap of that size and decodes into it; later calls decode straight into the
     * existing bitmap.
     */
    private fun loadImageFromSD(isReuse: Boolean, f: File) {
        try {
            // The bounds-only pass reads the size without allocating pixels.
            if (null == mBitmapOptions || isReuse) {
                mBitmapOptions = BitmapFactory.Options()
                mBitmapOptions!!.inJustDecodeBounds = true
                var inputStream = FileInputStream(f)
                BitmapFactory.decodeStream(inputStream, null, mBitmapOptions)
                inputStream.close()

                val x = mBitmapOptions!!.outWidth
                val y = mBitmapOptions!!.outHeight
                bBitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888)

                // Decode bitmap with inSampleSize set
                mBitmapOptions!!.inJustDecodeBounds = false
                // inBitmap makes BitmapFactory write into the given bitmap instead of allocating a
                // new one.
                mBitmapOptions!!.inBitmap = bBitmap

                // * 1 = Forces any other scaling
                mBitmapOptions!!.inSampleSize = 1

                // Disable remaining Options that affect scsaling
                mBitmapOptions!!.inScaled = false

                inputStream = FileInputStream(f)
                BitmapFactory.decodeStream(inputStream, null, mBitmapOptions)
                inputStream.close()
            } else {
                mBitmapOptions!!.inBitmap = bBitmap
                try {
                    val inputStream = FileInputStream(f)
                    // The decoded bitmap replaces bBitmap, so the next frame reuses it.
                    bBitmap = BitmapFactory.decodeStream(inputStream, null, mBitmapOptions)
                    inputStream.close()
                } catch (e: IllegalArgumentException) {
                    // BitmapFactory throws IllegalArgumentException when the bitmap cannot be
                    // reused, so this retry takes the allocating path.
                    loadImageFromSD(true, f)
                } catch (e: FileNotFoundException) {
                    adapter!!.listener.onArticlePageException(e)
                }
            }
        } catch (exception: Exception) {
            adapter!!.listener.onArticlePageException(exception)
        }
    }

    private fun runAutoPlay() {
        if (!autoplayTriggered) {
            autoplayTriggered = true
            // The first step waits for the delay plus one interval, in seconds, e.g. 0.5 + 0.1
            // gives 600 ms.
            refresh.postDelayed(runnable!!, (1000 * (sequence!!.delay + sequence!!.interval)).toLong())
        }
    }

    private fun stopAutoPlay() {
        autoplayTriggered = false
        refresh.removeCallbacks(runnable!!)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * A confirmed single tap toggles playback, so double-tap timing is excluded.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            if (autoplayTriggered) {
                stopAutoPlay()
            } else {
                runAutoPlay()
            }
            return super.onSingleTapConfirmed(e)
        }

        /**
         * distanceX is the previous x minus the current x, so it is positive when the finger moves
         * left.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float,
                              distanceY: Float): Boolean {
            // if autoplay do not use this method
            var distanceX = distanceX
            if (!sequence!!.isAutoPlay) {
                val width = sequence!!.width.toInt()
                val count = sequence!!.count
                // Pixels of swipe per frame, e.g. width 1000 and count 10 give 100.
                val oneScrollX = width / count
                val endX = oneScrollX * sequence!!.count - 1
                if (sequence!!.isReverse) {
                    // Negating makes a leftward swipe run the frames backwards for reversed
                    // sequences.
                    distanceX = -distanceX
                }
                // Looping wraps past either end to the opposite end; otherwise the position clamps
                // to 0..endX.
                if (sequence!!.isLoop) {
                    if (totalX + distanceX > endX) {
                        totalX = 0.0
                    } else if (totalX + distanceX < 0) {
                        totalX = endX.toDouble()
                    } else {
                        totalX += distanceX.toDouble()
                    }
                } else {
                    if (totalX + distanceX > endX) {
                        totalX = endX.toDouble()
                    } else if (totalX + distanceX < 0) {
                        totalX = 0.0
                    } else {
                        totalX += distanceX.toDouble()
                    }
                }
                // Truncation selects the frame, e.g. totalX 250 with 100 pixels per frame gives
                // frame 2.
                image = (totalX / oneScrollX).toInt()
            }
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        /**
         * Returning true on down keeps onTouch returning true, so the view receives the moves and
         * release that drive scroll and tap detection.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
    }
}
