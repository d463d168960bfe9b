/*
 * Runs one offline download of a project's collections under a single download id. start() queues
 * an article job for each item with content and a Picasso fetch for each image missing from the
 * cache, skipping items already stored locally or already being downloaded, and records every
 * expected completion tag in downloadCount. Because the job is subscribed to TWXDownloadSubscribe,
 * onDownloadArticleUpdate receives the resulting events. It marks tags done and refreshes a
 * progress notification that is shown only while the keyguard is locked, and it closes the job
 * once no tag is still false. close() unsubscribes, marks the collections offline in one
 * transaction on success, and then invokes the callback.
 */
package com.allalin.articlelibrary.data.download

import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger

import java.util.HashMap

/**
 * TWXDownloadOfflineJob:
 * Handles a sequence of downloads under one 'downloadId'. Listens to TWXDownloadSubscribe events.
 */
internal class TWXDownloadOfflineJob (private val context: Context?) : TWXDownloadSubscribe.TWXDownloaderSubscriber {
    /**
     * Set by start; "offline_<downloadId>" is the tag prefix used to pick this job's events out of
     * all download updates.
     */
    var downloadId: String? = null
        private set
    companion object {
        const val OFFLINE_PROGRESS_ARTICLES = "offlineProgressArticles"
        const val OFFLINE_PROGRESS_IMAGES = "offlineProgressImages"
        const val OFFLINE_PROGRESS_ZIP_FILES = "offlineProgressZipFiles"
        const val OFFLINE_ZIP_FILES_SIZE = "offlineZipFilesSize"
        const val OFFLINE_IMAGES_SIZE = "offlineImagesSize"
        const val OFFLINE_SIZE_DOWNLOADED = "sizedownloaded"
        const val OFFLINE_TOTAL_SIZE_TO_DOWNLOAD = "totalSizeToDownload"
        private const val channelId = "channel-01"
        private const val channelName = "Offline Channel"
    }
    /**
     * Derived from downloadId in start, so the same id always maps to the same notification.
     */
    private var notificationId = 0
    private lateinit var collections: Array<TWXCollection>
    /**
     * Pending completion tags mapped to done flags; the job finishes when no value is false. Keys
     * are "offline_<id>_<itemId>_<name>" for articles and "offline_<id>_<itemId>_<url>" for
     * images.
     */
    private var downloadCount: MutableMap<String, Boolean> = HashMap()
    private var mNotifyManager: NotificationManager? = null
    private var builder: NotificationCompat.Builder? = null
    private var myKM: KeyguardManager? = null
    /**
     * Summed over every item in the collections, including those skipped as already present.
     */
    private var totalSize: Long = 0
    private var toDownload: Long = 0
    /**
     * Tags that reached a completed stage; its size is the numerator of the "done/total" subtext.
     */
    private val progressDownload: MutableMap<String, String?> = HashMap()
    /**
     * Item id to article percent; seeded with 0 in start so that replace() later updates only
     * queued articles.
     */
    private val offlineProgressZipFiles: MutableMap<String, Int?> = HashMap()
    private val offlineProgressImages: MutableMap<String, String?> = HashMap()
    private val offlineProgressArticles: MutableMap<String, String?> = HashMap()
    private var filesDownloadSize: MutableMap<String, Long?> = HashMap()
    /**
     * Image URL to the value 100, filled only for images that missed the cache.
     */
    private var imagesDownloadSize: MutableMap<String, Int?> = HashMap()
    private var close: TWXCallback? = null
    private var title: String? = null
    /**
     * Set by stopCollectionDownload so that late updates are ignored.
     */
    private var stop = false

