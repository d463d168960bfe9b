/*
 * Drives offline downloads and removals through the UI, then checks the results in the database
 * and on disk. The helper db runs each Room query on a separate thread and returns its result, and
 * isOffline, mediaItems and movieOnDisk build on it. A depth-first walk of the view tree lets
 * cells, cell and downloadIcon reach the list, a tappable view inside a cell, and the
 * download-status icon, which is identified by its drawable resource tag. Every download or delete
 * is started, confirmed through the latest alert dialog, and then settled until the database shows
 * the change.
 */
package com.allalin.articlelibrary.ui.activities.collection

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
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
 * Offline download of a collection and the downloads screen, against the stand-in's
 * project: its collections Media (a movie, a web page and an image) and Charts (a PDF), opened
 * from the Home cells that link to them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXOfflineCollectionTest {

    private val host = ReaderHost()

    @After
    fun stop() = host.stop()

    /**
     * result is written on the new thread and read only after join(), so the value is visible
     * here; the unchecked cast lets a query return null when T is nullable.
     */
    private fun <T> db(query: (TWXDatabase) -> T): T {
        var result: T? = null
        Thread { result = query(TWXDatabaseHelper.getDatabase(host.context)!!) }.apply { start(); join() }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * Reads the isOffline flag of the collection row with that id.
     */
    private fun isOffline(collection: String) = db { it.collectionsDao().getById(collection).isOffline }

    private fun mediaIsOffline() = isOffline("demo-media")

    private fun mediaItems() = db { it.itemDao().getAllFromCollectionId("demo", "demo-media") }

    /** Whether the movie's file is on disk (the web page is stored as its address). */
    private fun movieOnDisk() = db { it.itemDao().getById("mov1")!!.isDownloaded(host.context) }

    /** The first view in the tree of view, itself included, that matches. */
    private fun find(view: View, match: (View) -> Boolean): View? = view.takeIf(match)
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), match) } }

    /**
     * Returns the first RecyclerView found depth-first from the window's decor view; the cast
     * throws if the screen has none.
     */
    private fun cells(activity: Activity) = find(activity.window.decorView) { it is RecyclerView } as RecyclerView

    /** The view of the cell at position that listens for taps (or long presses). */
    private fun cell(activity: Activity, position: Int, long: Boolean = false): View =
        find(cells(activity).findViewHolderForAdapterPosition(position)!!.itemView) { if (long) it.isLongClickable else it.hasOnClickListeners() }!!

    private fun confirm() {
        // Takes the newest dialog and then clears the shadow's record, so a later confirm() cannot
        // pick up this same dialog again.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        ShadowAlertDialog.reset()
        // The positive button confirms both a download and a delete.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /** The Media cell's download-status line: an icon that shows whether the collection is on the device. */
    private fun downloadIcon(home: Activity, position: Int = 3) = cells(home).findViewHolderForAdapterPosition(position)?.itemView?.let { cell ->
        find(cell) { it is ImageView && it.tag in listOf(R.drawable.ic_square_and_arrow_down, R.drawable.ic_checkmark_square) }
    } as ImageView?

    @Test
    fun offlineDownloadFromTheMenuStoresEveryItemShowsOnTheLinkCellAndDeleteRemovesThem() {
        host.startPlatform()
        val home = host.launch(mapOf("project-id" to "demo"))
        var media = host.tap("Media")
        assertTrue(host.describe(), media is TWXDetailCollectionActivity)

        // Options item 5 on the detail screen toggles the collection: the first use here downloads
        // it, and the later use, once it is offline, deletes it.
        shadowOf(media).clickMenuItem(5)
        // Settles so that the confirmation dialog exists before confirm() looks for it.
        host.settle()
        confirm()
        host.settle(until = { mediaIsOffline() })

        assertTrue(mediaIsOffline())
        val stored = mediaItems()
        // One row for each of Media's three items: the movie, the web page and the image.
        assertEquals(3, stored.size)
        assertTrue(stored.all { it.contentUrlString != null })
        // diskUsage is the size recorded for the movie's stored file, so it must be above zero
        // once the file is on disk.
        assertTrue(movieOnDisk() && stored.single { it.id == "mov1" }.diskUsage > 0)
        // Back on Home, the cell that opened Media shows at once that it is on the device.
        media.onBackPressed()
        // The predicate receives the top activity; it passes only when Home is back on top and the
        // icon's tag already shows the checkmark.
        host.settle { it === home && downloadIcon(home)?.tag == R.drawable.ic_checkmark_square }
        assertEquals(R.drawable.ic_checkmark_square, downloadIcon(home)!!.tag)

        media = host.tap("Media")
        shadowOf(media).clickMenuItem(5)
        host.settle()
        confirm()
        host.settle(until = { !mediaIsOffline() })

        assertFalse(mediaIsOffline())
        assertFalse(movieOnDisk())
    }

    @Test
    fun stopOnTheProgressScreenEndsADownloadThatCannotFinish() {
        val data = host.copyOfPlatformData()
        // The movie still says it has content, but the stand-in has no file to hand out for it.
        Files.delete(data.resolve("demo/items/mov1/content.mp4"))
        val json = data.resolve("demo/items/mov1/item.json")
        // replaceFirst on "{" puts the flag at the start of the top-level object, so the item
        // claims content whose file was deleted above.
        Files.writeString(json, Files.readString(json).replaceFirst("{", "{\"hasContent\": true,"))
        host.startPlatform(data.toString())
        host.launch(mapOf("project-id" to "demo"))
        val media = host.tap("Media")
        shadowOf(media).clickMenuItem(5)
        host.settle()
        confirm()
        // quietMillis is kept short because this download never ends; the wait ends once "Stop"
        // appears on its own line of the describe() text.
        host.settle(quietMillis = 200, until = { host.describe(it).contains("\n  Stop") })
        // While Stop is shown, the job manager still counts the collection as downloading.
        assertTrue(TWXDownloadManager.getJobManager(media).isDownloadingProject("demo-media"))

        host.tap("Stop")

        assertTrue(host.describe(), host.top === media && !host.describe().contains("\n  Stop"))
        assertFalse(TWXDownloadManager.getJobManager(media).isDownloadingProject("demo-media"))
        assertFalse(mediaIsOffline())
    }

    @Test
    fun theDownloadStatusIconOfTheMediaCellDownloadsItUnderHomesProgressAndThenShowsItIsDone() {
        // Media as Home's first cell, which stays in place, and is not bound again by the list, as the overlay goes.
        val data = host.copyOfPlatformData()
        val json = data.resolve("demo/items/link1/item.json")
        // Changing sortOrder from 4 to 0 makes Media the first cell on Home.
        Files.writeString(json, Files.readString(json).replace("\"sortOrder\": 4", "\"sortOrder\": 0"))
        host.startPlatform(data.toString())
        val home = host.launch(mapOf("project-id" to "demo"))
        val icon = { downloadIcon(home, 0) }
        assertEquals(R.drawable.ic_square_and_arrow_down, icon()!!.tag)
        // The icon must hold a real bitmap, not only a tag.
        assertTrue(icon()!!.drawable is BitmapDrawable)

        icon()!!.performClick()
        host.settle()
        confirm()
        host.settle(until = { mediaIsOffline() })
        // The progress overlay goes as the download ends, and the cell shows it at once.
        host.settle(maxMillis = 5_000, quietMillis = 500)

        assertFalse(host.describe(), host.describe().contains("\n  Stop"))
        assertEquals(R.drawable.ic_checkmark_square, icon()!!.tag)
        // Only Media went offline, not the Home collection that holds its cell.
        assertTrue(host.top === home && !isOffline("demo-home"))
    }

    /** A pull-to-refresh of the home screen: its list binds every cell again. */
    private fun pullToRefresh(home: Activity) {
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!
        // Sets the spinner by hand, then calls the layout's private mListener through reflection,
        // which runs the refresh a pull would run without any drag gesture.
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        host.settle()
    }

    @Test
    fun afterRefreshesAndAScrollOnlyTheLinkCellsShowADownloadIcon() {
        host.startPlatform()
        val home = host.launch(mapOf("project-id" to "demo"))
        pullToRefresh(home)
        // Scrolls up by a whole list height, so cells are recycled and bound again between the two
        // refreshes.
        host.drag(cells(home), 0f, -cells(home).height.toFloat())
        pullToRefresh(home)

        // Media (3) and Charts (5) link to collections; the other cells have no download-status line.
        val list = cells(home)
        // Only the children laid out now are checked; positions off screen are not.
        val shown = (0 until list.childCount).map { list.getChildAt(it) }
        val withIcon = shown.filter { cell -> find(cell) { it is ImageView && it.isShown && it.tag in listOf(R.drawable.ic_square_and_arrow_down, R.drawable.ic_checkmark_square) } != null }
        // The visible positions filtered to 3 and 5 must equal the positions that show an icon;
        // sorting both sides makes the order of children irrelevant.
        assertEquals(shown.map { list.getChildAdapterPosition(it) }.filter { it == 3 || it == 5 }.sorted(), withIcon.map { list.getChildAdapterPosition(it) }.sorted())
    }

    /** Downloads the collection that the Home cell at position links to, with a long press, until its progress ends. */
    private fun downloadFromHome(home: Activity, position: Int, collection: String) {
        // A long press on the cell's long-clickable view starts the same confirm-and-download flow
        // as the menu.
        cell(home, position, long = true).performLongClick()
        host.settle()
        confirm()
        // Waits for both the database flag and the removal of the progress overlay, so the next
        // download starts from a quiet Home screen.
        host.settle(until = { isOffline(collection) && !host.describe(it).contains("\n  Stop") })
    }

    // A screen tall enough for every Home cell.
    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    fun theDownloadsScreenListsTheDownloadedCollectionsNewestFirstOpensAndRemovesThem() {
        host.startPlatform()
        val home = host.launch(mapOf("project-id" to "demo"))
        downloadFromHome(home, 3, "demo-media")
        downloadFromHome(home, 5, "demo-charts")
        assertTrue(movieOnDisk())

        // Opens the downloads screen from whichever activity is on top, with that activity's
        // project.
        TWXNavigator.navigateToDownloads(null, (host.top as TWXBaseActivity).project!!, host.top)
        val downloads = host.settle()
        assertTrue(host.describe(), downloads is TWXDownloadsActivity)
        // One row for each downloaded collection.
        assertEquals(2, cells(downloads).adapter!!.itemCount)

        // Charts was published after Media.
        cell(downloads, 0).performClick()
        // Row 0 is Charts, which opens as a browse screen that lists its chart.
        val opened = host.settle { host.describe(it).contains("Harbour chart") }
        assertTrue(host.describe(), opened is TWXBrowseCollectionActivity && opened.collection!!.id == "demo-charts")
        opened.onBackPressed()
        host.settle()

        // A long press on row 0, Charts, asks to remove it.
        cell(downloads, 0, long = true).performLongClick()
        host.settle()
        confirm()
        host.settle(until = { !isOffline("demo-charts") })

        assertFalse(isOffline("demo-charts"))
        // Only Media is left in the list.
        assertEquals(1, cells(downloads).adapter!!.itemCount)
    }
}
