/*
 * Loads a collection's content items from the Room database and lays them out in a free-flow grid.
 * Calling updateCollectionAndStyle with a collection and style runs execute as a database task,
 * which loads all fonts and the collection's items and passes the items to processContentItems.
 * preparingContentItemsAreDone then sets the browse calculator's columns, spacing, layout manager
 * and items, and reports the outcome to the listener. Single item updates re-query the collection
 * and notify the rows that changed. Collection and style must be set before these paths run, since
 * both are read with non-null assertions.
 */
package com.allalin.articlelibrary.ui.collection.browse.adapter

import android.content.Context

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.browse.calculator.TWXNewBrowseCalculator
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A null tag, project, context or listener throws a NullPointerException from the non-null
 * assertions before the base class is built.
 */
class TWXCollectionViewLayoutAdapter(tag: String?,
                                     project: TWXProject?,
                                     context: Context?,
                                     listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
                                     twxWebViewListener: TWXWebViewListener) : TWXBaseCollectionAdapter(tag!!, project!!, context!!, listener!!, twxWebViewListener), RoomExecutor {

    /**
     * Created on the first call to preparingContentItemsAreDone and reused after that.
     */
    private var calculator: TWXNewBrowseCalculator? = null
    /**
     * Set only by updateCollectionAndStyle and read with a non-null assertion when prepared items
     * are non-empty.
     */
    private var style: TWXCollectionStyle? = null

    override fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle? {
        // Returns the first style in the relation, or null when the list is null or empty.
        return if (relation.itemStyle?.isNotEmpty() == true) relation.itemStyle!![0] else null
    }

    /**
     * The entitlement token is written onto the project even when collection or style is null.
     */
    fun updateCollectionAndStyle(collection: TWXCollection?, style: TWXCollectionStyle?, entitlementToken: String?) {
        this.collection = collection
        this.style = style
        this.project.entitlementToken = entitlementToken
        // The database task runs only when both are present, because execute dereferences
        // collection and the later preparation step dereferences style.
        if (collection != null && style != null) {
            TWXDatabaseHelper.executeTask(this.context, this)
        }
    }

    fun updateContentItem(item: TWXContentItem) {
        // Does nothing until a collection has been set.
        if (collection != null) {
            updateCurrentItem(item)
            updateItemsWithSameTargetCollectionId(item)
        }
    }

    private fun updateCurrentItem(item: TWXContentItem) {
        TWXDatabaseHelper.executeTask(this.context,
                object : RoomCallback<TWXContentItemWithRelation> {
                    // Written by the background query and read in onResult, which notifies only
                    // for a non-null result, so the default 0 is never used for a missing item.
                    private var position: Int = 0

                    override fun executeQuery(database: TWXDatabase): TWXContentItemWithRelation? {
                        val contentItemsWithRelation = database.browseDao().getItemss(collection!!.id)
                        for (index in contentItemsWithRelation.indices) {
                            // Ids are compared ignoring case, and the first match wins; a match at
                            // index 3 sets position to 3, and onResult then refreshes row 3.
                            if (contentItemsWithRelation[index].item!!.id.equals(item.id, ignoreCase = true)) {
                                position = index
                                return contentItemsWithRelation[index]
                            }
                        }
                        return null
                    }

                    override fun onResult(result: Any?) {
                        result?.let {
                            this@TWXCollectionViewLayoutAdapter.notifyItemChanged(position)
                        }
                    }
                })
    }

    private fun updateItemsWithSameTargetCollectionId(item: TWXContentItem) {
        TWXDatabaseHelper.executeTask(this.context,
                object : RoomCallback<List<TWXContentItem>> {
                    private var contentItemsWithRelation: List<TWXContentItemWithRelation>? = null

                    override fun executeQuery(database: TWXDatabase): List<TWXContentItem> {
                        // Cast to ArrayList so the updated item can be removed from the list in
                        // place.
                        val contentItems: ArrayList<TWXContentItem> = database.itemDao().getByTargetCollectionId(
                                this@TWXCollectionViewLayoutAdapter.project.id, item.targetCollectionId) as ArrayList
                        // Leave out the updated item itself
                        for (index in contentItems.indices) {
                            if (contentItems[index].id.equals(item.id, ignoreCase = true)) {
                                contentItems.removeAt(index)
                                // Stops after the first removal, because removing an element
                                // shifts the indices that remain.
                                break
                            }
                        }
                        // Kept in a field so onResult, which only receives the other items, knows
                        // how many rows to refresh.
                        contentItemsWithRelation = database.browseDao().getItemss(collection!!.id)
                        return contentItems
                    }

                    override fun onResult(result: Any?) {
                        // Refreshes rows only when at least one other item shares the target
                        // collection id.
                        if (contentItemsWithRelation != null && result is List<*> && !result.isEmpty()) {
                            // Each row gets one main-thread notification per other item; with 10
                            // rows and 2 matching items, that makes 20 notifyItemChanged calls,
                            // two for each row.
                            for (position in 0 until contentItemsWithRelation!!.size ) {
                                result.stream().parallel().forEach { _ ->
                                    CoroutineScope(Dispatchers.Main).launch {
                                        this@TWXCollectionViewLayoutAdapter.notifyItemChanged(position)
                                    }
                                }
                            }
                        }
                    }
                })
    }


    override fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>) {
        if (calculator == null) {
            calculator = TWXNewBrowseCalculator(context)
        }
        if (contentItems.isNotEmpty()) {
            // Needs style to be set and the recycler view to use a TWXFreeFlowLayoutManager.
            calculator!!.numberOfColumns = style!!.numberOfColumns
            // Vertical spacing is converted with TWXPixelKit.scaledPixel before it reaches the
            // calculator.
            calculator!!.spacing = TWXPixelKit.scaledPixel(style!!.spacingVertical.toFloat(), context)
            calculator!!.manager = recyclerView!!.layoutManager as TWXFreeFlowLayoutManager?
            (contentItems as? List<TWXContentItemWithRelation>)?.let {
                setItems(it)
                calculator!!.items = it
                // If start returns false, the listener reloads the recycler view; otherwise it
                // receives the item count.
                if (!calculator!!.start(it.size)) {
                    listener.reloadRecyclerView()
                } else {
                    listener.onNewSize(it.size, true, tag)
                }
            }
        } else {
            // An empty list reports size 0 without configuring the calculator.
            listener.onNewSize(0, true, tag)
        }
    }

    override fun execute(database: TWXDatabase?) {
        // Runs inside the database task; the fonts are stored before any items are processed.
        fonts = database!!.fontsDao().getAll()
        val contentItemsWithRelation = database.browseDao().getItemss(collection!!.id)
        processContentItems(contentItemsWithRelation)
    }

    override fun allowWebContent(): Boolean {
        // Web content is always allowed for this adapter.
        return true
    }
}
