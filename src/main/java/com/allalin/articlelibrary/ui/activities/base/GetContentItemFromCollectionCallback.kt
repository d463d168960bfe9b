/*
 * Finds the project's content items whose target is the given collection, and stores the first one
 * on the activity as its clicked content item. The lookup happens in executeQuery, and the
 * activity is changed only in onResult.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * Looks up the content item that targets the collection and stores it as the clicked content item
 * of [TWXBaseCollectionActivity]
 */
internal class GetContentItemFromCollectionCallback(
    private val project: TWXProject,
    private val collection: TWXCollection,
    private val activity: TWXBaseCollectionActivity
) :
    RoomCallback<List<TWXContentItem>> {

    override fun executeQuery(database: TWXDatabase): List<TWXContentItem>? {
        // If itemDao() returns null, the safe call yields null and no query runs.
        return database.itemDao()?.getByTargetCollectionId(project.id, collection.id)
    }

    override fun onResult(result: Any?) {
        // If the result is not a list, or the list is empty, clickedContentItem keeps its earlier
        // value and is not cleared. When there are several matches, only index 0 is kept, in
        // whatever order the DAO returns them.
        if (result is List<*>) {
            if (!result.isEmpty()) {
                activity.clickedContentItem = result[0] as? TWXContentItem
            }
        }
    }
}
