/*
 * Drives the search screen under Robolectric by launching the library for project "demo" and
 * opening search from the top activity, then typing into the search field and reading the results
 * list. Every test must call openSearch first, because it starts the platform and launch through
 * the shared host before any other helper can find the screen. The searches helper filters the
 * platform's log for "search " lines, so an empty list shows that results came from the local
 * database and not from the endpoint.
 */
package com.allalin.articlelibrary.ui.activities.collection

import android.app.Application
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.collection.search.TWXSearchActivity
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
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Search: typing in the search screen finds the item whose text holds the word, through the
 * search database the launcher fetched from the stand-in, or through the stand-in's search
 * endpoint when that database is not there; a one-letter query does not search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXSearchActivityTest {

    /**
     * One host per test instance; openSearch starts it and stop tears it down.
     */
    private val host = ReaderHost()

    /**
     * JUnit runs this after every test, failed ones included, so the platform opened by openSearch
     * is always stopped.
     */
    @After
    fun stop() = host.stop()

    private fun openSearch(): TWXSearchActivity {
        host.startPlatform()
        host.launch(mapOf("project-id" to "demo"))
        // Throws if launch did not leave a TWXBaseActivity with a project on top.
        TWXNavigator.navigateToSearch(null, (host.top as TWXBaseActivity).project!!, host.top)
        // The cast fails if settling leaves any screen other than search on top.
        return host.settle() as TWXSearchActivity
    }

    private fun type(search: TWXSearchActivity, text: String) {
        search.findViewById<EditText>(R.id.search_txt)!!.setText(text)
        // Settling lets the screen react to the new text before the caller reads results or the
        // log.
        host.settle()
    }

    private fun results(search: TWXSearchActivity): RecyclerView {
        // Depth-first over the view tree, returning the first RecyclerView in child order, or null
        // when there is none.
        fun find(view: View): RecyclerView? = view as? RecyclerView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(search.window.decorView)!!
    }

    /** Taps the only result and tells the title of the screen it opens. */
    private fun openOnlyResult(search: TWXSearchActivity): String {
        val list = results(search)
        // Exactly one row is required, so the tap below cannot pick the wrong item.
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.let { cell ->
            fun find(view: View): View? = view.takeIf { it.hasOnClickListeners() }
                ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
            find(cell)!!.performClick()
        }
        val opened = host.settle()
        assertTrue(host.describe(), opened is TWXDetailCollectionActivity)
        return (opened as TWXDetailCollectionActivity).supportActionBar!!.title.toString()
    }

    /**
     * For example, a query "beach" in project "demo" logs "search demo beach".
     */
    private fun searches() = host.platform!!.log().filter { it.startsWith("search ") }

    @Test
    fun aWordFromOneItemsTextFindsThatItemThroughTheSearchDatabase() {
        val search = openSearch()
        // Precondition that the fetched database is present, so this test covers the database
        // path.
        assertTrue(TWXDatabaseHelper.canSearch(search, search.project!!))

        type(search, "beach")

        // No endpoint request, so the hit came from the database.
        assertEquals(emptyList<String>(), searches())
        assertEquals("Waves", openOnlyResult(search))
    }

    @Test
    fun withoutTheSearchDatabaseTheEndpointAnswersAndOneLetterDoesNotSearch() {
        val search = openSearch()
        // Removing the database file forces the endpoint path.
        TWXDatabaseHelper.getSearchDBPath(search, "demo").delete()

        type(search, "b")
        assertEquals(emptyList<String>(), searches())
        // The adapter may not exist yet, and that counts as zero rows.
        assertEquals(0, results(search).adapter?.itemCount ?: 0)

        type(search, "beach")
        // Exactly one request: the one-letter query before this sent none.
        assertEquals(listOf("search demo beach"), searches())
        assertEquals("Waves", openOnlyResult(search))
    }

    @Test
    fun offlineAfterASearchThatFoundNothingTheScreenSaysThereIsNoConnection() {
        val search = openSearch()
        TWXDatabaseHelper.getSearchDBPath(search, "demo").delete()
        // Online, a query with no hits shows the empty message.
        type(search, "zzzz")
        assertTrue(host.describe(search), host.describe(search).contains("Nothing found."))

        val connectivity = search.getSystemService(ConnectivityManager::class.java)!!
        // Empty capabilities on the active network make the device look offline.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        type(search, "zzzzz")
        val shown = host.describe(search)
        assertTrue(shown, shown.contains(search.getString(R.string.error_no_network_connection)))
        // When offline, the connection error takes the place of the empty message.
        assertFalse(shown, shown.contains("Nothing found."))
    }
}
