/*
 * Pages through a collection's content items, each shown as a detail page fragment from
 * TWXDetailViewPagerAdapter. reloadData must run first: it builds the adapter once and later only
 * swaps the item list, and until then most lookups return null or false. Items are maps found by
 * their "id" entry; goToItem turns an id into a position, moves there and, for articles, scrolls
 * to a page. When the base pager reports a new page, onNewPage tells each recorded page whether it
 * is now the one shown.
 */
package com.allalin.articlelibrary.ui.detail

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.pageslibrary.views.viewpager.TWXViewPager

/**
 * The context must be non-null; contentItem becomes the adapter's initial current item.
 */
class TWXDetailViewPager(context: Context?, private val contentItem: TWXContentItem?) : TWXViewPager(context!!, 0) {
    private var adapter: TWXDetailViewPagerAdapter? = null

    override fun getAdapter(): TWXDetailViewPagerAdapter? {
        return adapter
    }

    private var defaultPagingEnabled = true

    fun setDefaultPagingEnabled(b: Boolean) {
        defaultPagingEnabled = b
    }

    /**
     * Linear search of the item maps for a matching "id" value, returning -1 when none matches.
     * The adapter must already exist.
     */
    private fun getItemIndex(contentItemId: String?): Int {
        for (x in 0 until adapter!!.items!!.size) {
            if (contentItemId == adapter!!.items!![x]!!["id"]) return x
        }
        return -1
    }

    /**
     * Go to a specific item by id
     *
     * @param contentItemId : id of the content item
     * @param pageNumber : page to scroll to when the item is an article
     * @param smoothScroll : animate the transition
     * @return : true, item found with index.
     */
    fun goToItem(contentItemId: String, pageNumber: Int, smoothScroll: Boolean): Boolean {
        // getItemIndex dereferences the adapter, so a pager not yet loaded returns first.
        if (adapter == null) return false
        val index = getItemIndex(contentItemId)
        if (index < 0) return false
        if (index >= adapter!!.count) return false

        setCurrentItem(index, smoothScroll)

        // getDetailPage gives null when no fragment is recorded for that index, and then no page
        // scroll happens.
        val detailPage = getDetailPage(index)
        if (detailPage is TWXDetailPageArticle) {
            detailPage.scrollToPage(pageNumber)
        }

        return true
    }

    fun reloadData(fm: FragmentManager?, project: TWXProject, collection: TWXCollection, style: TWXCollectionStyle, items: List<Map<String, String>?>?, startItemId: String?, startNumber: Int) {
        try {
            // Only the first call builds the adapter; later calls ignore fm, project, collection,
            // style, startItemId and startNumber and replace just the items.
            if (adapter == null) {
                adapter = TWXDetailViewPagerAdapter(fm, project, collection, contentItem, style, items, startItemId, startNumber)
                super.setAdapter(adapter)
            }

            // setting the items already notifies the adapter of the change
            adapter!!.items = items

        } catch (e: Exception) {
            // Any failure, such as a null fm reaching the adapter's constructor, is logged and
            // leaves the adapter as it was.
            TWXLogger.error(e)
        }
    }

    val currentDetailPage: TWXDetailPage?
        get() = if (adapter != null) adapter!!.getFragmentByPosition(this.currentItem) else null

    private fun getDetailPage(index: Int): TWXDetailPage? {
        return if (adapter == null) {
            null
        } else adapter!!.getFragmentByPosition(index)
    }

    val currentContentItem: TWXContentItem?
        get() = getContentItem(this.currentItem)

    fun getContentItem(index: Int): TWXContentItem? {
        if (adapter == null) return null

        val detailPage = getDetailPage(index)
        return detailPage?.contentItem
    }

    val items: List<Map<String, String>?>?
        get() = if (adapter != null) adapter!!.items else null

    override fun enable() {
        isPagingEnabled = true
    }

    override fun disable() {
        isPagingEnabled = false
    }

    /**
     * Calls onLoad on the recorded page whose position equals newPage and onUnload on every other
     * one; fragments that are not TWXDetailPage are skipped. The adapter must exist.
     */
    override fun onNewPage(newPage: Int) {
        var index = 0
        val size: Int = adapter!!.fragments.size()
        while (index < size) {
            val fragment: Fragment = adapter!!.fragments.valueAt(index)
            if (fragment is TWXDetailPage) {
                val twxDetailPage: TWXDetailPage = fragment
                if (twxDetailPage.position == newPage) {
                    twxDetailPage.onLoad()
                } else {
                    twxDetailPage.onUnload()
                }
            }
            index++
        }
    }

    fun isFragmentVisible(detailPage: TWXDetailPage): Boolean {
        return detailPage.position == this.currentItem
    }

    fun setNewCurrentContentItem(contentItem: TWXContentItem) {
        adapter?.setCurrentTWXContentItem(contentItem)
    }

}
