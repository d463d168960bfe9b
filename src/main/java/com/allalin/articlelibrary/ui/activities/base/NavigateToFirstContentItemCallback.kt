/*
 * Loads every content item of a collection and opens the one with the lowest sort order. Weblinks
 * go through the activity's navigateToWebLink, and other items go through TWXNavigator unless the
 * collection opens as detail. In each case the activity reloads its data first.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.app.Activity
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXNavigator

/**
 * Opens the first content item (by sort order) of the collection in [TWXBaseCollectionActivity]
 */
internal class NavigateToFirstContentItemCallback(
    private val project: TWXProject,
    private val collection: TWXCollection?,
    private val activity: TWXBaseCollectionActivity
) :
    RoomCallback<TWXContentItem> {

    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        // Both itemDao() and collection must be non-null here, because the !! throws otherwise.
        val list = database.itemDao()!!.getAllFromCollectionId(project.id, collection!!.id) as ArrayList<TWXContentItem?>
        // sortBy sorts in place, so firstOrNull picks the smallest sortOrder, and nulls sort
        // first. For example, sort orders [3, 1, 2] give the item with 1.
        list.sortBy { it?.sortOrder }
        // An empty collection yields null here.
        return list.firstOrNull()
    }

    override fun onResult(result: Any?) {
        val contentItem = result as TWXContentItem?
        if (contentItem != null) {
            // A null result skips both the reload and any navigation.
            activity.reloadData()
            if (contentItem.contentType == "weblink") {
                activity.navigateToWebLink(contentItem)
            } else if (!collection!!.openCollectionAs.equals("detail", ignoreCase = true)) {
                TWXNavigator.navigateToContentItem(contentItem, collection, project, 0, activity.context as Activity)
            }

        }
    }

}
