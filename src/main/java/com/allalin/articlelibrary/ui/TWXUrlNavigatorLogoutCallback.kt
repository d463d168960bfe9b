/*
 * Clears a project's entitlement token and then decides how to leave the current screen.
 * executeQuery writes the project back with an empty token. onResult then either tells the browse
 * or detail activity that logout is done, when the collection is the root, or closes the activity
 * with a message. In every case it ends URL navigation through TWXUrlNavigator.finish.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity

internal class TWXUrlNavigatorLogoutCallback(private val project: TWXProject, private val collection: TWXCollection?, private val context: Activity, private val urlCallback: TWXUrlNavigator.UrlCallback?) : RoomCallback<Any> {

    override fun executeQuery(database: TWXDatabase): Any? {
        // The token is blanked on the passed-in project object itself, so the caller's instance
        // loses it too before insert writes it back.
        project.entitlementToken = ""
        database.projectsDao()?.insert(project)
        return null
    }

    override fun onResult(o: Any?) {
        // Only a root collection keeps its screen open; if the context is neither activity type,
        // nothing happens here except the finish call below.
        if (collection != null && collection.isRoot) {

            if (context is TWXBrowseCollectionActivity) {
                context.logoutDone()
            } else if (context is TWXDetailCollectionActivity) {
                context.logoutDone()
            }
        } else {
            TWXActivityKit.finishWithMessage(5, context)
        }

        TWXUrlNavigator.finish(urlCallback)
    }
}
