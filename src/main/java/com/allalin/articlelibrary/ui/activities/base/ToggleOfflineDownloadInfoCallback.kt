/*
 * Copies the offline info for a collection into the activity: the totals, and the per-file and
 * per-image size maps. It then picks an outcome on uiActivity's UI thread. On success there are
 * three cases. A maxSize of zero or less completes as not offline. Nothing to fetch and no
 * articles completes as offline. Otherwise, unless the download was cancelled, it sets the
 * progress totals and starts the job manager download. On error, a no-space error updates the
 * progress fragment and logs, any other error removes the fragment and displays the message, and
 * both then renew the state as not offline.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.widget.Toast
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment

/**
 * The callback that is called when info about a download is collected (IJobManager.canOfflineDownload):
 * starts the download, completes at once when there is nothing to fetch, or reports the error.
 */
internal class ToggleOfflineDownloadInfoCallback(private val activity: TWXBaseCollectionActivity,
                                                 private val uiActivity: TWXBaseCollectionActivity,
                                                 private val downloadId: String?,
                                                 private val collection: TWXCollection,
                                                 private val project: TWXProject) :
        TWXCallbackWithResult<TWXOfflineInfo> {

    override fun callback(result: TWXOfflineInfo?) {
        // result!! throws on a null result, before anything is posted to the UI thread.
        activity.totalSizeToDownload = result!!.totalSize
        activity.sizeDownloaded = (result.totalSize - result.toDownload)
        // toMutableMap makes new maps, so later changes by the activity do not touch result's
        // maps.
        activity.offlineZipFiles = result.fileSizes.toMutableMap()
        activity.offlineImages = result.imageSizes.toMutableMap()

        // The branches touch fragments and toasts, so they are posted to uiActivity, which may be
        // a different instance from activity.
        uiActivity.runOnUiThread {
            if (result.getThrowable() == null) {
                when {
                    result.maxSize <= 0 -> {
                        activity.renewCollectionOffline(false)
                        // downloadId!! throws here if the id is null.
                        activity.onDownloadOfflineComplete(downloadId!!)
                    }
                    result.toDownload == 0L && result.articleCount == 0 -> {
                        // There is nothing to download
                        activity.removeLoadingFragment(downloadId)
                        activity.renewCollectionOffline(true)
                        activity.onDownloadOfflineComplete(downloadId!!)
                    }
                    // When the download is cancelled, no branch matches, so nothing is renewed or
                    // completed.
                    !activity.isDownloadCancelled -> {
                        // The totals only reach a fragment tagged with downloadId; if there is no
                        // such fragment, they are dropped but the download still starts.
                        val totalsPerBundle = activity.firstBundleProgressFragment(collection, activity.contentItem)
                        val fragment = activity.supportFragmentManager.findFragmentByTag(downloadId)
                        as TWXDownloadProgressFragment?
                        fragment?.setTotalToDownload(totalsPerBundle)
                        // Without a context, neither the toast nor the download happens.
                        activity.context?.let { context ->
                            Toast.makeText(context, "Downloading started...", Toast.LENGTH_LONG).show()
                            //  START DOWNLOAD
                            TWXDownloadManager.getJobManager(context)!!
                                    .startDownloadingCollections(project, arrayOf(collection))
                        }
                    }
                }
            } else {
                // The error case is chosen by exact message text, and a null message takes the
                // else branch.
                when (result.getThrowable()!!.message) {
                    "ERROR_NOT_ENOUGH_SPACE" -> {
                        // The fragment is kept and marked with the no-space error, using the
                        // totalSizeToDownload copied above from result.totalSize.
                        val fragment = activity.supportFragmentManager.findFragmentByTag(downloadId)
                        as TWXDownloadProgressFragment?
                        fragment?.setNoSpaceLeftError(activity.totalSizeToDownload)
                        val errorMsg = activity.resources
                                .getString(R.string.offline_monolithic_no_space,
                                        TWXDiskUsageKit.readableFileSize(result.totalSize))
                        // This case only logs the message and does not call displayError.
                        TWXLogger.error(errorMsg)
                    }
                    else -> {
                        // Any other error takes the progress fragment away and shows the message.
                        activity.removeLoadingFragment(downloadId)
                        activity.displayError(result.getThrowable()!!.message)
                    }
                }
                // This runs after either error branch.
                activity.renewCollectionOffline(false)
            }
        }
    }
}
