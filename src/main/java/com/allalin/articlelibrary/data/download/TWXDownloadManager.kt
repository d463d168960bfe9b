/*
 * Runs background downloads of articles, project resources, a search database and offline
 * collections through one lazily created job manager. Article jobs are kept in a map keyed by tag.
 * Each is run either on a single HandlerThread, through a Message that reaches download(), or on a
 * fixed-size thread pool when it is an offline download. Resource and search-database jobs are
 * started by messages put at the front of the handler queue, and they pass progress to listener
 * lists that are cleared once the job's run returns. A repeating handler task stops article jobs
 * that have been paused for more than five minutes. Offline checks read the given collections'
 * items from the database, add up content sizes and probe image URLs in Picasso's offline cache;
 * canOfflineDownload and isOfflineDownloaded post their results to the handler thread, while
 * resetCollectionOfflineValues calls back on its worker thread.
 */
package com.allalin.articlelibrary.data.download

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.ArrayMap
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.jobs.TWXDownloadArticleJob
import com.allalin.articlelibrary.data.download.jobs.TWXDownloadProjectResourceJob
import com.allalin.articlelibrary.data.download.jobs.TWXSearchDBDownloadJob
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.download.models.TWXOfflineInfo
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import java.net.SocketException
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the single IJobManager shared by all callers.
 */
object TWXDownloadManager {
    /**
     * The first call creates the manager and keeps its context; later calls ignore their context
     * argument and return the same instance.
     */
    @JvmStatic
    fun getJobManager(context: Context): IJobManager {
        if (jobManager == null) {
            jobManager = TWXJobManager(context)
        }
        return jobManager!!
    }

    private var jobManager: IJobManager? = null

    /**
     * Constructing an instance starts the handler thread, creates the resource and search jobs,
     * and schedules the first cleanup run, so every public method can rely on the handler
     * existing.
     */
    private class TWXJobManager internal constructor(private val appcontext: Context) : IJobManager {
        fun getNumberOfCores(): Int {
            return numberOfCores
        }

        /**
         * Only thread pools created after this call use the new value; the current pool keeps its
         * size until initializeThreadPool runs again.
         */
        fun setNumberOfCores(numberOfCores: Int) {
            this.numberOfCores = numberOfCores
        }

        /**
         * Keyed by download id (the project id, or the collection id when one collection was
         * requested). An entry is removed by the job's completion callback or by
         * stopDownloadingCollections. This map is read and written without a lock.
         */
        val offlineJobs: ArrayMap<String, TWXDownloadOfflineJob> =
            ArrayMap<String, TWXDownloadOfflineJob>()
        /**
         * Keyed by the caller's tag; every lookup, insert and removal through the manager's
         * methods holds the lock on this manager.
         */
        private val articleJobs: ArrayMap<String, TWXDownloadArticleJob>
        /**
         * Listeners for the project resource job. They receive callbacks only until the job's
         * current run returns, after which the list is cleared.
         */
        private val resourceJobListeners: ArrayList<IProjectResourcesDownloadListener>
        private val searchJobListeners: ArrayList<IProjectResourcesDownloadListener>
        /**
         * Handler messages and the cleanup task all run one after another on this thread, so a
         * long article download delays queued messages and cleanup.
         */
        private val handlerThread = HandlerThread("twixl-downloader")
        private val downloadprojectResourceJob: TWXDownloadProjectResourceJob
        private val searchDbDownloadJob: TWXSearchDBDownloadJob
        private val handler: Handler

        // Determines the size of the ThreadPoolExecutor
        private var numberOfCores = Runtime.getRuntime().availableProcessors()
        /**
         * Declared after numberOfCores so that property is already set when the pool is built;
         * swapped out with a new pool when startDownloadingCollections finds the current one shut
         * down.
         */
        private var threadPoolExecutor = initializeThreadPool()

