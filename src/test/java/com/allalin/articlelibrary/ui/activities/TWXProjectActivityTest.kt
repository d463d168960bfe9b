/*
 * Exercises app start-up through ReaderHost under Robolectric. Each test starts the platform,
 * sometimes on an edited copy of its data, launches with a project id and waits with a predicate
 * on host.describe() until the expected text appears. Edits to project.json or item.json are plain
 * string replacements, so they must be made before startPlatform reads the data. Analytics are
 * read straight from the Room database on a separate thread. Pull-to-refresh is checked by
 * counting the application requests in the platform's log.
 */
package com.allalin.articlelibrary.ui.activities

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.host.ReaderHost
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.nio.file.Files

/**
 * The start of the app: the launcher loads the stand-in's project and opens its root
 * collection, with no way back (its view is tracked), shows the error popup when the platform
 * refuses, a drag scrolls the collection, its hamburger menu lists the menu collection and opens
 * its entries, and a pull-to-refresh asks the platform again only once the project's next reload is due.
 * In offline mode the cells show their images.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXProjectActivityTest {

    private val host = ReaderHost()

    @After
    fun stop() = host.stop()

    @Test
    fun launcherEndsOnTheRootCollectionShowingItsItems() {
        host.startPlatform()
        // The predicate receives the candidate activity; waiting for one of the cell titles means
        // the list is bound before anything is asserted.
        val screen = host.launch(mapOf("project-id" to "demo")) { host.describe(it).contains("Tide tables") }

        assertTrue(host.describe(), screen is TWXBrowseCollectionActivity)
        val text = host.describe()
        assertEquals("Home", (screen as TWXBrowseCollectionActivity).collection!!.title)
        for (title in listOf("A walk round the harbour", "The lighthouse", "Tide tables")) {
            assertTrue("$title in\n$text", text.contains(title))
        }
        // A zero result for the DISPLAY_HOME_AS_UP bit means no up arrow is shown.
        assertEquals(0, screen.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP)
        // Events are matched by type and by owner_uuid, where demo-home is the id that the data
        // gives the Home collection.
        val homeViewed = { storedEvents().any { it.getString("event_type") == "view-collection" && it.getString("owner_uuid") == "demo-home" } }
        // The event may be stored after the screen is shown, so the test settles until it appears
        // instead of reading only once.
        host.settle { homeViewed() }
        assertTrue(homeViewed())
    }

    @Test
    fun aProjectInOfflineModeShowsItsCellsImagesFromAddressesWithoutAQuery() {
        // In offline mode a cell asks for its image without a size: an address with no query part,
        // here a local file.
        val data = host.copyOfPlatformData()
        val project = data.resolve("demo/project.json")
        // The replacement relies on the exact spelling in project.json, with one space after the
        // colon; any other spelling leaves the file unchanged.
        Files.writeString(project, Files.readString(project).replace("\"offlineMode\": false", "\"offlineMode\": true"))
        val item = data.resolve("demo/items/art1")
        // Files.move returns the new path, which is then used as the cover's file address.
        val cover = Files.move(item.resolve("cover.jpg"), item.resolve("picture.jpg"))
        // The image object goes in just before the sortOrder key, which keeps the JSON valid;
        // toUri() yields a file: address with no query part.
        Files.writeString(item.resolve("item.json"), Files.readString(item.resolve("item.json")).replace("\"sortOrder\"", "\"image\": {\"cover\": \"${cover.toUri()}\"}, \"sortOrder\""))
        host.startPlatform(data.toString())
        host.launch(mapOf("project-id" to "demo")) { host.describe(it).contains("Tide tables") }
        val list = host.views(RecyclerView::class.java).single()
        // Counts only image views inside the cell at adapter position 0, and only once they hold a
        // BitmapDrawable.
        val coverShown = { host.views(ImageView::class.java).any { it.drawable is BitmapDrawable && list.findContainingViewHolder(it)?.bindingAdapterPosition == 0 } }
        host.settle(until = { coverShown() })

        assertTrue(host.describe(), coverShown())
    }

    /** The analytics events that the app keeps until its next dispatch to the platform. */
    private fun storedEvents(): List<JSONObject> {
        var rows = emptyList<JSONObject>()
        // The query runs on its own thread, and join() waits for it before rows is returned, so
        // the read never runs on the test's main thread.
        Thread { rows = TWXDatabaseHelper.getDatabase(host.context)!!.analytics()!!.getAllAnalytics().map { JSONObject(it.json!!) } }.apply { start(); join() }
        return rows
    }

    @Test
    fun aDragScrollsTheRootCollection() {
        host.startPlatform()
        host.launch(mapOf("project-id" to "demo")) { host.describe(it).contains("Tide tables") }
        val list = host.views(RecyclerView::class.java).single()
        // Pairs the adapter position of the first visible child with its top offset, so a scroll
        // of even a few pixels within one cell still changes the value.
        val firstShown = { list.getChildAdapterPosition(list.getChildAt(0)) to list.getChildAt(0).top }
        val before = firstShown()

        // An upward drag of half the list's height, which moves the content toward later cells.
        host.drag(list, 0f, -list.height / 2f)

        assertNotEquals(before, firstShown())
    }

    // A screen tall enough for every menu entry.
    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    fun theHamburgerMenuListsTheMenuCollectionAndOpensItsArticle() {
        val data = host.copyOfPlatformData()
        val project = data.resolve("demo/project.json")
        Files.writeString(project, Files.readString(project).replace("\"useHamburgerMenu\": false", "\"useHamburgerMenu\": true"))
        // A copy of the article as a menu entry.
        val entry = Files.createDirectory(data.resolve("demo/items/menu3"))
        // Copies every file of the article into the new menu3 item folder.
        Files.list(data.resolve("demo/items/art1")).use { files -> files.forEach { Files.copy(it, entry.resolve(it.fileName)) } }
        val json = entry.resolve("item.json")
        // Moves the copy into the demo-menu collection and gives it its own name and title, so the
        // tap below can only hit the menu entry.
        Files.writeString(json, Files.readString(json).replace("demo-home", "demo-menu").replace("harbour-walk", "menu-walk")
            .replace("A walk round the harbour", "The walk, from the menu"))
        host.startPlatform(data.toString())
        val home = host.launch(mapOf("project-id" to "demo")) { host.describe(it).contains("Tide tables") }

        shadowOf(home).clickMenuItem(TWXActivityKit.kHamburgerMenuId)
        // "Privacy policy" is one of the menu's entries, so its appearance means the menu has
        // opened.
        host.settle { host.describe(it).contains("Privacy policy") }

        val text = host.describe()
        assertTrue(text, text.contains("Opening hours") && text.contains("Privacy policy"))

        val opened = host.tap("The walk, from the menu")
        assertTrue(host.describe(), opened is TWXDetailCollectionActivity)
        assertEquals("The walk, from the menu", (opened as TWXDetailCollectionActivity).supportActionBar!!.title.toString())
    }

    @Test
    fun refusedProjectShowsThePopupWithSettingsAndNoCloseOutsideAScannedApp() {
        host.startPlatform()
        // no-such-project is not known to the platform; the wait ends once a view with the id
        // button exists, which is how the popup is detected.
        val screen = host.launch(mapOf("project-id" to "no-such-project")) { it.findViewById<View>(R.id.button) != null }

        assertTrue(host.describe(), screen is TWXProjectActivity)
        assertTrue(screen.findViewById<TextView>(R.id.loading_content)!!.text.contains("Invalid app key"))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_settings)!!.visibility)
        // "OK" on its question closes only a scanned app, which its scanner started.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.btn_close)!!.visibility)
    }

    @Test
    fun aPullOnTheListAsksThePlatformAgainAndShowsTheChangeButOnceBeforeTheNextReloadIsDue() {
        val data = host.copyOfPlatformData()
        val platform = host.startPlatform(data.toString())
        host.launch(mapOf("project-id" to "demo")) { host.describe(it).contains("The lighthouse") }
        // Counts the log lines for the demo application request; the launch already accounts for
        // one or more of them.
        val applicationCalls = { platform.log().count { it.startsWith("application demo") } }
        val atStart = applicationCalls()
        val item = data.resolve("demo/items/img1/item.json")
        // The title is edited after the launch, so the new title can only appear through a fresh
        // request.
        Files.writeString(item, Files.readString(item).replace("The lighthouse", "The new lighthouse"))
        val refresh = host.top.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!

        // A downward drag of half the layout's height starts the refresh.
        host.drag(refresh, 0f, refresh.height / 2f)
        host.settle { host.describe(it).contains("The new lighthouse") }

        assertTrue(host.describe(), host.describe().contains("The new lighthouse"))
        assertFalse(refresh.isRefreshing)
        // The first pull adds exactly one request.
        assertEquals(atStart + 1, applicationCalls())
        // The second pull comes before the project's next reload is due, so the count stays the
        // same.
        host.drag(refresh, 0f, refresh.height / 2f)
        assertEquals(atStart + 1, applicationCalls())
    }
}
