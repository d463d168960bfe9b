/*
 * Shows a downloaded content item in an embedded web view inside an item-style cell, with an error
 * icon and message as the fallback. onBindPost stores the item, lays out the error views, text,
 * line and status layers, then checks the download state on the IO dispatcher. If the item is
 * already downloaded with a local URL, contentItemLoaded reads it back from the database and loads
 * the file. If not, download subscribes this holder to TWXDownloadSubscribe and starts a job, and
 * onDownloadArticleUpdate later loads the file or shows an error. The item field links these
 * steps, so onBindPost must run before the other methods.
 */
package com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDrawableKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.webview.TWXWebView

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TWXItemStyleEmbeddedBrowseViewHolder(
    context: Context?,
    listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
    centerSet: ConstraintSet,
    noCenterSet: ConstraintSet,
    centerButCenterInvisible: ConstraintSet,
    callbackWebView: TWXWebView.TWXCallbackWebView?,
    project: TWXProject,
    private val collection: TWXCollection,
    private val backgroundColor: Int,
    twxWebViewListener: TWXWebViewListener
) : TWXItemStyleViewHolder(
        context,
        listener,
        centerSet,
        noCenterSet,
        centerButCenterInvisible,
        project
    ),
    TWXDownloadSubscribe.TWXDownloaderSubscriber {
    /**
     * Hidden until contentItemLoaded finds a valid local file, then shown filling the whole
     * baseView.
     */
    private val webView: TWXWebView
    private val errorTextView: TextView
    private val errorImageView: ImageView
    /**
     * Last bound item. contentItemLoaded and onDownloadArticleUpdate force-unwrap it, so they rely
     * on onBindPost having set it.
     */
    private var item: TWXContentItem? = null
    override fun onBindPost(
        item: TWXContentItem?,
        itemStyle: TWXItemStyle?,
        set: ConstraintSet,
        isSameStyle: Boolean,
        textLayers: List<TWXTextLayer>?,
        imageLayers: List<TWXImageLayer>?,
        lineLayers: List<TWXLineLayer>?,
        statusLayers: List<TWXTextLayer>?,
        texts: Map<String, String>?,
        fonts: List<TWXCustomFont>?,
        db: Boolean
    ) {
        // Stored before any async work, so later database and download callbacks read the current
        // item's id.
        this.item = item
        reset()
        this.onBindEmbeddedBrowserLayer(set, itemStyle!!, isSameStyle)
        this.onBindTWXTextLayers(
            item,
            textLayers,
            fonts,
            isSameStyle,
            texts,
            set,
            db
        )
        this.onBindTWXLineLayers(lineLayers, set, isSameStyle)
        // Status layers go through the same text-layer binder, with the same item, fonts and texts
        // as the main text layers.
        this.onBindTWXTextLayers(
            item,
            statusLayers,
            fonts,
            isSameStyle,
            texts,
            set,
            db
        )
        this.cleanup()

        // Download state and local URL are looked up off the main thread. The outcome moves to the
        // Main dispatcher because view changes must happen there.
        CoroutineScope(Dispatchers.IO).launch {

            val doneDownloading = item?.isDownloaded(context)
            val localUrl = item?.localURL(context)

            // Both checks must pass to skip downloading. For example, doneDownloading true with a
            // null localUrl still starts a download.
            CoroutineScope(Dispatchers.Main).launch {
                //If its done downloading let's make sure the download file exists
                if (doneDownloading == true && localUrl != null) {
                    // Load content out of TWXProject content directory.
                    contentItemLoaded()
                } else {
                    // Embedded item hasn't started download.
                    this@TWXItemStyleEmbeddedBrowseViewHolder.download(item!!)
                }
            }
        }
    }

    /**
     * Subscribes before checking the job manager, so a job already running for this id still
     * reports back to this holder. The early return avoids starting a second job for the same
     * article.
     */
    fun download(item: TWXContentItem) {
        //First subscribe so we know when this job is finished
        TWXDownloadSubscribe.subscribe(this)
        val jobManager = TWXDownloadManager.getJobManager(context)
        //Don't start another if we are already working on it
        if (jobManager!!.isDownloadingArticle(item.id)) {
            return
        }
        TWXDownloadManager.getJobManager(context)!!
            .downloadArticle(item.id, this.project!!, this.collection, item, false)
    }

    /**
     * Re-reads the item by id from the database rather than using the bound instance. It loads the
     * local file on success, or shows one error message.
     */
    fun contentItemLoaded() {
        TWXDatabaseHelper.executeTask(this.context, object: RoomCallback<String> {
            // Carries the validation result from executeQuery to onResult, because the query can
            // return only the path string.
            private var validationError: String? = null

            override fun executeQuery(database: TWXDatabase): String {
                val items = database.itemDao()
                val item = items!!.getById(this@TWXItemStyleEmbeddedBrowseViewHolder.item!!.id)
                this.validationError = item!!.validationErrors(this@TWXItemStyleEmbeddedBrowseViewHolder.context)
                return item.localURL(this@TWXItemStyleEmbeddedBrowseViewHolder.context)!!
            }

            override fun onResult(result: Any?) {
                val path = result as String?

                if (this.validationError == null && path != null && File(
                        path
                    ).exists()) {
                    this@TWXItemStyleEmbeddedBrowseViewHolder.webView.visibility = View.VISIBLE
                    this@TWXItemStyleEmbeddedBrowseViewHolder.webView.loadUrl("file://$path")
                } else if (path == null) {
                    this@TWXItemStyleEmbeddedBrowseViewHolder.displayError("URL was not recieved")
                } else if (this.validationError != null) {
                    this@TWXItemStyleEmbeddedBrowseViewHolder.displayError(
                        this.validationError
                    )
                } else {
                    this@TWXItemStyleEmbeddedBrowseViewHolder.displayError("File does not exist")
                }
            }
        })
    }

    /**
     * Sets visibility on the views directly. onBindEmbeddedBrowserLayer records GONE for both in
     * the constraint set on the next bind.
     */
    private fun displayError(text: String?) {
        this.errorImageView.visibility = View.VISIBLE
        this.errorTextView.visibility = View.VISIBLE
        this.errorTextView.text = text
    }

    /**
     * Left empty; only onDownloadArticleUpdate reacts to download progress.
     */
    override fun onDownloadFailed(update: TWXArticleUpdate) {}
    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        // Any update for another id returns early, so only the bound item's progress changes this
        // view.
        if (update.item.id != this.item!!.id) {
            return
        }
        // Completed, error and canceled stages each unsubscribe. Other stages keep the
        // subscription and change nothing. On completion the holder unsubscribes first and then
        // loads the file.
        when (update.stage) {
            TWXArticleUpdate.STAGE_ARTICLE_COMPLETED -> {
                TWXDownloadSubscribe.remove(this)
                contentItemLoaded() //At this point we can show the item
            }
            TWXArticleUpdate.STAGE_ARTICLE_ERROR -> {
                // A throwable with a null message passes null, which leaves the text view empty.
                if (update.throwable != null) {
                    displayError(update.throwable!!.message)
                } else {
                    displayError("Something happened")
                }
                TWXDownloadSubscribe.remove(this)
            }
            TWXArticleUpdate.STAGE_ARTICLE_CANCELED -> {
                TWXDownloadSubscribe.remove(this)
            }
        }
    }

    override fun onDownloadOfflineComplete(downloadId: String) {}

    /**
     * Removing and re-adding the error views makes them the last children, so they draw above the
     * web view. Visibility is reset to GONE on every bind, while sizing, chain and tint are redone
     * only when the style changes.
     */
    private fun onBindEmbeddedBrowserLayer(
        set: ConstraintSet,
        itemStyle: TWXItemStyle,
        isSameStyle: Boolean
    ) {
        this.baseView!!.removeView(this.errorImageView)
        this.baseView.removeView(this.errorTextView)
        //Let's put it on top of our web view so we can see his stuff.
        this.baseView.addView(this.errorTextView)
        this.baseView.addView(this.errorImageView)
        set.setVisibility(this.errorImageView.id, View.GONE)
        set.setVisibility(this.errorTextView.id, View.GONE)
        if (!isSameStyle) {
            // Zero means match-constraint in ConstraintSet. The icon stretches between the
            // parent's start and end but is capped at toPx(50.0) in each direction.
            set.constrainHeight(this.errorImageView.id, 0)
            set.constrainWidth(this.errorImageView.id, 0)
            set.constrainMaxHeight(this.errorImageView.id, toPx(50.0))
            set.constrainMaxWidth(this.errorImageView.id, toPx(50.0))
            // 0 is ConstraintSet.PARENT_ID. The packed chain places the icon above the text and
            // centers the pair vertically in the cell.
            set.createVerticalChain(
                0,
                ConstraintSet.TOP,
                0,
                ConstraintSet.BOTTOM,
                intArrayOf(this.errorImageView.id, this.errorTextView.id),
                floatArrayOf(0.5f, 0.5f),
                ConstraintSet.CHAIN_PACKED
            )
            // The style's color falls back to transparent. Black is used if that color is opaque
            // and light, or if the holder's own backgroundColor is light; otherwise white. For
            // example, a transparent style on a dark holder background gives white.
            val backgroundColor = toColor(itemStyle.backgroundColor, Color.TRANSPARENT)
            if ((backgroundColor != Color.TRANSPARENT && TWXColorKit.colorIsLight(backgroundColor)) || TWXColorKit.colorIsLight(this.backgroundColor)) {
                val drawable = this.errorImageView.drawable
                TWXDrawableKit.setTintColor(drawable, Color.BLACK)
                this.errorTextView.setTextColor(Color.BLACK)
            } else {
                val drawable = this.errorImageView.drawable
                TWXDrawableKit.setTintColor(drawable, Color.WHITE)
                this.errorTextView.setTextColor(Color.WHITE)
            }
            set.connect(
                this.errorImageView.id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START
            )
            set.connect(
                this.errorImageView.id,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END
            )
            // Separates the message from the icon above it in the chain.
            set.setMargin(this.errorTextView.id, ConstraintSet.TOP, toPx(10.0))
            set.centerHorizontally(this.errorTextView.id, ConstraintSet.PARENT_ID)
            set.constrainHeight(this.errorTextView.id, ConstraintSet.WRAP_CONTENT)
            set.constrainWidth(this.errorTextView.id, ConstraintSet.WRAP_CONTENT)
        }
    }

    /**
     * Builds the web view and error views once per holder; later binds only change constraints,
     * visibility and content.
     */
    init {
        // Add web view.
        webView =
            TWXWebView(context!!, twxWebViewListener, "AllalinContentRepository", "AllalinCustomFonts")
        webView.id = View.generateViewId()
        webView.setWebViewCallback(callbackWebView)

        (context as TWXWebView.CustomViewListener).let {
            webView.setCustomViewListener(it)
        }

        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.settings.setSupportZoom(false)
        // Stays hidden until contentItemLoaded succeeds, so no empty page shows while downloading
        // or on error.
        webView.visibility = View.GONE
        webView.isAllowScroll = false
        errorImageView = ImageView(context)
        errorTextView = TextView(context)
        errorTextView.id = View.generateViewId()
        errorImageView.id = View.generateViewId()
        errorImageView.setImageResource(R.drawable.ic_error)
        errorImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        errorTextView.textSize = spToPx(10f).toFloat()
        errorImageView.visibility = View.GONE
        errorTextView.visibility = View.GONE
        // Only the web view is attached here. The error views are attached in
        // onBindEmbeddedBrowserLayer, after it, so they sit on top.
        this.baseView!!.addView(
            webView,
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
        )
        // RecyclerView will not reuse this holder for another position, so each web view stays
        // with the item it loaded.
        setIsRecyclable(false)
    }
}
