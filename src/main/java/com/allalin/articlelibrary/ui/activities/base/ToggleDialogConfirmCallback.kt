/*
 * Handles the answer from the download dialog. Only "OK" counts as yes. A non-root collection then
 * reports true to the caller's callback, and a root collection starts the activity's online
 * toggle. Every other answer clears the shared on-demand flag.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject

internal class ToggleDialogConfirmCallback(private val collection: TWXCollection,
                                           private val callback: TWXCallbackWithResult<Boolean>?,
                                           private val activity: TWXBaseCollectionActivity,
                                           private val project: TWXProject) :
        TWXCallbackCompletion {

    override fun complete(error: String?) {
        // The match is exact, so null, "Cancel" or any other text takes the else branch.
        if (error == "OK") {
            if (!collection.isRoot) {
                callback?.callback(true)
            } else {
                // The root path does not call the callback at all.
                activity.toggleOfflineOptionCollectionOnline(project, collection, collection.id)
            }
        } else {
            // isOnDemand is read through the class name, so resetting it affects every activity
            // instance, not just this one.
            TWXBaseCollectionActivity.isOnDemand = false
        }
    }
}
