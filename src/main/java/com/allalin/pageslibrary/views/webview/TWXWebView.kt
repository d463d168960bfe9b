/*
 * A WebView subclass that shows pages stored in app-internal folders over a local https origin
 * through WebViewAssetLoader, decides when to claim touch gestures away from parent views, and
 * forwards page events to callbacks. Every constructor computes touchArea and calls init(), which
 * requires the context to implement TWXGeoPermissionListener, builds the asset loader and installs
 * the WebViewClient, chrome client, download listener and the "App" JavaScript bridge. loadUrl
 * rewrites file URLs onto the local origin, and shouldInterceptRequest answers those requests from
 * storage, walking up parent folders when a file is missing. Loading, error, title, window and
 * navigation events go to TWXCallbackWebView, custom-vars URLs go to TWXWebViewListener, and zoom
 * state decides whether scroll-edge reports reach the static TWXCallbackScrollWebView shared by
 * all instances.
 */
package com.allalin.pageslibrary.views.webview

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.webkit.WebViewAssetLoader

import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

import java.io.File

import kotlin.math.floor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Also acts as its own DownloadListener, so any download the page starts is handled by
 * onDownloadStart below.
 */
class TWXWebView : WebView,
    DownloadListener {

    /**
     * Half the side, in pixels, of the square around the touch-down point in which a held finger
     * claims the gesture; set to 90 dp at construction.
     */
    var touchArea: Int

    /**
     * Only when true does onDraw paint the touchArea square, green once the gesture is claimed and
     * red before.
     */
    private var isDrawMode: Boolean = false
    /**
     * True while the current gesture has been claimed through TWXViewHelper.requestDissalowViews;
     * cleared on up or cancel.
     */
    private var isRequestDisallow: Boolean = false
    /**
     * Whether the previous gesture ended claimed; a new touch-down within timeBetween ms of that
     * end claims again at once.
     */
    private var wasRequestDissalow: Boolean = isRequestDisallow

    /**
     * Receives loading, error, title, window and navigation events; when null,
     * shouldOverrideUrlLoading returns false and the WebView loads the URL itself.
     */
    private var webViewCallback: TWXCallbackWebView? = null

    fun setWebViewCallback(webViewCallback: TWXCallbackWebView?) {
        this.webViewCallback = webViewCallback
    }
    var twxWebViewListener: TWXWebViewListener? = null

    /**
     * Returned from getVideoLoadingProgressView when set, replacing the chrome client's default
     * view.
     */
    private var progressBar: View? = null

    private var startX = 0F
    private var startY = 0F

    /**
     * Event time of the last touch-down or touch-up; null until the first touch, which skips both
     * timing checks in onTouchEvent.
     */
    private var startTime: Long? = null

    private var assetLoader: WebViewAssetLoader? = null
    /**
     * Folder of the last loaded file relative to the content repository, for example "/v2/issue/";
     * shouldInterceptRequest begins its fallback search there.
     */
    private var pathFileLocation: String? = null

    private var fileContentRepositoryName: String? = null
    private var fileFontRepositoryName: String? = null

    /**
     * When false, move events are neither intercepted nor passed on to the WebView's own touch
     * handling.
     */
    var isAllowScroll: Boolean = true

    /**
     * False while zoomed in past the first recorded scale; only then does onScrollChanged report
     * horizontal edges.
     */
    private var isZoomEnded: Boolean = true

    private var onViewMovieAnalyticEvent: TWXCallbackAnalyticEvent? = null

    private var customViewListener: CustomViewListener? = null

    /**
     * Last URL seen by shouldOverrideUrlLoading; a tp-set-custom-vars URL reloads the page only
     * when it differs from this value.
     */
    internal var previousCustomUrl: String? = null


    /**
     * Maximum gap between the end of one claimed gesture and the next touch-down for the new touch
     * to be claimed immediately.
     */
    var timeBetween = 500 // Time in milliseconds
    /**
     * A finger held longer than this within touchArea of its start point claims the gesture.
     */
    var timeOverArea = 250 // Time in milliseconds
    /**
     * When true the view is interactive: every touch-down is claimed and the hold and timing logic
     * is skipped.
     */
    private var allowInteraction = false

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Converts 90 dp to pixels and rounds down, e.g. density 2.75 gives 247.5 and touchArea
        // 247.
        touchArea = floor(90 * context.resources.displayMetrics.density).toInt()
        init()
    }

    constructor(
        context: Context,
        onViewMovieAnalyticEventListener: TWXCallbackAnalyticEvent,
        fileContentRepositoryName: String,
        fileFontRepositoryName: String
    ) : super(context, null) {
        this.fileContentRepositoryName = fileContentRepositoryName
        this.fileFontRepositoryName = fileFontRepositoryName
        onViewMovieAnalyticEvent = onViewMovieAnalyticEventListener
        touchArea = floor(90 * context.resources.displayMetrics.density).toInt()
        init()
    }

    constructor(
        context: Context,
        twxWebViewListener: TWXWebViewListener,
        fileContentRepositoryName: String,
        fileFontRepositoryName: String
    ) : super(context, null) {
        this.twxWebViewListener = twxWebViewListener
        this.fileContentRepositoryName = fileContentRepositoryName
        this.fileFontRepositoryName = fileFontRepositoryName
        touchArea = floor(90 * context.resources.displayMetrics.density).toInt()
        init()
    }

    companion object {
        /**
         * Path prefixes that setAssetLoader maps to the content and font folders, and that
         * generateWebViewAssetLoaderUrl puts in front of file paths.
         */
        private const val PATH_HANDLE_CONTENT = "twixlmediacontent"
        private const val PATH_HANDLE_FONT = "twixlmediafont"
        private const val HTTPS_SCHEME = "https"
        /**
         * Host for the rewritten URLs; the asset loader only answers requests to this domain, and
         * navigation to it is never handed to webViewCallback.
         */
        private const val LOCAL_DOMAIN = "appassets.androidplatform.net"

        /**
         * Held in the companion object, so one callback is shared by every TWXWebView and the last
         * one set replaces any earlier one.
         */
        private var callbackScrollView: TWXCallbackScrollWebView? = null
        fun setTWXCallbackScrollWebView(callbackScrollView: TWXCallbackScrollWebView?) {
            TWXWebView.callbackScrollView = callbackScrollView
        }
    }

    fun setAllowInteraction(allowInteraction: Boolean) {
        this.allowInteraction = allowInteraction
    }

    fun setProgressBar(progressBar: View?) {
        this.progressBar = progressBar
    }

    fun setCustomViewListener(customViewListener: CustomViewListener?) {
        this.customViewListener = customViewListener
    }

    /**
     * Rebuilds the asset loader for new repository folders under filesDir; URLs loaded before the
     * call were rewritten with the old folder name.
     */
    fun setFileContentRepositoryName(fileContentRepositoryName: String, fileFontRepositoryName : String) {
        this.fileContentRepositoryName = fileContentRepositoryName
        this.fileFontRepositoryName = fileFontRepositoryName
        assetLoader = setAssetLoader(File(context.filesDir, fileContentRepositoryName), File(context.filesDir, fileFontRepositoryName ))
    }

    /**
     * Edge reports go out only while zoomed in, since onScaleChanged already reports both edges as
     * reached at the base scale; at the right edge the scroll offset l equals the scroll range
     * minus the view width.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (!isZoomEnded) {
            if (l == computeHorizontalScrollRange() - width) {
                callbackScrollView?.onScrollEndedRight(true)
                callbackScrollView?.onScrollEndedLeft(false)
            } else if (l == computeHorizontalScrollExtent() - width) {
                callbackScrollView?.onScrollEndedLeft(true)
                callbackScrollView?.onScrollEndedRight(false)
            }
        }
    }

    /**
     * Debug overlay: a square of side 2 × touchArea centred on the last touch-down point, drawn
     * over the page.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (isDrawMode) {
            val paint = Paint()
            if (isRequestDisallow) {
                paint.color = Color.argb(125, 0, 255, 0)
            } else {
                paint.color = Color.argb(125, 255, 0, 0)
            }

            canvas.drawRect(
                Rect(
                    startX.toInt() - touchArea,
                    startY.toInt() - touchArea,
                    startX.toInt() + touchArea,
                    startY.toInt() + touchArea
                ), paint
            )
        }
    }

    /**
     * For non-negative coordinates this is a window check: with startX 100 and touchArea 90 it
     * accepts x from 10 to 190 inclusive.
     */
    private fun isBetween(currentValue: Float, postiveValue: Float, negativeValue: Float): Boolean {
        return Math.abs(currentValue) <= Math.abs(postiveValue) + negativeValue && currentValue >= Math.abs(
            postiveValue
        ) - negativeValue
    }

    /**
     * Interactive mode keeps the default interception; otherwise moves are refused while scrolling
     * is disabled.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        //Allow all events and let the webView handle them since we are in interactive mode
        return if (allowInteraction) {
            super.onInterceptTouchEvent(ev)
        } else {
            //Don't intercept move events while scrolling is not allowed
            if (ev.action == MotionEvent.ACTION_MOVE) {
                if (!isAllowScroll) {
                    return false
                }
            }

            super.onInterceptTouchEvent(ev)
        }
    }

    /**
     * Decides whether this view claims a gesture away from scrolling parents, then always hands
     * the event to WebView unless a move is refused. Trace: down at t=1000, a move at t=1300
     * inside the square claims it (300 > 250); up at t=1500 keeps wasRequestDissalow true; a new
     * down at t=1800 is claimed at once (300 < 500).
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(motion: MotionEvent): Boolean {
        if (allowInteraction) {
            // In interactive mode every gesture is claimed from its first touch.
            if (motion.action == MotionEvent.ACTION_DOWN) {
                TWXViewHelper.requestDissalowViews(this, true)
            }
        } else {
            when {
                motion.action == MotionEvent.ACTION_DOWN -> {
                    startX = motion.x
                    startY = motion.y

                    // A quick re-touch after a claimed gesture is claimed immediately, with no
                    // need to hold again.
                    if (startTime != null && motion.eventTime - startTime!! < timeBetween && wasRequestDissalow) {
                        TWXViewHelper.requestDissalowViews(this, true)
                        isRequestDisallow = true
                    }

                    startTime = motion.eventTime
                }
                // Keeps this gesture's claim for the quick re-touch check and restarts the timer
                // from the release time.
                motion.action == MotionEvent.ACTION_UP || motion.action == MotionEvent.ACTION_CANCEL -> {
                    wasRequestDissalow = isRequestDisallow
                    isRequestDisallow = false
                    startTime = motion.eventTime
                }
                motion.action == MotionEvent.ACTION_MOVE -> {
                    if (!isAllowScroll) {
                        return false
                    }
                }
            }

            // Runs after every event of the gesture; because startTime was just set on up or
            // cancel, the elapsed time is 0 there, so a release never claims.
            if (startTime != null && motion.eventTime - startTime!! > timeOverArea && !isRequestDisallow && isBetween(
                    motion.x,
                    startX,
                    touchArea.toFloat()
                ) && isBetween(motion.y, startY, touchArea.toFloat())
            ) {
                TWXViewHelper.requestDissalowViews(this, true)
                isRequestDisallow = true
            }
        }

        return super.onTouchEvent(motion)
    }

    override fun loadUrl(url: String) {
        var newUrl = url
        // Requires fileContentRepositoryName to be set, since it is dereferenced with !!.
        if (url.contains("file:/")) {
            if (url.contains(fileContentRepositoryName!!)) {
                val indexOfFileUrl = url.indexOf(fileContentRepositoryName!!)
                newUrl =
                    newUrl.substring(indexOfFileUrl + fileContentRepositoryName!!.length, newUrl.length)
                // Keeps everything up to and including the last slash, so only the folder part is
                // remembered.
                pathFileLocation = newUrl.substring(0, newUrl.lastIndexOf("/") + 1)
            }
            newUrl = generateWebViewAssetLoaderUrl(
                HTTPS_SCHEME,
                PATH_HANDLE_CONTENT,
                newUrl
            ).toString()
        }
        super.loadUrl(newUrl)
    }

    /**
     * Uri.Builder.appendPath percent-encodes its segment, so slashes inside filePath become "%2F"
     * rather than separate segments.
     */
    private fun generateWebViewAssetLoaderUrl(
        scheme: String,
        pathHandle: String,
        filePath: String
    ): Uri {
        return Uri
            .Builder()
            .scheme(scheme)
            .authority(LOCAL_DOMAIN)
            .appendPath(pathHandle)
            .appendPath(filePath)
            .build()
    }

    /**
     * Listeners waiting for a URL to finish; each is removed once its page finishes.
     */
    private val pageListeners = ArrayList<WebviewListener>()

    /**
     * Skips the file URL rewrite; the listener fires only when onPageFinished reports a URL string
     * equal to this one.
     */
    fun loadUrl(url: String, listener: WebviewListener) {
        listener.url = url
        pageListeners.add(listener)
        super.loadUrl(url)
    }

    /**
     * Loads about:blank through the overriding loadUrl, which leaves it unchanged, so the current
     * page is dropped.
     */
    fun unloadWebview() {
        loadUrl("about:blank")
    }

    /**
     * Maps four path prefixes on the local domain: packaged assets, packaged resources, and the
     * content and font folders in internal storage.
     */
    private fun setAssetLoader(contentFolder : File, fontFolder : File ): WebViewAssetLoader {
        val versionAssetLoader = WebViewAssetLoader.Builder()
            .addPathHandler(
                "/assets/",
                WebViewAssetLoader.AssetsPathHandler(context)
            )
            .addPathHandler(
                "/res/",
                WebViewAssetLoader.ResourcesPathHandler(context)
            )
            .addPathHandler(
                "/$PATH_HANDLE_CONTENT/",
                WebViewAssetLoader.InternalStoragePathHandler(context, contentFolder)
            )
            .addPathHandler(
                "/$PATH_HANDLE_FONT/",
                WebViewAssetLoader.InternalStoragePathHandler(context, fontFolder)
            )
            .build()

        return versionAssetLoader
    }

    /**
     * Throws if the context does not implement TWXGeoPermissionListener, so every construction
     * path needs such a context.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun init() {
        if (context !is TWXGeoPermissionListener) {
            throw RuntimeException("Activity should implement the GeoLocationListener")
        }


        // Without repository names, as in the AttributeSet constructor, both handlers point at
        // filesDir itself.
        assetLoader =
            setAssetLoader(
                if (fileContentRepositoryName != null) File(
                    context.filesDir,
                    fileContentRepositoryName!!
                ) else File(context.filesDir, ""),
                if (fileFontRepositoryName != null) File(
                    context.filesDir,
                    fileFontRepositoryName!!
                ) else File(context.filesDir, "")
            );

        webViewClient = object : WebViewClient() {

            // Set on the first finished page and passed to
            // webViewCallback.shouldOverrideUrlLoading as isMLoaded.
            private var mLoaded = false
            private var firstRun = true
            // Page scale at the first onScaleChanged call; later scales are compared against it to
            // decide whether the page is zoomed in.
            private var initScale: Float = 0F

            // Calls super and reports the start of loading only when a favicon is supplied.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (favicon != null) {
                    super.onPageStarted(view, url, favicon)

                    CoroutineScope(Dispatchers.Main).launch {
                        webViewCallback?.onStartLoading()
                    }
                }
            }

            // Order matters: analytics hooks first, then listeners registered through loadUrl(url,
            // listener), then onFinishedLoading posted to the main thread.
            override fun onPageFinished(view: WebView, url: String) {
                mLoaded = true
                // Stored in a companion field, so it holds the title of whichever TWXWebView
                // finished a page last.
                WebViewJavaScriptInterface.titleName = view.title

                // Injects a listener on the first video element that calls the "App" bridge
                // registered in init when playback starts.
                if (url.contains("autoplay=0"))
                    view.loadUrl("javascript:(function() { document.getElementsByTagName('video')[0].addEventListener('playing', function () {\n" +
                        "  App.sendMovieAnalytics();\n" +
                        "}); })()")

                // Any finished URL containing "#" reports its last path segment as a web-link
                // event when webViewCallback is set.
                if (url.contains("#")) {
                    val decodedUrl = url.replace("%2F", "/")
                    val webAnalyticText: String =
                        decodedUrl.substring(decodedUrl.lastIndexOf("/") + 1, decodedUrl.length)

                    webViewCallback?.registerWebLinkAnalyticEvent(Uri.parse(webAnalyticText))
                }

                super.onPageFinished(view, url)
                // Walks the list backwards so removing a matched listener does not shift the
                // entries still to be checked.
                for (listeners in pageListeners.size - 1 downTo 0) {
                    val listener = pageListeners[listeners]
                    if (listener.url == url) {
                        pageListeners.remove(listener)
                        listener.onPageLoaded()
                    }
                }

                CoroutineScope(Dispatchers.Main).launch {
                    webViewCallback?.onFinishedLoading()
                }
            }

            // Posts the error text to webViewCallback on the main thread.
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                CoroutineScope(Dispatchers.Main).launch {
                    webViewCallback?.onError(error.toString())
                }
            }

            // Translates the primary error into a readable message and reports it with the raw
            // code appended; super then applies WebViewClient's default handling, which cancels
            // the load.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                val message = when (error.primaryError) {
                    SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
                    SslError.SSL_EXPIRED -> "The certificate has expired."
                    SslError.SSL_IDMISMATCH -> "The certificate Hostname mismatch."
                    SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted."
                    else -> "SSL Certificate error."
                }
                webViewCallback?.onError("$message (${error.primaryError})")
                super.onReceivedSslError(view, handler, error)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Custom-vars URLs are always consumed here and never navigated to; the listener
                // call runs later on the main thread.
                if(request.url.toString().contains("tp-set-custom-vars")){

                    CoroutineScope(Dispatchers.Main).launch {
                        twxWebViewListener?.onSetCustomVars(request.url.toString())

                        // Reloads the page's original URL only for a set URL not seen just before,
                        // so the same set URL arriving twice in a row reloads once.
                        if(previousCustomUrl != request.url.toString())
                            view.loadUrl("${view.originalUrl}")

                        previousCustomUrl = request.url.toString()
                    }
                    return true
                }else if(request.url.toString().contains("tp-get-custom-vars")){
                    CoroutineScope(Dispatchers.Main).launch {
                        twxWebViewListener?.onGetCustomVars(request.url.toString(), view)
                    }
                    return true
                }

                // Any ordinary navigation resets the tracker, so the next set URL reloads again
                // even if it matches an earlier one.
                previousCustomUrl = request.url.toString()

                var response = false
                if (webViewCallback != null) {
                    // Drops encoded non-breaking spaces before the URL is reported and passed on.
                    val filteredUrl = request.url.toString().replace("%C2%A0", "")
                    webViewCallback!!.registerWebLinkAnalyticEvent(Uri.parse(filteredUrl))
                    // Every navigation is reported as a web-link event, but local asset URLs are
                    // never offered to the callback and always load in place.
                    response = if (!filteredUrl.contains("appassets.androidplatform.net")) webViewCallback!!.shouldOverrideUrlLoading(
                        view,
                        filteredUrl,
                        mLoaded
                    ) else false
                }

                return response
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // Fallback search for local files: when the direct lookup gives no data, retry
                // under pathFileLocation and then under each parent folder.
                val url = request!!.url

                var response = assetLoader?.shouldInterceptRequest(url)
                try {
                    // check if url contents contains appassets.androidplatform.net if so and the data of the response is null try to find the file in different version folders
                    if (url.toString().contains("appassets.androidplatform.net") && response?.data == null) {
                        // Trimming goes "/v2/issue/" to "/v2/issue" to "/v2" to "", and the search
                        // stops once the path no longer contains the first segment, here "v2".
                        var currentPathFileLocation: String? = pathFileLocation
                        // Any exception during the search, including an unset pathFileLocation, is
                        // caught and ends in the plain lookup at the end.
                        val firstLocationPath = Uri.parse(currentPathFileLocation).pathSegments.first()
                        // new url to load the file
                        var newUrl = url
                        // try all the possible version locations
                        while (true) {
                            // check if the file is a font file
                            newUrl = if (newUrl.toString().endsWith(".otf", true)) generateWebViewAssetLoaderUrl(HTTPS_SCHEME, PATH_HANDLE_FONT, request.url.path!!.split('/').last())
                            // else try to load the file from the current version folder loaded by the webview
                            else  generateWebViewAssetLoaderUrl(HTTPS_SCHEME, PATH_HANDLE_CONTENT, currentPathFileLocation + (request.url.path!!.replace("/$PATH_HANDLE_CONTENT/", "")).split("?")[0])

                            // Favicon requests get no response from this client at all.
                            if (newUrl.toString().contains("favicon.ico")) return null // skip favicon.ico requests
                            // Fonts (.otf) are looked up by file name only under the font folder;
                            // other files use the current folder plus the request path without its
                            // handler prefix and query.
                            response = assetLoader?.shouldInterceptRequest(newUrl) // if the response is null try the next version

                            // remove the last folder in the currentPathFileLocation variable
                            currentPathFileLocation =
                                currentPathFileLocation?.substring(0, currentPathFileLocation.lastIndexOf("/"))
                            // if the response is not null just return the response to the webview
                            if (response?.data == null) {
                                // No data yet: keep walking up while still inside the first
                                // folder, otherwise give up and fall through.
                                if (!(currentPathFileLocation!!.contains(firstLocationPath))) {
                                    break
                                }
                                continue
                            }
                            if (response?.data != null) {
                                return response
                            }
                            break
                        }
                    }
                } catch (e: Exception) {
                }

                // Same as the first lookup; reached when the search finds nothing, fails, or the
                // URL is not on the local domain.
                return assetLoader?.shouldInterceptRequest(request.url)
            }

            // The first call only records the base scale; later calls compare the new scale
            // against it and reset the edge flags for callbackScrollView.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
                if (firstRun) {
                    initScale = oldScale
                    firstRun = false
                } else {
                    when {
                        // Zoomed in: neither edge counts as reached until onScrollChanged reports
                        // one.
                        initScale < newScale -> {
                            isZoomEnded = false
                            callbackScrollView?.onScrollEndedRight(false)
                            callbackScrollView?.onScrollEndedLeft(false)
                        }
                        // Back at or below the base scale: both edges count as reached and edge
                        // tracking stops.
                        initScale >= newScale -> {
                            isZoomEnded = true
                            callbackScrollView?.onScrollEndedRight(true)
                            callbackScrollView?.onScrollEndedLeft(true)
                        }
                    }
                }

                super.onScaleChanged(view, oldScale, newScale)
            }
        }

        // File and content access are off; local files reach the page only through the https asset
        // loader URLs.
        val settings = settings
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.setSupportZoom(true)
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.javaScriptEnabled = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL

        settings.loadWithOverviewMode = true
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            settings.saveFormData = true
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            settings.allowUniversalAccessFromFileURLs = false
        }
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.useWideViewPort = true
        settings.databaseEnabled = true

        // New windows requested by the page are passed to webViewCallback.onCreateWindow through
        // the chrome client.
        settings.setSupportMultipleWindows(true)

        settings.setGeolocationEnabled(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT

        settings.mediaPlaybackRequiresUserGesture = false

        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus(FOCUS_DOWN)

        // Remote debugging follows the app's debuggable flag; the setting applies to every WebView
        // in the process.
        setWebContentsDebuggingEnabled(
            (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )

        webChromeClient = TWXWebChromeClient(this)
        setDownloadListener(this)
        // Exposes WebViewJavaScriptInterface to page scripts as the global object App.
        addJavascriptInterface(WebViewJavaScriptInterface(), "App")
    }

    /**
     * Forwards geolocation prompts, console messages, window creation, titles and custom views to
     * the host context and callbacks.
     */
    private inner class TWXWebChromeClient(private val webView: WebView) : WebChromeClient() {
        override fun onGeolocationPermissionsShowPrompt(
            origin: String,
            callback: GeolocationPermissions.Callback
        ) {
            if (context is TWXGeoPermissionListener) {
                (context as TWXGeoPermissionListener).geoPermissionListener(origin, callback)
            }
        }

        /**
         * Requires the context to be an Activity. Errors show red, warnings yellow and all others
         * black; each message is put in front of the existing text.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            var response = false
            val txtConsole = (context as Activity).findViewById<TextView>(R.id.txt_debug_info)

            var color = Color.BLACK

            when (consoleMessage.messageLevel()) {
                ConsoleMessage.MessageLevel.ERROR -> {
                    color = Color.RED
                }
                ConsoleMessage.MessageLevel.WARNING -> {
                    color = Color.rgb(240, 230, 140)
                }
                else -> {}
            }

            // Returns true, marking the message handled, only when the debug TextView exists in
            // the current layout.
            if (txtConsole != null) {
                if (txtConsole.text != null) {
                    val sb = SpannableStringBuilder()
                    val spanText = SpannableString(consoleMessage.message())
                    spanText.setSpan(ForegroundColorSpan(color), 0, spanText.length, 0)
                    sb.append(spanText)
                    sb.append(txtConsole.text)
                    txtConsole.setText(sb, TextView.BufferType.SPANNABLE)
                } else {
                    val sb = SpannableStringBuilder()
                    val spanText = SpannableString(consoleMessage.message())
                    spanText.setSpan(ForegroundColorSpan(color), 0, spanText.length, 0)
                    sb.append(spanText)
                    txtConsole.setText(sb, TextView.BufferType.SPANNABLE)
                }
                response = true
            }



            return response
        }

        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            // With no callback no window is created, since false tells the WebView none was
            // opened.
            var response = false
            if (webViewCallback != null) {
                response = webViewCallback!!.onCreateWindow(view, resultMsg)
            }
            return response
        }

        override fun getVideoLoadingProgressView(): View? {
            return if (progressBar != null) {
                progressBar
            } else {
                super.getVideoLoadingProgressView()
            }
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            CoroutineScope(Dispatchers.Main).launch {
                webViewCallback?.onReceivedTitle(title)
            }
        }

        /**
         * Both custom view methods run the default handling first, then pass this WebView to the
         * listener so it can show or remove the view.
         */
        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            super.onShowCustomView(view, callback)
            customViewListener?.onShowCustomView(view, callback, webView)
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            customViewListener?.onHideCustomView(webView)
        }

    }

    /**
     * Hands the download URL to whatever app handles ACTION_VIEW and blanks this view; if starting
     * it throws, a toast is shown and the view is blanked anyway.
     */
    override fun onDownloadStart(
        url: String,
        userAgent: String,
        contentDisposition: String,
        mimetype: String,
        contentLength: Long
    ) {
        try {
            val request = Intent(Intent.ACTION_VIEW)
            request.data = Uri.parse(url)
            context.startActivity(request)
            unloadWebview()
        } catch (e: Exception) {
            Toast.makeText(context, R.string.error_download_not_available, Toast.LENGTH_LONG).show()
            unloadWebview()
        }
    }

    /**
     * Its methods are called from page script through the "App" object registered in init.
     */
    class WebViewJavaScriptInterface {
        companion object {
            var titleName: String? = null
        }

        /**
         * Flips to true on the first "playing" event from the script injected in onPageFinished
         * and stays true.
         */
        private var hasPlayed = false

        @JavascriptInterface
        fun sendMovieAnalytics() {
            if (!hasPlayed) {
                hasPlayed = true
            }
        }
    }

    /**
     * Must be implemented by the context passed to every constructor, or init throws.
     */
    interface TWXGeoPermissionListener {
        fun geoPermissionListener(origin: String, callback: GeolocationPermissions.Callback)
    }

    interface CustomViewListener {
        fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?)
        fun onHideCustomView(webView: WebView?)
    }

    /**
     * Receives page and navigation events; returning true from shouldOverrideUrlLoading stops the
     * WebView from loading the URL.
     */
    interface TWXCallbackWebView {
        fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean

        fun onCloseWindow()

        fun shouldOverrideUrlLoading(view: WebView?, url: String?, isMLoaded: Boolean): Boolean

        fun onReceivedTitle(title: String?)
        fun onError(error : String?)

        fun registerWebLinkAnalyticEvent(uri: Uri)

        fun onStartLoading()

        fun onFinishedLoading()
    }

    /**
     * Receives true when an edge is reached or when zoom returns to the base scale, and false when
     * zoom starts or the opposite edge is reached.
     */
    interface TWXCallbackScrollWebView {
        fun onScrollEndedRight(value: Boolean)
        fun onScrollEndedLeft(value: Boolean)
    }

    /**
     * No-op base to subclass; both Boolean methods return false, so windows are not created and
     * URLs load in the WebView.
     */
    open class TWXCallbackWebViewImpl : TWXCallbackWebView {
        override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean {
            return false
        }

        override fun onCloseWindow() {}

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?, isMLoaded: Boolean): Boolean {
            return false
        }

        override fun onReceivedTitle(title: String?) {
        }

        override fun onError(error : String?) {
        }

        override fun registerWebLinkAnalyticEvent(uri: Uri) {}

        override fun onStartLoading() {
        }

        override fun onFinishedLoading() {
        }

    }

    /**
     * Pass to loadUrl(url, listener); that call sets url, and onPageLoaded runs once, on the first
     * finished page whose URL matches exactly.
     */
    abstract class WebviewListener {
        abstract fun onPageLoaded()

        var url: String = ""
    }
}
