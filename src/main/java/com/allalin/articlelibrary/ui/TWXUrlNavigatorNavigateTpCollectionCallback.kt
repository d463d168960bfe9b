/*
 * Opens the project's root collection. executeQuery returns the root collection for the project
 * id. onResult opens that collection with no content item, flag false and page 0, and then ends
 * URL navigation; activity must be non-null at that point.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject

internal class TWXUrlNavigatorNavigateTpCollectionCallback(private val project: TWXProject, private val activity: Activity?, private val urlCallback: TWXUrlNavigator.UrlCallback?) : RoomCallback<TWXCollection> {

    override fun executeQuery(database: TWXDatabase): TWXCollection? {
        return database.collectionsDao()?.getRoot(project.id)
    }

    override fun onResult(o: Any?) {
        TWXNavigator.navigateToViewControllerForCollection(o as TWXCollection?, null, project, activity!!, false, 0)
        TWXUrlNavigator.finish(urlCallback)
    }
}
