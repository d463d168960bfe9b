/*
 * Shows a collection's content items in a RecyclerView and serves as the web view callback for the
 * holders that embed web content. Each item gets a holder chosen from its style and content type,
 * and subclasses supply that style through getStyle and decide whether web types are allowed.
 * processContentItems fills a "price" entry in every item's textLibrary, asking the purchase
 * repository for prices of paid products, then hands the list to preparingContentItemsAreDone on
 * the main thread. setItems swaps in a new list and sends per-position change notifications. Link
 * taps and popups from the web holders pass through onLoadOverrideWebviewUrl, which handles custom
 * schemes itself and sends other links to TWXUrlNavigator.
 */
package com.allalin.articlelibrary.ui.collection.base.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.SkuDetails
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.purchase.TWXPurchaseRepository
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.base.viewholders.TWXErrorViewHolder
import com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle.TWXItemStyleEmbeddedBrowseViewHolder
import com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle.TWXItemStyleViewHolder
import com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle.TWXItemStyleWebViewHolder
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.views.webview.TWXWebView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The same adapter instance is passed into the web holders as their TWXCallbackWebView, so every
 * URL load and popup from an item's web view comes back to the methods below.
 */
abstract class TWXBaseCollectionAdapter protected constructor(protected val tag: String, protected val project: TWXProject, protected val context: Context, protected var listener: CollectionAdapterListener, private val twxWebViewListener: TWXWebViewListener) : RecyclerView.Adapter<TWXBaseViewHolder<*>>(), TWXWebView.TWXCallbackWebView {
    protected var contentItems: List<TWXContentItemWithRelation>? = null
    var collection: TWXCollection? = null
        protected set
    protected var fonts: List<TWXCustomFont>? = null
    /**
     * These three constraint sets are filled once in init and shared by every holder this adapter
     * creates, so one layout is never parsed again per cell.
     */
    private val centerSet = ConstraintSet()
    private val noCenterSet = ConstraintSet()
    private val centerButCenterInvisible = ConstraintSet()
    protected var recyclerView: RecyclerView? = null
    protected var backgroundColor: Int = 0

