/*
 * Listener for the search database download. Every outcome, whether unchanged, progress of at
 * least 100, or an error, ends by marking the search database as downloaded on the UI thread and
 * asking the activity to check whether it can open the collection offline.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.kits.core.TWXLogger

class TWXProjectActivitySearchDatabaseListener(private val projectActivity: TWXProjectActivity) : IProjectResourcesDownloadListener {

    override fun onNothingChanged() {
        onProgress(100)
    }

    override fun onProgress(progress: Int) {
        projectActivity.runOnUiThread {
            if (progress >= 100) {
                projectActivity.isSearchDatabaseDownloaded = true
                projectActivity.checkGoToCollectionOffline()
            }
        }
    }

    override fun onError(responseCode: Int, e: Throwable?) {
        // A 404 is not logged. Like every other error, it is then treated as a finished download,
        // so a failure never blocks navigation.
        if (responseCode != 404) TWXLogger.error("SEARCH COLLECTION RESOURCE JOB", e)
        onProgress(100)
    }
}
