/*
 * Receives the answer from the delete dialog. Only on "OK" does it queue
 * ToggleOfflineDeleteRoomCallback through TWXDatabaseHelper.executeTask, handing over the same
 * collection, content item, project and callback. Any other answer does nothing, so the collection
 * keeps its state and the callback never runs.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

internal class ToggleOfflineDeleteConfirmCallback(private val activity: TWXBaseCollectionActivity,
                                                  private val collection: TWXCollection,
                                                  private val contentItem: TWXContentItem?,
                                                  private val project: TWXProject,
                                                  private val callback: TWXCallbackWithResult<Boolean>?) :
        TWXCallbackCompletion {

    override fun complete(error: String?) {
        // Only the exact string "OK" confirms, and null falls through silently.
        if (error == "OK") {
            TWXDatabaseHelper.executeTask(activity.context,
                    ToggleOfflineDeleteRoomCallback(collection, activity, contentItem, project, callback))
        }
    }
}
