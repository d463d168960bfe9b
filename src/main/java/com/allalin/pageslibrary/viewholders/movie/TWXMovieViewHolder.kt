/*
 * Binds one page element (a movie, a web viewer or a sound) to a TWXMoviePlayer view, choosing the
 * URL, controller, resize mode and visibility for each type. The player instance comes from the
 * adapter's listener on bind and is handed back through it on destroy. A movie starts transparent.
 * It is faded in by onClick, which can come from a tap, from the timer that onBackgroundIsLoaded
 * schedules, or from play(). When a poster-frame movie ends, onPlayerStateChanged fades it out and
 * rewinds it. The wasPlaying and shouldMovieResume flags are shared by the lifecycle callbacks and
 * onClick: they stop the timer from being scheduled twice and decide whether playback resumes
 * after a fade.
 */
package com.allalin.pageslibrary.viewholders.movie

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.models.interfaces.IVideoViewHolder
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The view is built by defineTWXMovie before the base constructor runs. The holder then serves as
 * the view's exception, play, fullscreen and click listener, and as the player's listener for
 * poster-frame movies.
 */
class TWXMovieViewHolder(context: Context, onAnalyticEventListener: TWXCallbackAnalyticEvent) : TWXBaseArticleViewHolder<TWXMoviePlayer, TWXTwixlElement>(context,
                                                                                                                                                      defineTWXMovie(context,
                                                                                                                                                                     onAnalyticEventListener)),
                                                                                                TWXMoviePlayer.ExceptionListener,
                                                                                                Player.Listener,
                                                                                                TWXMoviePlayer.FullScreenListener,
                                                                                                IVideoViewHolder,
                                                                                                View.OnClickListener,
                                                                                                TWXMoviePlayer.OnPlayListener {
    private var element: TWXTwixlElement? = null
    private var adapter: TWXArticleRecyclerPageAdapter? = null
    /**
     * Set when a fade-in starts and cleared by onReset. The fade's end resumes playback only if
     * this is still true, so a reset during the fade leaves the media paused.
     */
    private var shouldMovieResume: Boolean = false
    /**
     * True once onBackgroundIsLoaded has scheduled its timer or a sound has been started by a
     * click; onPause recomputes it and onReset clears it. While it is true, onBackgroundIsLoaded
     * does not schedule a new timer.
     */
    private var wasPlaying: Boolean = false

    init {
        baseView?.setExceptionListener(this)
        baseView?.setOnPlayListener(this)
        baseView?.setShutterBackgroundColor(Color.TRANSPARENT)
        baseView?.setBackgroundColor(Color.TRANSPARENT)
        // Keeps RecyclerView from recycling this holder, so its player view is not reused for
        // another position.
        setIsRecyclable(false)
    }

    /**
     * Contract for the host that owns the players: it hands out and releases a Player per element,
     * resolves media URLs, and receives fullscreen, play and pause notifications.
     */
    interface MovieViewHolderListener {
        fun unbindMovieHolderPlayer(element: TWXTwixlElement?): Boolean
        fun getMovieHolderPlayer(element: TWXTwixlElement?): Player?
        fun getVideoUrlPlayer(element: TWXMovie?): String?
        fun getSoundUrlPlayer(element: TWXSound?): String?
        fun onFullscreenClicked(player: TWXMoviePlayer?, element: TWXTwixlElement?)
        fun onPause(player: Player?, element: TWXTwixlElement?)
        fun onPlay(player: Player?, element: TWXTwixlElement?)
    }

    override fun onDestroy() {
        // The player is released through the host only when both an adapter and an element were
        // stored, which happens only after onBind; the view's listeners and player are cleared in
        // any case.
        adapter?.let { a ->
            element?.let { e ->
                a.listener.unbindMovieHolderPlayer(e)
            }
        }
        baseView?.setOnPlayListener(null)
        baseView?.player?.removeListener(this)
        baseView?.player = null
    }

    override fun play() {
        // A hidden movie is faded in and started as a tap does.
        if (element is TWXMovie && baseView!!.alpha != 1f) onClick(null) else baseView?.resume()
    }

    override fun isPlaying(): Boolean {
        return baseView!!.isPlaying()
    }

    override fun resume() {
        baseView?.resume()
    }

    override fun pause() {
        baseView?.pause()
    }

    override fun stop() {
        // Pauses and rewinds to position 0 but leaves alpha unchanged, so a visible movie stays
        // visible.
        baseView?.pause()
        baseView?.goTo(0)
    }

    override fun getId(): String {
        return element!!.id
    }

    override fun onBind(element: TWXTwixlElement?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)
        this.adapter = adapter
        // Clears any player left from an earlier bind before asking the host for the one that
        // belongs to the new element.
        baseView?.player?.let {
            baseView?.player?.removeListener(listener)
            baseView?.player = null
        }
        baseView?.player = adapter!!.listener.getMovieHolderPlayer(element)
        baseView?.setFullScreenListener(this)
        baseView?.setVideoId(element!!.id)
        baseView?.setContentDescription(element!!.id)
        this.element = element
        if (element is TWXMovie) {
            baseView!!.setAnalyticParameters("view-movie",
                                             element.analyticsName.toString(),
                                             element.isAutoplay)
            val url = adapter!!.listener.getVideoUrlPlayer(element)
            baseView?.setTag("movie_${element.id}")
            baseView?.setControllerAutoShow(false)
            baseView?.setUseController(element.isShowControls)
            baseView?.topBarMode = 1
            // loadUrl takes the loop setting as an Int: isLoop true gives 1, false gives 0.
            val loop = if (element.isLoop) 1 else 0
            // The player listener is needed only for the fade-out in onPlayerStateChanged, so it
            // is attached just for poster-frame movies and removed otherwise, in case an earlier
            // bind added it.
            if (element.isReturnToPosterFrame) {
                baseView?.player?.addListener(this)
            } else {
                baseView?.player?.removeListener(this)
            }
            // A movie starts hidden; it becomes visible when onClick fades it in, from a tap, the
            // autoplay timer or a play action.
            baseView?.setAlpha(0f)
            baseView?.setOnClickListener(this)
            baseView?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
            baseView?.loadUrl(url, false, loop)
        } else {
            // A web viewer is shown at once with its controller, fit resizing and loop 0, and it
            // gets no click listener.
            if (element is TWXWebviewer) {
                val url = adapter!!.listener.getWebviewUrl(element)
                baseView?.topBarMode = 2
                baseView?.loadUrl(url, false, 0)
                baseView?.showController()
                baseView?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                baseView?.setUseController(true)
                baseView?.visibility = View.VISIBLE
            } else {
                // A sound stays invisible and has no controller; taps on the view go to onClick,
                // which toggles playback.
                if (element is TWXSound) {
                    baseView!!.setAnalyticParameters("view-sound",
                                                     element.analyticsName.toString(),
                                                     element.isAuto)
                    val url = adapter!!.listener.getSoundUrlPlayer(element)
                    baseView?.topBarMode = 1
                    val loop = if (element.isLoop) 1 else 0
                    baseView?.loadUrl(url, false, loop)
                    baseView?.setOnClickListener(this)
                    baseView?.setBackgroundColor(Color.TRANSPARENT)
                    baseView?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                    baseView?.setUseController(false)
                    baseView?.visibility = View.INVISIBLE
                }
            }
        }
    }

    private var timer: Timer? = null
    /**
     * Handles an autoplay movie, an auto-playing sound, or media already marked as playing. The
     * first two schedule onClick after their delay in seconds; for example, a delay of 3 gives
     * 3000 ms.
     */
    override fun onBackgroundIsLoaded() {
        // only media that plays automatically or was already playing is handled
        if (wasPlaying || (element is TWXMovie && (element as TWXMovie).isAutoplay) || (element is TWXSound && (element as TWXSound).isAuto)) {
            if (element is TWXMovie && !wasPlaying) {
                timer = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the timer's own thread, so onClick is launched on the
                        // Main dispatcher because it touches views.
                        CoroutineScope(Dispatchers.Main).launch {
                            onClick(null)
                        }
                    }
                }, (element as TWXMovie).delay.toLong() * 1000)
                // Set right away so that a second call before the timer fires does not schedule
                // another one.
                wasPlaying = true
            }
            else if (element is TWXSound && !wasPlaying) {
                timer = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        CoroutineScope(Dispatchers.Main).launch {
                            onClick(null)
                        }
                    }
                }, (element as TWXSound).delay.toLong() * 1000)
                wasPlaying = true
            }
            else if (baseView!!.alpha > 0f && element !is TWXSound) {
                baseView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Pauses and detaches the player from the view. The host is not notified and the listener is
     * not removed; onDestroy does both.
     */
    override fun onUnBind() {
        pause()
        baseView?.player = null
    }

    override fun onPause() {
        pause()
        wasPlaying = isPlaying()
        // Alpha 0 makes the next onClick run the full fade-in again.
        baseView?.setAlpha(0f)
        // rewind auto-playing media that doesn't loop
        if (element is TWXMovie && (element as TWXMovie).isAutoplay && !(element as TWXMovie).isLoop) {
            baseView?.goTo(0)
        } else {
            if (element is TWXSound && (element as TWXSound).isAuto && !(element as TWXSound).isLoop) {
                baseView?.goTo(0)
            }
        }
        // Cancelling the pending timer keeps a scheduled onClick from firing after the page is
        // paused; the field is nulled so later calls skip the cancel.
        try {
            if (timer != null) {
                timer?.cancel()
                timer = null
            }
        }catch (t: Exception){
            
        }
    }

    /**
     * Clears both flags so onBackgroundIsLoaded can schedule autoplay again, then pauses and
     * rewinds. A movie gets alpha 0 and its click listener back, because onClick removed the
     * listener when its fade-in started.
     */
    override fun onReset(animated: Boolean, sender: Any?) {
        wasPlaying = false
        shouldMovieResume = false
        pause()
        baseView?.goTo(0)
        if (element is TWXMovie) {
            baseView?.setOnClickListener(this)
            baseView?.setAlpha(0f)
        }
        try {
            if (timer != null) {
                timer?.cancel()
                timer = null
            }
        }catch (t: Exception){

        }
    }

    override fun onStartRescale() {
        // Rescaling pauses the media; onEndRescale calls onResume, which is empty, so playback
        // stays paused afterwards.
        onPause()
    }

    override fun onEndRescale() {
        onResume()
    }

    override fun onResume() {
    }

    override fun onVideoException(e: PlaybackException?) {
        // Player errors are passed on to the host's page-exception handler.
        adapter!!.listener.onArticlePageException(e)
    }

    private val listener = object : Player.Listener {
    }

    /**
     * Acts only on STATE_ENDED for a fully visible movie that returns to its poster frame and does
     * not loop. It fades the movie to alpha 0 over 500 ms, then restores the click listener,
     * rewinds and pauses, so the next tap fades it in again.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            if (element is TWXMovie && (element as TWXMovie).isReturnToPosterFrame && !(element as TWXMovie).isLoop) {
                if (baseView!!.alpha == 1f) {
                    baseView!!.alpha = 1f

                    baseView!!.animate()
                            .alpha(0f)
                            .setDuration(POSTER_FRAME_ANIMATION_DURATION.toLong())
                            .setListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    baseView!!.alpha = 0f
                                    baseView!!.setOnClickListener(this@TWXMovieViewHolder)
                                    baseView!!.goTo(0)
                                    pause()
                                }

                                // A cancelled fade runs the same ending, so the view is not left
                                // half-faded without a click listener.
                                override fun onAnimationCancel(animation: Animator) {
                                    this.onAnimationEnd(animation)
                                }
                            })
                            .start()
                }
            }
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    override fun onPlayerError(error: PlaybackException) {
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
    }

    /**
     * Fullscreen click listener
     */
    override fun onFullscreenClicked(player: TWXMoviePlayer) {
        // The current element is sent with the player so the host knows which item asked for
        // fullscreen.
        adapter!!.listener?.onFullscreenClicked(player, element)
    }

    companion object {
        /**
         * Duration in milliseconds shared by the fade-in and the poster-frame fade-out.
         */
        const val POSTER_FRAME_ANIMATION_DURATION = 500
    }

    override fun onClick(v: View?) {
        // A movie fades in only when it is not fully visible; once alpha is 1, further clicks do
        // nothing.
        if (element is TWXMovie) {
            // fade the player in and start playback
            if (baseView!!.alpha != 1f) {
                // Alpha jumps to 0 first, so every fade covers the full range; for example, from
                // 0.4 it drops to 0 and then rises to 1 over 500 ms.
                baseView!!.alpha = 0f
                // The click listener is removed during the fade so repeated taps cannot start
                // another one; onReset and the poster-frame fade-out put it back.
                baseView!!.setOnClickListener(null)
                shouldMovieResume = true
                baseView!!.animate()
                        .alpha(1f)
                        .setDuration(POSTER_FRAME_ANIMATION_DURATION.toLong())
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                baseView!!.alpha = 1f
                                if (shouldMovieResume) {
                                    resume()
                                    shouldMovieResume = false
                                }
                                // Rewinds after resuming so playback starts from position 0, even
                                // when resume was skipped because of a reset.
                                baseView!!.goTo(0)
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                this.onAnimationEnd(animation)
                            }
                        })
                        .start()
            }
        }
        else if (element is TWXSound) {
            // A sound toggles: a click pauses it while playing, and otherwise restarts it from
            // position 0 and marks it as playing.
            if (isPlaying()) {
                pause()
            } else {
                resume()
                baseView?.goTo(0)
                wasPlaying = true
            }
        } else {
            resume()
            baseView?.goTo(0)
        }
    }

    override fun onPlay(player: TWXMoviePlayer) {
        // Play and pause events from the view are passed to the host with the underlying Player
        // and the current element.
        adapter?.listener?.onPlay(player!!.player, element)
    }

    override fun onPause(player: TWXMoviePlayer) {
        adapter?.listener?.onPause(player!!.player, element)
    }

}

/**
 * Casts the context to Activity to reach its layout inflater, so the holder must be built with an
 * Activity context. The layout is inflated without a parent, and the analytics callback is
 * attached before the view is returned.
 */
fun defineTWXMovie(context: Context, onAnalyticEventListener: TWXCallbackAnalyticEvent): TWXMoviePlayer {
    val playerView = (context as Activity).layoutInflater.inflate(R.layout.simple_exo_player, null) as TWXMoviePlayer
    return playerView.also { it.setOnViewAnalyticEvent(onAnalyticEventListener) }
}
