/*
 * Shows a web page in a TWXWebView that onCreateView builds and returns as the fragment's whole
 * view. The URL is read from the "custom" bundle in the arguments under URL_WEBVIEW. Links that
 * TWXUrlNavigator treats as internal load in place, while the result of start() decides the rest.
 * Page titles flow back to the switcher, and new-window requests are resolved to a URL and passed
 * through the same link check.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.allalin.articlelibrary.kits.lifecycleActivity

/**
 * Fragment for displaying a web page of a website using a web view.
 */
internal class TWXWebsiteFragment : TWXBaseFragment() {

    /**
     * Web view
     */
    private var webView: TWXWebView? = null

    /**
     * Create the view for the fragment
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        webView = TWXWebView(requireContext(), twxWebViewListener, "AllalinContentRepository", "AllalinCustomFonts")

        if (arguments != null) {
            val bundle = requireArguments().getBundle("custom")

            // Without the custom bundle, a plain empty View is returned and the web view is never
            // shown.
            if (bundle == null)
                return View(context)
            else {
                // The URL value must be present in the bundle; a missing value throws here.
                webView!!.loadUrl(bundle.getString(URL_WEBVIEW)!!)

                webView!!.setWebViewCallback(object : TWXWebView.TWXCallbackWebViewImpl() {
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?, extern: Boolean): Boolean {
                        // Returning false lets the web view load an internal link itself. For
                        // other links the navigator's result is returned, so true stops the web
                        // view's own load.
                        return if (TWXUrlNavigator.isAnInternalLink(url!!)) {
                            false
                        } else {
                            val navigator = TWXUrlNavigator(url, lifecycleActivity, project!!, null, null, webView)
                            navigator.start()
                        }

                    }

                    override fun onReceivedTitle(title: String?) {
                        super.onReceivedTitle(title)

                        switcher!!.updateTitle(title)
                    }

                    override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean {
                        // The message comes from the view's handler, and requestFocusNodeHref
                        // fills its data with the focused link, read under "url".
                        val url = view!!.handler.obtainMessage()
                        view.requestFocusNodeHref(url)
                        var urlString = url.data.getString("url")

                        if (urlString != null) {
                            if (!shouldOverrideUrlLoading(view, urlString, true)) {
                                view.loadUrl(urlString)
                            }
                        } else {
                            // When no focused link URL is found, the hit test's extra, such as a
                            // link under the touch, is used instead.
                            val hitTestResult: WebView.HitTestResult = view.hitTestResult
                            urlString = hitTestResult.extra

                            if (urlString != null && !shouldOverrideUrlLoading(view, urlString, true)) {
                                view.loadUrl(urlString)
                            }
                        }

                        // The window request is always claimed, but no new window is created; any
                        // resolved URL loads in this same view.
                        return true
                    }
                })
            }
        }

        val layout = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        webView!!.layoutParams = layout
        // Color 0 is fully transparent, so the page shows whatever lies behind the view.
        webView!!.setBackgroundColor(0)

        return webView
    }

    /**
     * Attach the fragment
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // onAttach runs before onCreateView on the first attach, so webView may still be null and
        // then no title is set.
        switcher?.let {
            webView?.let { it1 -> it.updateTitle(it1.title) }
        }
    }

    /**
     * Click on back pressed. Indicate if you have handle this case
     * @return True if you have handle this case, false otherwise
     */
    override fun onBackPressed(): Boolean {
        // Always false, so this fragment never consumes a back press.
        return false
    }

    companion object {

        /**
         * Key under which the page URL is read from the custom bundle.
         */
        const val URL_WEBVIEW = "url.webview"
    }

}
