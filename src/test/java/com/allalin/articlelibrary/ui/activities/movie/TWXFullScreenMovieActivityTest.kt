/*
 * Opens the full-screen movie of item mov1 over the library at a given start position, with or
 * without a return to the poster at the end. It then checks the player's position, the position
 * kept in the saved state, and when the screen leaves.
 */
package com.allalin.articlelibrary.ui.activities.movie

import android.app.Application
import android.app.Instrumentation
import android.os.Bundle
import android.view.View
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.host.ReaderHost
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The full-screen movie on the stand-in's two-second movie: it starts at the position it is
 * given, keeps its position in its saved state, and leaves on the exit button or, when asked, at
 * the end of the movie.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXFullScreenMovieActivityTest {

    private val host = ReaderHost()

    @After
    fun stop() = host.stop()

    /**
     * Starts the platform, launches the library and opens the movie from the platform's copy of
     * mov1, fitted to the screen. It returns the library so tests can check it is back on top.
     */
    private fun play(position: Long, returnToPoster: Boolean): android.app.Activity {
        val platform = host.startPlatform()
        val library = host.launch(mapOf("project-id" to "demo"))
        TWXNavigator.navigateToFullscreenMovie(library, AspectRatioFrameLayout.RESIZE_MODE_FIT, "mov1", position,
            platform.origin() + "files/demo/items/mov1/content.mp4", null, true, returnToPoster, false)
        return library
    }

    @Test
    fun movieStartsAtTheGivenPositionSavesItAndLeavesOnTheExitButton() {
        val library = play(1200, false)
        // The two-second movie plays on while the screen is looked at: take it as soon as it is up.
        val movie = host.settle(quietMillis = 0) { it is TWXFullScreenMovieActivity } as TWXFullScreenMovieActivity
        val player = movie.findViewById<TWXMoviePlayer>(R.id.video_player_view)!!.player!!
        // The player starts at 1200 ms and keeps playing, so its position can only be at or past
        // that.
        assertTrue("${player.currentPosition}", player.currentPosition >= 1200)

        val state = Bundle()
        // Instrumentation calls the activity's onSaveInstanceState as the system would, and the
        // position is read back from the bundle.
        Instrumentation().callActivityOnSaveInstanceState(movie, state)
        assertTrue("$state", state.getLong("player.position") >= 1200)
        // Not asked to return to the poster, the screen stays when the movie has ended.
        assertTrue(host.describe(), host.settle(quietMillis = 3_000) === movie)

        // The exit button closes the screen and brings back the library.
        movie.findViewById<View>(R.id.exo_fullscreen_mode)!!.performClick()
        assertTrue(host.describe(), host.settle() === library)
    }

    @Test
    fun movieReturnsToThePosterAtItsEndWhenAsked() {
        val library = play(1500, true)
        // From 1500 ms only about 500 ms of movie is left; the 4 s quiet covers the end and the
        // return, and 20 s caps the wait.
        assertTrue(host.describe(), host.settle(maxMillis = 20_000, quietMillis = 4_000) === library)
    }
}
