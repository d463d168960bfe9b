package com.allalin.articlelibrary.ui.activities.movie

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer

/**
 * Plays one movie full screen and finishes on the exit-fullscreen button, or at the end of
 * playback when returnToPoster is set.
 */
class TWXFullScreenMovieActivity : TWXBaseActivity(), TWXMoviePlayer.FullScreenListener, Player.Listener
{
    private var player: TWXMoviePlayer? = null
    private var exoPlayer: SimpleExoPlayer? = null
    private var returnToPoster: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // create the player
        exoPlayer = SimpleExoPlayer.Builder(this).build()

        // get the info from the intent
        val playerId = intent.getStringExtra("movie.player.id")
        val playerUri = intent.getStringExtra("movie.player.uri")
        // The start position defaults to 0 when the caller passes none.
        val playerPosition = intent.getLongExtra("movie.player.position", 0)
        val transitionName = intent.getStringExtra("movie.transition")
        val loop = intent.getBooleanExtra("movie.loop", false)
        // When set, the activity closes at playback end so the caller can show its poster frame
        // again.
        returnToPoster = intent.getBooleanExtra("movie.poster_frame", false)
        val movieControls = intent.getBooleanExtra("movie.movie_controls", true)

        // inflate the view
        val view = this.layoutInflater.inflate(R.layout.simple_exo_player, null)
        // This cast assumes the layout's root is a TWXMoviePlayer; any other root throws here.
        player = view as TWXMoviePlayer

        // set up the controls of the player
        player!!.setPlayerControlViews(this)

        // set up the player of the view
        player!!.player = exoPlayer

        // set the top bar mode
        player!!.topBarMode = 0

        // set the resize mode
        player!!.resizeMode = intent.getIntExtra("movie.resize", AspectRatioFrameLayout.RESIZE_MODE_FIT)

        // if movie controls are disabled, hide the controls
        player!!.useController = movieControls

        // set the background color of the player
        player!!.setBackgroundColor(Color.BLACK)

        // set the full screen icon
        player!!.setFullScreenIcon(com.allalin.articlelibrary.R.drawable.ic_fullscreen_exit)

        // set the listener for full screen
        player!!.setFullScreenListener(this)

        // set the listener for exo player
        exoPlayer!!.addListener(this)

        // set the playback mode and set the uri
        if (playerUri != null)
        {
            if (loop)
            {
                // Looping maps to REPEAT_MODE_ALL, so STATE_ENDED is not reached and
                // returnToPoster has no effect.
                player!!.loadUrl(playerUri, true, Player.REPEAT_MODE_ALL)
            } else
            {
                player!!.loadUrl(playerUri, true, Player.REPEAT_MODE_OFF)
            }

            // a saved position has priority over the one from the intent
            if (savedInstanceState != null)
            {
                // getLong returns 0 if the key is absent, for example when no player existed at
                // save time.
                val localPlayerPosition = savedInstanceState.getLong(PLAYER_POSITION)
                player!!.goTo(localPlayerPosition)
            } else
            {
                player!!.goTo(playerPosition)
            }
        }

        // set the transition name in the player
        player!!.transitionName = transitionName

        // add the view to the content
        val rootView: View = player!!.rootView!!
        // The player's root view, not the player itself, becomes the content, so the cast view has
        // to be attached to a hierarchy by then.
        setContentView(rootView)

        // hide the status bar
        if (Build.VERSION.SDK_INT >= 30) {
            // From API 30 the insets controller hides the status bar; older versions fall back to
            // FLAG_FULLSCREEN.
            window?.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }

    override fun onDatabaseError(e: Exception?)
    {

    }

    // destroy all the components
    override fun onDestroy()
    {
        super.onDestroy()

        // The player is released before the view's reference is dropped; both references must be
        // non-null here or this throws.
        exoPlayer!!.release()
        exoPlayer = null
        player!!.player = null
    }

    // save the state of the player for recreation
    override fun onSaveInstanceState(outState: Bundle)
    {
        if (exoPlayer != null)
        {
            // The position is in milliseconds and is read back in onCreate, where it takes
            // priority over the intent position.
            outState.putLong(PLAYER_POSITION, exoPlayer!!.currentPosition)
        }

        super.onSaveInstanceState(outState)
    }

    // catch the event of a fullscreen button click
    override fun onFullscreenClicked(player: TWXMoviePlayer)
    {
        // finish this activity
        finish()
    }

    // catch the playback state changes of the exo player
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int)
    {
        // The state is concatenated as a raw integer, such as 4 for STATE_ENDED.
        TWXLogger.info("PLAYER STATE" + playbackState)

        if (playbackState == Player.STATE_ENDED && returnToPoster)
        {
            // finish this activity
            finish()
        }
    }

    override fun onLoadingChanged(isLoading: Boolean)
    {

    }

    override fun onPlayerError(error: PlaybackException)
    {

    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters)
    {

    }

    override fun onPositionDiscontinuity(reason: Int)
    {

    }

    override fun onRepeatModeChanged(repeatMode: Int)
    {

    }

    fun onSeekProcessed()
    {

    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean)
    {

    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int)
    {

    }

    override fun onTracksChanged(tracks: Tracks)
    {

    }

    companion object
    {
        private val PLAYER_POSITION = "player.position"
    }
}
