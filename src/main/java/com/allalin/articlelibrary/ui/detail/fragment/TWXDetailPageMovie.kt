/*
 * Shows a movie content item inside a detail pager page. The factory packs the page's data into a
 * Bundle. When the base page reports its content ready, onCreateContentCompleteView inflates the
 * player view, wires analytics and error callbacks, attaches a new SimpleExoPlayer and swaps the
 * view into mainLayout. startLoading then resolves the movie URL on a background thread and hands
 * it to the player on the main thread. Pager and lifecycle callbacks pause, resume or rewind
 * playback. The moviePlayer field acts as a guard: the view is built only while it is null, and a
 * background load is applied only if it still matches.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.allalin.articlelibrary.kits.lifecycleActivity

class TWXDetailPageMovie : TWXDetailPage() {

    companion object {
        @JvmStatic
        fun newInstance(
            position: Int,
            project: TWXProject?,
            collection: TWXCollection?,
            style: TWXCollectionStyle?,
            contentItemId: String?,
            initialPageNumber: Int
        ): TWXDetailPageMovie {
            val f = TWXDetailPageMovie()
            val args = Bundle()
            try {
                args.putParcelable("project", project)
                args.putParcelable("collection", collection)
                args.putParcelable("style", style)
                args.putString("contentItemId", contentItemId)
                args.putInt("position", position)
                args.putInt("page_number", initialPageNumber)
            } catch (ex: Exception) {
            }
            f.arguments = args
            return f
        }
    }

    /**
     * Null until onCreateContentCompleteView builds it, and set back to null by onCreateLoadView
     * so that the next completion builds a fresh player.
     */
    var moviePlayer: TWXMoviePlayer? = null
    var contentUrl: String? = null
    /**
     * A new instance is created for each player build; it is released in onCreateLoadView and
     * onDestroy.
     */
    private var exoPlayer: SimpleExoPlayer? = null

    override fun onPause() {
        super.onPause()
        if (moviePlayer != null) moviePlayer!!.pause()
    }

    override fun onResume() {
        super.onResume()
        if (moviePlayer != null) moviePlayer!!.resume()
    }

    /**
     * Resumes playback and records a content view with page index 0, then shows navigation tools
     * if this is the visible pager page; activityContext and project must already be set or the !!
     * throws.
     */
    override fun onLoad() {
        super.onLoad()
        if (moviePlayer != null) moviePlayer!!.resume()

        TWXAnalyticsService.getInstance(activityContext!!)!!.trackContentItemIdView(project!!, collection, contentItem, 0)

        changeToCorrectNavigation()

    }

    /**
     * Pauses and then calls goTo(0), so an unloaded page is left stopped at position 0 rather than
     * where the user left it.
     */
    override fun onUnload() {
        super.onUnload()
        if (moviePlayer != null) {
            moviePlayer!!.pause()
            moviePlayer!!.goTo(0)
        }
    }

    /**
     * detailViewPager must be non-null here or the !! throws; the navigation tools are shown only
     * when the pager reports this fragment as visible.
     */
    private fun changeToCorrectNavigation() {
        val dvp: TWXDetailViewPager? = this.detailViewPager
        if (dvp!!.isFragmentVisible(this)) {
            onDetailPageShowNavigationTools()
        }
    }

    /**
     * The loading layout is removed on every call, but the player is built only while moviePlayer
     * is null, which means once per load cycle.
     */
    override fun onCreateContentCompleteView() {
        if (mainLayout != null && loadingLayout != null)
            mainLayout!!.removeView(loadingLayout)

        if (moviePlayer == null && lifecycleActivity != null) {
            super.onCreateContentCompleteView()

            // Inflated with a null parent; its root view is added to mainLayout later with
            // explicit layout params.
            moviePlayer = (context as Activity).layoutInflater.inflate(com.allalin.pageslibrary.R.layout.simple_exo_player, null) as TWXMoviePlayer
            moviePlayer?.setPlayerControlViews(context as Activity)
            moviePlayer?.setOnViewAnalyticEvent(
                object : TWXCallbackAnalyticEvent {
                    override fun callback(name: String?, id: String?) {

                        // A null id is passed to the tracking calls as an empty string.
                        val notNullId: String = if (id != null) id else ""
                        // Buttons, image sequences, movies and sounds are only tracked for InDesign articles
                        when (name) {
                            "view-button" -> {
                                if (this@TWXDetailPageMovie.contentItem?.contentType == "indesign-article") {
                                    TWXNewAnalyticsService.getInstance(lifecycleActivity!!)?.trackViewButton(project!!, collection, this@TWXDetailPageMovie.contentItem, pageNumber + 1, notNullId)
                                }
                            }
                            "view-image-sequence" -> {
                                if (this@TWXDetailPageMovie.contentItem?.contentType == "indesign-article") {
                                    TWXNewAnalyticsService.getInstance(lifecycleActivity!!)?.trackViewImageSequence(project!!, collection, this@TWXDetailPageMovie.contentItem, pageNumber + 1, notNullId)
                                }
                            }
                            "view-scrollable-content" -> {
                                // Unlike the other events, scrollable content and slideshow slides
                                // are tracked for every content type; each event reports
                                // pageNumber + 1, so page index 0 is sent as 1.
                                TWXNewAnalyticsService.getInstance(lifecycleActivity!!)?.trackScrollableContent(project!!, collection, this@TWXDetailPageMovie.contentItem, pageNumber + 1, notNullId)
                            }
                            "view-slideshow-slide" -> {
                                TWXNewAnalyticsService.getInstance(lifecycleActivity!!)?.trackViewSlideshowSlide(project!!, collection, this@TWXDetailPageMovie.contentItem, pageNumber + 1, notNullId)
                            }
                            "view-movie" -> {
                                if (this@TWXDetailPageMovie.contentItem?.contentType == "indesign-article") {
                                    TWXNewAnalyticsService.getInstance(lifecycleActivity!!)?.trackViewMovie(project!!, collection, this@TWXDetailPageMovie.contentItem, pageNumber + 1, notNullId)
                                }
                            }
                            "view-sound" -> {
                                if (this@TWXDetailPageMovie.contentItem?.contentType == "indesign-article") {
                                    TWXNewAnalyticsService.getInstance(lifecycleActivity!!)?.trackViewSound(project!!, collection, this@TWXDetailPageMovie.contentItem, pageNumber + 1, notNullId)
                                }
                            }
                        }
                    }
                })


            // Called again once the player exists, so a page that finishes building while already
            // visible still shows its navigation tools.
            changeToCorrectNavigation()
            moviePlayer?.setExceptionListener(object : TWXMoviePlayer.ExceptionListener {
                override fun onVideoException(e: PlaybackException?) {
                    // The cause's message is reported, or the exception's own message when it has
                    // no cause.
                    if (e != null) onContentItemError((e.cause ?: e).message)
                }
            })

            moviePlayer?.topBarMode = 2

            // Built after the callbacks are wired and before the player view is attached;
            // onCreateLoadView releases it before the next build.
            exoPlayer = SimpleExoPlayer.Builder(requireContext()).build()

            moviePlayer?.setPlayer(exoPlayer)
            moviePlayer?.setFullScreenVisibility(View.GONE)
            moviePlayer?.setBackgroundColor(Color.BLACK)

            // The top margin equals the action bar height, scaled through TWXPixelKit, so the
            // player sits below the bar and fills the rest of the page.
            var params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val marginTop = TWXDeviceKit.getActionBarHeight(activityContext!!)
            TWXPixelKit.setScaledMargins(params, 0f, marginTop.toFloat(), 0f, 0f, activityContext!!)

            // Clears whatever the base onCreateContentCompleteView put in mainLayout, so the
            // player's root view is the only child.
            mainLayout!!.removeAllViews()
            mainLayout!!.addView(moviePlayer!!.rootView, params)

            // Runs after the player is attached, because startLoading captures the current
            // moviePlayer to check against later.
            startLoading()
        }
    }

    /**
     * Releasing the ExoPlayer and nulling moviePlayer makes the next completion build a new
     * player. It also makes any pending startLoading result be dropped, since the captured player
     * no longer matches.
     */
    override fun onCreateLoadView() {
        if (moviePlayer != null) {
            if (exoPlayer != null)
                exoPlayer?.release()
            moviePlayer = null
        }
        super.onCreateLoadView()
    }

    override fun onBackPressed(): Boolean {
        // The back press is never consumed by this page.
        return false
    }

    override fun onDestroy() {
        // The ExoPlayer is released only if a player view was built.
        if (moviePlayer != null) exoPlayer?.release()
        super.onDestroy()
    }

    /**
     * Validation and URL resolution can touch storage, so they run on Dispatchers.IO; the result
     * is applied on Dispatchers.Main.
     */
    private fun startLoading() {
        val player = moviePlayer
        CoroutineScope(Dispatchers.IO).launch {
            // A null result means the item passed validation.
            val errorMessage = contentItem!!.validationErrors(activityContext!!)
            contentUrl = contentItem!!.contentUrlString
            // A packaged or downloaded item plays from its local copy instead of the remote URL.
            if (contentItem!!.isPackaged() || contentItem!!.isDownloaded(activityContext!!)) {
                contentUrl = contentItem!!.localURL(activityContext)
            }
            if (contentUrl != null && !contentUrl!!.startsWith("http") && !contentUrl!!.startsWith("https")) {
                contentUrl = "file://" + contentUrl
            }
            withContext(Dispatchers.Main) {
                // Drops the result if the player was replaced or torn down while the IO work ran,
                // or if the fragment is no longer added.
                if (player == null || player !== moviePlayer || !isAdded) return@withContext
                if (errorMessage == null) {
                    if (contentUrl != null)
                        player.loadUrl(contentUrl, false, 0)
                    else
                        onContentItemError(getString(com.allalin.articlelibrary.R.string.error_could_not_open, contentUrl))
                } else
                    onContentItemError(errorMessage)
            }
        }
        var params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val marginTop = TWXDeviceKit.getActionBarHeight(activityContext!!)
        TWXPixelKit.setScaledMargins(params, 0f, marginTop.toFloat(), 0f, 0f, activityContext!!)

    }
}
