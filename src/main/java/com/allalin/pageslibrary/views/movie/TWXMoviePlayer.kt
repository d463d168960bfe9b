/*
 * Extends PlayerView so the layout's fullscreen, fill, fit and close buttons drive fullscreen
 * callbacks, resize mode and Activity closing, and wraps the attached player with load, pause and
 * resume helpers that notify an OnPlayListener, plus a seek helper. init finds those buttons by
 * id, caches the image views and registers this view as their click listener; it runs from every
 * constructor and again through setPlayerControlViews. topBarMode and setResizeMode dereference
 * the cached views with !!, so init must have found them first. A touch-down while playback is not
 * requested fades the view in and restarts from zero, and of the Player.Listener callbacks only
 * onPlayerError acts.
 */
package com.allalin.pageslibrary.views.movie

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent

open class TWXMoviePlayer : PlayerView, Player.Listener, View.OnClickListener {

    companion object {
        /**
         * Values for topBarMode; any other value is stored but changes no views.
         */
        const val TOP_BAR_MODE_SHOW = 0
        const val TOP_BAR_MODE_HIDE = 1
        const val TOP_BAR_MODE_WITHOUT_CLOSE = 2
    }

    private var onPlayListener: OnPlayListener? = null
    private var fullScreenListener: FullScreenListener? = null
    private var exceptionListener: ExceptionListener? = null

    private var videoId: String? = null

    /**
     * Set by loadUrl before the player check, so it holds the last requested address even when no
     * player was attached.
     */
    var url: String? = null
        private set

    private var isAutoPlay: Boolean = false
    /**
     * Only tested for null in onTouchEvent, where a non-null value lets the gesture detector claim
     * the touch first.
     */
    private var onClickListener: OnClickListener? = null
    private var onViewMovieAnalyticEvent: TWXCallbackAnalyticEvent? = null

    /**
     * Read with safe calls in both touch methods, so while it is null gesture handling is skipped
     * and PlayerView's handling decides.
     */
    private var detector: GestureDetector? = null

    private var eventType: String? = null
    private var analyticName: String? = null

    private var imageFill: ImageView? = null
    private var imageFit: ImageView? = null
    private var imageClose: ImageView? = null

    var topBarMode: Int = TOP_BAR_MODE_SHOW
        set(value) {
            field = value

            // Each branch changes only the views it names: SHOW makes the three buttons and the
            // views with ids view and view2 visible, HIDE hides all five, and WITHOUT_CLOSE only
            // hides close and view and gives fit the left drawable, so anything an earlier HIDE
            // made gone stays gone. Every branch needs init to have found the buttons and the
            // layout to contain view and view2, or a !! throws.
            when (value) {
                TOP_BAR_MODE_SHOW -> {
                    imageFit!!.visibility = View.VISIBLE
                    imageClose!!.visibility = View.VISIBLE
                    imageFill!!.visibility = View.VISIBLE
                    findViewById<View>(R.id.view)!!.visibility = View.VISIBLE
                    findViewById<View>(R.id.view2)!!.visibility = View.VISIBLE

                    imageFit!!.setBackgroundResource(R.color.video_control_color)
                    imageClose!!.setBackgroundResource(R.drawable.left_drawable)
                }
                TOP_BAR_MODE_HIDE -> {
                    imageFit!!.visibility = View.GONE
                    imageClose!!.visibility = View.GONE
                    imageFill!!.visibility = View.GONE
                    findViewById<View>(R.id.view)!!.visibility = View.GONE
                    findViewById<View>(R.id.view2)!!.visibility = View.GONE
                }
                TOP_BAR_MODE_WITHOUT_CLOSE -> {
                    imageFit!!.setBackgroundResource(R.drawable.left_drawable)
                    imageClose!!.visibility = View.GONE
                    findViewById<View>(R.id.view)!!.visibility = View.GONE
                }
            }
        }

    /**
     * Called with this player by resume, by pause, and by loadUrl when autoPlay is true.
     */
    interface OnPlayListener {
        fun onPause(player: TWXMoviePlayer)
        fun onPlay(player: TWXMoviePlayer)
    }

    /**
     * Invoked from onClick when the exo_fullscreen_mode button is tapped.
     */
    fun interface FullScreenListener {
        fun onFullscreenClicked(player: TWXMoviePlayer)
    }

    interface ExceptionListener {
        fun onVideoException(e: PlaybackException?)
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    fun getVideoId(): String? {
        return videoId
    }

    /**
     * The transition name is built from the id; for example, id "42" gives "video_player_42".
     */
    fun setVideoId(id: String) {
        videoId = id
        transitionName = "video_player_$id"
    }

    /**
     * Repeats the constructors' lookup and click wiring; init does not use the context it is
     * passed.
     */
    fun setPlayerControlViews(context: Context) {
        init(context)
    }

    fun setOnViewAnalyticEvent(onViewMovieAnalyticEventListener: TWXCallbackAnalyticEvent) {
        onViewMovieAnalyticEvent = onViewMovieAnalyticEventListener
    }

    override fun setOnClickListener(onClickListener: OnClickListener?) {
        // The listener is kept here instead of being registered on the view.
        isClickable = true
        this.onClickListener = onClickListener
    }

    fun setFullScreenListener(fullScreenListener: FullScreenListener?) {
        this.fullScreenListener = fullScreenListener
    }

    fun setAnalyticParameters(eventType: String, analyticName: String, isAutoPlay: Boolean) {
        this.eventType = eventType
        this.analyticName = analyticName
        this.isAutoPlay = isAutoPlay
    }

