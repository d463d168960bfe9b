/*
 * Resolves article resources and handles page interactions for one article page shown in a detail
 * pager. The page adapter calls back into it, through its AdapterListener methods, to turn model
 * elements into file paths or URLs, to get or free shared media players, and to report taps,
 * button actions, web view link loads and page errors. Link handling goes through
 * onLoadOverrideWebviewUrl and onUrlReceived, which either move the current page view, load inside
 * a web view or hand the URL to the helper. The players map, the two file caches and the
 * fullScreen flag are shared by many callbacks, so onDestroy should be the last call.
 */
package com.allalin.articlelibrary.ui.detail.article

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Message
import android.util.ArrayMap
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.articlelibrary.ui.detail.article.pdf.TWXPdfHandler
import com.allalin.articlelibrary.ui.detail.article.util.TWXFile
import com.allalin.articlelibrary.ui.detail.article.util.TWXFileLocator
import com.allalin.articlelibrary.ui.detail.article.util.TWXPdfUtil
import com.allalin.articlelibrary.ui.detail.article.util.TWXUtil
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXAction
import com.allalin.pageslibrary.models.TWXButton
import com.allalin.pageslibrary.models.TWXImageSequence
import com.allalin.pageslibrary.models.TWXMovie
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.TWXSound
import com.allalin.pageslibrary.models.TWXState
import com.allalin.pageslibrary.models.TWXTwixlElement
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.models.background.TWXBackgroundImage
import com.allalin.pageslibrary.models.background.TWXTumb
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.models.interfaces.IVideoViewHolder
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.viewholders.multistate.TWXMultistateViewHolder
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import com.allalin.pageslibrary.views.multistate.TWXMultistateContainer
import com.allalin.pageslibrary.views.multistate.TWXMultistateView
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.allalin.pdflibrary.handler.TWXPdfIHandler

import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Serves a single article: every path it produces is resolved against articleFile, and pagesView
 * is swapped whenever a link moves to another article page.
 */
