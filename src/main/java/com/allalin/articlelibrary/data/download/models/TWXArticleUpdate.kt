/*
 * Serializable download state for one content item: a tag, the item, a stage from the constants
 * below, progress and an optional throwable. offlineDownload is only a constructor parameter and
 * is not kept as a property.
 */
package com.allalin.articlelibrary.data.download.models

import com.allalin.articlelibrary.data.room.models.TWXContentItem

import java.io.Serializable

class TWXArticleUpdate(
    val tag: String,
    val item: TWXContentItem,
    offlineDownload: Boolean,
    var stage: Int
) : Serializable {
    var progress: Int = 0
    var throwable: Throwable? = null

    companion object {
        const val STAGE_ARTICLE_CREATED = 0
        const val STAGE_ARTICLE_ADDED = 1
        const val STAGE_ARTICLE_PROGRESS = 2
        const val STAGE_ARTICLE_COMPLETED = 4

        const val STAGE_IMAGE_COMPLETED = 6

        const val STAGE_ARTICLE_CANCELED = 5

        const val STAGE_ARTICLE_ERROR = 112
    }
}
