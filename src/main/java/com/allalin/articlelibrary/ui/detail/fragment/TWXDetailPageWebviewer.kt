/*
 * Shows one content item of a detail pager inside a TWXWebView and routes the links tapped in it.
 * When the content view is complete, a web view is built once and a coroutine on the IO dispatcher
 * starts. It re-reads the item from the database, renders index.html from a Mustache template and
 * the item's index.json, and picks contentUrl. It then loads that URL on the main thread, but only
 * for the page holding the companion's currentContentItem; other pages load in onLoad. Taps and
 * new-window requests pass through doLoadUrl, which checks custom schemes, PDFs and http(s) links
 * in a fixed order.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebView
import android.widget.RelativeLayout
import com.github.mustachejava.DefaultMustacheFactory
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.detail.article.util.TWXPdfUtil
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.views.webview.TWXWebView
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import com.allalin.articlelibrary.kits.lifecycleActivity

/**
 * A detail page that also receives TWXWebView callbacks; webView is rebuilt on each load cycle
 * because onCreateLoadView clears it.
 */
class TWXDetailPageWebviewer : TWXDetailPage(), TWXWebView.TWXCallbackWebView {

    /**
     * A non-null value is what makes onCreateContentCompleteView skip building a second web view,
     * so it must stay null until that point.
     */
    var webView: TWXWebView? = null
    var contentUrl: String? = null

    /*
	=============================================================================================================
	TWXPage
	=============================================================================================================
	*/
    override fun onLoad() {
        super.onLoad()
        // A local copy lets the null check smart-cast for the rest of the method, since the
        // property is mutable.
        val webView = webView
        if (webView != null) {
            //If already loaded
            if (webView.url != null) {
                webView.let {
                    if (it.url!!.contains(contentUrl!!)) {
                        changeToCorrectNavigation()
                        return  //already loaded, do nothing
                    }
                }
            }

            //If loading
            contentUrl?.let { contentUrl ->
                if (contentUrl.startsWith("http") || contentUrl.startsWith("https")) {
                    webView.loadUrl(contentUrl)
                } else {
                    webView.loadUrl("file://$contentUrl")
                }
            } ?: run {
                contentUrl?.let { webView.loadUrl("file://$it") }
            }
        }
        // Reached when no web view exists yet or a load was just started, so the navigation tools
        // still match the page's visibility.
        changeToCorrectNavigation()
    }

    /**
     * Writes index.html into the item's local folder by filling the template named by
     * contentTemplate with values from index.json in the same folder. It does nothing when either
     * file is missing, and failures are only logged, so loading goes on with whatever index.html
     * already exists.
     */
    private fun createTemplate(context: Context?) {
        val item = contentItem ?: return

        val jsonPath = item.localFolderPath("index.json", context!!)

        val htmlTemplatePath = TWXFileKit.templatesPath(context)
        // A contentTemplate of "article" resolves to <templatesPath>/article.html.
        val htmlTemplate = File(htmlTemplatePath + "/" + contentItem!!.contentTemplate + ".html")


        if (TWXFileKit.fileExists(jsonPath) && TWXFileKit.fileExists(htmlTemplate.toString())) {
            val filePath = contentItem!!.localFolderPath("index.html", context)

            try {
                // read the JSON data of the item
                val projectJSONObject: JSONObject = TWXFileKit.readJsonObjectFromFile(jsonPath)

                // project JSON object itterate in to hash object.
                val keys: Iterator<String> = projectJSONObject.keys()
                // Opening the stream creates or truncates index.html before any rendering happens.
                val fout = OutputStreamWriter(FileOutputStream(File(filePath)))

                val data = HashMap<String, Any?>()

                // Only top-level string values become template variables; numbers, objects and
                // arrays are skipped.
                while (keys.hasNext()) {
                    val key = keys.next()
                    val `object` = projectJSONObject.get(key)
                    if (`object` is String) //Ignore items other then type String.
                        data[key] = `object`

                    // The first entry of image_urls is also exposed as cover_image_url:
                    // ["a.jpg","b.jpg"] gives cover_image_url "a.jpg", while an empty array adds
                    // nothing.
                    if (key.equals("image_urls", ignoreCase = true)) {
                        val urls = projectJSONObject.getJSONArray("image_urls")
                        if (urls.length() > 0) {
                            data["cover_image_url"] = urls.getString(0)
                        }
                    }
                }
                // Later puts win on duplicate keys, so article_url overrides a JSON key of that
                // name, and the text library overrides both the image library and the JSON values.
                data["article_url"] = contentItem!!.articleUrl

                // add the image library to the template data.
                data.putAll((contentItem!!.imageLibrary)!!)

                // add the text library to the template data.
                data.putAll((contentItem!!.textLibrary)!!)

                // create template and store to file.
                val mustache =
                    DefaultMustacheFactory().compile(FileReader(htmlTemplate), contentItem!!.name)
                // The item's name is the template's name at compile time; the result is written to
                // fout, and flush and close finish the file.
                mustache.execute(fout, data)
                fout.flush()
                fout.close()
            } catch (ex: FileNotFoundException) {
                TWXLogger.error(ex)
            } catch (ex: JSONException) {
                TWXLogger.error(ex)
            } catch (ex: IOException) {
                TWXLogger.error(ex)
            }
        }
    }

