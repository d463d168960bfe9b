package com.allalin.pageslibrary.viewholders.movie

import android.app.Activity
import android.content.Context
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer

/**
 * Requires an Activity context; any other Context fails the cast. The inflated root must be a
 * TWXMoviePlayer.
 */
fun defineTWXMovie(context: Context, onAnalyticEventListener: TWXCallbackAnalyticEvent): TWXMoviePlayer {
    val playerView = (context as Activity).layoutInflater.inflate(R.layout.simple_exo_player, null) as TWXMoviePlayer
    return playerView.also { it.setOnViewAnalyticEvent(onAnalyticEventListener) }
}
