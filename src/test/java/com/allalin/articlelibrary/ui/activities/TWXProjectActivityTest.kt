package com.allalin.articlelibrary.ui.activities

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.host.ReaderHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start of the app (J1, J2): the launcher loads the stand-in's project and opens its root
 * collection, shows the error popup when the platform refuses, and a pull-to-refresh asks the
 * platform again only once the project's next reload is due.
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
        val screen = host.launch(mapOf("project-id" to "demo")) { host.describe(it).contains("Tide tables") }

        assertTrue(host.describe(), screen is TWXBrowseCollectionActivity)
        val text = host.describe()
        assertEquals("Home", (screen as TWXBrowseCollectionActivity).collection!!.title)
        for (title in listOf("A walk round the harbour", "The lighthouse", "Tide tables")) {
            assertTrue("$title in\n$text", text.contains(title))
        }
    }

    @Test
    fun refusedProjectShowsThePopupWithSettingsAndClose() {
        host.startPlatform()
        val screen = host.launch(mapOf("project-id" to "no-such-project")) { it.findViewById<View>(R.id.button) != null }

        assertTrue(host.describe(), screen is TWXProjectActivity)
        assertTrue(screen.findViewById<TextView>(R.id.loading_content)!!.text.contains("Invalid app key"))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_settings)!!.visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_close)!!.visibility)
    }

    @Test
    fun pullToRefreshAsksThePlatformAtMostOnceBeforeTheNextReloadIsDue() {
        val platform = host.startPlatform()
        host.launch(mapOf("project-id" to "demo")) { it is TWXBrowseCollectionActivity }
        val applicationCalls = { platform.log().count { it.startsWith("application demo") } }
        val atStart = applicationCalls()

        repeat(2) {
            host.top.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)!!.let { refresh ->
                refresh.isRefreshing = true
                val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            }
            host.settle()
        }

        assertEquals(atStart + 1, applicationCalls())
    }
}