    /**
     * Forwarding pause and resume keeps the web view's own activity in step with the page.
     */
    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onUnload() {
        super.onUnload()
        // Releases the web view's content when the pager unloads this page.
        webView?.unloadWebview()
    }

    
    /**
     * Shows navigation tools only when the pager reports this fragment as visible; detailViewPager
     * must be set before this runs.
     */
    private fun changeToCorrectNavigation() {
        if (detailViewPager!!.isFragmentVisible(this)) {
            onDetailPageShowNavigationTools()
        }
    }


    /*
	=============================================================================================================
	TWXDetailPage
	=============================================================================================================
	*/
    override fun onCreateLoadView() {
        // initialize load-able view
        webView = null

        // Call super
        super.onCreateLoadView()
    }

    /**
     * Replaces the loading layout and builds the web view once per load cycle, then starts
     * loading. It returns early when a web view already exists or no activity is attached. The
     * hosting activity is cast to CustomViewListener, so it must implement that interface.
     */
    override fun onCreateContentCompleteView() {
        //Remove loading layout
        if (mainLayout != null && loadingLayout != null) {
            mainLayout!!.removeView(loadingLayout)
        }

        // To prevent the loading of the web-view twice, check if not already loaded
        if (webView != null || lifecycleActivity == null) return

        // Call super
        super.onCreateContentCompleteView()

        // Show the navigation tools when this page is visible
        changeToCorrectNavigation()

        // Create web view
        val context: Context = lifecycleActivity!!
        // Link and page events come back to this page through the listener and the callback
        // registered below.
        webView = TWXWebView(
            context,
            twxWebViewListener,
            "AllalinContentRepository",
            "AllalinCustomFonts"
        )
        webView?.setWebViewCallback(this)
        webView?.setCustomViewListener(
            lifecycleActivity as TWXWebView.CustomViewListener?
        )

        // Start loading
        startLoading()
    }