        init {
            articleJobs = ArrayMap<String, TWXDownloadArticleJob>()
            resourceJobListeners = ArrayList<IProjectResourcesDownloadListener>()
            searchJobListeners = ArrayList<IProjectResourcesDownloadListener>()

            // Start the Handler Thread
            handlerThread.start()

            // Get the Looper of the Handler Thread so that we can create an instance of the Handler
            val handlerThreadLooper = handlerThread.looper

            // Forwards each callback to every registered resource listener. Each dispatch walks a
            // copy taken under the list's lock, so a listener added during dispatch does not
            // disturb the iteration.
            downloadprojectResourceJob =
                TWXDownloadProjectResourceJob(appcontext, object : IProjectResourcesDownloadListener {
                    override fun onError(responseCode: Int, e: Throwable?) {
                        for (resourceJobListener in synchronized(resourceJobListeners) { ArrayList(resourceJobListeners) }) {
                            resourceJobListener.onError(responseCode, e)
                        }
                    }

                    override fun onProgress(progress: Int) {
                        for (resourceJobListener in synchronized(resourceJobListeners) { ArrayList(resourceJobListeners) }) {
                            resourceJobListener.onProgress(progress)
                        }
                    }

                    override fun onNothingChanged() {
                        for (resourceJobListener in synchronized(resourceJobListeners) { ArrayList(resourceJobListeners) }) {
                            resourceJobListener.onNothingChanged()
                        }
                    }
                })
            // Same fan-out as the resource job, but to the search-database listeners.
            searchDbDownloadJob =
                TWXSearchDBDownloadJob(appcontext, object : IProjectResourcesDownloadListener {
                    override fun onError(responseCode: Int, e: Throwable?) {
                        for (searchJobListener in synchronized(searchJobListeners) { ArrayList(searchJobListeners) }) {
                            searchJobListener.onError(responseCode, e)
                        }
                    }

                    override fun onProgress(progress: Int) {
                        for (searchJobListener in synchronized(searchJobListeners) { ArrayList(searchJobListeners) }) {
                            searchJobListener.onProgress(progress)
                        }
                    }

                    override fun onNothingChanged() {
                        for (searchJobListener in synchronized(searchJobListeners) { ArrayList(searchJobListeners) }) {
                            searchJobListener.onNothingChanged()
                        }
                    }
                })

            // Initialize the handler
            handler = object : Handler(handlerThreadLooper) {
                // Article messages carry only TAG_NAME and resource or search messages carry only
                // PROJECT_ID, so the missing key reaches download() as null and is ignored for
                // that message type.
                override fun handleMessage(msg: Message) {
                    download(msg.what, msg.data.getString(TAG_NAME), msg.data.getString(PROJECT_ID))
                }
            }

            // run a cleanup job every 5 minutes
            val cleanUpInterval = 300000
            // Runs first after one interval and then reschedules itself from inside run().
            handler.postDelayed(object : Runnable {
                override fun run() {
                    try {
                        TWXLogger.debug("Cleaning up paused download jobs")

                        // iterate through all downloadJobs and stop the ones paused longer than the cleanup interval
                        if (articleJobs.size > 0) {
                            // stopArticle removes entries from articleJobs, so this loop walks a
                            // copy; any exception is swallowed by the outer catch, which also skips
                            // rescheduling below.
                            for ((key, downloadJob) in synchronized(this@TWXJobManager) { ArrayMap(articleJobs) }) {
                                // A job is a candidate only when it is paused and has a recorded
                                // pause time; running jobs are never stopped here, whatever their
                                // age.
                                if (downloadJob != null && downloadJob.isPaused && downloadJob.lastPauseTime != null) {
                                    val lastPauseTime = downloadJob.lastPauseTime
                                    // A job is stopped once it has been paused more than 300000 ms
                                    // (5 minutes); one paused more recently is kept.
                                    // Example: paused at t=1000000, checked at t=1400000, 1300000
                                    // < 1400000, so it is stopped.
                                    if (lastPauseTime!!.time + cleanUpInterval < Date().time) {
                                        stopArticle(key)
                                    }
                                }
                            }
                        }

                        // schedule again
                        handler.postDelayed(this, cleanUpInterval.toLong())
                    } catch (ignore: Exception) {
                    }
                }
            }, cleanUpInterval.toLong())
        }

