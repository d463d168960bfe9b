/*
 * Resolves a URL that names a collection and optionally a content item, then routes to the right
 * screen. executeQuery finds the collection by name and keeps it in myCollection. When that
 * collection holds a single pdf and opens as detail, it keeps the pdf as myContentItem, and it
 * returns the item matched by finalContentItemName. onResult checks these cases in order: an
 * unknown collection reports the URI as not a URL, and a matching current item or collection is
 * handed to tpCollectionCallback. Otherwise it navigates to the item or to the collection.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import android.net.Uri
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

internal class TWXUrlNavigatorNavigateTpCollectionContentCallback(private val collectionName: String, private val project: TWXProject, private val finalContentItemName: String?, private val urlCallback: TWXUrlNavigator.UrlCallback?, private val uri: Uri, private val tpCollectionCallback: TWXUrlNavigator.TpCollectionCallback?, private val contentItemId: String?, private val finalPageNumber: Int, private val collection: TWXCollection?, private val extern: Boolean, private val activity: Activity?) : RoomCallback<TWXContentItem> {

    /**
     * Both fields are written in executeQuery and read in onResult, so onResult depends on
     * executeQuery having run first on this same instance.
     */
    private var myCollection: TWXCollection? = null
    private var myContentItem: TWXContentItem? = null

    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        myCollection = database.collectionsDao()?.find(collectionName)

        if (myCollection != null) {

            // a collection holding a single pdf that opens as detail shows that item directly
            if (database.itemDao()!!.getCount(project.id, myCollection!!.id) == 1) {
                val contentItem = database.itemDao()?.getAll(project.id, myCollection!!.id)!!.get(0)
                if (contentItem?.contentType == "pdf" && myCollection!!.openCollectionAs == "detail") {
                    myContentItem = contentItem
                }
            }

            // This lookup runs even when a single pdf was chosen above; onResult decides which of
            // the two is used.
            return database.itemDao()?.findByCollection(project.id, myCollection!!.id, finalContentItemName)
        }
        return null
    }

    override fun onResult(o: Any?) {
        val item = o as TWXContentItem?
        if (myCollection == null) {
            if (urlCallback != null) {
                urlCallback.isNotUrl(uri)
            }
            return
        }

        // The item is the one already shown, so only the page changes and no new screen opens.
        if (tpCollectionCallback != null && item != null && item.id == contentItemId) {
            tpCollectionCallback.onUrlLoadIsSameContentItem(finalPageNumber)
            TWXUrlNavigator.finish(urlCallback)
            return
        }

        // extern forces a fresh navigation even when the link stays inside the current collection.
        if (tpCollectionCallback != null && collection != null && collection.id == myCollection!!.id && !extern) {
            tpCollectionCallback.onUrlLoadIsSameCollection(item, finalPageNumber)
            TWXUrlNavigator.finish(urlCallback)
            return
        }

        // Pdf items open with the caller's collection rather than the looked-up one; the non-pdf
        // branch below uses myCollection and does not call finish.
        if (item != null && item.contentType.equals("pdf", ignoreCase = true)) {
            TWXNavigator.navigateToContentItem(item, collection, project, finalPageNumber, activity!!)
            TWXUrlNavigator.finish(urlCallback)
        } else if (item != null) {//item
            TWXNavigator.navigateToContentItem(item, myCollection, project, finalPageNumber, activity!!)
        } else {
            //collection
            if (myContentItem == null) {
                myContentItem = item
            }
            TWXNavigator.navigateToViewControllerForCollection(myCollection, myContentItem, project, activity!!, true, finalPageNumber)
            TWXUrlNavigator.finish(urlCallback)
        }

    }
}
