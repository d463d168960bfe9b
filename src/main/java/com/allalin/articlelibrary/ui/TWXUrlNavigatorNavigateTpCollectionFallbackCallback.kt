/*
 * Opens the project's root collection as a fallback target. executeQuery fetches the root
 * collection by project id. onResult opens it with no content item, flag false and page 0, and
 * then ends URL navigation; activity must be non-null.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject

internal class TWXUrlNavigatorNavigateTpCollectionFallbackCallback(private val project: TWXProject, private val activity: Activity?, private val urlCallback: TWXUrlNavigator.UrlCallback?) : RoomCallback<TWXCollection> {

    override fun executeQuery(database: TWXDatabase): TWXCollection? {
        return database.collectionsDao()?.getRoot(project.id)
    }

    override fun onResult(o: Any?) {
        TWXNavigator.navigateToViewControllerForCollection(o as TWXCollection?, null, project, activity!!, false, 0)
        TWXUrlNavigator.finish(urlCallback)
    }
}
