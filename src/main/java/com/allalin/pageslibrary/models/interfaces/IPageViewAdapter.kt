/*
 * Contract for managing a page list: resume, pause and reset calls, view holder lookup by id, and
 * comparing or refreshing the pages.
 */
package com.allalin.pageslibrary.models.interfaces

import androidx.annotation.Keep
import com.allalin.pageslibrary.models.TWXPage
import com.allalin.pageslibrary.viewholders.base.TWXBaseViewHolder

@Keep
interface IPageViewAdapter {

    fun onResume()
    fun onPause()
    fun onReset(animated: Boolean, caller: Any?)
    fun getItemViewHolder(id: String?): TWXBaseViewHolder<*>?
    fun areTheSamePages(pages: List<TWXPage>?): Boolean
    fun refreshPages(pages: List<TWXPage>?)

}
