/*
 * Binds a TWXWebviewer model to a TWXWebView inside a pages recycler, loads the model's URL once
 * the background has loaded, and routes link navigation and new-window requests to the adapter's
 * listener. onBind stores the model and adapter that onBackgroundIsLoaded,
 * shouldOverrideUrlLoading and onCreateWindow later read, so binding must come first. Pause,
 * reset, destroy and unbind unload the web view, while rescaling only pauses and resumes it. When
 * the base view is a LinearLayout, three seek bars let touchArea, timeBetween and timeOverArea on
 * the web view be tuned live.
 */
package com.allalin.pageslibrary.viewholders.webview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.models.TWXWebviewer
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import com.allalin.pageslibrary.views.webview.TWXWebView

/**
 * The base view is either a plain TWXWebView or a vertical LinearLayout that holds the seek bars
 * and a separately built TWXWebView.
 */
class TWXWebViewHolder(
    context: Context,
    onViewMovieAnalyticEventListener: TWXCallbackAnalyticEvent,
    twxWebViewListener: TWXWebViewListener,
    fileContentRepositoryName: String,
    fileFontRepositoryName: String)
    : TWXBaseArticleViewHolder<ViewGroup, TWXWebviewer>(
    context,
    //debug layout with seek bars is disabled
    if (false)
        LinearLayout(context)
    else
        TWXWebView(context!!, onViewMovieAnalyticEventListener, fileContentRepositoryName, fileFontRepositoryName)
), TWXWebView.TWXCallbackWebView, SeekBar.OnSeekBarChangeListener {

    //region variables

    private var webView: TWXWebView? = null
    /**
     * Last bound model; also used to skip rebinding the same element.
     */
    private var webviewer: TWXWebviewer? = null
    /**
     * Supplies the listener that resolves URLs and handles links the web view does not load
     * itself.
     */
    private var adapter: TWXArticleRecyclerPageAdapter? = null

    //endregion

    init {
        // Only the LinearLayout variant builds its own web view and seek bars, so webView is set
        // on both branches before the callback is attached.
        if (baseView is LinearLayout) {
            val linearLayout = baseView
            linearLayout.orientation = LinearLayout.VERTICAL
            webView = TWXWebView(context!!, twxWebViewListener, fileContentRepositoryName, fileFontRepositoryName)


            addProgressBar(500, 90, "touchArea")
            addProgressBar(scaledPixel(1000, context), webView?.timeBetween!!, "timeBetween")
            addProgressBar(scaledPixel(1000, context), webView?.timeOverArea!!, "timeOverArea")

            baseView.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }
        else
            webView = baseView as TWXWebView

        webView?.setWebViewCallback(this)

        // attachToRoot is false, so the loading layout is not added to any parent here; the web
        // view takes it as its progress view.
        val layoutLoadingView = LayoutInflater.from(context).inflate(R.layout.layout_video_loading_progess, baseView.parent as? ViewGroup, false)
        webView?.setProgressBar(layoutLoadingView)
    }

    private fun addProgressBar(maxValue: Int, progressValue: Int, tag: String)
    {
        val paint = Paint()
        // Draws the current value as text that follows the thumb: with progress 90, max 500 and
        // width 1000 the label's x is 90/500*1000 = 180, on the bar's bottom edge.
        val touchAreaSeekBar = object : AppCompatSeekBar(context) {
            @Synchronized
            override fun onDraw(c: Canvas) {
                super.onDraw(c)
                val textWidth = (getProgress().toDouble() / getMax() * getWidth()).toInt()
                val textHeight = height.toFloat()

                paint.color = Color.BLACK
                paint.textSize = 20f
                c.drawText("" + getProgress(), textWidth.toFloat(), textHeight, paint)
            }
        }
        touchAreaSeekBar.setOnSeekBarChangeListener(this)
        touchAreaSeekBar.setBackgroundColor(Color.YELLOW)
        touchAreaSeekBar.tag = tag
        touchAreaSeekBar.setOnTouchListener(object : View.OnTouchListener {
            private var request = false

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (request) {
                    if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) request =
                        false
                } else {
                    // Asks the views around the base view not to intercept the gesture, so
                    // dragging a seek bar does not scroll the page.
                    TWXViewHelper.requestDissalowViews(baseView, true)
                }
                return touchAreaSeekBar.onTouchEvent(event)
            }
        })
        // Max is set before progress so the progress is not clamped to the bar's default range.
        touchAreaSeekBar.setMax(maxValue)
        touchAreaSeekBar.setProgress(progressValue)

        baseView?.addView(touchAreaSeekBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaledPixel(40, context)))

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val tag = seekBar.tag
        // The tag set in addProgressBar picks the web view property to change; touchArea is passed
        // through scaledPixel, the two timings are used as they stand.
        if (tag == "touchArea") {
            webView?.touchArea = scaledPixel(seekBar.getProgress(), context)
        } else if (tag == "timeBetween") {
            webView?.timeBetween = seekBar.getProgress()
        } else if (tag == "timeOverArea") {
            webView?.timeOverArea = seekBar.getProgress()
        }
    }

    /**
     * The adapter's listener is cast to this contract, adding URL lookup and URL-override handling
     * to the custom view callbacks.
     */
    interface Listener : TWXWebView.CustomViewListener {
        fun getWebviewUrl(element: TWXWebviewer?): String?
        fun onLoadOverrideWebviewUrl(url: String?, model: TWXWebviewer?, webView: WebView?, shouldOpenExternally: Boolean): Boolean
    }

    override fun registerWebLinkAnalyticEvent(uri: Uri) {}

    override fun onDestroy() {
        webView?.unloadWebview()
    }

    override fun onPause() {
        webView?.unloadWebview()
    }

    override fun onResume() {}

    /**
     * Reset, pause and destroy all unload the page, so it is loaded again from
     * onBackgroundIsLoaded.
     */
    override fun onReset(animated: Boolean, sender: Any?) {
        webView?.unloadWebview()
    }

    /**
     * Rescaling keeps the page and only suspends it and its timers, which onEndRescale resumes.
     */
    override fun onStartRescale() {
        webView?.onPause()
        webView?.pauseTimers()
    }

    override fun onEndRescale() {
        webView?.onResume()
        webView?.resumeTimers()
    }

    override fun getId(): String {
        return webviewer!!.id
    }

    override fun onBind(element: TWXWebviewer?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)
        // super.onBind runs first every time; setup below runs only when the element differs by
        // equals.
        if (webviewer == element) return
        webviewer = element
        this.adapter = adapter
        //transparent
        if (webviewer!!.isTransparent) {
            webView!!.setBackgroundColor(0)
        } else {
            webView!!.setBackgroundColor(Color.WHITE)
        }
        //listener for custom views
        webView!!.setCustomViewListener(adapter!!.listener as TWXWebView.CustomViewListener?)

        //enable interaction
        webView!!.setAllowInteraction(webviewer!!.isUserInteractionAllowed)
    }

    override fun onBackgroundIsLoaded() {
        if (adapter != null && adapter!!.listener != null) {
            // A URL starting with www, http (this covers https) or file loads directly; for any
            // other URL, such as a custom scheme, the listener gets the first chance and the web
            // view loads it only if the listener returns false.
            val url = adapter!!.listener.getWebviewUrl(webviewer)!!
            if (url.startsWith("www") || url.startsWith("http") || url.startsWith("file")) {
                webView!!.loadUrl(url)
            } else if (!adapter!!.listener.onLoadOverrideWebviewUrl(url, webviewer, webView, false)) {
                webView!!.loadUrl(url)
            }
        }
    }

    override fun onUnBind() {
        if (webviewer != null)
            // Marks the model as loaded before unloading, in line with shouldOverrideUrlLoading
            // clearing this flag when it navigates away.
            webviewer!!.isFirsttimeloadedcomplete = true

        onPause()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?, extern: Boolean): Boolean {
        if (adapter != null) {
            // A request for the model's own URL, compared ignoring case, is ignored here; every
            // other URL follows the same scheme rules as onBackgroundIsLoaded.
            if (!adapter!!.listener.getWebviewUrl(webviewer).equals(url, ignoreCase = true)) {
                if (url!!.startsWith("file:///android_asset/webkit/") || url.startsWith("file://android_asset/webkit/")) {
                    //internal webkit asset urls are ignored
                } else if (url.startsWith("www") || url.startsWith("http") || url.startsWith("file")) {
                    view!!.loadUrl(url)
                    webviewer!!.isFirsttimeloadedcomplete = false
                } else if (!adapter!!.listener.onLoadOverrideWebviewUrl(url, webviewer, view, false)) {
                    webView!!.loadUrl(url)
                }
            }
        }
        // Returning true means the web view never navigates on its own; each load goes through the
        // branches above.
        return true
    }

    override fun onCreateWindow(view: WebView?, resultMsg: Message?): Boolean {
        try {
            // requestFocusNodeHref fills this message's data with the focused link under the key
            // "url"; when there is none, the hit test result's extra is used instead.
            val href: Message = view!!.getHandler().obtainMessage()
            view.requestFocusNodeHref(href)
            val url: String? = href.getData().getString("url")
            if (url != null)
                // The link is always handed to the listener with shouldOpenExternally true and no
                // model, and no new window is created.
                adapter!!.listener.onLoadOverrideWebviewUrl(url, null, view, true)
            else {
                val result = view.hitTestResult
                val data = result.extra
                adapter!!.listener.onLoadOverrideWebviewUrl(data, null, view, true)
            }
        }
        catch (e:Exception){}

        // Any exception is dropped and true is still returned.
        return true
    }

    override fun onCloseWindow() {}

    override fun onReceivedTitle(title: String?) {}

    override fun onStartLoading() {}

    override fun onFinishedLoading() {}

    override fun onError(error: String?) {}
}