class TWXPageCollectionViewController(activity: Activity,
                                      private val detailPage: TWXDetailPage,
                                      private val detailViewPager: TWXDetailViewPager,
                                      private val pool: RecyclerView.RecycledViewPool,
                                      private val articleFile: File,
                                      private var pagesView: IPageViewHolder?,
                                      private val project: TWXProject,
                                      private val collection: TWXCollection,
                                      private val contentItem: TWXContentItem,
                                      private val contentItemLocalFolder: String,
                                      private val helper: IHelper,
                                      private val listener: TWXDetailPageArticle.PageListener?,
                                      private val twxWebViewListener: TWXWebViewListener) : TWXArticleRecyclerPageAdapter.AdapterListener {
    /**
     * Held weakly so the controller does not keep a finished activity alive; every method that
     * needs it returns early once it has been collected.
     */
    private val activity: WeakReference<Activity> = WeakReference(activity)

    /**
     * Host-side services used for overlays, the fragment's size and URLs this controller does not
     * handle itself.
     */
    interface IHelper {
        // Shows view at childWidth by childHeight over the fragment; whenClosed runs when the
        // overlay goes away, which callers use to destroy or pause what they put in it.
        fun showOverLay(view: View, childWidth: Int, childHeight: Int, buttonLocation: Int, backgroundColor: Int,
                        whenClosed: TWXCallback)

        fun closeOverlay()
        val fragmentWidth: Int
        val fragmentHeight: Int
        fun onLoadURL(url: String?): Boolean
        // Values for showOverLay's buttonLocation; this controller only passes
        // BUTTON_LOCATION_PARENT_TOP_LEFT.
        companion object {
            const val BUTTON_LOCATION_PARENT_TOP_LEFT = 0
            const val BUTTON_LOCATION_LEFT_OF_VIEW = 1
            const val BUTTON_LOCATION_IN_TOP_OF_VIEW = 2
            const val BUTTON_LOCATION_ABOVE_OF_VIEW = 3
        }
    }

    /**
     * Releases every cached player so their decoders are freed once the page is gone.
     */
    fun onDestroy() {
        for (entry in players.entries) {
            entry.value.release()
        }
        players.removeAll(setOf(players))
    }

    /**
     * Builds the address of one background tile as a local file path plus query parameters for the
     * page renderer. For example file /a/p.pdf, page 3, splitwidth 2, splitheight 2, x 0, y 1 and
     * scale 1.5 give
     * "/a/p.pdf?handle_by_twixl=true&page=3&splitwidth=2&splitheight=2&…&x=0&y=1&…&scale=1.5". A
     * null backgroundImage throws at once.
     */
    override fun getBackgroundUrl(backgroundImage: TWXBackgroundImage?, scale: Double): String {
        var url: String? = ""
        val parent = backgroundImage!!.parent
        if (parent != null) {
            url = parent.url
            // In fullscreen a state's full-resolution URL is used instead of its normal one.
            if (parent is TWXState) {
                if (fullScreen) {
                    url = parent.full
                }
            }
            // Paths are cached per parent id, with a separate map for fullscreen, so each parent
            // is located only once per mode.
            var file: File? = null
            try {
                file = if (fullScreen) {
                    filesFullscreen[parent.id]
                } else {
                    files[parent.id]
                }
            } catch (ignored: Exception) {
            }
            // On a cache miss the path is located from the URL and stored; a failure while storing
            // is ignored, so the path is just located again next time.
            if (file == null) {
                file = TWXFileLocator.getPathForUrl(url!!, articleFile)
                try {
                    if (fullScreen) {
                        filesFullscreen[parent.id] = file
                    } else {
                        files[parent.id] = file
                    }
                } catch (ignored: Exception) {
                }
            }
            url = file!!.path + "?handle_by_twixl=true&page=" + parent.number +
                    "&splitwidth=" + backgroundImage.splitWidth +
                    "&splitheight=" + backgroundImage.splitHeight +
                    "&parentWidth=" + parent.getContentW(scale) +
                    "&parentHeight=" + parent.getContentH(scale) +
                    "&x=" + backgroundImage.x +
                    "&y=" + backgroundImage.y +
                    "&horizontalTimes=" + backgroundImage.horizontalTimes +
                    "&verticalTimes=" + backgroundImage.verticalTimes +
                    "&scale=" + scale
        } else {
            // Without a parent there is nothing to locate; debug builds get a sized placeholder so
            // the missing image shows up on screen.
            if (TWXDebugKit.isDebugMode()) {
                //Placeholder image for a background without parent in debug mode
                url = "https://loremflickr.com/" + backgroundImage.width + "/" + backgroundImage.height + "/error"
            }
        }
        return url!!
    }

    /**
     * Only thumbnails whose parent is a page get a path; every other case, including any
     * exception, falls through to the fallback File below.
     */
    override fun getTumbUrl(tumb: TWXTumb?): File {
        try {
            if (tumb!!.parent is TWXPage) {
                var file = files[tumb.id]
                if (file == null) {
                    // The thumbnail name comes from the page's full PDF name with a 1-based page
                    // index, so "x_full.pdf" on page number 2 becomes "x_thumb3.jpg".
                    file = TWXFileLocator.getPathForUrl((tumb.parent as TWXPage).full!!.replace("_full.pdf", "_thumb" + (tumb.parent!!.number + 1) + ".jpg"), articleFile)
                    files[tumb.id] = file
                }
                return file!!
            }
        } catch (e: Exception) {
        }
        return File("")
    }

    /**
     * PDF images get the renderer query for page 0; other formats are returned as plain paths.
     */
    override fun getButtonNormalUrl(button: TWXButton?): String {
        val pathForUrl = TWXFileLocator.getPathForUrl(button!!.normal, articleFile)
        val path = pathForUrl!!.path
        return if (path.endsWith(".pdf")) {
            "$path?handle_by_twixl=true&page=0"
        } else path
    }

    /**
     * Same resolution as getButtonNormalUrl, applied to the pressed-state image.
     */
    override fun getButtonClickUrl(button: TWXButton?): String {
        val pathForUrl = TWXFileLocator.getPathForUrl(button!!.click, articleFile)
        val path = pathForUrl!!.path
        return if (path.endsWith(".pdf")) {
            "$path?handle_by_twixl=true&page=0"
        } else path
    }

    /**
     * Frame numbers are zero-padded to three digits, so basepath "seq", format "png" and number 7
     * resolve to "seq_007.png", 42 to "seq_042.png" and 123 to "seq_123.png".
     */
    override fun getImageSequenceUrl(sequence: TWXImageSequence?, number: Int): File {
        val n: String = if (number < 10) {
            "00$number"
        } else if (number < 100) {
            "0$number"
        } else {
            "" + number
        }
        return TWXFileLocator.getPathForUrl(sequence!!.basepath
                + "_"
                + n
                + "."
                + sequence.format, articleFile)!!
    }

    /**
     * Remote http and https movie URLs pass through unchanged so the player streams them; anything
     * else is treated as a path inside the article.
     */
    override fun getVideoUrlPlayer(element: TWXMovie?): String? {
        var url: String? = element!!.url
        if (!element.url!!.startsWith("http://") && !element.url!!.startsWith("https://")) {
            url = TWXFileLocator.getPathForUrl(element.url!!, articleFile).toString()
        }
        return url
    }

    /**
     * Same rule as getVideoUrlPlayer, applied to sound elements.
     */
    override fun getSoundUrlPlayer(element: TWXSound?): String? {
        var url: String? = element!!.url
        if (!element.url!!.startsWith("http://") && !element.url!!.startsWith("https://")) {
            url = TWXFileLocator.getPathForUrl(element.url!!, articleFile).toString()
        }
        return url
    }

    /**
     * Opens a double-tapped multistate in a fullscreen overlay; it does nothing without a page
     * view or when the multistate does not allow fullscreen.
     */
    override fun onMultistateDoubleTap(view: TWXMultistateView?, multistate: TWXMultistate?) {
        if (pagesView == null) {
            return
        }
        // From here on, background and state URLs resolve to full-resolution files until
        // setFullscreen changes the flag.
        if (multistate!!.isShowFullscreen) {
            fullScreen = true
            val container = TWXMultistateContainer(
                    activity.get(),
                    object : TWXCallbackAnalyticEvent {
                        override fun callback(eventName: String?, value: String?) {
                        }
                    },
                    twxWebViewListener,
                    "AllalinContentRepository",
                    "AllalinCustomFonts"
            )
            container.setRecycledViewPool(pool)
            container.setBackgroundColor(0)
            // The overlay is scaled to fit inside the fragment: a 540 by 720 multistate in a 1080
            // by 1920 fragment gives 2.0 and 2.67, and the smaller value, 2.0, is used so neither
            // side overflows.
            val fragmentWidth: Int = helper.fragmentWidth.toInt()
            val fragmentHeight: Int = helper.fragmentHeight.toInt()
            val scale = fragmentWidth / multistate.width.toDouble()
            val scaleWithHeight = fragmentHeight / multistate.height.toDouble()
            val launchScale = min(scale, scaleWithHeight)
            container.setRecycledViewPool(pool)
            // Autoplay is posted so it starts after the container has received its multistate and
            // first slide below.
            container.post(Runnable {
                if (multistate.isAutoPlay) {
                    container.multistateView.startPlaying()
                }
            })
            // The overlay opens on the same page and slide the inline view is showing.
            container.setMultistate(multistate, this, pagesView!!.getCurrentPage(), launchScale)
            container.multistateView.goTo(view!!.getCurrentSlide())
            container.multistateView.setSwipeAllowed(multistate.isUserInteractionAllowed)
            container.multistateView.isTapToPlay = multistate.isTapPlayPause
            // A double tap inside the overlay closes it, matching the double tap that opened it.
            container.multistateView.setDoubleTapListener(object : TWXMultistateView.DoubleTapListener {
                override fun onMultistateDoubleTap(multistate: TWXMultistate?, currentSlide: Int) {
                    helper.closeOverlay()
                }
            })
            // Shown on an opaque black backdrop; the close callback destroys the overlay's
            // multistate view so it stops playing.
            helper.showOverLay(
                    container,
                    multistate.getWidth(launchScale),
                    multistate.getHeight(launchScale),
                    IHelper.BUTTON_LOCATION_PARENT_TOP_LEFT,
                    -0x1000000,
                    object : TWXCallback {
                        override fun callback() {
                            container.multistateView.destroy()
                        }
                    })
        }
    }

    /**
     * A new handler is made on every call, tied to this article's project, collection and content
     * item.
     */
    override fun getPdfHandler(): TWXPdfIHandler {
        return TWXPdfHandler(project, collection, contentItem)
    }

    /**
     * Turns the resolved web view URL back into a filesystem path by removing the file scheme
     * prefix.
     */
    override fun getPdfFile(webviewer: TWXWebviewer?): File {
        return File(getWebviewUrl(webviewer).replace("file:///", ""))
    }

    /**
     * The element's URL is resolved against the article file.
     */
    override fun getWebviewUrl(element: TWXWebviewer?): String {
        val url: String? = element!!.url
        return TWXFile.getWebviewUrl(url!!, articleFile)
    }

    /**
     * Decides what happens to a link from a web view. True means this controller took the link;
     * false lets the caller go on. PDFs, Facebook deep links and device-info requests are handled
     * first, and everything else is loaded inline or routed through onUrlReceived.
     */
    override fun onLoadOverrideWebviewUrl(url: String?, model: TWXWebviewer?, webView: WebView?, shouldOpenExternally: Boolean): Boolean {
        var returnValue = false
        val activity = activity.get() ?: return false
        // PDFs open in the PDF handler with spaces encoded as %20; false is returned after the
        // hand-off.
        if (url!!.endsWith(".pdf")) {
            TWXPdfUtil.handlePdf(project, collection, contentItemLocalFolder, activity, contentItem, url.replace(" ", "%20"), 0)
            return false
        }
        try {
            val uri = Uri.parse(url)
            // Facebook schemes are handed to the system, so the matching app opens them.
            if (uri.scheme != null
                && (uri.scheme.equals("fb", ignoreCase = true)
                        || uri.scheme.equals("facebook", ignoreCase = true))) {
                //Deeplink
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                return false
            } else if (uri.scheme != null
                && (uri.scheme.equals("tp-device-info", ignoreCase = true))) {
                //Deeplink: tp-device-info
                //Request get_deviceInfo():
                val deviceId = TWXDeviceKit.getUUID(activity)
                // The device id, app version, app identifier and the project's entitlement token
                // are passed back to the page's script through this web view.
                val appVersion = TWXReaderSettings.appVersion(activity)
                val appIdentifier = TWXReaderSettings.appIdentifier(activity)
                TWXJavaScriptKit.runGetDeviceInfo(
                    uri, webView!!, deviceId!!, appVersion, appIdentifier, project.entitlementToken
                )
                return true
            }
        } catch (ex: Exception) {
            TWXLogger.error(ex.toString())
        }
        // Links stay inside the web view when the caller did not ask for external opening or the
        // element opens links inline. Even then, only internal links load in the same view; others
        // go to onUrlReceived.
        if (!shouldOpenExternally || model != null && model.isOpenLinksInline) {
            if (TWXUrlNavigator.isAnInternalLink(url)) {
                webView!!.loadUrl(url)
                // Cookies are flushed after an inline load so they are written to storage.
                CookieManager.getInstance().flush()
                returnValue = true
            } else {
                returnValue = onUrlReceived(url)
            }
        } else {
            returnValue = onUrlReceived(url)
        }
        return returnValue
    }

    /**
     * A page counts as visible only when the page view shows it and this page's fragment is the
     * visible one in the pager; without a page view, fragment visibility alone decides.
     */
    override fun isPageVisible(pageNumber: Int): Boolean {
        return if (pagesView != null) {
            pagesView!!.isPageVisible(pageNumber) && detailViewPager.isFragmentVisible(detailPage)
        } else {
            detailViewPager.isFragmentVisible(detailPage)
        }
    }

    /**
     * Holds the last error reported by the page adapter, or null if none has been reported.
     */
    var articleException: Exception? = null
        private set

    /**
     * Logs and stores every error, but shows it to the user only when it has a message, the host
     * is a TWXDetailCollectionActivity and this fragment is visible.
     */
    override fun onArticlePageException(e: Exception?) {
        TWXLogger.error(e)
        articleException = e
        val activity = activity.get() ?: return
        if (e?.message != null
            && activity is TWXDetailCollectionActivity
            && detailViewPager.isFragmentVisible(detailPage)) {
            e.message?.let {
                val textResourceId: Int
                // Messages containing "no such file" in any case are replaced by a localized text;
                // other messages are shown as they are.
                if (it.uppercase(Locale.getDefault()).contains("NO SUCH FILE")) {
                    //Localize "File not exist"
                    textResourceId = R.string.file_not_exist
                    activity.displayError(activity.getString(textResourceId))
                } else {
                    //Don't localize normal exception messages
                    activity.displayError(it)
                }
            }
        }
    }

    /**
     * Passed to the page listener, if one is set, so it can show web content in fullscreen.
     */
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) {
        listener?.onShowCustomView(view, callback, webView)
    }

    override fun onHideCustomView(webView: WebView?) {
        listener?.onHideCustomView(webView)
    }

    /**
     * Tries to move to an article page or location; a non-null holder becomes the new current page
     * view and the result is true, otherwise the helper decides and its result is returned.
     */
    private fun onUrlReceived(url: String): Boolean {
        return Uri.parse(url)?.let {
            val holder = TWXUrlNavigator.onLoadArticlePageOrLocation(it, pagesView)
            if (null == holder) {
                return@let helper.onLoadURL(url)
            }
            pagesView = holder
            true
        } ?: false
    }

    /**
     * Chooses full-resolution URLs and the fullscreen file cache in getBackgroundUrl; it is set by
     * a fullscreen multistate and by setFullscreen.
     */
    private var fullScreen = false

    fun setFullscreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    /**
     * The one player this controller treats as the active one, with its element; onPlay replaces
     * or keeps it and onPause clears it.
     */
    private var playerThatIsPlaying: Player? = null
    private var elementThatIsPlaying: TWXTwixlElement? = null
    /**
     * Pauses the inline player and opens the fullscreen movie screen. With a player, it passes the
     * player's resize mode, video id, position and URL so playback continues from the same point;
     * without one, a movie element starts at 0 in fit mode from its resolved URL.
     */
    override fun onFullscreenClicked(player: TWXMoviePlayer?, element: TWXTwixlElement?) {
        val activity = activity.get() ?: return
        val movie = element as TWXMovie?
        if (player != null) {
            player.player?.pause()
        }
        if (player != null) {
            TWXNavigator.navigateToFullscreenMovie(
                activity,
                player.resizeMode,
                player.getVideoId(),
                player.player!!.currentPosition,
                player.url,
                player.transitionName,
                movie!!.isShowControls,
                movie.isReturnToPosterFrame,
                movie.isLoop)
        } else if (element is TWXMovie) {
            TWXNavigator.navigateToFullscreenMovie(activity, AspectRatioFrameLayout.RESIZE_MODE_FIT, movie!!.id, 0, getVideoUrlPlayer(movie), null, movie.isShowControls, movie.isReturnToPosterFrame, movie.isLoop)
        }
    }

    /**
     * One player per element id, kept across view holder rebinds until unbound or until onDestroy.
     */
    private val players = ArrayMap<String, SimpleExoPlayer>()
    /**
     * Returns the cached player for the element or builds one; a build failure, such as the
     * fragment having no context, is swallowed and null returned, as it is for a null element.
     */
    override fun getMovieHolderPlayer(element: TWXTwixlElement?): Player? {
        var player: SimpleExoPlayer? = null
        if (element != null) {
            player = players[element.id]
            if (player == null) {
                try {
                    val builder = SimpleExoPlayer.Builder(detailPage.requireContext())
                    player = builder.build()
                    players[element.id] = player
                } catch (ignored: Exception) {
                }
            }
        }
        return player
    }

    /**
     * Releases and forgets the element's player only while at least two are cached, so the last
     * cached player is never released here; the result tells whether one was released.
     */
    override fun unbindMovieHolderPlayer(element: TWXTwixlElement?): Boolean {
        if (element != null
            && players.size >= 2) {
            val player = players[element.id]
            if (player != null) {
                player.release()
                players.remove(element.id)
                return true
            }
        }
        return false
    }

    /**
     * Keeps one movie or sound as the active player. A new non-autoplay element pauses the
     * previous active one and takes its place. An autoplay movie or auto sound is only told to
     * play and leaves the active record unchanged, so it plays next to the active one.
     */
    override fun onPlay(player: Player?, element: TWXTwixlElement?) {
        val isMovie = element is TWXMovie
        if (isMovie || element is TWXSound) {
            if (playerThatIsPlaying == null) {
                playerThatIsPlaying = player
                elementThatIsPlaying = element
            } else if (isMovie) {
                val movie = element as TWXMovie
                if (movie.isAutoplay) {
                    player!!.playWhenReady = true
                } else {
                    // Pausing the previous player comes before the swap, because the reference to
                    // it is lost afterwards.
                    playerThatIsPlaying!!.playWhenReady = false
                    playerThatIsPlaying = player
                    elementThatIsPlaying = element
                }
            } else {
                val sound = element as TWXSound
                if (sound.isAuto) {
                    player!!.playWhenReady = true
                } else {
                    playerThatIsPlaying!!.playWhenReady = false
                    playerThatIsPlaying = player
                    elementThatIsPlaying = element
                }
            }
        }
    }

    /**
     * Only clears the record when the paused player is the same object as the active one, so
     * pausing a side player keeps the active record.
     */
    override fun onPause(player: Player?, element: TWXTwixlElement?) {
        if ((element is TWXMovie || element is TWXSound) && playerThatIsPlaying === player) {
            playerThatIsPlaying = null
            elementThatIsPlaying = null
        }
    }

    /**
     * Needs a page view to be set; it throws otherwise.
     */
    fun getCurrentPage(): Int {
        return pagesView!!.getCurrentPage()
    }

    /**
     * Runs navigation on the main thread in a new coroutine scope, so it can be called from
     * threads that may not touch views.
     */
    fun callOnUrlReceived(url: String) {
        CoroutineScope(Dispatchers.Main).launch {
            onUrlReceived(url)
        }
    }

    /**
     * Carries out a page button action chosen by actionWidget: slideshow, movie and sound actions
     * drive the matching view holder, weboverlay opens a PDF, a video or a web popup, pagelink
     * jumps to an article page and anything else is navigated as a URL.
     */
    override fun onButtonClicked(action: TWXAction?) {
        if (action == null) {
            return
        }
        val activity = activity.get() ?: return
        // The slideshow, movie and sound branches need a page view to find the holder by id;
        // without one, or when no holder is found, the action is ignored.
        if (action.actionWidget == "slideshow" && pagesView != null) {
            val holder = pagesView!!.getItemViewHolder(action.slideshow) as TWXMultistateViewHolder?
            if (holder != null) {
                if (action.option != null) {
                    when (action.option) {
                        "go_to_state" -> {
                            holder.goTo(action)
                        }

                        "go_to_next_state" -> {
                            holder.next(action)
                        }

                        "go_to_previous_state" -> {
                            holder.back(action)
                        }

                        else -> {}
                    }
                }
            }
        } else if (action.actionWidget == "movie" && pagesView != null) {
            // The numeric movie field is truncated to an Int to form the holder id, so 12.0 looks
            // up holder "12".
            val holder = pagesView!!.getItemViewHolder(action.movie.toInt().toString()) as IVideoViewHolder?
            if (holder != null) {
                if (action.option != null) {
                    when (action.option) {
                        "resume", "start" -> {
                            holder.resume()
                        }

                        "play" -> {
                            holder.play()
                        }

                        "stop" -> {
                            holder.stop()
                        }

                        "pause" -> {
                            holder.pause()
                        }

                        else -> {}
                    }
                }
            }
        } else if (action.actionWidget == "sound" && pagesView != null) {
            // Same lookup as for movies, using the sound field.
            val holder = pagesView!!.getItemViewHolder(action.sound.toInt().toString()) as IVideoViewHolder?
            if (holder != null) {
                if (action.option != null) {
                    when (action.option) {
                        "resume" -> {
                            holder.resume()
                        }

                        "play" -> {
                            holder.play()
                        }

                        "stop" -> {
                            holder.stop()
                        }

                        "pause" -> {
                            holder.pause()
                        }

                        "playResume" -> {
                            // "playResume" toggles, pausing a playing sound and resuming a stopped
                            // one.
                            if (holder.isPlaying) {
                                holder.pause()
                            } else {
                                holder.resume()
                            }
                        }

                        else -> {}
                    }
                }
            }
        } else if (action.actionWidget == "weboverlay") {
            // Resolved against the article file; both the connection check and the type checks
            // below use this resolved URL.
            val weburl = TWXFile.getWebviewUrl(action.url!!, articleFile)
            val context: Context = activity
            // The analytics event gets a 1-based page number.
            pagesView?.let { TWXNewAnalyticsService.getInstance(activity)?.trackWebOverlayButton(project, collection, contentItem, it.getCurrentPage() + 1, action.analyticsName.toString()) }
            // Remote and widget URLs need a network; without one a dialog is shown and nothing
            // opens.
            if (connectionNeededUrl(weburl) && !TWXUtil.hasNetworkConnection(context)) {
                showNoConnectionDialog(activity)
            } else {
                // The PDF check uses the raw action URL, and the PDF is opened with spaces encoded
                // as %20.
                if (action.url!!.endsWith(".pdf")) {
                    TWXPdfUtil.handlePdf(
                        project,
                        collection,
                        contentItemLocalFolder,
                        activity,
                        contentItem,
                        action.url!!.replace(" ", "%20"),
                        0
                    )
                } else if (weburl.endsWith(".mp4")) {
                    // An MP4 plays in an overlay player whose fullscreen button is hidden.
                    val playerView = activity.getLayoutInflater().inflate(com.allalin.pageslibrary.R.layout.simple_exo_player, null) as TWXMoviePlayer
                    playerView.setPlayerControlViews(context)
                    // The action is used as the element, so its id keys the player cache.
                    playerView.setPlayer(getMovieHolderPlayer(action as TWXTwixlElement))
                    playerView.loadUrl(weburl, true, 0)
                    playerView.setFullScreenListener { onFullscreenClicked(it, action as TWXTwixlElement) }
                    playerView.setFullScreenVisibility(View.GONE)
                    playerView.topBarMode = 1
                    // Fills the fragment on a black backdrop; closing pauses the video and tries
                    // to release its cached player.
                    helper.showOverLay(
                        playerView.rootView,
                        helper.fragmentWidth,
                        helper.fragmentHeight,
                        IHelper.BUTTON_LOCATION_PARENT_TOP_LEFT,
                        -0x1000000,
                        object : TWXCallback {

                            override fun callback() {
                                playerView.pause()
                                unbindMovieHolderPlayer(action as TWXTwixlElement)
                            }
                        })
                } else if (weburl.startsWith("www") || weburl.startsWith("http") || weburl.startsWith("file")) {
                    // Web URLs open in a fullscreen dialog holding a centered popup web view with
                    // a close button.
                    pagesView?.let { TWXNewAnalyticsService.getInstance(activity)
                        ?.trackWebLinkLink(project, collection, contentItem, it.getCurrentPage(), weburl) }

                    //Create relativeLayout that holds WebView
                    val layout = RelativeLayout(context)
                    // A full-size container; the same params are used when it is added to the
                    // dialog.
                    val params = RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    layout.layoutParams = params

                    //Get popupWidth and popupHeight from properties
                    val popupW = TWXPixelKit.scaledPixel(
                        action.popupW.toFloat(),
                        context
                    )
                    // The popup size comes from the action and is converted to scaled pixels, the
                    // same way as the width above.
                    val popupH = TWXPixelKit.scaledPixel(
                        action.popupH.toFloat(),
                        context
                    )

                    //Set the width and height of the popup
                    val mainRule = RelativeLayout.LayoutParams(popupW, popupH)
                    // The web view is centered, so the overlay color shows around it.
                    mainRule.addRule(
                        RelativeLayout.CENTER_IN_PARENT,
                        1
                    )
                    val webView = TWXWebView(
                        context,
                        twxWebViewListener,
                        "AllalinContentRepository",
                        "AllalinCustomFonts"
                    )
                    webView.loadUrl(weburl)
                    webView.setBackgroundColor(Color.WHITE)
                    // Fullscreen web content from the popup goes through this controller's
                    // onShowCustomView and onHideCustomView.
                    webView.setCustomViewListener(this)
                    webView.layoutParams = mainRule
                    layout.addView(webView)
                    val imgBtn = ImageView(context)
                    imgBtn.setImageResource(R.drawable.close_button)
                    imgBtn.id = R.id.imageView

                    //Close button views
                    val size = TWXPixelKit.scaledPixel(30f, context)
                    // A 30-unit close button sits 10 units from the top left corner.
                    val margin = TWXPixelKit.scaledPixel(10f, context)
                    val closeButtonLayout = ConstraintLayout.LayoutParams(size, size)
                    closeButtonLayout.leftMargin = margin
                    closeButtonLayout.topMargin = margin
                    layout.addView(imgBtn, closeButtonLayout)
                    // The dialog is shown before its window background is set.
                    val builder = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    builder.addContentView(layout, params)
                    builder.show()
                    val overlayColor: String? = action.backgroundColor
                    // The action's color string is parsed, then combined with its opacity to make
                    // the color behind the popup.
                    val parsedOverlayColor = TWXColorKit.parseColor(TWXColorKit.parseColor(overlayColor), action.backgroundOpacity)
                    builder.window?.setBackgroundDrawable(ColorDrawable(parsedOverlayColor))
                    // The close button only dismisses the dialog.
                    imgBtn.setOnClickListener { builder.dismiss() }
                    webView.setWebViewCallback(object : TWXWebView.TWXCallbackWebViewImpl() {

                        // Internal links return false so the popup web view loads them itself.
                        // Other links close the popup and go through onLoadOverrideWebviewUrl with
                        // external opening off.
                        override fun shouldOverrideUrlLoading(view: WebView?, url: String?, extern: Boolean): Boolean {
                            if (TWXUrlNavigator.isAnInternalLink(url!!)) {
                            } else {
                                builder.dismiss()
                                return onLoadOverrideWebviewUrl(url, null, view, false)
                            }
                            return false
                        }
                        // For new-window requests, the URL is read from the focused link's href
                        // and, if that is missing, from the hit test result. It is then routed
                        // with external opening on.
                        override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean {
                            try {
                                val newMessage = view!!.handler.obtainMessage()
                                view.requestFocusNodeHref(newMessage)
                                val url = newMessage.data.getString("url")
                                if (url != null) {
                                    onLoadOverrideWebviewUrl(url, null, view, true)
                                } else {
                                    val hitTestResult = view.hitTestResult
                                    val data = hitTestResult.extra
                                    onLoadOverrideWebviewUrl(data, null, view, true)
                                }
                            } catch (ex: Exception) {
                                TWXLogger.error(ex)
                            }
                            // True is returned even when an exception was logged.
                            return true
                        }
                    })
                } else {
                    // Any other URL is handed to the page navigator.
                    onUrlReceived(weburl)
                }
            }
        } else if (action.actionWidget.equals("pagelink", ignoreCase = true)) {
            onUrlReceived("tp-pagelink://" + action.article + "/" + action.page)
        } else {
            onUrlReceived(TWXFile.getWebviewUrl(action.url!!, articleFile))
        }
    }

    /**
     * True for URLs that start with http or contain "com.allalin.widget".
     */
    private fun connectionNeededUrl(newUrl: String?): Boolean {
        return (newUrl != null
                && newUrl.startsWith("http")) || newUrl!!.contains("com.allalin.widget")
    }

    /**
     * The dialog can't be cancelled, so the user must tap OK to close it; OK only dismisses it.
     */
    private fun showNoConnectionDialog(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(R.string.error_no_network_connection).setCancelable(false).setPositiveButton("OK") { _, _ -> }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Path caches for getBackgroundUrl and getTumbUrl, one for normal mode and one for fullscreen.
     * They are keyed by element id and live as long as the controller.
     */
    private val files = ArrayMap<String, File>()
    private val filesFullscreen = ArrayMap<String, File>()

}
