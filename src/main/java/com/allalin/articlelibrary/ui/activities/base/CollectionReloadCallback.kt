/*
 * Refreshes an open collection screen from the database and then either updates it in place or
 * replaces it. executeQuery refetches the collection, project, root items and style, resets item
 * offline values through the download manager, and stores a new full-reload deadline on the
 * project. onResult uses the refetched collection. If the open mode is unchanged it reloads the
 * current activity; otherwise it opens a new screen for the collection and finishes this one.
 */
package com.allalin.articlelibrary.ui.activities.base

import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator

import java.util.Date
import java.util.Locale

/**
 * Only index 0 is used. It is set to true as soon as onResult runs, even if the rest of onResult
 * then fails.
 */
class CollectionReloadCallback(
    private val activity: TWXBaseCollectionActivity,
    private val projectReloadDone: BooleanArray
) : RoomCallback<TWXCollection> {

    override fun executeQuery(database: TWXDatabase): TWXCollection? {
        // Find collection.
        var collection = database
            .collectionsDao()!!
            .find(activity.collection!!.id)

        // Update project.
        activity.project = database
            .projectsDao()!!
            .getProjectById(activity.project!!.id)

        // Get items offline status.
        val rootCollection = database
            .collectionsDao()!!
            .getRoot(activity.project!!.id)

        // Items are fetched under the root collection's id, not the currently shown collection's
        // id.
        val offlineStatusContentList: List<TWXContentItem>? = database
            .itemDao()!!.getAll(activity.project!!.id, rootCollection!!.id)

        TWXDownloadManager.getJobManager(activity.context!!)!!
            .resetCollectionOfflineValues(activity.project!!, offlineStatusContentList!!,
                object : TWXCallbackWithResult<List<TWXContentItem>?> {
                    override fun callback(result: List<TWXContentItem>?) {
                        result?.let { contentItems ->
                            contentItems.forEach {
                                // Each item returned by the offline reset is passed back to the
                                // activity to refresh.
                                activity.reloadContentItem(it)
                            }
                        }
                    }
                })

        activity.reloadContentItem(activity.contentItem)

        // Reset reload data.
        if (activity.project != null) {
            val currentReloadDate = Date()
            // Date.time is in milliseconds, so this sets the deadline five minutes from now;
            // 12:00:00 becomes 12:05:00.
            currentReloadDate.time = currentReloadDate.time + 300000
            activity.project!!.nextFullReload = currentReloadDate

            // Saves the project so the new nextFullReload deadline persists.
            database.projectsDao()!!.insert(activity.project!!)
        }

        // Find style.
        if (activity.project != null && activity.collection != null) {
            activity.style = database
                    .collectionStyleDao()!!
                    .getFromCollectionStyleId(
                            activity.project!!.id,
                            activity.collection!!.collectionStyleId
                    )
        }

        return collection
    }

    override fun onResult(result: Any?) {
        val collection = result as TWXCollection?

        try {
            projectReloadDone[0] = true
            val previousOpenAs = activity.collection!!.openCollectionAs
            val newOpenAs = collection!!.openCollectionAs!!.lowercase(Locale.getDefault())

            // The comparison ignores case, so "List" and "list" count as the same mode and keep
            // this screen.
            if (previousOpenAs.equals(newOpenAs, ignoreCase = true)) {
                activity.collection = collection
                activity.reloadData()
            } else {
                TWXNavigator.navigateToViewControllerForCollection(
                    collection,
                    null,
                    activity.project!!,
                    activity,
                    shuffle = true,
                    onPageNumber = 0
                )

                activity.finish()
            }

            // This line is reached only when no NullPointerException occurred earlier. If the
            // collection was not found or a field was null, the error is logged and the
            // full-reload flag stays set.
            activity.isFullReloadNeeded = false
        } catch (e: NullPointerException) {
            TWXLogger.error(e)
        }
    }
}
