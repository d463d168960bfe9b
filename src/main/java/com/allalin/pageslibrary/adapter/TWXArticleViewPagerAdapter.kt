/*
 * Supplies a ViewPager with one TWXPageCollectionView per page, each driven by its own
 * TWXArticleRecyclerPageAdapter. The pager creates and destroys page views through instantiateItem
 * and destroyItem. The adapter tracks every page view currently attached in pagesViews, keyed by
 * pager position. Scale and the recycled view pool are stored here and applied to page views as
 * they are created; scale also reaches views that already exist. Resume, pause, reset and
 * view-holder lookups go only to the page at pager.currentItem.
 */
package com.allalin.pageslibrary.adapter

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.interfaces.IPageViewAdapter
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder
import com.allalin.pageslibrary.views.recyclerview.TWXPageCollectionView
import com.allalin.pageslibrary.views.viewpager.TWXArticlePageViewPager

class TWXArticleViewPagerAdapter(
    private val context: Context,
    private var pages: List<TWXPage?>?,
    private val pager: TWXArticlePageViewPager,
    private val listener: TWXArticleRecyclerPageAdapter.AdapterListener,
    private val analyticEventListener: TWXCallbackAnalyticEvent,
    private val twxWebViewListener: TWXWebViewListener,
    private val fileContentRepositoryName: String,
    private val fileFontRepositoryName: String
) : PagerAdapter(), IPageViewAdapter {

    /**
     * Stays null until setRecyclePool is called; pages instantiated before that call get the null
     * pool.
     */
    private var pool: RecyclerView.RecycledViewPool? = null

    /**
     * Kept so that pages instantiated later get the scale last passed to setScale.
     */
    private var scale = 1.0
    /**
     * Keyed by pager position, and holds only attached pages: instantiateItem puts an entry and
     * destroyItem deletes it.
     */
    val pagesViews = SparseArray<TWXPageCollectionView>()

    /**
     * Stores the value for future pages and also pushes it to every page view that currently
     * exists.
     */
    fun setScale(scale: Double) {
        this.scale = scale
        for (i in 0 until pagesViews.size()) {
            pagesViews.valueAt(i).setScale(scale)
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {


        // Both the list and the entry at this position must be non-null; the entry is dereferenced
        // with !! when the page adapter is built.
        val page = pages!![position]
        val recyclerView = TWXPageCollectionView(context)
        recyclerView.setOnClickListener(pager.getOnClickListener())
        recyclerView.setAdapter(
            TWXArticleRecyclerPageAdapter(
                context = context,
                mediaHolder = page!!,
                listener = listener,
                pageNumber = position,
                onAnalyticEventListener = analyticEventListener,
                twxWebViewListener = twxWebViewListener,
                fileContentRepositoryName = fileContentRepositoryName,
                fileFontRepositoryName = fileFontRepositoryName
            )
        )
        recyclerView.setRecycledViewPool(pool)
        // Long pages get scroll direction 0 and all other pages get 3.
        if (page.isLongPage) {
            recyclerView.setScrollDirection(0)
        } else {
            recyclerView.setScrollDirection(3)
        }
        container.addView(recyclerView)
        recyclerView.setScale(scale)
        // The view itself is returned as the page key, so isViewFromObject can compare by
        // identity.
        pagesViews.put(position, recyclerView)
        return recyclerView
    }

    override fun getCount(): Int {
        return pages!!.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Clears the page adapter before detaching the view and drops the position so later lookups
     * for it find nothing.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val recyclerView = `object` as TWXPageCollectionView
        recyclerView.clearAdapter()
        container.removeView(recyclerView)
        pagesViews.delete(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pages!![position]!!.title
    }

    fun setRecyclePool(recyclerViewPool: RecyclerView.RecycledViewPool?) {
        this.pool = recyclerViewPool
    }

    /**
     * Compares by reference, so passing the same list instance again does nothing, even if its
     * contents changed. Only live views whose position is still in range get the new page. For
     * example, with views at 2, 3 and 4 and a new list of size 4, positions 2 and 3 are refreshed
     * and 4 is skipped.
     */
    override fun refreshPages(pages: List<TWXPage>?) {
        if (pages !== this.pages) {
            this.pages = pages
            for (i in 0 until pagesViews.size()) {
                val myView = pagesViews.valueAt(i)
                val index = pagesViews.keyAt(i)
                if (index >= 0 && index < pages!!.size) {
                    val page = pages[index]!!
                    myView.refreshPage(page)
                }
            }

            notifyDataSetChanged()
        }
    }

    /**
     * Resumes only the page at pager.currentItem; other live pages are left untouched.
     */
    override fun onResume() {
        for (i in 0 until pagesViews.size()) {
            val item = pagesViews.valueAt(i)
            val index = pagesViews.keyAt(i)
            if (item.getAdapter() is TWXArticleRecyclerPageAdapter) {
                if (index == pager.currentItem) {
                    (item.getAdapter() as TWXArticleRecyclerPageAdapter).onResume()
                }
            }
        }
    }

    override fun onPause() {
        for (i in 0 until pagesViews.size()) {
            val item = pagesViews.valueAt(i)
            val index = pagesViews.keyAt(i)
            if (item.getAdapter() is TWXArticleRecyclerPageAdapter) {
                if (index == pager.currentItem) {
                    (item.getAdapter() as TWXArticleRecyclerPageAdapter).onPause()
                }
            }
        }
    }

    override fun getItemViewHolder(item: String?): TWXBaseViewHolder<*>? {
        return getItemViewHolder(item, pager.currentItem)
    }

    /**
     * For the current page only, resets it with this adapter as sender and then starts playback,
     * in that order.
     */
    override fun onReset(animated: Boolean, sender: Any?) {
        for (i in 0 until pagesViews.size()) {
            val item = pagesViews.valueAt(i)
            val index = pagesViews.keyAt(i)
            if (item.getAdapter() is TWXArticleRecyclerPageAdapter) {
                if (index == pager.currentItem) {
                    (item.getAdapter() as TWXArticleRecyclerPageAdapter).onReset(animated, this)
                    (item.getAdapter() as TWXArticleRecyclerPageAdapter).startPlaying()
                }
            }
        }
    }

    /**
     * Checks size first, then compares element by element with equals, so order matters: [A, B]
     * and [B, A] are not the same.
     */
    override fun areTheSamePages(pages: List<TWXPage>?): Boolean {
        if (pages!!.size != this.pages!!.size) {
            return false
        }
        for (i in 0 until pages.size) {
            if (this.pages!![i]!! != pages[i]) {
                return false
            }
        }
        return true
    }

    /**
     * Returns null when no page view is attached at currentPosition or its adapter is not a
     * TWXArticleRecyclerPageAdapter.
     */
    fun getItemViewHolder(item: String?, currentPosition: Int): TWXBaseViewHolder<*>? {
        val view = pagesViews.get(currentPosition)
        return if ((view != null && view.getAdapter() is TWXArticleRecyclerPageAdapter)) {
            (view.getAdapter() as TWXArticleRecyclerPageAdapter).getItemViewHolder(item)
        } else {
            null
        }
    }

    /**
     * Only positions currently instantiated by the pager are present in pagesViews.
     */
    fun getView(position: Int): TWXPageCollectionView {
        return pagesViews[position]
    }


}
