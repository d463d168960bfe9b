/*
 * Pauses a detail article's pages view and overlay while the app is not in the foreground and sets
 * the focus flag to true; in the foreground it only sets the flag to false.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import com.allalin.pageslibrary.views.webview.TWXWebView

/**
 * Pauses the article's pages and overlay view when the app is not in the foreground.
 */
internal fun handleArticlePause(article: TWXDetailPageArticle) {
    if (!article.isAppForegrounded) {
        article.isFocussed = true

        if (article.pagesView != null) {
            article.pagesView!!.onPause()
        }
        if (article.overLayView != null) {
            // The overlay's runtime type selects the pause calls, and an overlay that is neither
            // type keeps running.
            if (article.overLayView is TWXMoviePlayer) {
                val view = article.overLayView as TWXMoviePlayer?
                view!!.pause()
            } else if (article.overLayView is TWXWebView) {
                val view = article.overLayView as TWXWebView?
                view!!.onPause()
                view.pauseTimers()
            }
        }
    } else {
        article.isFocussed = false
    }
}