        /**
         * Registers a job under the tag only when none exists, so a second call with the same tag
         * reuses the first job with its original project, collection and item, then dispatches it.
         */
        override fun downloadArticle(
            tag: String,
            project: TWXProject,
            collection: TWXCollection,
            item: TWXContentItem,
            isDownloadOffline: Boolean
        ) {
            // The try inside the lock keeps a failure while building the job from ending the call
            // before the dispatch below; the dispatch then finds no job and does nothing.
            synchronized(this) {
                try {
                    if (!articleJobs.containsKey(tag)) {
                        val downloadJob = TWXDownloadArticleJob(
                            appcontext,
                            tag,
                            project,
                            collection,
                            item,
                            isDownloadOffline
                        )
                        articleJobs[tag] = downloadJob
                    }
                } catch (ignore: Exception) {
                }
            }
            try {
                val msg = Message()

                msg.what = START_ARTICLE_DOWNLOAD

                // The bundle that will be passed to the handler
                val bundle = Bundle()
                bundle.putString(TAG_NAME, tag)
                msg.data = bundle

                // Online downloads are queued on the handler thread and run one at a time; offline
                // downloads run concurrently on the pool. If the pool has been shut down, the
                // offline request is dropped and this call does not run the registered job.
                if (!isDownloadOffline) {
                    handler.sendMessage(msg)
                } else if (!threadPoolExecutor.isShutdown && !threadPoolExecutor.isTerminated) {
                    // project.id is passed along but download() does not use it for article
                    // messages.
                    threadPoolExecutor.execute { this@TWXJobManager.download(msg.what, tag, project.id) }
                }
            } catch (ignore: Exception) {
            }
        }

        /**
         * Does nothing when no job is registered under the tag.
         */
        override fun pauseArticle(tag: String) {
            val downloadJob = synchronized(this) { articleJobs[tag] }
            downloadJob?.pause()
        }

        /**
         * Only the lookup and the removal hold the lock; close() runs outside it. An unknown tag
         * is ignored.
         */
        override fun stopArticle(tag: String) {
            val downloadJob = synchronized(this) { articleJobs[tag] }
            if (downloadJob != null) {
                downloadJob.close()
                try {
                    synchronized(this) { articleJobs.remove(tag) }
                } catch (ignore: Exception) {
                }
            }
        }

        /**
         * Matches on the item id across a snapshot of the map, so every job for that item is
         * stopped even if it was registered under several tags.
         */
        override fun stopArticle(item: TWXContentItem) {
            try {
                for ((key, downloadJob) in synchronized(this) { ArrayMap(articleJobs) }) {
                    try {
                        if (downloadJob?.item?.id == item.id) {
                            stopArticle(key)
                        }
                    } catch (e: NullPointerException) {
                        TWXLogger.error(e)
                    }
                }
            } catch (ignore: Exception) {
            }
        }

        /**
         * Stops every job whose collection id matches; a NullPointerException for one entry is
         * ignored and the loop goes on to the next.
         */
        override fun stopArticles(collection: TWXCollection) {
            try {
                for ((key, downloadJob) in synchronized(this) { ArrayMap(articleJobs) }) {
                    try {
                        if (downloadJob?.collection?.id == collection.id) {
                            stopArticle(key)
                        }
                    } catch (ignore: NullPointerException) {
                    }
                }
            } catch (ignore: Exception) {
            }
        }

        /**
         * Stops every job whose project id matches; an exception for one entry skips only that
         * entry.
         */
        override fun stopArticles(project: TWXProject) {
            try {
                for ((key, downloadJob) in synchronized(this) { ArrayMap(articleJobs) }) {
                    if (downloadJob != null) {
                        try {
                            if (downloadJob.project.id == project.id) {
                                stopArticle(key)
                            }
                        } catch (ignore: Exception) {
                        }
                    }
                }
            } catch (ignore: Exception) {
            }
        }

        /**
         * The id is the tag used in downloadArticle; a registered job that is paused counts as not
         * downloading.
         */
        override fun isDownloadingArticle(id: String): Boolean {
            val downloadJob = synchronized(this) { articleJobs[id] }
            return downloadJob != null && !downloadJob.isPaused
        }

