/*
 * Looks up a collection's size for a project and acts only when the size is non-null and non-zero.
 * For a regular collection it reports true through the optional callback. For the root collection
 * it calls the activity's online-toggle routine instead, and the callback is never called.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject

internal class ToggleOfflineCollectionCallback(
        private val project: TWXProject,
        private val collection: TWXCollection,
        private val callback: TWXCallbackWithResult<Boolean>?,
        private val activity: TWXBaseCollectionActivity
) : RoomCallback<Long> {

    override fun executeQuery(database: TWXDatabase): Long? {
        val dao = database.collectionsDao()!!
        return dao.getCollectionSize(this.project.id, this.collection.id)
    }

    override fun onResult(result: Any?) {
        // A null or zero size ends here without any callback.
        if ((result as Long?) != null && result != 0L) {
            if (!this.collection.isRoot) {
                this.callback?.callback(true)
            } else {
                this.activity.toggleOfflineOptionCollectionOnline(this.project, this.collection, this.collection.id)
            }
        }
    }
}