    fun isPlaying(): Boolean {
        // Reports playWhenReady rather than actual playback, so it is true while buffering if
        // playback was requested, and false when no player is attached.
        return player?.playWhenReady ?: false
    }

    /**
     * Dispatches on the clicked view's id; the close branch casts context to Activity, so it
     * throws unless the view's context is an Activity.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.exo_fullscreen_mode) {
            fullScreenListener?.onFullscreenClicked(this)
        } else if (v.id == R.id.img_fill_size) {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        } else if (v.id == R.id.img_fit_size) {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        } else if (v.id == R.id.img_close) {
            (context as Activity).finish()
        }
    }

    /**
     * Runs the PlayerView implementation first, then tints the chosen mode's button gray and
     * clears the other: FIT marks fit, ZOOM marks fill, and any other mode clears both.
     */
    override fun setResizeMode(resizeMode: Int) {
        super.setResizeMode(resizeMode)
        if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
            imageFill!!.backgroundTintList = null
            imageFit!!.backgroundTintList = ColorStateList.valueOf(Color.GRAY)
        } else if (resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM) {
            imageFill!!.backgroundTintList = ColorStateList.valueOf(Color.GRAY)
            imageFit!!.backgroundTintList = null
        } else {
            imageFill!!.backgroundTintList = null
            imageFit!!.backgroundTintList = null
        }
    }

    /**
     * Expects exo_fullscreen_mode in the layout; without it, the !! throws.
     */
    fun setFullScreenVisibility(visibility: Int) {
        findViewById<View>(R.id.exo_fullscreen_mode)!!.visibility = visibility
    }

    private fun init(context: Context) {
        // The fullscreen button is only wired here, while the three image views are also cached
        // for topBarMode and setResizeMode.
        findViewById<View?>(R.id.exo_fullscreen_mode)?.setOnClickListener(this)

        imageFill = findViewById(R.id.img_fill_size)
        imageFit = findViewById(R.id.img_fit_size)
        imageClose = findViewById(R.id.img_close)

        imageFit?.setOnClickListener(this)
        imageClose?.setOnClickListener(this)
        imageFill?.setOnClickListener(this)
    }

    /**
     * With no player attached, only the address is saved; with a player, a null url throws at the
     * !! below.
     */
    fun loadUrl(url: String?, autoPlay: Boolean, repeatMode: Int) {
        this.url = url
        if (player != null) {
            player!!.repeatMode = repeatMode
            player!!.playWhenReady = autoPlay
            // INVISIBLE hides the content but keeps the view's layout space.
            visibility = INVISIBLE

            player!!.setMediaItem(MediaItem.fromUri(url!!))
            player!!.prepare()

            if (autoPlay) {
                onPlayListener?.onPlay(this)
            }

            // Show the player again after 1.5 seconds.
            Handler(Looper.getMainLooper()).postDelayed({ visibility = VISIBLE }, 1500)
        }
    }

    /**
     * Clears playWhenReady, which keeps the position, and notifies onPause; it does nothing
     * without a player.
     */
    fun pause() {
        if (player != null) {
            player!!.playWhenReady = false
            player!!.playbackState

            if (onPlayListener != null) {
                onPlayListener!!.onPause(this)
            }
        }
    }

    /**
     * Sets playWhenReady and notifies onPlay; it does nothing without a player.
     */
    fun resume() {
        if (player != null) {
            player!!.setPlayWhenReady(true)
            player!!.playbackState

            if (onPlayListener != null) {
                onPlayListener!!.onPlay(this)
            }
        }
    }

    /**
     * The view with this id must be an ImageView, or the cast throws.
     */
    fun setFullScreenIcon(icon: Int) {
        (findViewById<View>(R.id.exo_fullscreen_mode) as ImageView).setImageResource(icon)
    }

    /**
     * Seeks to position milliseconds in the current item.
     */
    fun goTo(position: Long) {
        if (player != null) {
            player!!.seekTo(position)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The detector also sees events routed on to child views, because the intercept result is
        // still left to PlayerView.
        detector?.onTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Each touch-down while playback is not requested starts a 500 ms fade to full alpha, and
        // when it ends the player seeks to 0 and resumes, so tapping a paused video replays it
        // from the start.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (!isPlaying()) {
                animate().alpha(1f).setDuration(500).setListener(object : AnimatorListenerAdapter() {
                    // A cancelled fade still restarts playback through the end handler.
                    override fun onAnimationCancel(animation: Animator) {
                        onAnimationEnd(animation)
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        goTo(0L)
                        resume()
                    }
                }).start()
            }
        }
        // With a click listener stored, the detector gets first claim and PlayerView handling is
        // the fallback; with a null detector the comparison is false, so super decides.
        return if (onClickListener != null) {
            detector?.onTouchEvent(ev) == true || super.onTouchEvent(ev)
        } else {
            super.onTouchEvent(ev)
        }
    }

    fun setOnPlayListener(onPlayListener: OnPlayListener?) {
        this.onPlayListener = onPlayListener
    }

    fun setExceptionListener(exceptionListener: ExceptionListener?) {
        this.exceptionListener = exceptionListener
    }

    override fun onLoadingChanged(isLoading: Boolean) {}
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
    /**
     * Playback errors go to the exception listener, if one is set.
     */
    override fun onPlayerError(error: PlaybackException) {
        exceptionListener?.onVideoException(error)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onRepeatModeChanged(repeatMode: Int) {}
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
}
