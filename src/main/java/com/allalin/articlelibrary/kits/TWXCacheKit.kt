/*
 * Clears on-disk caches used by the reader: downloaded item files, fonts, background images, the
 * image loader's memory cache and WebView cookies. fullCleanupCache wipes everything, including
 * the database file. cleanupProjectDirectory empties one project's item caches inside a database
 * task. cleanupCache runs on a coroutine and may start a low-priority thread that evicts least
 * recently visited items until the repository fits the size limit. The object's lastRun and
 * cleanUpThread fields are shared across calls, so at most one eviction thread runs and time-based
 * runs are spaced out.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.database.Cursor
import android.os.Process
import android.webkit.CookieManager

import com.squareup.picasso.TWXPicassoTools
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TWXCacheKit {

    /**
     * Time in milliseconds of the last successful eviction run; it starts at 0, so the first
     * cleanupCache call always passes the 15-minute check.
     */
    private var lastRun = 0L
    /**
     * Handle of the eviction thread; while it is alive, cleanupCache returns early, and it is
     * reset to null when the thread finishes or fails.
     */
    private var cleanUpThread: Thread? = null

    /**
     * Deletes the database and recreates the cache, repository, fonts and background images directories.
     */
    @JvmStatic
    fun fullCleanupCache(context: Context?, callback: TWXCallback?) {
        TWXLogger.info("Full Cleaning up the cache after change settings file")

        val databasePath = File(TWXDatabaseHelper.getDatabasePath(context))
        // File.delete returns false rather than throwing when the file does not exist, so a
        // missing database is not an error.
        databasePath.delete()

        // A null context throws NullPointerException here, before any directory is touched.
        val localCachePath = TWXFileKit.cachePath(context!!)
        TWXFileKit.deleteRecursive(localCachePath)
        TWXFileKit.createDirectory(localCachePath)

        val localPath = TWXFileKit.localPath(context)
        TWXFileKit.deleteRecursive(localPath)
        TWXFileKit.createDirectory(localPath)

        val fontsPath = TWXFileKit.fontsPath(context)
        TWXFileKit.deleteRecursive(fontsPath)
        TWXFileKit.createDirectory(fontsPath)

        val bgsPath = TWXFileKit.backgroundImagesPath(context)
        TWXFileKit.deleteRecursive(bgsPath)
        TWXFileKit.createDirectory(bgsPath)

        // clear Picasso cache
        TWXPicassoTools.clearCache()

        // Everything above runs synchronously on the caller's thread, so the callback fires only
        // after all deletions.
        callback?.callback()
    }

    /**
     * Removes repository items unknown to the database and clears the disk cache of the project's items.
     */
    @JvmStatic
    fun cleanupProjectDirectory(
        context: Context?,
        project: TWXProject,
        completionCallback: TWXCallback?
    ) {
        TWXLogger.info("Cleaning up the cache..")
        // Only the cache directory is emptied; the repository, fonts and backgrounds directories
        // are just ensured to exist and keep their contents.
        TWXFileKit.recreateDirectory(TWXFileKit.cachePath(context!!))
        val repositoryPath = TWXFileKit.localPath(context)
        TWXFileKit.createDirectory(repositoryPath)
        TWXFileKit.createDirectory(TWXFileKit.fontsPath(context))
        TWXFileKit.createDirectory(TWXFileKit.backgroundImagesPath(context))

        TWXPicassoTools.clearCache()

        TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any?> {
            override fun executeQuery(database: TWXDatabase): Any? {
                // Repository entries are named by item id; an entry whose id has no database row
                // is deleted as orphaned.
                val paths = TWXFileKit.listContentsOfPath(repositoryPath)
                if (paths.isNotEmpty()) {
                    for (itemId in paths) {
                        val item = database.itemDao()!!.getById(itemId)
                        if (item == null) {
                            TWXFileKit.deleteItem(repositoryPath + File.separator + itemId)
                        }
                    }
                }

                var originalSize = TWXFileKit.fileSize(repositoryPath)
                TWXLogger.info("Cache size before project cleanup: $originalSize", context)
                val projectItems = database.itemDao()!!.getAllFromProjectId(project.id)
                // Room's runInTransaction groups all the item updates into one transaction.
                database.runInTransaction(Runnable {
                    projectItems!!.forEach {
                        // Items with no recorded disk usage are skipped, so they cause no write.
                        if (it!!.diskUsage > 0) {
                            it.clearDiskCache(context)
                            originalSize -= it.diskUsage
                            it.diskUsage = 0
                            // Writes the item back with diskUsage reset to 0 so the database
                            // matches the cleared files.
                            database.itemDao()!!.insert(it)
                        }
                    }
                })
                TWXLogger.info(
                    "Cache size after project cleanup: ${TWXFileKit.fileSize(repositoryPath)}",
                    context
                )
                // The result is unused; onResult only forwards completion to the caller's
                // callback.
                return null
            }

            override fun onResult(result: Any?) {
                completionCallback?.callback()
            }

        })


    }

    fun clearWebCache() {
        // Removes all WebView cookies with no result callback, then flush persists the removal to
        // storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * Recreates the cache directories and, at most every 15 minutes or when the cache is too big,
     * clears the disk cache of the least recently visited items on a background thread.
     **/
    @JvmStatic
    fun cleanupCache(
        context: Context?,
        completionCallback: TWXCallback?
    ) {

        // All work runs in a new coroutine on Dispatchers.IO, so this call returns at once and
        // completionCallback fires later.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                TWXFileKit.recreateDirectory(TWXFileKit.cachePath(context!!))
                val newRepository = TWXFileKit.localPath(context)
                TWXFileKit.createDirectory(newRepository)
                TWXFileKit.createDirectory(TWXFileKit.fontsPath(context))
                TWXFileKit.createDirectory(TWXFileKit.backgroundImagesPath(context))

                // clear Picasso cache
                TWXPicassoTools.clearCache()

                val cacheSizeAllow = TWXReaderSettings.maxCacheSize(context)
                var currentCacheSize = TWXFileKit.fileSize(newRepository)

                // A cleanup already in progress makes this call return without starting another
                // thread or invoking the callback.
                if (cleanUpThread != null && cleanUpThread!!.isAlive) {
                    return@launch
                }

                // 1000 * 60 * 15 = 900000 ms, i.e. 15 minutes. For example, with lastRun at 0 the
                // check is always true, and a cache at or over the limit forces a run regardless
                // of time.
                if ((lastRun + (1000 * 60 * 15)) < System.currentTimeMillis() || currentCacheSize >= cacheSizeAllow) {
                    cleanUpThread = Thread({
                        var itemsCursor: Cursor? = null
                        try {
                            // run at the lowest thread priority
                            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST)

                            // The thread reads the database directly rather than through
                            // executeTask.
                            val database = TWXDatabaseHelper.getDatabase(context)



                            val paths = TWXFileKit.listContentsOfPath(newRepository)
                            if (paths.isNotEmpty()) {
                                for (itemId in paths) {
                                    val item = database!!.itemDao()!!.getById(itemId)
                                    if (item == null) {
                                        TWXFileKit.deleteItem(newRepository + File.separator + itemId)
                                    }
                                }
                            }

                            // get items ordered by last visited
                            itemsCursor = database!!.itemDao()!!.getItemsByLastVisited()
                            if (itemsCursor!!.count > 0) {

                                if (currentCacheSize >= cacheSizeAllow) {
                                    // Position -1 is before the first row, so the first moveToNext
                                    // lands on row 0.
                                    itemsCursor.moveToPosition(-1)

                                    // Stops when rows run out or the size drops below the limit:
                                    // with a limit of 100, a size of 130 and a first evicted item
                                    // of 40, the size becomes 90 and the loop ends.
                                    while (itemsCursor.moveToNext() && currentCacheSize >= cacheSizeAllow) {
                                        // skip items that are both in an offline collection and an offline project
                                        if (itemsCursor.getInt(itemsCursor.getColumnIndex("is_collection_offline")) != 0 && itemsCursor.getInt(
                                                itemsCursor.getColumnIndex("is_project_offline")
                                            ) != 0
                                        ) {
                                            // Only items whose collection and project are both
                                            // offline are kept; one offline flag alone is not
                                            // enough.
                                            continue
                                        }

                                        // get item and clean disk usage
                                        val item = database.itemDao()!!.getById(
                                            itemsCursor.getString(itemsCursor.getColumnIndex("id"))
                                        )!!
                                        item.clearDiskCache(context)
                                        // The subtraction uses the item's recorded diskUsage, not
                                        // a fresh measurement of the directory.
                                        currentCacheSize -= item.diskUsage
                                        item.diskUsage = 0
                                        database.itemDao()!!.insert(item)
                                    }
                                }
                            }

                            // The repository is measured again after eviction, and the size is
                            // logged only when it is non-zero.
                            val cleanCacheSize = TWXFileKit.fileSize(newRepository)
                            if (cleanCacheSize > 0) {
                                TWXLogger.info(
                                    "Cache clean: ${TWXFileKit.formattedFileSize(cleanCacheSize)}",
                                    context
                                )
                            }



                            // END thread
                            cleanUpThread = null
                            // lastRun advances only on this success path, so after a failure the
                            // time check still passes on the next call.
                            lastRun = System.currentTimeMillis()

                            // The callback is dispatched to a new IO coroutine instead of running
                            // on the low-priority cleanup thread.
                            CoroutineScope(Dispatchers.IO).launch {
                                completionCallback?.callback()
                            }

                        } catch (e: Exception) {
                            // On failure the callback is not invoked; clearing the handle lets a
                            // later call start a new thread.
                            TWXLogger.error("CACHE CLEANUP FAIL", e)
                            cleanUpThread = null
                        } finally {
                            // The cursor is closed on both the success and failure paths.
                            itemsCursor?.let {
                                it.close()
                            }
                        }
                    }, "cache-cleanup-thread")

                    cleanUpThread?.start()
                } else {
                    // Neither the time window nor the size limit demands a run, so completion is
                    // reported at once.
                    completionCallback?.callback()
                }
            } catch (e: Exception) {
                // Exceptions before the thread starts, such as a null context, are swallowed
                // without logging or invoking the callback.
                cleanUpThread = null
            }
        }
    }

}
