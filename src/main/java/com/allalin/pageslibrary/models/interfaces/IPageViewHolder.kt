/*
 * Extends the page adapter contract with scale and layout setters, page counting, moving to a
 * numbered, previous or next page, scrolling to a page's top or bottom, a visibility check by page
 * number and a shared view pool.
 */
package com.allalin.pageslibrary.models.interfaces

import android.widget.RelativeLayout
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder

@Keep
interface IPageViewHolder : IPageViewAdapter {

    fun setScale(scale: Double)
    fun setLayoutParams(params: RelativeLayout.LayoutParams)
    fun getCurrentPage(): Int
    fun getPagesCount(): Int
    fun showPage(num: Int, animated: Boolean)
    fun showPreviousPage(animated: Boolean)
    fun showNextPage(animated: Boolean)
    fun goToTopOfPage(animated: Boolean)
    fun goToBottomOfPage(animated: Boolean)
    fun isPageVisible(pageVisible: Int): Boolean
    fun setRecycledViewPool(pool: RecyclerView.RecycledViewPool?)
    /**
     * Redeclared with the same signatures as in the parent contract.
     */
    override fun getItemViewHolder(id: String?): TWXBaseViewHolder<*>?
    override fun refreshPages(pages: List<TWXPage>?)
}
