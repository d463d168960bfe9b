/*
 * Shows a single web page in a full-screen in-app browser and decides where every link tapped in
 * it should go. onCreate reads the start URL and the library context from the intent, then builds
 * a white layout: the web view, with an overlay container stacked above it for full-screen video.
 * The web view's loading callbacks set isLoading and invalidate the menu, so onPrepareOptionsMenu
 * swaps between a stop button and the back, forward and reload buttons. Links are sorted in
 * shouldOverrideUrlLoading: some load inline, some go to mail or phone apps, and the rest go to
 * TWXUrlNavigator or the device. onShowCustomView and onHideCustomView swap the web view for a
 * video view and back, sharing the fullscreen fields.
 */
package com.allalin.articlelibrary.ui.activities.webbrowser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDrawableKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.views.webview.TWXWebView
import java.util.Locale

/**
 * Acts as the web view's callback and custom-view listener, so the TWXWebView drives the loading,
 * title, link, popup and fullscreen methods below.
 */
class TWXWebBrowserViewController : TWXBaseActivity(), TWXWebView.TWXCallbackWebView, TWXWebView.CustomViewListener {

    private lateinit var mContext: Context
    private lateinit var mWebView: TWXWebView
    /**
     * Set by onStartLoading and cleared by onFinishedLoading and onError; read only in
     * onPrepareOptionsMenu.
     */
    private var isLoading: Boolean = false
    private lateinit var mMenuBack: MenuItem
    private lateinit var mMenuForward: MenuItem
    private lateinit var mMenuReload: MenuItem
    private lateinit var mMenuStop: MenuItem
    /**
     * The four menu ids run 0 to 3, so none of them collides with android.R.id.home, which
     * onOptionsItemSelected checks separately.
     */
    private var kPreviousMenuId: Int = 0
    private val kNextMenuId = 1
    private val kReloadMenuId = 2
    private val kStopMenuId = 3
    /**
     * Page the caller was on, 0 when the extra is absent; passed to popup routing and sent as
     * currentPageNumber + 1 to analytics.
     */
    private var currentPageNumber = 0
    /**
     * Overlay added after the web view, so a full-screen custom view placed in it draws above the
     * page.
     */
    private var mCustomViewContainer: RelativeLayout? = null
    private var mCustomView: View? = null
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * True only while a custom view is on screen; onBackPressed uses it to leave fullscreen
     * instead of closing.
     */
    private var fullScreenWebview = false
    private var mCustomWebview : WebView? = null
    /**
     * Remembers whether the action bar was visible before fullscreen, so onHideCustomView restores
     * it only in that case.
     */
    private var actionBarShowing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        val url = intent.getStringExtra("url")

        // initialize any variabale that must be set
        project = intent.getParcelableExtra("project")
        // project, collection and contentItem may be null here; later link routing dereferences
        // project with !!, so it must be present for links handed to TWXUrlNavigator.
        collection = intent.getParcelableExtra("collection")
        contentItem = intent.getParcelableExtra("contentItem")
        currentPageNumber = intent.getIntExtra("page_number", 0)

        // show a loading title until the page title arrives
        configureWithProject(project, true, getString(R.string.loading))

        // Root layout holding two children in order: the web view, then the custom-view container
        // on top.
        val rl = RelativeLayout(mContext)
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rl.setBackgroundColor(Color.WHITE)


        // create view & show with callback set
        mWebView = TWXWebView(mContext, twxWebviewListener, "AllalinContentRepository", "AllalinCustomFonts")
        mWebView.setWebViewCallback(this)
        mWebView.setCustomViewListener(this)

        val rlWebConstraints = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rl.addView(mWebView, rlWebConstraints)

        // ** Load the page ** //
        mWebView.loadUrl(url!!)


        // Load Custom View at top
        mCustomViewContainer = RelativeLayout(mContext)
        // Added after the web view so that, in a RelativeLayout, the container is drawn over the
        // page.
        rl.addView(mCustomViewContainer)

