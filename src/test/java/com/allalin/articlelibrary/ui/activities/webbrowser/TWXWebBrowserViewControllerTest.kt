package com.allalin.articlelibrary.ui.activities.webbrowser

import android.app.Application
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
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
 * The in-app web browser: its back, forward and reload buttons move through the pages it
 * loaded, and its toolbar follows each page load; mail, phone and device-browser links go to other
 * apps.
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
    }

    @After
    fun stop() = host.stop()

    /** A tap on a link, as the web view asks its client: a link the client leaves to it loads in place. */
    private fun follow(url: String): Boolean = host.linkTapped(web, url).also { host.settle() }

    /** The toolbar as the browser last prepared it; it does so when a page has loaded. */
    private fun menuItems(): List<MenuItem> = shadowOf(browser).optionsMenu.let { menu -> (0 until menu.size()).map { menu.getItem(it) } }

    private fun shown() = menuItems().filter { it.isVisible }.map { it.title.toString() }

    private fun press(title: String) {
        browser.onOptionsItemSelected(menuItems().single { it.title == title })
        host.settle()
    }

    @Test
    fun backForwardAndReloadMoveThroughTwoPages() {
        val second = "https://example.org/ferry"
        assertFalse(follow(second))
        assertEquals(second, web.url)
        assertEquals(listOf("Back", "Reload"), shown())

        press("Back")
        assertEquals(first, web.url)
        assertEquals(listOf("Forward", "Reload"), shown())

        press("Forward")
        assertEquals(second, web.url)
        assertEquals(listOf("Back", "Reload"), shown())

        // The reloaded page is reported again: its title replaces the cleared one.
        browser.supportActionBar!!.title = null
        press("Reload")
        assertEquals(1, shadowOf(web).reloadInvocations)
        assertEquals(second, browser.supportActionBar!!.title.toString())
    }

    @Test
    fun backFromAFullscreenVideoOnlyLeavesFullscreen() {
        // The page's video goes fullscreen, as the web engine asks the chrome client.
        shadowOf(web).webChromeClient!!.onShowCustomView(View(browser), WebChromeClient.CustomViewCallback { })
        assertEquals(View.GONE, web.visibility)

        browser.onBackPressed()
        assertFalse(browser.isFinishing)
        assertEquals(View.VISIBLE, web.visibility)

        browser.onBackPressed()
        assertTrue(browser.isFinishing)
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
