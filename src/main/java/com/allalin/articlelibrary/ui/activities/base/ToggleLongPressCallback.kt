/*
 * Resolves the collection behind a long-pressed content item. For a non-root collection link whose
 * target has items, it runs the activity's offline toggle when the collection is offline. When the
 * collection is online, it sets the on-demand flag and runs the dialog-based on-demand toggle.
 * executeQuery fills contentItems and onResult reads it, so the two calls must happen in that
 * order on one instance.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem

internal class ToggleLongPressCallback(
    private val item: TWXContentItem,
    private val activity: TWXBaseCollectionActivity,
    private val callback: TWXCallbackWithResult<Boolean>
) :
    RoomCallback<Any> {

    /**
     * This stays null when the item has no target collection or the target is missing. In either
     * case onResult takes no action.
     */
    var contentItems: List<TWXContentItem>? = null

    override fun executeQuery(database: TWXDatabase): Any? {
        var collection: TWXCollection? = null
        // Without a target, the item's own collection is loaded, and collectionId must be
        // non-null.
        if (item.targetCollectionId == null) {
            collection = database.collectionsDao()!!.getById(item.collectionId!!)
        } else {
            //target collection of the item, with its content items
            collection = database.collectionsDao()!!.getById(item.targetCollectionId!!)
            if (collection != null) {
                // The collection's projectId must be non-null here, because the !! throws
                // otherwise.
                contentItems = database.itemDao()?.getAllFromCollectionId(collection.projectId!!, collection.id)
            }
        }
        return collection
    }

    override fun onResult(result: Any?) {
        // Non-collection results, null and root collections all stop here.
        val collection = result as? TWXCollection?
        if (collection != null && !collection.isRoot) {
            //this is a collection
            if (item.contentType.equals("collection-link")) {
                //user clicked a link to an internal collection
                if (contentItems != null && !contentItems!!.isEmpty()) {
                    // Offline collections also pass the long-pressed item to the toggle.
                    if (collection.isOffline) {
                        activity.toggleOfflineOptionCollectionOffline(
                            activity.project!!,
                            collection,
                            item,
                            callback
                        )
                    } else if (!collection.isOffline) {
                        // The static flag is set before the dialog toggle runs, so it is already
                        // true while the dialog is shown.
                        TWXBaseCollectionActivity.isOnDemand = true
                        activity.toggleOfflineOptionCollectionOnlineOnDemandWithDialog(
                            activity.project!!,
                            collection,
                            callback
                        )
                    }
                }

            }
        }
    }

}