        // show the layout
        setContentView(rl, layoutParams)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Defaults to the reader-wide tint; a project's own navBarTintColor replaces it, so all
        // four icons match the project's bar.
        var tintColor: Int = TWXReaderSettings.navBarTintColor()
        // use the project's tint color when there is a project
        if (project != null) {
            tintColor = TWXColorKit.parseColor(project?.navBarTintColor)
        }

        // create icon

        mMenuBack = menu.add(Menu.NONE, kPreviousMenuId, Menu.NONE, translate(R.string.back_button))
        mMenuBack.setIcon(R.drawable.ic_arrow_back)
        var drawable = mMenuBack.icon
        TWXDrawableKit.setTintColorSrcIn(drawable!!, tintColor)
        mMenuBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        mMenuForward = menu.add(Menu.NONE, kNextMenuId, Menu.NONE,  translate(R.string.forward_button))
        mMenuForward.setIcon(R.drawable.ic_arrow_forward)
        drawable = mMenuForward.icon
        TWXDrawableKit.setTintColorSrcIn(drawable!!, tintColor)
        mMenuForward.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        mMenuReload = menu.add(Menu.NONE, kReloadMenuId, Menu.NONE,  translate(R.string.reload_button))
        mMenuReload.setIcon(R.drawable.ic_refresh)
        drawable = mMenuReload.icon
        TWXDrawableKit.setTintColorSrcIn(drawable!!, tintColor)
        mMenuReload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        mMenuStop = menu.add(Menu.NONE, kStopMenuId, Menu.NONE,  translate(R.string.close_button))
        mMenuStop.setIcon(R.drawable.ic_close)
        drawable = mMenuStop.icon
        TWXDrawableKit.setTintColorSrcIn(drawable!!, tintColor)
        mMenuStop.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        super.onCreateOptionsMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs after every invalidateOptionsMenu from the loading callbacks. While a page loads, only
     * stop is shown. Otherwise back and forward follow the web view's history and reload is shown,
     * e.g. on the first page with no history only reload appears.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // we update our browser menu items if the webview is loading or not
        if (isLoading) {
            mMenuBack.isVisible = false
            mMenuForward.isVisible = false
            mMenuStop.isVisible = true
            mMenuReload.isVisible = false
        } else {
            mMenuBack.isVisible = mWebView.canGoBack()
            mMenuForward.isVisible = mWebView.canGoForward()
            mMenuStop.isVisible = false
            mMenuReload.isVisible = true
        }

