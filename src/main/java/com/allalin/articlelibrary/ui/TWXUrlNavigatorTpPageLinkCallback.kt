/*
 * Handles a link to a page inside a content item. A navto link carries the page in the URI
 * fragment; any other scheme carries it in the path. executeQuery finds the target item by the URI
 * host within the current collection, or by itemId. It records the item's collection and whether
 * it fell back to the current article. onResult derives the page number, rewrites the last history
 * entry for the current article, tracks or skips analytics, and then reuses the current view
 * through tpCollectionCallback or navigates to the item.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import android.net.Uri
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.articlelibrary.util.categories.TWXString

internal class TWXUrlNavigatorTpPageLinkCallback(private val itemId: String?, private val project: TWXProject?, private val collection: TWXCollection?, private val uri: Uri, private val currentPageNumber: Int, private val activity: Activity?, private val tpCollectionCallback: TWXUrlNavigator.TpCollectionCallback?, private val urlCallback: TWXUrlNavigator.UrlCallback?) : RoomCallback<TWXContentItem> {

    private var currentContentItem: TWXContentItem? = null
    private var myCollection: TWXCollection? = null
    /**
     * Set when no target was found and the current item stands in as the target.
     */
    private var isCurrentArticle = false


    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        currentContentItem = database.itemDao()?.getById(itemId)

        var myContentItem: TWXContentItem?

        if (project != null && collection != null) {
            // The URI host is the lookup key within the given project and collection.
            myContentItem = database.itemDao()?.findbyProject(project.id, uri.host, collection.id)
        } else if (itemId != null) {
            myContentItem = database.itemDao()?.getById(itemId)
        } else {
            myContentItem = null
        }

        if (myContentItem != null) {
            myCollection = database.collectionsDao()?.getById(myContentItem.collectionId)
        } else {
            // Falls back to the current item; isCurrentArticle is set even if this lookup also
            // returns null.
            myContentItem = database.itemDao()?.getById(itemId)
            isCurrentArticle = true
        }
        return myContentItem
    }

    override fun onResult(o: Any?) {
        val item = o as TWXContentItem?

        var pageNumber = 0

        try {
            if (uri.getScheme().equals("navto", ignoreCase = true)) {
                // The page comes straight from the fragment, e.g. a fragment of -3 gives page 3;
                // an empty fragment gives 0.
                pageNumber = if (uri.getFragment() != null && uri.getFragment()!!.length > 0) Math.abs(Integer.parseInt(uri.getFragment()!!)) else 0
            } else {
                // The path holds a 1-based page that becomes 0-based, e.g. a path trimming to 5
                // gives 4; a non-number throws into the catch and leaves pageNumber at 0.
                pageNumber = if (uri.path != null && uri.path!!.contains("/")) Math.abs(Integer.parseInt(TWXString.trimStringByString(uri.path!!, "/")) - 1) else 0
            }

            if (isCurrentArticle) {
                //double sure
                if (TWXUrlNavigator.historyBackList[TWXUrlNavigator.historyBackList.size - 1].contains(uri.getScheme().toString() + "://" + item!!.name)) {
                    TWXUrlNavigator.historyBackList.removeAt(TWXUrlNavigator.historyBackList.size - 1)
                    TWXUrlNavigator.onSaveHistoryBack(Uri.parse(uri.getScheme() + "://" + item.name + "/" + currentPageNumber), item, currentPageNumber)
                }
            }
        } catch (e: Exception) {

        }



        // A false flag skips tracking only once, because it is reset to true right here.
        if (TWXUrlNavigator.trackAnalytics) {
            TWXNewAnalyticsService.getInstance(activity!!)?.trackPageLink(project!!, collection, currentContentItem, currentPageNumber, uri.toString())
        } else {
            TWXUrlNavigator.trackAnalytics = true
        }

        // Only the item branch below ends URL navigation; the two callback branches leave that to
        // the current view, and a null item reports the URI as not a URL.
        if (item != null && tpCollectionCallback != null && item.id == itemId) {
            tpCollectionCallback.onUrlLoadIsSameContentItem(pageNumber)
        } else if (tpCollectionCallback != null && myCollection != null && collection!!.id == myCollection!!.id) {
            tpCollectionCallback.onUrlLoadIsSameCollection(item, pageNumber)
        } else if (item != null) {
            TWXNavigator.navigateToContentItem(item, myCollection, project!!, pageNumber, activity!!)
            TWXUrlNavigator.finish(urlCallback)
        } else {
            if (urlCallback != null) {
                urlCallback.isNotUrl(uri)
            }
        }
    }
}
