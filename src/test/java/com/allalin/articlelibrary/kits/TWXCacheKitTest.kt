/*
 * Runs TWXCacheKit.cleanupCache over three downloaded items whose files together exceed the
 * reader's cache limit, plus one stray folder, and checks which content is freed. Items are built
 * from JSON, given a last visit and a disk usage, and stored with their project and collections.
 * The clean-up reports that it is done through a TWXCallback that counts down a latch, so the test
 * waits on the latch before checking the files and the item row. Database work runs through
 * onDatabase on a worker thread, and tearDown closes the database.
 */
package com.allalin.articlelibrary.kits

import android.app.Application
import android.content.Context
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.squareup.picasso.Picasso
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.io.RandomAccessFile
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXCacheKitTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        TWXDatabaseHelper.closeDatabase()
    }

    /**
     * Unlike the other database tests, the block takes no argument, so each caller fetches the
     * database itself.
     */
    private fun <T> onDatabase(block: () -> T): T = Executors.newSingleThreadExecutor().submit<T> { block() }.get()

    /** A visited item whose downloaded content (a sparse file) takes the given number of bytes. */
    private fun visitedItem(id: String, collectionId: String, visited: Long, bytes: Long): TWXContentItem {
        val item = TWXGsonKit.gson.fromJson(
            """{"id": "$id", "projectId": "p", "collectionId": "$collectionId", "contentType": "article", "text": {}, "image": {}}""",
            TWXContentItem::class.java
        )
        item.lastVisit = Date(visited)
        item.diskUsage = bytes
        // localFolder is resolved inside onDatabase, off the main thread. The folder is created
        // before its content file.
        val folder = File(onDatabase { item.localFolder(context) })
        folder.mkdirs()
        // setLength gives a sparse file of exactly that length without writing the bytes, so sizes
        // near the cache limit cost no disk time; fileSize later measures this length.
        RandomAccessFile(File(folder, "content.bin"), "rw").use { it.setLength(bytes) }
        return item
    }

    // The start-up clean-up frees the least recently read items until the downloads fit in the
    // cache limit, never touches items kept offline by both their collection and their project,
    // and removes folders of items the database no longer knows.
    @Test
    fun cleanupFreesOldestVisitsUntilUnderTheLimit() {
        // Picasso's singleton can be set only once per process, so the IllegalStateException
        // thrown when it is already set is ignored.
        try { Picasso.setSingletonInstance(Picasso.Builder(context).build()) } catch (alreadySet: IllegalStateException) {}
        // Each item takes two fifths of the limit, so the three together take six fifths. For a
        // limit of 100, that is 40 each and 120 in total; freeing one item brings it to 80, under
        // the limit.
        val limit = TWXReaderSettings.maxCacheSize(context)
        val repository = TWXFileKit.localPath(context)

        // keepAllDataOffline on the project, together with isOffline on the offline collection,
        // protects the item "kept" although it has the oldest visit (1000).
        val project = TWXProject("p").also { it.keepAllDataOffline = true }
        val online = TWXCollection("online").also { it.projectId = "p" }
        val offline = TWXCollection("offline").also { it.projectId = "p"; it.isOffline = true }
        val items = listOf(
            visitedItem("kept", "offline", 1000, limit * 2 / 5),
            visitedItem("oldest", "online", 2000, limit * 2 / 5),
            visitedItem("newest", "online", 3000, limit * 2 / 5)
        )
        onDatabase {
            val database = TWXDatabaseHelper.getDatabase(context)!!
            database.projectsDao()!!.insert(project)
            database.collectionsDao()!!.insert(online)
            database.collectionsDao()!!.insert(offline)
            items.forEach { database.itemDao()!!.insert(it) }
        }
        // This folder has no item row, so the clean-up must remove it.
        File(repository, "gone").mkdirs()

        val done = CountDownLatch(1)
        // cleanupCache returns before its work is done; the callback is the only signal that it
        // has finished.
        TWXCacheKit.cleanupCache(context, object : TWXCallback {
            override fun callback() = done.countDown()
        })
        assertTrue("clean-up did not finish", done.await(60, TimeUnit.SECONDS))

        // "oldest" (visit 2000) is the least recently read item that is not protected, so it alone
        // is freed. "newest" (3000) stays because the total is already down to four fifths of the
        // limit.
        assertEquals(0L, TWXFileKit.fileSize("$repository/oldest"))
        assertEquals(limit * 2 / 5, TWXFileKit.fileSize("$repository/newest"))
        assertEquals(limit * 2 / 5, TWXFileKit.fileSize("$repository/kept"))
        assertFalse(File(repository, "gone").exists())
        // The freed item's stored diskUsage is reset to 0 as well, so the row agrees with the
        // empty folder.
        assertEquals(0L, onDatabase { TWXDatabaseHelper.getDatabase(context)!!.itemDao()!!.getById("oldest")!!.diskUsage })
    }
}
