/*
 * Turns off a collection's offline state, then frees the disk space of its items. The collection
 * is written first in one transaction. Next the activity's content item and isDownloadRemoved flag
 * are updated. Then the collection's items are loaded and, in a second transaction, each deletable
 * item is cleared and written back. onResult reloads the activity's data and reports false to the
 * callback.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * Toggle offline option for collection that is downloaded
 *
 * @param collection     the collection
 * @param project        the project
 * @param callback       the callback
 */
internal class ToggleOfflineDeleteRoomCallback(private val collection: TWXCollection,
                                               private val activity: TWXBaseCollectionActivity,
                                               private val contentItem: TWXContentItem?,
                                               private val project: TWXProject,
                                               private val callback: TWXCallbackWithResult<Boolean>?) :
        RoomCallback<List<TWXContentItem>> {

    @Suppress("NAME_SHADOWING")
    override fun executeQuery(database: TWXDatabase): List<TWXContentItem>? {
        // This changes the passed-in object itself, so anyone holding the same instance sees
        // isOffline false even before the insert.
        collection.isOffline = false
        database.runInTransaction({
            val dao = database.collectionsDao()!!
            dao.insert(collection)
        })
        activity.reloadContentItem(contentItem)
        // The activity's flag is set before the item cleanup, so it is already true if that
        // cleanup throws.
        activity.isDownloadRemoved = true
        val itemDao = database.itemDao()!!
        val items = itemDao.getAllFromCollectionId(project.id, collection.id)
        database.runInTransaction({
            // items!! throws if the DAO returns null, and an empty list skips the loop.
            if (items!!.isNotEmpty()) {
                for (record in items) {
                    // Items for which mayBeDeleted returns false keep both their cache and their
                    // diskUsage.
                    if (record!!.mayBeDeleted(database)) {
                        // Without a context, the cache stays on disk, but diskUsage is still set
                        // to 0 and saved.
                        if (activity.context != null) {
                            record.clearDiskCache(activity.context!!)
                        }
                        record.diskUsage = 0
                        val itemDao = database.itemDao()!!
                        itemDao.insert(record)
                    }
                }
            }
        })

        // The result is always null, and onResult does not read it.
        return null
    }

    override fun onResult(result: Any?) {
        activity.reloadData()
        callback?.callback(false)
    }
}