    /**
     * Only called after start has passed its null-context check. The 0-of-10 progress is a
     * placeholder until the first update sets the maximum to downloadCount.size.
     */
    private fun build(): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context!!, channelId)
        builder.setProgress(10, 0, false)
        builder.setOnlyAlertOnce(true)
        builder.setOngoing(false)

        if (title != null && title!!.isNotEmpty()) {
            builder.setContentTitle("Download Offline ($title)")
        } else {
            builder.setContentTitle("Download Offline")
        }
        builder.setSmallIcon(context.applicationInfo.icon)
        return builder
    }

    /**
     * Shares the instance lock with onDownloadArticleUpdate, so updates from other threads wait
     * until downloadCount is fully built. Otherwise an early completion could find no false flag
     * and close too soon.
     */
    @Synchronized
    fun start(downloadId: String, project: TWXProject, collections: Array<TWXCollection>, callback: TWXCallback?) {
        // The callback and id are stored before the null check, so close() can still report back.
        close = callback
        this.downloadId = downloadId

        if (context == null) {
            // collections is not yet assigned here; the false path of close never reads it.
            close(false, downloadId)
            return
        }

        this.collections = collections

        // Subscribes before any job is queued, so no completion event is missed.
        TWXDownloadSubscribe.subscribe(this)

        if (mNotifyManager == null) mNotifyManager = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)!!
        myKM = (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel(channelId, channelName, importance)
            mNotifyManager!!.createNotificationChannel(mChannel)
        }
        // Notification id derived from the first (at most 50) bytes of the download id
        notificationId = 0
        // Signed byte values are summed, so for "ab" the id is 97 + 98 = 195, while non-ASCII
        // bytes add negative values.
        val array = downloadId.toByteArray()
        val length = if (array.size < 50) array.size else 50
        if (length > 0) {
            var i = 0
            do {
                notificationId += array[i++].toInt()
            } while (i < length)
        }

        title = project.title
        // With a single collection the title becomes "Project - Collection".
        if (collections.size == 1) title = "$title - ${collections[0].title}"

        this.builder = build()
        builder!!.setContentText("Download in progress")

        val db = TWXDatabaseHelper.getDatabase(context)
        this.filesDownloadSize = HashMap()
        this.imagesDownloadSize = HashMap()
        this.downloadCount = HashMap()
        for (collection in collections) {
            val contentItems = db!!.itemDao()!!.getAllFromCollectionId(project.id, collection.id)!!
            for (contentItem in contentItems) {
                // The per-item prefix; article tags append "_<name>" and image tags append
                // "_<url>".
                val itemDownloadId = "offline_" + downloadId + "_" + contentItem!!.id
                val size = db.itemDao()!!.getContentSize(contentItem.getTargetId())
                totalSize += size

                // Skip if already downloaded locally
                if (contentItem.isDownloaded(context)) continue
                // Skip if the JobManager thinks it's already downloading
                if (TWXDownloadManager.getJobManager(context)!!.isDownloadingArticle(itemDownloadId)) continue

                // Start a new download job for this article
                if (contentItem.hasContent) {
                    toDownload += size
                    filesDownloadSize[contentItem.id] = size
                    offlineProgressZipFiles[contentItem.id] = 0
                    downloadCount[itemDownloadId + "_" + contentItem.name] = false
                    TWXDownloadManager.getJobManager(context)!!.downloadArticle(itemDownloadId + "_" + contentItem.name, project, collection, contentItem, true)
                }
                // imageLibrary must be non-null; images are checked even for items without article
                // content.
                val imgMap = contentItem.imageLibrary!!
                for ((_, value) in imgMap) {
                    if (!TextUtils.isEmpty(value)) {
                        var hasExeption = false
                        // A synchronous cache-only load. Success means the image is already cached
                        // and nothing is tracked for it. Any exception registers the image as
                        // pending.
                        try {
                            Picasso.get()
                                .load(value)
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .get()
                        } catch (e: Exception) {
                            hasExeption = true
                            downloadCount["${itemDownloadId}_$value"] = false
                            imagesDownloadSize[value!!] = 100
                        }

                        if (hasExeption) {
                            // Both success and error push STAGE_IMAGE_COMPLETED at 100, so a
                            // failed image still counts as finished and cannot block completion.
                            Picasso.get()
                                .load(value)
                                .fetch(object : Callback {
                                    override fun onSuccess() {
                                        var update = TWXArticleUpdate("${itemDownloadId}_$value", contentItem, true, TWXArticleUpdate.STAGE_IMAGE_COMPLETED)
                                        update.progress = 100
                                        TWXDownloadSubscribe.pushDownloadArticleUpdate(update)
                                    }

                                    override fun onError(e: Exception) {
                                        onSuccess()
                                    }
                                })
                        }
                    }
                }
            }
        }

        // Empty when every item was skipped or every image was already cached, so the collections
        // are marked offline at once.
        if (downloadCount.isEmpty()) {
            // Nothing to download => close out
            close(true, downloadId)
        } else {
            // Display a notification
            builder!!.setSubText("${progressDownload.size}/${downloadCount.size}")
            displayNotificationOnlyWhenScreenLocked()
        }
    }

    /**
     * Removing the subscriber first stops further updates. Only a successful close marks the
     * collections offline and broadcasts completion, and both run inside the transaction block.
     * The callback runs in either case.
     */
    private fun close(doneWithoutErrors: Boolean, downloadId: String?) {
        TWXDownloadSubscribe.remove(this)
        if (doneWithoutErrors) {
            val db = TWXDatabaseHelper.getDatabase(context)
            db!!.runInTransaction {
                for (collection in collections) {
                    collection.isOffline = true
                    db.collectionsDao()!!.insert(collection)
                }
                downloadId?.let { TWXDownloadSubscribe.pushDownloadOfflineComplete(it) }
            }
        }
        close!!.callback()
    }

    @Synchronized
    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        if (stop) return

        if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED || update.stage == TWXArticleUpdate.STAGE_IMAGE_COMPLETED) {
            // Events from other downloads fall through to the progress bookkeeping below only.
            if (update.tag.startsWith("offline_$downloadId")) {
                // Keyed by tag, so a repeated completion event for the same tag counts once.
                progressDownload[update.tag] = update.stage.toString()
                // Only expected tags flip to true; an unexpected tag with this prefix still raises
                // the done count.
                if (downloadCount.containsKey(update.tag)) downloadCount[update.tag] = true
                if (builder != null) {
                    // For example, with 3 expected tags and 2 done, the bar shows 2 of 3 and the
                    // subtext "2/3".
                    builder!!.setProgress(downloadCount.size, progressDownload.size, false)
                    builder!!.setSubText("${progressDownload.size}/${downloadCount.size}")
                    displayNotificationOnlyWhenScreenLocked()
                    if (!downloadCount.containsValue(false)) {
                        mNotifyManager!!.cancel(notificationId)
                        TWXLogger.info("Offline download completed")
                        close(true, downloadId)
                    }
                }
            }
        } else if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_PROGRESS && update.tag.startsWith("offline_$downloadId")) {
            displayNotificationOnlyWhenScreenLocked()
        }
        // Runs for every update while not stopped, whatever its tag.
        controlDownloadProgressStatus(update.stage, update.item.id, update.tag, update.progress)
    }

    override fun onDownloadFailed(update: TWXArticleUpdate) {
        // not handled
    }

    override fun onDownloadOfflineComplete(downloadId: String) {
        // not handled
    }

    /**
     * Closes without marking anything offline. mNotifyManager is non-null only after start got
     * past its null-context check.
     */
    fun stopCollectionDownload(downloadId: String) {
        close(false, downloadId)
        stop = true
        mNotifyManager!!.cancel(notificationId)
    }

    /**
     * Posted only while the keyguard is locked; once unlocked, the next update cancels it.
     */
    private fun displayNotificationOnlyWhenScreenLocked() {
        if (mNotifyManager == null || builder == null) return
        if (myKM != null && myKM!!.isKeyguardLocked()) {
            mNotifyManager!!.notify(notificationId, builder!!.build())
        } else {
            mNotifyManager!!.cancel(notificationId)
        }
    }

    /**
     * replace() changes only existing keys, so only articles seeded in start get a percent. For
     * example, progress 40 for item "a" sets a=40, and completion sets a=100.
     */
    private fun controlDownloadProgressStatus(state: Int, contentItemId: String, tag: String, progress: Int) {
        when (state) {
            TWXArticleUpdate.STAGE_ARTICLE_PROGRESS -> offlineProgressZipFiles.replace(contentItemId, progress)
            TWXArticleUpdate.STAGE_ARTICLE_COMPLETED -> {
                offlineProgressZipFiles.replace(contentItemId, 100)
                offlineProgressArticles[tag] = state.toString()
            }
            TWXArticleUpdate.STAGE_IMAGE_COMPLETED -> offlineProgressImages[tag] = state.toString()
            else -> {} // do nothing
        }
    }

    val downloadProgress: Map<String, Any>
        get() {
            val map: MutableMap<String, Any> = HashMap()
            map[OFFLINE_PROGRESS_ARTICLES] = offlineProgressArticles
            map[OFFLINE_PROGRESS_IMAGES] = offlineProgressImages
            map[OFFLINE_PROGRESS_ZIP_FILES] = offlineProgressZipFiles
            map[OFFLINE_ZIP_FILES_SIZE] = filesDownloadSize
            map[OFFLINE_IMAGES_SIZE] = imagesDownloadSize
            map[OFFLINE_TOTAL_SIZE_TO_DOWNLOAD] = totalSize
            map[OFFLINE_SIZE_DOWNLOADED] = totalSize - toDownload
            return map
        }
}
