/*
 * Adds a TWXDownloadProgressFragment to the content frame under the given download id once the
 * collection query completes. Its arguments come from the activity's firstBundleProgressFragment,
 * which is called with the collection and the activity's current content item.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.os.Bundle
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment

internal class SetDownloadProgressFragmentCallback(
    private val project: TWXProject,
    private val collection: TWXCollection?,
    private val activity: TWXBaseCollectionActivity,
    private val downloadId: String
) :
    RoomCallback<TWXContentItem> {

    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        // collection must be non-null here, because the !! throws otherwise.
        val list = database.itemDao()!!.getAllFromCollectionId(project.id, collection!!.id) as ArrayList<TWXContentItem?>
        list.sortedBy { it?.sortOrder }
        return list.firstOrNull()
    }

    override fun onResult(result: Any?) {
        // The arguments come from the activity's state, and result is not read here.
        val args: Bundle? = activity.firstBundleProgressFragment(collection, activity.contentItem)

        val fragment = TWXDownloadProgressFragment()
        fragment.arguments = args
        activity.addLoadingFragment(R.id.content_frame, fragment, downloadId)
    }

}