        /**
         * The download id is the collection id when exactly one collection is given, otherwise the
         * project id. Example: one collection c7 gives "c7"; three collections, or none, give
         * project.id. The id is returned at once, while the job is created later on
         * Dispatchers.IO.
         */
        override fun startDownloadingCollections(
            project: TWXProject,
            collections: Array<TWXCollection>
        ): String {
            var id: String = project.id
            if (collections.size == 1) {
                id = collections[0].id
            }
            val finalId = id

            CoroutineScope(Dispatchers.IO).launch {
                // A request for an id that already has a tracked job does nothing, so repeated
                // starts do not create a duplicate job.
                if (offlineJobs[finalId] == null) {
                    val downloadJob = TWXDownloadOfflineJob(appcontext)

                    offlineJobs[finalId] = downloadJob

                    // A pool shut down by stopDownloadingCollections is replaced before the new
                    // job starts, because downloadArticle drops offline article requests while the
                    // pool is shut down.
                    if (threadPoolExecutor.isShutdown) {
                        threadPoolExecutor = initializeThreadPool()
                    }

                    // The completion callback removes the entry so that isDownloadingProject and
                    // getDownloadStatus stop reporting it. An ArrayIndexOutOfBoundsException from
                    // the map during removal is ignored.
                    downloadJob.start(finalId, project, collections, object : TWXCallback {
                        override fun callback() {
                            try {
                                offlineJobs.remove(finalId)
                            } catch (ignore: ArrayIndexOutOfBoundsException) {
                            }
                        }
                    })
                }

            }

            return finalId
        }

        /**
         * Shuts the pool down when appropriate, stops all article jobs of the project, then stops
         * the offline job whose download id matches the id rule used by
         * startDownloadingCollections.
         */
        override fun stopDownloadingCollections(
            project: TWXProject,
            collections: Array<TWXCollection>
        ) {
            // The shared pool is shut down only when no other offline download is tracked, so
            // offline downloads of other projects keep running.
            if (offlineJobs.keys.all { key -> key == project.id || collections.any { it.id == key } }) {
                // Example: tracked keys {p1, c2}, stopping project p1 with [c2], all match and the
                // pool stops; with keys {p1, p9} the pool stays up. With no tracked keys, all() is
                // true and the pool is also shut down. shutdownNow interrupts running tasks and
                // discards queued ones.
                threadPoolExecutor.purge()
                threadPoolExecutor.shutdownNow()
            }

            try {
                stopArticles(project)

                var id: String = project.id
                if (collections.size == 1) {
                    id = collections[0].id
                }

                // Walks the map from the end, so removing a matched entry shifts only entries that
                // have already been visited.
                var i = offlineJobs.size - 1

                while (i >= 0) {
                    val downloadJob = offlineJobs.valueAt(i)

                    // Only the job whose downloadId equals the computed id is stopped, and its
                    // entry is removed before it is told to stop.
                    if (downloadJob != null && downloadJob.downloadId == id) {
                        offlineJobs.remove(id)

                        downloadJob.stopCollectionDownload(id)

                        for (collection in collections) {
                            stopArticles(collection)
                        }
                    }

                    i--
                }
            } catch (ignore: Exception) {
            }
        }

        /**
         * Returns the download id at once and computes the offline info on a new single-thread
         * executor, because the check reads the database and blocks on Picasso. The callback is
         * then posted to the handler thread.
         */
        override fun canOfflineDownload(
            project: TWXProject,
            collections: Array<TWXCollection>,
            callbackCompletion: TWXCallbackWithResult<TWXOfflineInfo>
        ): String? {
            var id: String = project.id
            if (collections.size == 1) {
                id = collections[0].id
            }

            val executorService: ExecutorService = Executors.newSingleThreadExecutor()

            val finalId = id
            executorService.execute(Runnable {
                val offlineInfo =
                    this@TWXJobManager.canOfflineDownload(appcontext, project, finalId, collections)

                // make sure we return the result on the handler thread
                handler.post(Runnable {
                    callbackCompletion.callback(offlineInfo)
                })

            })

            return id
        }

