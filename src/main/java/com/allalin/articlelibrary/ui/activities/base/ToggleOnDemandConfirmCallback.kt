/*
 * Handles the on-demand download dialog. On "OK", it requests the online toggle for the collection
 * and then reports true to the callback, if one was given. Unlike ToggleDialogConfirmCallback, it
 * does this whatever isRoot is, and it leaves isOnDemand untouched when the answer is not "OK".
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject

internal class ToggleOnDemandConfirmCallback(private val activity: TWXBaseCollectionActivity,
                                             private val project: TWXProject,
                                             private val collection: TWXCollection,
                                             private val callback: TWXCallbackWithResult<Boolean>?) :
        TWXCallbackCompletion {

    override fun complete(error: String?) {
        if (error == "OK") {
            // The toggle is requested before the callback runs, using the collection's own id as
            // the third argument.
            activity.toggleOfflineOptionCollectionOnline(project, collection, collection.id)
            if (callback != null) {
                callback.callback(true)
            }
        }
    }
}
