package com.allalin.articlelibrary.ui.activities.webbrowser

import android.app.Application
import android.content.Intent
import android.view.MenuItem
import android.webkit.WebView
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.host.ReaderHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * The in-app web browser (J15): its back and forward buttons move through the pages it loaded;
 * mail, phone and device-browser links go to other apps.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXWebBrowserViewControllerTest {

    private val host = ReaderHost()
    private lateinit var first: String
    private lateinit var browser: TWXWebBrowserViewController
    private lateinit var web: WebView

    @Before
    fun openBrowser() {
        val platform = host.startPlatform()
        val library = host.launch(mapOf("project-id" to "demo")) as TWXBaseActivity
        first = platform.origin() + "files/demo/pages/privacy.html"
        TWXNavigator.navigateToInternalBrowser(first, library.project, library.collection, null, 0, library)
        browser = host.settle() as TWXWebBrowserViewController
        web = host.views(WebView::class.java).single()
        // Robolectric's web view keeps no history of its own: the test records each page it loads.
        shadowOf(web).pushEntryToHistory(web.url)
    }

    @After
    fun stop() = host.stop()

    /** A tap on a link, as the web view asks its client: a link the client leaves to it loads in place. */
    private fun follow(url: String): Boolean {
        val handled = host.linkTapped(web, url)
        if (!handled) {
            web.loadUrl(url)
            shadowOf(web).pushEntryToHistory(url)
        }
        host.settle()
        return handled
    }

    private fun menuItem(title: String): MenuItem {
        browser.invalidateOptionsMenu()
        host.settle()
        val menu = shadowOf(browser).optionsMenu
        return (0 until menu.size()).map { menu.getItem(it) }.single { it.title == title }
    }

    private fun press(title: String) {
        browser.onOptionsItemSelected(menuItem(title))
        host.settle()
    }

    @Test
    fun backAndForwardMoveThroughTwoPages() {
        val second = "https://example.org/ferry"
        assertFalse(follow(second))
        assertEquals(second, web.url)
        assertTrue(menuItem("Back").isVisible)
        assertFalse(menuItem("Forward").isVisible)

        press("Back")
        assertEquals(first, web.url)
        assertTrue(menuItem("Forward").isVisible)

        press("Forward")
        assertEquals(second, web.url)
    }

    @Test
    fun mailPhoneAndDeviceBrowserLinksGoToOtherApps() {
        assertTrue(follow("mailto:desk@example.org"))
        assertTrue(follow("tel:+3212345678"))
        assertTrue(follow("https://example.org/map?tp-open-in-device-browser=1"))

        assertEquals(listOf(Intent.ACTION_SENDTO, Intent.ACTION_DIAL, Intent.ACTION_VIEW), host.outside.map { it.action })
        assertEquals(listOf("mailto:desk@example.org", "tel:+3212345678", "https://example.org/map?tp-open-in-device-browser=1"),
            host.outside.map { it.dataString })
        assertEquals(first, web.url)
    }
}