    init {

        centerSet.clone(context, R.layout.layout_new_cell_style_with_center)
        noCenterSet.clone(context, R.layout.layout_new_cell_style_without_center)
        centerButCenterInvisible.clone(context, R.layout.layout_new_cell_style_with_center_but_no_textviews_in_it)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun getItemCount(): Int {
        // A list that is not set yet counts as empty, so the RecyclerView asks for no positions
        // before setItems runs.
        return contentItems?.size ?: 0
    }

    /**
     * Refresh the dataset of this adapter. Should only be called on the UI thread.
     */
    fun refresh() {
        // Rebinds everything with no item animations, unlike setItems.
        notifyDataSetChanged()
    }

    /**
     * Returns -1 when the item is null, when the style is not a TWXItemStyle, or on any exception
     * such as an unset list or an index out of range, and onCreateViewHolder turns -1 into an
     * error holder. For example, contentType "Embedded-Webviewer" gives 6 when allowWebContent()
     * is true and 4 when it is false.
     */
    override fun getItemViewType(position: Int): Int {
        try {
            val relation = contentItems!![position]
            val style = getStyle(relation)

            relation.item ?: return -1

            if (style is TWXItemStyle) {
                return if (relation.item!!.contentType.equals("webviewer", ignoreCase = true) && allowWebContent()) {
                    VIEW_TYPE_ITEM_STYLE_WEBVIEWER
                } else if (relation.item!!.contentType.equals("embedded-webviewer", ignoreCase = true) && allowWebContent()) {
                    VIEW_TYPE_ITEM_STYLE_COLLECTION_WEBVIEWER
                } else {
                    VIEW_TYPE_ITEM_STYLE_NORMAL
                }
            }

        } catch (ignored: Exception) {
        }

        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TWXBaseViewHolder<*> {

        // This layout is used only by the error holder.
        val layout = RelativeLayout(context)
        layout.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)

        return when (viewType) {
            VIEW_TYPE_ITEM_STYLE_NORMAL -> TWXItemStyleViewHolder(context, listener, centerSet, noCenterSet, centerButCenterInvisible, project)
            VIEW_TYPE_ITEM_STYLE_WEBVIEWER -> TWXItemStyleWebViewHolder(context, listener, centerSet, noCenterSet, centerButCenterInvisible, this, project, twxWebViewListener)
            // The collection must be set before any embedded-webviewer item is created, or the
            // non-null assertion throws.
            VIEW_TYPE_ITEM_STYLE_COLLECTION_WEBVIEWER -> TWXItemStyleEmbeddedBrowseViewHolder(context, listener, centerSet, noCenterSet, centerButCenterInvisible, this, project, collection!!, backgroundColor, twxWebViewListener)
            else -> TWXErrorViewHolder(layout, context)
        }

    }

    override fun onBindViewHolder(holder: TWXBaseViewHolder<*>, position: Int) {
        try {
            val relation = contentItems!![position]
            // The debug overlay is only turned on when the context is a TWXBaseCollectionActivity.
            var showDebugInfo = false

            if (context is TWXBaseCollectionActivity) {
                showDebugInfo = context.isShowDebugInfo
            }

            val style = getStyle(relation)

            // Holders that are not TWXItemStyleViewHolder get no bind call here. The style cast
            // throws if the style is not a TWXItemStyle, and that error is caught below.
            if (holder is TWXItemStyleViewHolder) {
                holder.onBind(relation.item, style as TWXItemStyle, fonts, showDebugInfo)
            }

        } catch (e: Exception) {
            // The error is always logged, but it is shown in the activity only in debug mode.
            if (TWXDebugKit.isDebugMode() && context is TWXBaseCollectionActivity) {
                context.displayError(e.message)
            }
            TWXLogger.error(e)
        }

    }

    override fun onViewDetachedFromWindow(holder: TWXBaseViewHolder<*>) {
        if (holder is TWXItemStyleViewHolder) {
            // Holders are unbound when they leave the window, not when they are recycled.
            holder.onUnbind()
        }
    }

    /**
     * The result follows WebViewClient.shouldOverrideUrlLoading: true means the URL was handled
     * here and the web view should not load it, false lets the web view load it. A null URL or a
     * URL with no scheme, such as "page.html", returns false.
     */
    private fun onLoadOverrideWebviewUrl(urlString: String?, view: WebView?, shouldOpenExrernally: Boolean): Boolean {
        if (urlString == null) {
            return false
        }

        val url = Uri.parse(urlString)

        if (url.scheme == null) {
            return false
        }

        var returnResult = true

        try {
            //Facebook link
            if (url.scheme != null && (url.scheme.equals("fb", ignoreCase = true) || url.scheme.equals("facebook", ignoreCase = true))) {

                // The fb or facebook scheme is sent to whichever app handles ACTION_VIEW for it.
                val intent = Intent(Intent.ACTION_VIEW,
                        url)
                context.startActivity(intent)

                return false

                //Device info
            } else if (url.scheme != null && url.scheme.equals("tp-device-info", ignoreCase = true)) {
                // The device values and the project's entitlement token go to TWXJavaScriptKit,
                // which answers the request inside the calling web view.
                val uuid = TWXDeviceKit.getUUID(context)
                val vendorIdentifier = TWXReaderSettings.appVersion(context)
                val appVersion = TWXReaderSettings.appIdentifier(context)

                TWXJavaScriptKit.runGetDeviceInfo(url, view!!, uuid!!, vendorIdentifier, appVersion, project.entitlementToken)
                return true
            }
        } catch (e: Exception) {
            // Failures here are logged and not thrown, so a URL whose handling threw goes on
            // through the checks below.
            TWXLogger.error(e.toString())
        }

        //Open links that are reader links always in the webview
        if (!shouldOpenExrernally && TWXUrlNavigator.isAnInternalLink(urlString)) {
            view!!.loadUrl(urlString)
            CookieManager.getInstance().flush()
            return true
        }

        // Returns the entitlement token to the page and keeps the default result of true.
        if (url.scheme != null && url.scheme.equals("tp-entitlements-get-token", ignoreCase = true)) {
            TWXJavaScriptKit.runGetEntitlementToken(url, view!!, project.entitlementToken)

        } else if (url.scheme.equals("tp-device-info", ignoreCase = true)) {
            val uuid = TWXDeviceKit.getUUID(context)
            val vendorIdentifier = TWXReaderSettings.appVersion(context)
            val appVersion = TWXReaderSettings.appIdentifier(context)

            TWXJavaScriptKit.runGetDeviceInfo(url, view!!, uuid!!, vendorIdentifier, appVersion, project.entitlementToken)
        } else {
            // Every other URL goes to TWXUrlNavigator, and its start() result becomes the return
            // value. The context must be an Activity, otherwise the cast throws and nothing here
            // catches it.
            val urlNavigator = TWXUrlNavigator(urlString, (context as Activity), project, collection, null, view as? TWXWebView)
            returnResult = urlNavigator.start()
        }

        return returnResult
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?, b: Boolean): Boolean {
        // Normal in-page navigation passes false, so internal links stay in the web view that
        // asked.
        return onLoadOverrideWebviewUrl(url, view, false)
    }

    /**
     * Supplies a new WebView through the message's WebViewTransport so the page's window request
     * completes. Returning true tells WebChromeClient that a window was created.
     */
    override fun onCreateWindow(webView: WebView?, message: Message?): Boolean {
        val newWebView = WebView(context)
        newWebView.webViewClient = object : WebViewClient() {
            var hasLoaded: Boolean = false

            override fun onPageStarted(view: WebView, url: String, favIcon: Bitmap?) {
                // Redirects inside the popup would fire onPageStarted again, and this guard makes
                // only the first URL get routed.
                if (hasLoaded) {
                    //we only want to load this once!
                    return
                }

                hasLoaded = true
                TWXLogger.info("Loading popup view: $url")

                // Routed with shouldOpenExternally set to true, so an internal link from a popup
                // goes to the navigator and is not loaded in place.
                onLoadOverrideWebviewUrl(url, view, true)

                super.onPageStarted(view, url, favIcon)
            }
        }

        (message!!.obj as WebView.WebViewTransport).webView = newWebView
        message.sendToTarget()

        return true
    }

    override fun onStartLoading() {
        //currently not used in content items
    }

    override fun onFinishedLoading() {
        //currently not used in content items
    }

    override fun onReceivedTitle(title: String?) {
        //currently not used in content items
    }

    override fun onCloseWindow() {
        //currently not used in content items
    }

    override fun onError(err: String?) {
        //do nothing
    }

    override fun registerWebLinkAnalyticEvent(url: Uri) {
        //do nothing
    }

    /**
     * When this returns false, webviewer and embedded-webviewer items fall back to the normal item
     * holder.
     */
    protected abstract fun allowWebContent(): Boolean

    /**
     * A null result makes setItems drop the item and makes getItemViewType return -1.
     */
    protected abstract fun getStyle(contentItemWithRelation: TWXContentItemWithRelation): TWXIStyle?

    /*
     * We set the new items to the adapter and try to be clever about animations.
    */

    protected fun setItems(newList: List<TWXContentItemWithRelation>) {

        val oldList = this.contentItems
        // When newList is already an ArrayList, the same object is stored and changed by the
        // removals below, so the caller's list changes as well.
        val items = newList as? ArrayList ?: ArrayList(newList)
        this.contentItems = items

        //Remove item from recycler if newList is smaller
        if (oldList != null && oldList.size > newList.size) {
            // Removes the trailing positions from the end down. For example, going from 5 old
            // items to 3 new ones notifies removal of 4 and then 3.
            for (i in oldList.size - 1 downTo newList.size - 1 + 1) {
                notifyItemRemoved(i)
            }
        }

        // Going backwards means that removing position i never shifts positions that have not been
        // visited yet.
        for (i in newList.indices.reversed()) {

            val oldContentItem = if (oldList != null && i < oldList.size) oldList[i] else null
            val newContentItem = newList[i]

            //If no old item exists than we just insert this item (to prevent it giving empty).
            if (oldContentItem == null) {
                // Positions past the end of the old list are new, so they are inserted and not
                // changed.
                notifyItemInserted(i)
                continue
            }

            //If newcontentItem is invalid for some reason we just remove it. (When returning fast items aren't selected yet it could draw empty)
            if (this.getStyle(newContentItem) == null) {
                items.removeAt(i)
                notifyItemRemoved(i)
                continue
            }

            // The new item must not be null. Items are compared with equals, and only differing
            // ones are rebound.
            if (newContentItem.item!! != oldContentItem.item) {
                notifyItemChanged(i)
            }
        }

    }

    /**
     * Fills textLibrary["price"] for each item: an empty string when nothing is for sale, and
     * later either a store price or the "{price}" placeholder. A null list returns without ever
     * calling preparingContentItemsAreDone.
     */
    protected fun processContentItems(items: List<TWXContentItemWithRelation>?) {
        // First need to process all items that the price needs to be fetched. So that we know for which content items a price needs to be fetched
        // Add to a list of strings which all the price are needed of.

        if (items == null) {
            return
        }

        val inappsToGetPriceFor = ArrayList<String>()

        for (contentItemWithRelation in items) {

            val contentItem = contentItemWithRelation.item

            // A collection-link takes its product from its first linked collection. An empty
            // collection list leaves the price unset at this point, and that case is filled in the
            // callback.
            if (contentItem!!.contentType == "collection-link") {
                val collections = contentItemWithRelation.collections

                if (!collections!!.isEmpty()) {
                    val collection = collections[0]
                    val inapbStatusActive = collection.inapbStatusActive
                    val productId = collection.productIdentifier

                    // The non-null assertion needs inapbStatusActive to be set. An active status,
                    // or no product id, gives an empty price.
                    if (productId != null && !inapbStatusActive!!) {
                        inappsToGetPriceFor.add(productId)
                        continue
                    }
                    (contentItem.textLibrary as HashMap<String, String?>)["price"] = ""
                }
                continue
            }

            val isFree = contentItem.isFree
            val productIdentifier = contentItem.productIdentifier

            // Only paid items that have a product id are priced from the store.
            if (productIdentifier != null && !isFree) {
                inappsToGetPriceFor.add(contentItem.productIdentifier!!)
            } else {
                (contentItem.textLibrary as HashMap<String, String?>)["price"] = ""

            }
        }

        // The store is asked only when some product needs a price, otherwise the done callback
        // runs straight away.
        if (inappsToGetPriceFor.size > 0) {

            CoroutineScope(Dispatchers.Main).launch {
                // The context must be an Activity for this call.
                TWXPurchaseRepository().getPrices(context as Activity, inappsToGetPriceFor, object : TWXCallbackWithResult<List<SkuDetails>> {
                    override fun callback(details:  List<SkuDetails>?) {
                        // With no details, every item still missing a price gets "{price}" in
                        // reviewer mode and an empty string otherwise.
                        if (details == null) {
                            //Something is wrong we didn't get the price info!

                            for (contentItemWithRelation in items) {
                                val item = contentItemWithRelation.item

                                // Items that got an empty price in the first pass already have the
                                // key and are skipped.
                                if (!item!!.textLibrary!!.containsKey("price")) {

                                    if (TWXReaderSettings.isReviewerMode()) {
                                        //We show a placeholder price
                                        (item.textLibrary as HashMap<String, String?>)["price"] = "{price}"
                                        continue
                                    }

                                    (item.textLibrary as HashMap<String, String?>)["price"] = ""

                                }
                            }

                        } else {


                            for (contentItemWithRelation in items) {
                                val item = contentItemWithRelation.item

                                if (!item!!.textLibrary!!.containsKey("price")) {

                                    // The product id is found the same way as in the first pass,
                                    // including the collection-link case.
                                    var productIdentifierForItem: String? = item.productIdentifier

                                    if (item.contentType == "collection-link") {
                                        val collections = contentItemWithRelation.collections

                                        if (!collections!!.isEmpty()) {
                                            val collection = collections[0]
                                            productIdentifierForItem = collection.productIdentifier
                                        }
                                    }

                                    var foundDetails = false

                                    for (skuDetails in details) {

                                        // Matches on sku. For example, an item with product "a"
                                        // gets the price of the SkuDetails whose sku is "a", and
                                        // an item with no match gets "{price}".
                                        if (skuDetails?.sku == productIdentifierForItem) {
                                            foundDetails = true

                                            (item.textLibrary as HashMap<String, String?>)["price"] = skuDetails?.price
                                            break
                                        }

                                    }

                                    if (!foundDetails) {
                                        //We show a placeholder price
                                        (item.textLibrary as HashMap<String, String?>)["price"] = "{price}"
                                    }

                                }
                            }
                        }

                        // The subclass gets the same list object, with every price filled in, on
                        // the main thread.
                        CoroutineScope(Dispatchers.Main).launch {
                            preparingContentItemsAreDone(items)
                        }

                    }
                })
            }

        } else {
            CoroutineScope(Dispatchers.Main).launch {
                preparingContentItemsAreDone(items)
            }
        }

    }

    /**
     * Called once per processContentItems run with a non-null list, after all prices are written.
     */
    protected abstract fun preparingContentItemsAreDone(items: List<TWXContentItemWithRelation>)

    /**
     * Each holder gets this listener to report clicks, long clicks, download taps and reload
     * requests.
     */
    interface CollectionAdapterListener {
        fun onNewSize(newSize: Int, isFullyLoaded: Boolean, tag: String?)
        fun onContentItemClicked(contentItem: TWXContentItem?)
        fun onContentItemLongClicked(contentItem: TWXContentItem?)
        fun onContentItemDownloadIconClicked(contentItem: TWXContentItem?)
        fun reloadRecyclerView()
    }

    companion object {

        /**
         * Any other type, including the -1 from getItemViewType, creates a TWXErrorViewHolder.
         */
        private const val VIEW_TYPE_ITEM_STYLE_NORMAL = 4
        private const val VIEW_TYPE_ITEM_STYLE_WEBVIEWER = 5
        private const val VIEW_TYPE_ITEM_STYLE_COLLECTION_WEBVIEWER = 6
    }

}
