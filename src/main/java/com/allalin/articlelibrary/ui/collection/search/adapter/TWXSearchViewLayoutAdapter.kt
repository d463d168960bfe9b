/*
 * Runs a collection search and feeds the matching content items into a column layout. search
 * stores the styles and query and, given a collection style, passes this object to
 * TWXDatabaseHelper.executeTask to run execute against the database. execute loads fonts, then
 * searches the local index when allowed, else the remote API when reachable, else yields an empty
 * list. preparingContentItemsAreDone reads the stored style unchecked, so search must have
 * supplied one.
 */
package com.allalin.articlelibrary.ui.collection.search.adapter

import android.content.Context

import com.allalin.articlelibrary.data.retrofit.calls.SearchCalls
import com.allalin.articlelibrary.data.retrofit.model.SearchModel
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao
import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.search.calculator.TWXNewSearchCalculator
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

import java.util.regex.Pattern

class TWXSearchViewLayoutAdapter : TWXBaseCollectionAdapter, RoomExecutor {

    private var style: TWXCollectionStyle? = null
    private var cellStyle: TWXIStyle? = null
    private var searchQuery: String? = null
    private var calculator: TWXNewSearchCalculator? = null

    /**
     * Every argument except the web view listener is unwrapped with !!, so a null one throws at
     * construction.
     */
    constructor(tag: String?, project: TWXProject?, context: Context?, listener: TWXBaseCollectionAdapter.CollectionAdapterListener?, twxWebViewListener: TWXWebViewListener) : super(
        tag!!, project!!, context!!, listener!!, twxWebViewListener
    )

    /**
     * Each result uses the cell style given to the latest search, whatever the item.
     */
    override fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle? {
        return cellStyle
    }

    override fun allowWebContent(): Boolean {
        return false
    }

    fun search(style: TWXCollectionStyle?, cellStyle: TWXIStyle?, searchQuery: String?) {
        this.cellStyle = cellStyle
        this.style = style
        this.searchQuery = searchQuery
        if (style != null) TWXDatabaseHelper.executeTask(context, this)
    }

    override fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>) {
        // The calculator is created once, with the cell style current at that moment, and reused
        // by later searches.
        if (calculator == null) calculator = TWXNewSearchCalculator(context, cellStyle)
        // Requires the recycler view to be attached and to use a TWXFreeFlowLayoutManager, or the
        // cast fails.
        calculator!!.manager = recyclerView!!.layoutManager as TWXFreeFlowLayoutManager
        calculator!!.numberOfColumns = style!!.numberOfColumns
        calculator!!.spacing = TWXPixelKit.scaledPixel(style!!.spacingVertical.toFloat(), context)

        setItems(contentItems)

        // A false start leads to a reload of the recycler view instead of a size notice.
        if (!calculator!!.start(contentItems.size)) {
            listener.reloadRecyclerView()
        } else {
            listener.onNewSize(contentItems.size, true, tag)
        }
        listener.onNewSize(contentItems.size, true, tag)
    }

    override fun execute(database: TWXDatabase?) {
        val fontsDao: TWXFontsDao = database!!.fontsDao()
        val fonts = fontsDao.getAll()
        this.fonts = fonts
        if (TWXDatabaseHelper.canSearch(context, project)) {
            // Punctuation is stripped only for the local search; the remote call below sends the
            // raw query.
            val cleanSearch = cleanString(searchQuery)!!
            val searchResults: MutableList<String> = TWXDatabaseHelper.search(context, cleanSearch, project)!!
            val searchDao: TWXSearchDao = database.searchDao()
            val contentItems: List<TWXContentItemWithRelation> = searchDao.getItemss(searchResults)
            processContentItems(contentItems)
        } else if (TWXHttpKit.isReachable(context)) {
            try {
                val model: SearchModel = SearchCalls.searchSync(
                    context,
                    project.id,
                    searchQuery,
                    TWXDeviceKit.twxDeviceType(context)
                )!!

                val searchDao: TWXSearchDao = database.searchDao()
                // Rows come back from the database in its own order, so they are rearranged to
                // match the order of ids the API returned.
                val contentItems: MutableList<TWXContentItemWithRelation> = sortContentItemWithRelationsByApiOrder(
                    searchDao.getItemss(model.items),
                    model.items
                )

                processContentItems(contentItems)
                // Returning here skips the empty fallback; any exception from the call, lookup or
                // sort falls through to it instead.
                return
            } catch (e: Exception) {
                // Do nothing
            }
            processContentItems(mutableListOf())
        } else {
            processContentItems(mutableListOf())
        }
    }

    private fun sortContentItemWithRelationsByApiOrder(contentItemWithRelations: List<TWXContentItemWithRelation>, itemsOrder: List<String?>?): MutableList<TWXContentItemWithRelation> {
        // Sorts each row by the position of its id in itemsOrder; ids absent from it get -1 and
        // come first. Example: order [b, a] with rows [a, b] gives indices 1 and 0, so [b, a].
        return (contentItemWithRelations as ArrayList<TWXContentItemWithRelation>).sortedBy { itemsOrder!!.indexOf(it.item?.id) }.toMutableList()
    }

    companion object {
        /**
         * Removes every listed character from text; null text throws on the first pass. Example:
         * "what's up?" becomes "whats up".
         */
        fun cleanString(text: String?): String? {
            val chars = charArrayOf('“', '”', '"', '\'', '*', '\\', '/', '?', '!', '.', ';', ',', '%', '$', '@', '(', ')', '+', '-', '=')
            var string: String? = text
            for (item in chars) {
                // Quoting makes characters such as '.', '*' and '?' match literally instead of
                // acting as regex operators.
                val bomb: String = Pattern.quote(Character.toString(item))
                string = string!!.replace(Regex(bomb), "")
            }
            return string
        }
    }

}
