/*
 * Single-method callback that receives a page adapter, which may be null.
 */
package com.allalin.pageslibrary.models.interfaces

import androidx.annotation.Keep
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter

@Keep
interface OnBackgroundedLoadedListener {
    fun onBackgroundLoaded(adapter: TWXArticleRecyclerPageAdapter?)
}