        /**
         * The result is true only when no visible, undownloaded item still needs content and every
         * image of such items loads from Picasso's offline cache. Any exception, including a null
         * database or DAO, leaves the result false.
         */
        override fun isOfflineDownloaded(
            project: TWXProject,
            collections: Array<TWXCollection>,
            callback: TWXCallbackWithResult<Boolean>
        ) {
            val executorService: ExecutorService = Executors.newSingleThreadExecutor()

            executorService.execute(Runnable {
                var isDownloaded = false
                try {
                    val database: TWXDatabase? = TWXDatabaseHelper.getDatabase(appcontext)

                    var needsToDownloadSize = 0L
                    var filesErrorCount = 0
                    for (collection in collections) {
                        val contentItems =
                            database!!.itemDao()!!.getAllFromCollectionId(project.id, collection.id)!!
                        for (item in contentItems) {
                            // Items whose text library contains the value "Unpublished" are
                            // skipped unless the reader settings show unpublished articles.
                            if ((!item!!.textLibrary!!.containsValue("Unpublished") || TWXReaderSettings.showUnpublishedArticles)) {
                                val size = database.itemDao()!!.getContentSize(item.getTargetId())
                                if (!item.isDownloaded(appcontext)) {
                                    if (item.hasContent) {
                                        needsToDownloadSize += size
                                    }
                                    // Example: an undownloaded item with content of size 2048
                                    // makes the total 2048, so the item loop ends and the final
                                    // result is false. Later collections are still scanned, but
                                    // the total can only grow.
                                    if (needsToDownloadSize != 0L) {
                                        break
                                    }

                                    if (item.imageLibrary != null) {
                                        for (image_url in item.imageLibrary!!.values) {
                                            if (image_url != null && image_url.isNotEmpty()) {
                                                try {
                                                    var picasso =
                                                        Picasso.get().load(image_url)
                                                            .networkPolicy(NetworkPolicy.OFFLINE)
                                                    // Picasso's synchronous get() with
                                                    // NetworkPolicy.OFFLINE loads only from cache and
                                                    // throws when the image is not there; Picasso does
                                                    // not allow this call on the main thread, which is
                                                    // one reason this work runs on an executor.
                                                    picasso.get()
                                                } catch (e: Exception) {
                                                    filesErrorCount++
                                                }
                                            }
                                        }
                                    }
                                    // One uncached image is enough to make the result false, so
                                    // the scan of this collection stops here.
                                    if (filesErrorCount != 0) {
                                        break
                                    }
                                }
                            }
                        }
                    }

                    isDownloaded = needsToDownloadSize == 0L && filesErrorCount == 0
                } catch (ignore: Throwable) {
                }

                // make sure we send the result on the handler thread
                val finalIsDownloaded = isDownloaded
                handler.post(Runnable { callback.callback(finalIsDownloaded) })
            })
        }

        /**
         * For each content item, looks up its target collection and recomputes whether that
         * collection is fully offline. When the stored flag differs, the collection is saved and
         * the item is returned. Unlike isOfflineDownloaded, no unpublished filter is applied, and
         * the callback runs on the executor thread, not the handler thread.
         */
        override fun resetCollectionOfflineValues(
            project: TWXProject,
            contentItems: List<TWXContentItem>?,
            callbackCompletion: TWXCallbackWithResult<List<TWXContentItem>?>
        ) {
            val executorService: ExecutorService = Executors.newSingleThreadExecutor()

            executorService.execute(Runnable {
                val modifiedContentItems: MutableList<TWXContentItem> = ArrayList()

                // check for all collections of the given contentItems if they are offline or not
                val database = TWXDatabaseHelper.getDatabase(appcontext)

                if (contentItems != null) {
                    for (contentItem in contentItems) {
                        val collection =
                            contentItem?.let {
                                database?.collectionsDao()!!.getById(it.targetCollectionId ?: "")
                            }

                        if (collection != null) {
                            var filesErrorCount = 0
                            var needsToDownloadSize = 0L
                            val items =
                                database!!.itemDao()!!.getAllFromCollectionId(project.id, collection.id)!!

                            for (item in items) {
                                val size = database.itemDao()!!.getContentSize(item!!.getTargetId())
                                if (item.isDownloaded(appcontext)) {
                                    // A downloaded item resets the total to zero, so the flag
                                    // depends only on whether the scan stops at an item that still
                                    // needs content or has an uncached image.
                                    needsToDownloadSize = 0L
                                    continue
                                }
                                needsToDownloadSize = if (item.hasContent) size else 0L
                                if (needsToDownloadSize != 0L) {
                                    break
                                }

                                if (item.imageLibrary != null) {
                                    for (image_url in item.imageLibrary!!.values) {
                                        if (image_url != null && image_url.isNotEmpty()) {
                                            try {
                                                var picasso =
                                                    Picasso.get()
                                                        .load(image_url)
                                                        .networkPolicy(NetworkPolicy.OFFLINE)
                                                picasso.get()
                                            } catch (e: Exception) {
                                                filesErrorCount++
                                            }
                                        }
                                    }
                                }
                                if (filesErrorCount != 0) {
                                    break
                                }
                            }

                            // Example: the stored flag is true, but an undownloaded item with
                            // content of size 500 stops the scan, so isOffline is false. The
                            // collection is updated and this content item is reported as modified.
                            val isOffline = needsToDownloadSize == 0L && filesErrorCount == 0
                            if (isOffline != collection.isOffline) {
                                collection.isOffline = isOffline
                                // Writes the collection with its new flag back through the DAO's
                                // insert.
                                database.collectionsDao()!!.insert(collection)
                                modifiedContentItems.add(contentItem)
                            }
                        }
                    }
                }

                callbackCompletion.callback(modifiedContentItems)
            })
        }

