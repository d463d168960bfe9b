/*
 * Checks the same stored collection size as the download check, but to remove an offline copy. A
 * non-zero size shows a delete confirmation dialog. The answer goes to
 * ToggleOfflineDeleteConfirmCallback, together with the content item and callback. A null or zero
 * size skips the dialog and renews the offline state with false straight away.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXAlerter

internal class ToggleOfflineDeleteCheckCallback(private val project: TWXProject,
                                                private val collection: TWXCollection,
                                                private val activity: TWXBaseCollectionActivity,
                                                private val contentItem: TWXContentItem?,
                                                private val callback: TWXCallbackWithResult<Boolean>?) :
        RoomCallback<Long> {

    /**
     * The query is the same getCollectionSize lookup on project.id and collection.id that the
     * download checks use.
     */
    override fun executeQuery(database: TWXDatabase): Long? =
            database.collectionsDao()!!.getCollectionSize(project.id, collection.id)

    override fun onResult(result: Any?) {
        val size = result as Long?
        if (size != null && size != 0L) {
            TWXAlerter.showOkCancel(title = "",
                    message = activity.resources.getString(R.string.offline_dialog_delete_text),
                    context = activity.context,
                    positiveButtonText = activity.resources.getString(R.string.offline_button_delete),
                    negativeButtonText = activity.resources.getString(R.string.cancel),
                    completionCallback = ToggleOfflineDeleteConfirmCallback(activity, collection, contentItem, project, callback))
        } else {
            // With a size of null or 0L, there is no dialog and no delete task, and the callback
            // is not invoked on this path.
            activity.renewCollectionOffline(false)
        }
    }
}
