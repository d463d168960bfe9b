/*
 * Loads a content item by id together with the collection it targets, then opens the share flow
 * for it. The collection travels through a Ref.ObjectRef shared with the caller. It is filled in
 * executeQuery and read in onResult.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import kotlin.jvm.internal.Ref

internal class TWXUrlNavigatorShareCallback(private val itemId: String?, private val collection: Ref.ObjectRef<TWXCollection?>, private val project: TWXProject?, private val activity: Activity?, private val urlCallback: TWXUrlNavigator.UrlCallback?) : RoomCallback<TWXContentItem> {
    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        val contentItem = database.itemDao()?.getById(itemId)

        if (contentItem != null) {
            // Uses targetCollectionId, not collectionId; if the item is missing, the ref keeps
            // whatever value the caller put there.
            collection.element = database.collectionsDao()?.getById(contentItem.targetCollectionId)
        }
        return database.itemDao()?.getById(itemId)
    }

    override fun onResult(o: Any?) {
        // When no item is found, nothing happens and finish is not called.
        if (o != null) {
            TWXNavigator.navigateToShare(project!!, collection.element!!, o as TWXContentItem, activity!!)
            TWXUrlNavigator.finish(urlCallback)
        }
    }
}