        return true
    }


    /**
     * Each browser button acts on the web view and consumes the event; the toolbar's home arrow
     * goes through onBackPressed, so in fullscreen it only leaves fullscreen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == kPreviousMenuId) {
            mWebView.goBack()
            return true
        } else if (item.itemId == kNextMenuId) {
            mWebView.goForward()
            return true
        } else if (item.itemId == kReloadMenuId) {
            mWebView.reload()
            return true
        } else if (item.itemId == kStopMenuId) {
            mWebView.stopLoading()
            return true
        } else if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return false
    }

    /**
     * Replaces the loading title set in onCreate with the page's title once the web view reports
     * it.
     */
    override fun onReceivedTitle(title: String?) {
        configureWithProject(project, true, title!!)
    }

    /**
     * Resumes the web view before the activity; resumeTimers and pauseTimers apply to every
     * WebView in the process, so pausing here also stops JavaScript timers of other web views. Any
     * exception is logged, not thrown.
     */
    override fun onResume() {
        if (mWebView != null) {
            try {
                mWebView.onResume()
                mWebView.resumeTimers()
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
        super.onResume()
    }

    override fun onPause() {
        if (mWebView != null) {
            try {
                mWebView.onPause()
                mWebView.pauseTimers()
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
        super.onPause()
    }

    override fun onStartLoading() {
        this.isLoading = true
        invalidateOptionsMenu()
    }

    override fun onFinishedLoading() {
        this.isLoading = false
        invalidateOptionsMenu()
    }

    /**
     * A failed load is treated like a finished one, so the stop button goes away and reload comes
     * back.
     */
    override fun onError(error: String?) {
        this.isLoading = false
        invalidateOptionsMenu()
    }

    /**
     * Returning false lets the web view load the URL itself; returning true means this method
     * handled it. Checks run in order: inline web links, mail, phone, intent URLs, then in-app
     * routing with the device as last resort.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?, extern: Boolean): Boolean {
        val toUri = Uri.parse(url)
        if (toUri.scheme != null && (toUri.scheme.equals("http", true) ||
                        toUri.scheme.equals("https", true) || toUri.scheme.equals("file", true))) {
            // Web links load inside this webview unless they ask for the device browser
            if (!toUri.toString().contains("tp-open-in-device-browser=1")) {
                if (toUri.host != null && toUri.host.equals("www.facebook.com", true) && toUri.path != null) {
                    // close the window when a facebook popup asks for it
                    if (toUri.path!!.toLowerCase(Locale.getDefault()).contains("dialog/return/close")) {
                        onCloseWindow()
                        return false
                    }
                }
                return false
            }
        }

        if (toUri.scheme != null && toUri.scheme.equals("mailto", true)) {
            TWXNavigator.navigateToEmailSheet(toUri, mContext)
            return true
        }

        // These prefix checks are case-sensitive, unlike the scheme checks above, so TEL: does not
        // match here.
        if (url!!.startsWith("tel:") || url.startsWith("callto:")) {
            TWXNavigator.navigateToCall(mContext, url)
            return true
        }
        if (url.startsWith("intent")) {
            val intentUri = Uri.parse(url.replace("intent", "http"))
            val intent2 = Intent(Intent.ACTION_VIEW, intentUri)
            startActivity(intent2)
            return true
        }

        // From now on we route the page inside the correct webviewer within our app
        val callback = object : TWXUrlNavigator.TpCollectionCallback {
            override fun onUrlLoadIsSameContentItem(pageNumber: Int) {
            }

            override fun onUrlLoadIsSameCollection(contentItem: TWXContentItem?, pageNumber: Int) {
                // Check if the current collection has changed so it can be opened again within the library
                if (contentItem != null) {
                    // Open the new content item.
                    TWXNavigator.navigateToContentItem(contentItem, collection, project!!, pageNumber, this@TWXWebBrowserViewController)
                } else {
                    // Open the collection again
                    TWXNavigator.navigateToViewControllerForCollection(collection, null, project!!, this@TWXWebBrowserViewController, true, pageNumber)
                }
                // Remove the current viewController because it has another collection loaded
                finish()
            }
        }

        // project!! throws when the browser was opened without a project, so every link that gets
        // this far needs one.
        val loader = TWXUrlNavigator(url, this, project!!, collection, null, mWebView)
        val didHandle : Boolean = loader.start(callback)
        // If the navigator declines the URL, it is opened outside the app; a missing handler or
        // other failure is only logged, and the method still returns true so the web view never
        // loads it.
        if (!didHandle) {
            try {
                val target = Uri.parse(url)
                val newIntent = Intent(Intent.ACTION_VIEW, target)
                newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
            mContext.startActivity(newIntent)
            } catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
        return true
    }
    /**
     * Gives the web view a fresh, off-screen WebView for a popup through the WebViewTransport in
     * resultMsg; returning true tells the web view the window was created. The popup is never
     * displayed; its first URL is routed like a link from this page.
     */
    override fun onCreateWindow(view:WebView?, resultMsg:Message?): Boolean {
        // unpack child view (popups) via resultMsg and load them in a new webview
        val childView = WebView(mContext)
        childView.webViewClient = object: WebViewClient() {
            var hasLoaded: Boolean = false

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // forward messages to the parent view if not loaded (prevent double triggering)
                if (hasLoaded) { return }
                hasLoaded = true

                TWXLogger.info("Loading popup view: $url")

                // if popup was loaded in webview, send to parent
                project?.let {
                    // Routing happens only when a project is set; without one the popup's URL is
                    // ignored.
                    TWXUrlNavigator.onLoadUrlOnLoadUri(url, it, collection, contentItem, currentPageNumber, mContext as Activity, null)
                }
                super.onPageStarted(view, url, favicon)
            }
        }
        val childWebView = (resultMsg!!.obj as WebView.WebViewTransport)
        childWebView.webView = childView
        resultMsg.sendToTarget()
        return true
    }

    /**
     * Tracks only http, https, or any link containing tp-. A link with no path or a path starting
     * with # is tracked only if it contains tp- and a content item is set. The page is sent
     * one-based, e.g. currentPageNumber 0 is reported as page 1.
     */
    override fun registerWebLinkAnalyticEvent(uri: Uri) {
        // register an analytics event for the link that was used within our application
        if (uri.scheme != null) {
            if (uri.scheme.equals("http", true)
                    || uri.scheme.equals("https", true)
                    || uri.toString().contains("tp-")){
                if (uri.path == null || uri.path?.startsWith("#") == true) {
                        if (!uri.toString().contains("tp-") || contentItem == null) { return }
                }

                // Register web link tap for analytics
                project?.let {
                    TWXNewAnalyticsService.getInstance(this)?.trackWebLinkLink(it, collection, contentItem, currentPageNumber + 1, uri.toString())
                }
            }
        }
    }

    /**
     * Passes the activity's action bar and options menu to TWXActivityKit, so the title, back
     * arrow and project styling are applied in one place.
     */
    override fun configureWithProject(project: TWXProject?, showBackButton: Boolean, title: String?) {
        TWXActivityKit.configureWithProject(this, supportActionBar, optionsMenu, project, showBackButton, title)
    }

    /**
     * Called by the web view when a page closes its window, and by the link handler for the close
     * URL; it ends the whole browser.
     */
    override fun onCloseWindow() {
        finish()
    }

    override fun onBackPressed() {
        // Back in fullscreen only leaves fullscreen, restoring the webview and navigation tools;
        // otherwise the activity handles back as usual.
        if (fullScreenWebview) {
            onHideCustomView(mCustomWebview)
        } else {
            super.onBackPressed()
        }
    }

    override fun onDatabaseError(e: Exception?) {
        TWXAlerter.showError(e!!.localizedMessage, this)
    }

    /**
     * Enters fullscreen: the orientation is unlocked, the status bar is hidden (insets controller
     * on API 30+, FLAG_FULLSCREEN before that) and the navigation tools are hidden. The page's web
     * view is then hidden and the custom view fills the overlay.
     */
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) {
        //  Handle custom view display here
        //  create the video controller and view and show it on screen
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.let {
                it.hide(WindowInsets.Type.statusBars())
            }
        }
        else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        if (supportActionBar!!.isShowing) {
            actionBarShowing = true
            TWXActivityKit.hideNavigationTools(this)
        } else {
            actionBarShowing = false
        }

        mCustomWebview = webView
        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            callback!!.onCustomViewHidden()
            return
        }

        mCustomView = view
        webView!!.visibility = View.GONE
        // Custom View added to the container
        mCustomViewContainer!!.addView(view, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        // Kept so onHideCustomView can tell the web view that fullscreen ended.
        mCustomViewCallback = callback
        fullScreenWebview = true
    }

    /**
     * Leaves fullscreen: the title is reset to the loading text, the status bar and, if it was
     * visible before, the action bar come back. The rest runs only if a custom view is showing.
     */
    override fun onHideCustomView(webView: WebView?) {
        this.configureWithProject(project, true, getString(R.string.loading))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.let {
                it.show(WindowInsets.Type.statusBars())
            }
        }
        else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        if (actionBarShowing) {
            TWXActivityKit.showNavigationTools(this)
        }
        if (mCustomView == null) {
            return
        }
        // Makes visible the web view saved in onShowCustomView, not the webView argument, which
        // onBackPressed passes as that same saved view.
        mCustomWebview!!.visibility = View.VISIBLE
        mCustomView!!.visibility = View.GONE

        // Remove the custom view
        mCustomViewContainer!!.removeView(mCustomView)
        // Notifies the web view that the custom view is gone before the state is cleared, so a
        // later onShowCustomView is accepted again.
        mCustomViewCallback!!.onCustomViewHidden()

        mCustomView = null
        fullScreenWebview = false
    }
}
