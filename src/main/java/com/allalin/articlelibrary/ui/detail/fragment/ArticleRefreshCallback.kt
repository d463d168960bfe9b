package com.allalin.articlelibrary.ui.detail.fragment

import com.allalin.articlelibrary.data.callbacks.TWXCallback

/**
 * Callback that sets the refreshing state of the refresh layout to false.
 */
internal class ArticleRefreshCallback(private val article: TWXDetailPageArticle) : TWXCallback {
    override fun callback() {
        // Throws if the refresh layout was never created; the callback assumes the article view is
        // still attached.
        article.refreshLayout!!.isRefreshing = false
    }
}