        /**
         * The listener is added even while the job is running, so it receives that run's remaining
         * callbacks. A projectId passed while the job is running is not used.
         */
        override fun addResourceJob(projectId: String, listener: IProjectResourcesDownloadListener) {
            synchronized(resourceJobListeners) { resourceJobListeners.add(listener) }

            try {
                if (!downloadprojectResourceJob.isRunning) {
                    val msg = Message()
                    msg.what = START_RESOURCE_DOWNLOAD

                    // The bundle that will be passed to the handler
                    val bundle = Bundle()
                    bundle.putString(PROJECT_ID, projectId)
                    msg.data = bundle

                    // Put at the front of the queue so it runs ahead of queued article downloads,
                    // though still after whatever message is currently running on the handler
                    // thread.
                    handler.sendMessageAtFrontOfQueue(msg)
                }
            } catch (ignore: Exception) {
            }
        }

        /**
         * Reports the resource job's own running flag.
         */
        override fun isResourceJobRunning(): Boolean {
            return downloadprojectResourceJob.isRunning
        }

        /**
         * Same scheme as addResourceJob, for the search database job and its listener list.
         */
        override fun addSearchDatabaseJob(
            projectId: String,
            listener: IProjectResourcesDownloadListener
        ) {
            synchronized(searchJobListeners) { searchJobListeners.add(listener) }

            try {
                if (!searchDbDownloadJob.isRunning) {
                    val msg = Message()
                    msg.what = START_DATABASE_DOWNLOAD

                    // The bundle that will be passed to the handler
                    val bundle = Bundle()
                    bundle.putString(PROJECT_ID, projectId)
                    msg.data = bundle

                    handler.sendMessageAtFrontOfQueue(msg)
                }
            } catch (ignore: Exception) {
            }
        }

        override fun isSearchJobRunning(): Boolean {
            return searchDbDownloadJob.isRunning
        }

        /**
         * Takes the id returned by startDownloadingCollections. The entry is added on
         * Dispatchers.IO, so just after that call returns this can still be false.
         */
        override fun isDownloadingProject(id: String): Boolean {
            return offlineJobs[id] != null
        }

