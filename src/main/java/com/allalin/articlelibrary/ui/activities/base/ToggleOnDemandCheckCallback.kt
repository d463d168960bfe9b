/*
 * Checks the stored collection size with the same query, condition and download dialog text as
 * ToggleDialogCheckCallback. The answer goes to ToggleOnDemandConfirmCallback instead. A null or
 * zero size shows nothing and never calls the callback.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXAlerter

internal class ToggleOnDemandCheckCallback(private val project: TWXProject,
                                           private val collection: TWXCollection,
                                           private val activity: TWXBaseCollectionActivity,
                                           private val callback: TWXCallbackWithResult<Boolean>?) :
        RoomCallback<Long> {

    override fun executeQuery(database: TWXDatabase): Long? =
            database.collectionsDao()!!.getCollectionSize(project.id, collection.id)

    override fun onResult(result: Any?) {
        // The cast throws if executeQuery's value arrives as any type other than Long or null.
        val size = result as Long?
        if (size != null && size != 0L) {
            TWXAlerter.showOkCancel(title = "",
                    message = activity.resources.getString(R.string.offline_dialog_download_text),
                    context = activity.context,
                    positiveButtonText = activity.resources.getString(R.string.offline_button_download),
                    negativeButtonText = activity.resources.getString(R.string.cancel),
                    completionCallback = ToggleOnDemandConfirmCallback(activity, project, collection, callback))
        }
    }
}
