/*
 * Vertical-by-default pager for article pages that forwards scaling, recycling, refresh, reset and
 * lifecycle calls to its adapter when the adapter has the matching type, and otherwise does
 * nothing or returns a neutral value. It keeps its own page index, myPage, which is set by the
 * show-page methods and by onNewPage, and isPageVisible reads that index instead of currentItem.
 * When the base class reports a settled new page, onNewPage resumes that page's recycler adapter
 * and resets the others. On release, the page change is chosen from vertical drag distance, and
 * taps reach the click listener through a gesture detector.
 */
package com.allalin.pageslibrary.views.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.adapter.TWXArticleViewPagerAdapter
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.models.interfaces.IPageViewAdapter
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder

class TWXArticlePageViewPager : TWXViewPager,
                                IPageViewHolder {

    /**
     * Moved by the show-page methods separately from currentItem, which ViewPager clamps to the
     * adapter range, so at the ends the two can differ.
     */
    private var myPage: Int = 0

    /**
     * Stored here instead of being handed to View, because setOnClickListener is overridden; only
     * the tap detector invokes it.
     */
    private var onClickListener     : View.OnClickListener? = null
    private val me                  : TWXArticlePageViewPager = this
    /**
     * Y of the last ACTION_DOWN, compared with the release Y in onTouchEvent.
     */
    private var prevScrollY         = 0.0f
    private val gestureDetector: GestureDetector

    constructor(context: Context) : this(context, null, ORIENTATION_VERTICAL)
    constructor(context: Context, set: AttributeSet?) : this(context, set, ORIENTATION_VERTICAL)
    /**
     * These constructors use the three-argument base constructor, not the (Context, Int) one that
     * registers the TWXWebView edge callback, so the base edge flags keep their initial true.
     */
    constructor(context: Context, attrs: AttributeSet? = null, orientation: Int = ORIENTATION_VERTICAL) : super(context, attrs, orientation) {
        gestureDetector = GestureDetector(context, GestureDetectorListener())
    }

    fun getOnClickListener(): View.OnClickListener? = onClickListener
    override fun setOnClickListener(l: View.OnClickListener?) {
        this.onClickListener = l
    }

    override fun setScale(scale: Double) {
        if(adapter is TWXArticleViewPagerAdapter) (adapter as TWXArticleViewPagerAdapter).setScale(scale)
    }

    override fun setLayoutParams(params: RelativeLayout.LayoutParams) {
        super.setLayoutParams(params)
    }

    override fun getItemViewHolder(item: String?): TWXBaseViewHolder<*>?
            = if(adapter is TWXArticleViewPagerAdapter) (adapter as TWXArticleViewPagerAdapter).getItemViewHolder(item, getCurrentPage()) else null

    override fun onReset(animated: Boolean, sender: Any?) {
        // Re-shows the current item; when not animated, this also reruns the posted transform
        // before the adapter resets.
        showPage(this.currentItem, animated)
        if(adapter is IPageViewAdapter) (adapter as IPageViewAdapter).onReset(animated, this)
    }

    override fun areTheSamePages(pages: List<TWXPage>?): Boolean =
            if(adapter is IPageViewAdapter) (adapter as IPageViewAdapter).areTheSamePages(pages) else false

    // INIT //////////////////////////////////////////////////////////////////////////////////////////////
    override fun setRecycledViewPool(pool: RecyclerView.RecycledViewPool?) {
        if(adapter is TWXArticleViewPagerAdapter) (adapter as TWXArticleViewPagerAdapter).setRecyclePool(pool)
    }
    override fun refreshPages(pages: List<TWXPage>?) {
        if(adapter is TWXArticleViewPagerAdapter) (adapter as TWXArticleViewPagerAdapter).refreshPages(pages)
    }

    // PAGES //////////////////////////////////////////////////////////////////////////////////////////////
    override fun showNextPage(animate: Boolean) {
        myPage++
        setCurrentItem(currentItem + 1, animate)
    }
    override fun showPreviousPage(animate: Boolean) {
        myPage--
        setCurrentItem(currentItem - 1, animate)
    }
    override fun showPage(page: Int, animate: Boolean) {
        myPage = page
        // Posting onPageScrolled with offset 0 also feeds the base class's new-page check, so a
        // jump to a different page reaches onNewPage.
        setCurrentItem(page, animate)
        // The pages a jump adds are transformed before their layout; once laid out, transform again.
        if (!animate) post { onPageScrolled(currentItem, 0f, 0) }
    }
    override fun getPagesCount(): Int =
            if(adapter is TWXArticleViewPagerAdapter) (adapter as TWXArticleViewPagerAdapter).count else 0
    override fun goToTopOfPage(animate: Boolean) {
        if(adapter is TWXArticleViewPagerAdapter) (adapter as TWXArticleViewPagerAdapter).getView(currentItem).goToTopOfPage(animate)
    }
    override fun goToBottomOfPage(animate: Boolean) {
        if(adapter is TWXArticleViewPagerAdapter) (adapter as TWXArticleViewPagerAdapter).getView(currentItem).goToBottomOfPage(animate)
    }
    /**
     * Reads myPage, so a page counts as visible as soon as it is requested, before scrolling
     * settles.
     */
    override fun isPageVisible(page: Int): Boolean
            = myPage == page
    override fun getCurrentPage(): Int
            = currentItem

    // CALLBACKS //////////////////////////////////////////////////////////////////////////////////////
    override fun onResume() {
        if(adapter is IPageViewAdapter) (adapter as IPageViewAdapter).onResume()
    }
    override fun onPause() {
        if(adapter is IPageViewAdapter) (adapter as IPageViewAdapter).onPause()
    }
    override fun onNewPage(newPage: Int) {
        myPage = newPage

        // With no adapter only myPage changes; any non-null adapter is cast to
        // TWXArticleViewPagerAdapter.
        val adt = adapter ?: return

        val articleAdapter = (adt as TWXArticleViewPagerAdapter)
        // pagesViews pairs positions with views via keyAt/valueAt, so this walks every page view
        // the adapter currently holds.
        val size = articleAdapter.pagesViews.size()
        if (size > 0) {
            for (i in 0 until size) {
                val articleView = articleAdapter.pagesViews.valueAt(i)
                val key = articleAdapter.pagesViews.keyAt(i)

                if(articleView != null && articleView.adapter != null) {
                    // The settled page resumes; every other held page is reset without animation.
                    if (key == newPage)
                        (articleView.adapter as TWXArticleRecyclerPageAdapter).onResume()
                    else
                        (articleView.adapter as TWXArticleRecyclerPageAdapter).onReset(false, this)
                }
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Recorded here too because when a child takes ACTION_DOWN, this view's onTouchEvent never
        // receives it.
        if (ev.action == MotionEvent.ACTION_DOWN) prevScrollY = ev.y
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Fed every event first so taps are detected regardless of the paging decision below.
        gestureDetector.onTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> prevScrollY = ev.y
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Positive when the finger moved up. The threshold is height / 12 in integer
                // pixels: with height 1200 it is 100, so pressing at y 800 and releasing at 650
                // gives 150 and moves to the next page, while a 60-pixel drag snaps back.
                val scrollDif = prevScrollY - ev.y
                if (scrollDif > 0f && Math.abs(scrollDif) > (height / 12)) {
                    setCurrentItem(currentItem + 1, true)
                } else if (scrollDif < 0f && Math.abs(scrollDif) > (height / 12)) {
                    setCurrentItem(currentItem - 1, true)
                } else {
                    setCurrentItem(currentItem, true)
                }
                // Turned into a cancel before ViewPager sees it so its own velocity and distance
                // rules cannot pick a different page than the one chosen above.
                ev.action = MotionEvent.ACTION_CANCEL
                super.onTouchEvent(ev)
                return true
            }
        }
        return super.onTouchEvent(ev)
    }

    private inner class GestureDetectorListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // me is the pager itself, so the listener receives this view as the clicked one.
            onClickListener?.onClick(me)
            return super.onSingleTapUp(e)
        }
    }
}