    /**
     * The item is re-read by id, so later steps use the stored state. PDF items are handed to the
     * PDF viewer and end the activity without any web load. Packaged items use localURL in place
     * of contentUrlString. Only the page whose item matches currentContentItem loads now; other
     * pages keep contentUrl for onLoad.
     */
    private fun startLoading() {
        CoroutineScope(Dispatchers.IO).launch {
            // Refresh database item
            val db = TWXDatabaseHelper.getDatabase(
                context)
            contentItem = db!!.itemDao()!!.getById(contentItem!!.id)

            // Update the template if it exists
            createTemplate(context)

            // Check for content item errors
            val contentItemError: String? = contentItem!!.validationErrors(activityContext!!)
            // PDF items are opened in their own viewer and this activity is closed
            if (contentItem!!.contentType == "pdf") {
                // PDFs open at page 0 in their own viewer, and the hosting activity is finished so
                // this page is not shown.
                TWXNavigator.navigateToContentItem(
                    contentItem,
                    collection,
                    project!!,
                    0,
                    (activityContext as Activity?)!!
                )
                (activityContext as Activity).finish()
                return@launch
            }

            // Set the content url
            contentUrl = contentItem!!.contentUrlString

            // if locally packaged, retrieve the zip local URL
            if (contentItem!!.isPackaged()) {
                // Packaged items replace contentUrlString with the URL of their local copy.
                contentUrl = contentItem!!.localURL(activityContext)
            }


            // only load when this page holds the current content item
            if (contentItem?.id == currentContentItem?.id) {
                // Web view calls run on the main thread; a validation error takes precedence over
                // loading.
                withContext(Dispatchers.Main) {
                    if (contentItemError != null) {
                        onContentItemError(contentItemError)
                    } else if (contentUrl != null) {
                        if (contentUrl!!.startsWith("http") || contentUrl!!.startsWith("https")) {
                            webView!!.loadUrl(contentUrl!!)
                        } else {
                            webView!!.loadUrl("file://$contentUrl")
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the finished web view in mainLayout so it fills the layout. Its top margin is the
     * action bar height scaled by TWXPixelKit, which puts the content below the bar.
     */
    override fun onFinishedLoading() {
        // Get the web-view, if it's null return
        if (webView == null) return

        // Create the layout params
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // Set the margins according to the total height
        TWXPixelKit.setScaledMargins(
            layoutParams,
            0f,
            TWXDeviceKit.getActionBarHeight(
                activityContext!!
            ).toFloat(),
            0f,
            0f,
            activityContext!!
        )

        // Clear the main layout
        mainLayout!!.removeAllViews()
        // A view can have only one parent, so the web view is detached from any earlier parent
        // before addView; failures there are swallowed.
        if (webView!!.parent != null) {
            try {
                val parent: ViewParent = webView!!.parent
                    ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup")
                (parent as ViewGroup).removeView(webView)
            } catch (e: Exception) {
                // Ignored
            }
        }

        // Add the loaded content;)
        mainLayout!!.addView(webView, layoutParams)
    }

    /**
     * Web view errors are only logged; the page keeps whatever it shows.
     */
    override fun onError(error: String?) {
        TWXLogger.error(error)
    }

    companion object {
        // Item of the most recently created page; only that page loads its content
        var currentContentItem: TWXContentItem? = null

        /**
         * Packs project, collection, style, contentItemId, position and page_number into the
         * arguments. It also overwrites the shared currentContentItem, so the latest call decides
         * which page startLoading loads right away. If building the bundle throws, the fragment is
         * returned, possibly without arguments.
         */
        @JvmStatic
        fun newInstance(
            position: Int,
            project: TWXProject?,
            collection: TWXCollection?,
            currentContentItem: TWXContentItem?,
            style: TWXCollectionStyle?,
            contentItemId: String?,
            initialPageNumber: Int
        ): TWXDetailPageWebviewer {
            val pageWebviewer = TWXDetailPageWebviewer()
            val arguments = Bundle()

            try {
                arguments.putParcelable(
                    "project",
                    project
                )
                arguments.putParcelable(
                    "collection",
                    collection
                )
                arguments.putParcelable(
                    "style",
                    style
                )
                arguments.putString("contentItemId", contentItemId)
                arguments.putInt("position", position)

                //current page number
                arguments.putInt("page_number", initialPageNumber)
                pageWebviewer.arguments = arguments
            } catch (e: Exception) {
                // Ignored
            }
            Companion.currentContentItem = currentContentItem
            return pageWebviewer
        }
    }

    /*
	=============================================================================================================
	TWXCallbackWebView
	=============================================================================================================
	*/
    override fun onStartLoading() {
        // Empty for now
    }

    override fun onReceivedTitle(title: String?) {
        // Empty for now
    }

    override fun onCloseWindow() {
        // Empty for now
    }

    /*
	=============================================================================================================
	WebViewClient
	=============================================================================================================
	*/
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?, isSameHost: Boolean): Boolean {
        // trim whitespace
        val trimmedUrl = url!!.trim { it <= ' ' }

        // get url
        val uri = Uri.parse(trimmedUrl)

        // get scheme
        val scheme = uri.scheme

        // internal links with a scheme are handled here, unless they are local files
        if (scheme != null && TWXUrlNavigator.isAnInternalLink(url)) {
            // Internal links with a scheme return false for file URLs, so the web view loads them
            // itself; other internal links return whether doLoadUrl handled them. The scheme comes
            // from the trimmed URL, while the untrimmed url is passed on.
            return if (!url.startsWith("file")) {
                if (doLoadUrl(view, url, isSameHost)) {
                    true
                } else false
            } else {
                false
            }
        }
        // Everything else, including URLs without a scheme, is decided by doLoadUrl.
        return doLoadUrl(view, url, isSameHost)
    }


    /**
     * Opens no new window: it takes the href of the focused node, or the hit-test extra when there
     * is none, and routes it through doLoadUrl as same-host. It always returns false. On any
     * failure it logs the error and shows an alert naming the url.
     */
    override fun onCreateWindow(view: WebView?, msg: Message?): Boolean {
        var url: String? = ""
        try {
            val href = view!!.handler.obtainMessage()
            view.requestFocusNodeHref(href)
            url = href.data.getString("url")
            if (url != null) {
                doLoadUrl(webView, url, true)
            } else {
                val result = view.hitTestResult
                url = result.extra
                doLoadUrl(webView, url, true)
            }
        } catch (e: Exception) {
            val message = context!!.resources.getString(
                R.string.error_could_not_open,
                url
            )
            TWXLogger.error(message, e)
            TWXAlerter.showError(message, context)
        }
        return false
    }

    /**
     * Page numbers are reported 1-based, so pageNumber 0 is tracked as page 1.
     */
    override fun registerWebLinkAnalyticEvent(uri: Uri) {
        TWXNewAnalyticsService.getInstance(requireContext())?.trackWebLinkLink(
            project!!,
            collection,
            contentItem,
            pageNumber + 1,
            uri.toString()
        )
    }

    /**
     * Returns true when the link was handled here and false when the web view should load it. The
     * checks run in this order: the URL navigator (same host only), entitlement and device-info
     * schemes, PDFs, scroll schemes, http(s), then onLoadURL.
     */
    private fun doLoadUrl(view: WebView?, url: String?, isSameHost: Boolean): Boolean {
        val uri = Uri.parse(url)

        // let the URL navigator handle the link first
        if (isSameHost) {
            if (TWXUrlNavigator.onLoadUrlOnLoadUri(
                    url,
                    project!!,
                    collection!!,
                    contentItem!!,
                    pageNumber,
                    lifecycleActivity!!,
                    null
                )
            ) {
                return true
            }
        }

        // Detect for Entitlements and Token
        if (uri.scheme != null && uri.scheme!!.equals("tp-entitlements-get-token", ignoreCase = true)) {
            // The token is passed to the page only when it is on the content's own origin, but the
            // scheme is consumed in either case.
            if (isContentOrigin(view)) {
                TWXJavaScriptKit.runGetEntitlementToken(uri, view!!, project!!.getEntitlementToken())
            }
            return true
        } else if (uri.scheme != null && uri.scheme!!.equals("tp-device-info", ignoreCase = true)) {
            // Device info is always returned; the token is blank unless the page is on the
            // content's origin.
            TWXJavaScriptKit.runGetDeviceInfo(
                uri,
                webView!!,
                TWXDeviceKit.getUUID(
                    activityContext!!
                )!!,
                TWXReaderSettings.appVersion(
                    activityContext!!
                ),
                TWXReaderSettings.appIdentifier(
                    activityContext!!
                ),
                if (isContentOrigin(view)) project!!.getEntitlementToken() else ""
            )
            return true
        }

        // handle PDF files
        if (url!!.lowercase(Locale.getDefault()).endsWith(".pdf")) {
            TWXPdfUtil.handlePdf(lifecycleActivity!!, this, url, 0)
            return true
        }

        // scroll to top or bottom
        if (uri.scheme != null && uri.scheme!!.equals("tp-article-top", ignoreCase = true)) {
            // The tp-article-top and tp-article-bottom schemes scroll the page instead of
            // navigating.
            view!!.scrollTo(0, 0)
            return true
        } else if (uri.scheme != null && uri.scheme!!.equals("tp-article-bottom", ignoreCase = true)) {
            view!!.scrollTo(0, view.contentHeight)
            return true
        }

        // handle external URLs
        if (uri.scheme != null && (uri.scheme!!.equals("http", ignoreCase = true)
                    || uri.scheme!!.equals("https", ignoreCase = true))
        ) {
            if (uri.toString().endsWith(".pdf")) {
                TWXNavigator.navigateToExternalPdfController(
                    project,
                    uri.toString().replace(" ", "%20"),
                    collection,
                    contentItem,
                    activityContext!!
                )
            } else if (uri.toString().contains("tp-open-in-device-browser=1")) {
                // A tp-open-in-device-browser=1 marker opens the device browser, while
                // tp-open-in-web-browser=1 goes to the URL navigator; both count as handled.
                TWXNavigator.navigateToBrowser(uri.toString(), activityContext!!)
            } else if (uri.toString().contains("tp-open-in-web-browser=1")) {
                TWXUrlNavigator.onLoadUrlOnLoadUri(
                    url,
                    project!!,
                    collection!!,
                    contentItem!!,
                    pageNumber,
                    lifecycleActivity!!,
                    null
                )
            } else {
                // Plain http(s) links without a marker return false, so the web view loads them in
                // place.
                return false // Normal page load
            }
            return true
        }
        // The remaining URLs, such as mailto: links, go to onLoadURL along with isSameHost.
        return onLoadURL(url, isSameHost)
    }

    // The page shown is on the item's own site (or is a local file, as a local item is): its host,
    // without "www.", is the content's.
    private fun isContentOrigin(view: WebView?): Boolean {
        val pageHost = Uri.parse(view?.url ?: return false).host?.removePrefix("www.")
        val content = contentUrl ?: return false
        val contentUri = if (content.startsWith("http")) Uri.parse(content) else Uri.parse("file://$content")
        return pageHost.equals(contentUri.host?.removePrefix("www."), ignoreCase = true)
    }

    override fun onBackPressed(): Boolean {
        return false // No custom Back button function for normal pages, always return false
    }
}
