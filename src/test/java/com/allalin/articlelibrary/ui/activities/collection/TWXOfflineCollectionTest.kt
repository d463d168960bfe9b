package com.allalin.articlelibrary.ui.activities.collection

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.host.ReaderHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.nio.file.Files

/**
 * Offline download of a collection (J7) and the downloads screen (J19), against the stand-in's
 * project: its second collection, Media (a movie and a web page), opened from the Home cell that
 * links to it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXOfflineCollectionTest {

    private val host = ReaderHost()

    @After
    fun stop() = host.stop()

    private fun <T> db(query: (TWXDatabase) -> T): T {
        var result: T? = null
        Thread { result = query(TWXDatabaseHelper.getDatabase(host.context)!!) }.apply { start(); join() }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    private fun mediaIsOffline() = db { it.collectionsDao().getById("demo-media").isOffline }

    private fun mediaItems() = db { it.itemDao().getAllFromCollectionId("demo", "demo-media") }

    /** Whether the movie's file is on disk (the web page is stored as its address). */
    private fun movieOnDisk() = db { it.itemDao().getById("mov1")!!.isDownloaded(host.context) }

    private fun cells(activity: Activity): RecyclerView {
        fun find(view: View): RecyclerView? = view as? RecyclerView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(activity.window.decorView)!!
    }

    /** The view of the cell at position that listens for taps (or long presses). */
    private fun cell(activity: Activity, position: Int, long: Boolean = false): View {
        fun find(view: View): View? = view.takeIf { if (long) it.isLongClickable else it.hasOnClickListeners() }
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(cells(activity).findViewHolderForAdapterPosition(position)!!.itemView)!!
    }

    private fun confirm() {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        ShadowAlertDialog.reset()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun openMedia(): Activity {
        host.startPlatform()
        host.launch(mapOf("project-id" to "demo"))
        return host.tap("Media")
    }

    @Test
    fun offlineDownloadFromTheMenuStoresEveryItemAndDeleteRemovesThem() {
        val media = openMedia()
        assertTrue(host.describe(), media is TWXDetailCollectionActivity)

        shadowOf(media).clickMenuItem(5)
        host.settle()
        confirm()
        host.settle(until = { mediaIsOffline() })

        assertTrue(mediaIsOffline())
        val stored = mediaItems()
        assertEquals(2, stored.size)
        assertTrue(stored.all { it.contentUrlString != null })
        assertTrue(movieOnDisk() && stored.single { it.id == "mov1" }.diskUsage > 0)

        shadowOf(host.top).clickMenuItem(5)
        host.settle()
        confirm()
        host.settle(until = { !mediaIsOffline() })

        assertFalse(mediaIsOffline())
        assertFalse(movieOnDisk())
    }

    @Test
    fun stopOnTheProgressScreenEndsADownloadThatCannotFinish() {
        val data = host.copyOfPlatformData()
        Files.delete(data.resolve("demo/items/mov1/content.mp4"))
        host.startPlatform(data.toString())
        host.launch(mapOf("project-id" to "demo"))
        val media = host.tap("Media")
        shadowOf(media).clickMenuItem(5)
        host.settle()
        confirm()
        host.settle(quietMillis = 200, until = { host.describe(it).contains("\n  Stop") })
        assertTrue(TWXDownloadManager.getJobManager(media).isDownloadingProject("demo-media"))

        host.tap("Stop")

        assertTrue(host.describe(), host.top === media && !host.describe().contains("\n  Stop"))
        assertFalse(TWXDownloadManager.getJobManager(media).isDownloadingProject("demo-media"))
        assertFalse(mediaIsOffline())
    }

    @Test
    fun aLongPressOnTheLinkDownloadsTheCollectionAndTheDownloadsScreenListsAndRemovesIt() {
        host.startPlatform()
        val home = host.launch(mapOf("project-id" to "demo"))
        cell(home, 3, long = true).performLongClick()
        host.settle()
        confirm()
        host.settle(until = { mediaIsOffline() })
        assertTrue(movieOnDisk())

        TWXNavigator.navigateToDownloads(null, (host.top as TWXBaseActivity).project!!, host.top)
        val downloads = host.settle()
        assertTrue(host.describe(), downloads is TWXDownloadsActivity)
        assertEquals(1, cells(downloads).adapter!!.itemCount)

        cell(downloads, 0).performClick()
        val opened = host.settle()
        assertTrue(host.describe(), opened is TWXDetailCollectionActivity && opened.supportActionBar!!.title.toString() == "Media")
        opened.onBackPressed()
        host.settle()

        cell(downloads, 0, long = true).performLongClick()
        host.settle()
        confirm()
        host.settle(until = { !mediaIsOffline() })

        assertFalse(mediaIsOffline())
        assertTrue(host.describe(), host.describe().contains("Nothing has been downloaded yet."))
    }
}