        /**
         * Adds up content_size over all visible items, and needs_to_download_size and queued (item
         * id to size) over visible, undownloaded items that have content. It maps every image URL
         * not found in Picasso's offline cache to a fixed value of 100 in failedQueued.
         */
        private fun canOfflineDownload(
            store: Context,
            project: TWXProject,
            finalId: String,
            collections: Array<TWXCollection>
        ): TWXOfflineInfo {
            var store = store
            val database: TWXDatabase? = TWXDatabaseHelper.getDatabase(store)

            val max_space = TWXReaderSettings.maxFreeSpace(store)

            val queued: MutableMap<String, Long> = HashMap()
            val failedQueued: MutableMap<String, Int> = HashMap()

            // Example: two visible items of 300 and 700, where only the 700 one is undownloaded
            // and has content, give content_size 1000, needs_to_download_size 700 and queued_count
            // 1.
            var needs_to_download_size = 0L
            var content_size = 0L
            var queued_count = 0


            for (collection in collections) {
                val contentItems =
                    database!!.itemDao()!!.getAllFromCollectionId(project.id, collection.id)!!
                for (item in contentItems) {
                    if ((!item!!.textLibrary!!.containsValue("Unpublished") || TWXReaderSettings.showUnpublishedArticles)) {
                        val size = database.itemDao()!!.getContentSize(item.getTargetId())
                        content_size += size
                        if (!item.isDownloaded(store)) {
                            val file_size: Long = size
                            if (item.hasContent) {
                                queued[item.id] = file_size
                                needs_to_download_size += file_size
                                queued_count++
                            }
                            if (item.imageLibrary != null) {
                                for (image_url in item.imageLibrary!!.values) {
                                    if (image_url != null && image_url.isNotEmpty()) {
                                        try {
                                            var picasso =
                                                Picasso.get()
                                                    .load(image_url)
                                                    .networkPolicy(NetworkPolicy.OFFLINE)
                                            picasso.get()
                                        } catch (e: Exception) {
                                            failedQueued[image_url] = 100
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }

            val offlineInfo =
                TWXOfflineInfo(finalId, queued_count, needs_to_download_size, content_size, max_space, queued, failedQueued)

            // A max_space below 1 is treated as no limit. Example: max_space 500 with 800 to
            // download gives the not-enough-space error; max_space 0 gives none.
            if (max_space >= 1L && max_space < needs_to_download_size) {
                offlineInfo.setThrowable(RuntimeException("ERROR_NOT_ENOUGH_SPACE"))
            }

            return offlineInfo
        }

        /**
         * Runs on whichever thread calls it: the handler thread for messages, or a pool thread for
         * offline article downloads. Each message type is handled in a blocking call.
         */
        private fun download(what: Int, tag: String?, projectId: String?) {
            when (what) {
                START_ARTICLE_DOWNLOAD -> try {
                    val downloadJob = synchronized(this) { articleJobs[tag] }
                    if (downloadJob != null) {
                        var isExceptionThrown = false
                        // A SocketException is swallowed without being logged; other exceptions
                        // are logged. Either way the job is removed only if it reports finished,
                        // so an unfinished job, such as a paused one, stays registered for a later
                        // run, stop or cleanup.
                        try {
                            // run the runnable
                            downloadJob.run()
                        } catch (ignore: SocketException) {
                        } catch (e: Exception) {
                            isExceptionThrown = true
                            TWXLogger.error(e)
                        } finally {
                            if (isExceptionThrown) {
                                // if the download job threw an error, then only remove the job if it is finished
                                if (downloadJob.isFinished && articleJobs.size > 0) {
                                    synchronized(this) { articleJobs.remove(tag) }
                                }
                            } else {
                                // if download job was successful then remove the job from the jobs array
                                if (downloadJob.isFinished && articleJobs.size > 0) {
                                    synchronized(this) { articleJobs.remove(tag) }
                                }
                            }
                        }
                    }
                } catch (ignore: Exception) {
                }
                // isRunning is checked again because several front-of-queue messages can be queued
                // before the first one starts the job.
                START_RESOURCE_DOWNLOAD -> if (!downloadprojectResourceJob.isRunning) {
                    // run() blocks the handler thread until the job returns; clearing afterwards
                    // means each registration covers one run, including listeners added while it
                    // was running.
                    downloadprojectResourceJob.run(projectId!!)
                    synchronized(resourceJobListeners) { resourceJobListeners.clear() }
                }
                START_DATABASE_DOWNLOAD -> if (!searchDbDownloadJob.isRunning) {
                    searchDbDownloadJob.run(projectId!!)
                    synchronized(searchJobListeners) { searchJobListeners.clear() }
                }
            }
        }

        /**
         * Returns null for a null or untracked id; otherwise returns the tracked job's current
         * progress map.
         */
        override fun getDownloadStatus(id: String?): Map<String, Any>? {
            if (id != null && offlineJobs[id] != null) {
                val downloadJob: TWXDownloadOfflineJob? = offlineJobs[id]
                return downloadJob!!.downloadProgress
            }

            return null
        }

        /**
         * Core and maximum are both twice numberOfCores, for example 8 threads with 4 processors.
         * With an unbounded queue and equal core and maximum sizes, extra tasks wait in the queue
         * instead of adding threads.
         */
        private fun initializeThreadPool(): ThreadPoolExecutor {
            return ThreadPoolExecutor(
                numberOfCores * 2,
                numberOfCores * 2,
                60L,
                TimeUnit.SECONDS,
                LinkedBlockingQueue()
            )
        }

        /**
         * Message codes passed in Message.what to download(), and the Bundle keys used for the tag
         * and project id.
         */
        companion object {
            // message types
            private const val START_ARTICLE_DOWNLOAD = 1
            private const val START_RESOURCE_DOWNLOAD = 2
            private const val START_DATABASE_DOWNLOAD = 3

            // bundle keys
            private const val PROJECT_ID = "projectId"
            private const val TAG_NAME = "tag_name"
        }
    }
}
