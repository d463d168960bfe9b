/*
 * Builds the downloads collection from the content items of offline collections.
 * updateCollectionAndStyle stores the styles and callback and, when a collection style is given,
 * hands this executor to TWXDatabaseHelper.executeTask. execute loads fonts and gathers matching
 * items, giving each the one cell style. It sorts them newest first for processContentItems, or
 * completes the callback with nothingDownloaded. preparingContentItemsAreDone receives the
 * prepared items, configures the calculator from the collection style, reports the size to the
 * listener and completes the callback with downloaded.
 */
package com.allalin.articlelibrary.ui.collection.downloads.adapter

import android.content.Context

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.downloads.calculator.TWXDownloadBrowseCalculator
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

class TWXDownloadCollectionsViewLayoutAdapter(tag: String?,
                                              project: TWXProject?,
                                              context: Context?,
                                              listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
                                              twxWebViewListener: TWXWebViewListener) : TWXBaseCollectionAdapter(tag!!, project!!, context!!, listener!!, twxWebViewListener), RoomExecutor {

    private var style: TWXCollectionStyle? = null
    private var cellStyle: TWXIStyle? = null
    /**
     * Created on the first prepared batch and then reused, so its cell style is whichever
     * cellStyle was set at that moment.
     */
    private var calculator: TWXDownloadBrowseCalculator? = null
    /**
     * Both execute and preparingContentItemsAreDone need this to be non-null, so
     * updateCollectionAndStyle has to run first.
     */
    private var callback: TWXCallbackCompletion? = null

    /**
     * Returns the first attached style, or null when the list is null or empty.
     */
    override fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle? {
        return if (relation.itemStyle != null && relation.itemStyle!!.isNotEmpty()) {
            relation.itemStyle!![0]
        } else null
    }

    fun updateCollectionAndStyle(style: TWXCollectionStyle?, cellStyle: TWXIStyle?, entitlementToken: String?, callback: TWXCallbackCompletion?) {
        this.style = style
        this.cellStyle = cellStyle
        // The project's token is replaced even when style is null and no query follows.
        project.entitlementToken = entitlementToken
        this.callback = callback
        // With a null style no query runs, and the callback is never completed.
        if (style != null) TWXDatabaseHelper.executeTask(context, this)
    }

    override fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>) {
        if (calculator == null) {
            calculator = TWXDownloadBrowseCalculator(context, cellStyle)
        }
        if (contentItems.isNotEmpty()) {
            // recyclerView must already be attached and use a TWXFreeFlowLayoutManager here.
            calculator!!.manager = recyclerView!!.layoutManager as TWXFreeFlowLayoutManager?
            calculator!!.numberOfColumns = style!!.numberOfColumns
            calculator!!.spacing = TWXPixelKit.scaledPixel(style!!.spacingVertical.toFloat(), context)
            calculator!!.items = contentItems
            // The return value of this call is ignored; the second call with the same count
            // chooses between reload and onNewSize.
            calculator!!.start(contentItems.size)
            setItems(contentItems)
            if (!calculator!!.start(contentItems.size)) {
                listener.reloadRecyclerView()
            } else {
                listener.onNewSize(contentItems.size, true, tag)
            }
            // This runs on both branches, so when start returns true the listener gets onNewSize
            // twice with the same count.
            listener.onNewSize(contentItems.size, true, tag)
        } else {
            listener.onNewSize(0, true, tag)
        }
        // Reports downloaded even though this batch came from the non-empty path of execute.
        callback!!.complete(downloaded)
    }

    override fun execute(database: TWXDatabase?) {
        val fonts = database!!.fontsDao()
        val fontsResponse = fonts.getAll()
        this.fonts = fontsResponse
        val contentItemWithRelations = ArrayList<TWXContentItemWithRelation>()
        val styles = ArrayList<TWXItemStyle>()
        // The cast requires cellStyle to be a TWXItemStyle. Every collected relation shares this
        // one-element list.
        styles.add(cellStyle as TWXItemStyle)
        val collections = database.collectionsDao()
        val collectionsResponse = collections.getAll()
        for (i in collectionsResponse.indices) {
            val collection = collectionsResponse[i]
            if (collection != null && collection.isOffline) {
                val items = database.browseDao()
                val itemsResponse: List<TWXContentItemWithRelation>? = items.getContentItemWithRelation(collection.id)
                if (itemsResponse != null && itemsResponse.isNotEmpty()) {
                    for (z in itemsResponse.indices) {
                        val relation = itemsResponse[z]
                        val item = database.itemDao()
                        // The query uses only the project and collection ids, so each item in the
                        // loop gets the same result. A collection with no items for this project
                        // adds nothing.
                        val itemResponse = item.getAllFromCollectionId(project.id, collectionsResponse[i].id)
                        if (itemResponse.isNotEmpty()) {
                            relation.itemStyle = styles
                            // Skips relations equal to one already collected, for example an item
                            // reached through two offline collections.
                            if (!contentItemWithRelations.contains(relation)) {
                                contentItemWithRelations.add(relation)
                            }
                        }
                    }
                }
            }
        }
        if (contentItemWithRelations.isEmpty()) {
            callback!!.complete(nothingDownloaded)
        } else {
            processContentItems(sortContentItemWithRelationsByOnPublishedDesc(contentItemWithRelations))
        }
    }

    // Sorts in place, newest first by publish date; falls back to creation date when either publish date is 0
    private fun sortContentItemWithRelationsByOnPublishedDesc(contentItemWithRelations: MutableList<TWXContentItemWithRelation>?): List<TWXContentItemWithRelation>? {
        // Only the first collection of each relation is compared. For publishedOn 5 and 9, o2 (9)
        // compares above o1 (5), so 9 sorts first. When either value is 0, the two createdOn
        // values are compared in the same descending way.
        contentItemWithRelations?.sortWith { o1, o2 -> if (o1!!.collections!![0].publishedOn != 0 && o2!!.collections!![0].publishedOn != 0) o2.collections!![0].publishedOn!!.compareTo(o1.collections!![0].publishedOn!!) else o2!!.collections!![0].createdOn!!.compareTo(o1.collections!![0].createdOn!!) }
        return contentItemWithRelations
    }

    override fun allowWebContent(): Boolean {
        return true
    }

    companion object {
        /**
         * Status strings passed to the callback's complete: downloaded after the items are laid
         * out, nothingDownloaded when no offline items were found.
         */
        const val downloaded = "DOWNLOADED"
        const val nothingDownloaded = "NOTHING DOWNLOADED"
    }
}
