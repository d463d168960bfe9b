/*
 * Launches the demo project, taps the Media cell and swipes the detail pager. After each swipe it
 * reads the action-bar title of the top activity. A swipe is a leftward drag of 60% of the width
 * of the single pager on screen. The web item is checked through Robolectric's WebView shadow: the
 * URL it last loaded, a tapped custom-scheme link and the JavaScript the page gets back.
 */
package com.allalin.articlelibrary.ui.activities.detail

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.webkit.WebView
import android.widget.ImageView
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.host.ReaderHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The detail screen's pager through the stand-in's "Media" collection (a movie, a web page and
 * an image), opened from its cell on the home screen: each swipe moves on to the next item and
 * loads it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXDetailCollectionActivityTest {

    private val host = ReaderHost()

    @After
    fun stop() = host.stop()

    private fun title() = (host.top as TWXDetailCollectionActivity).supportActionBar!!.title.toString()

    private fun swipeToTheNextItem() {
        val pager = host.views(TWXDetailViewPager::class.java).single()
        // A drag to the left of 0.6 of the pager's width, with no vertical movement.
        host.drag(pager, -pager.width * 0.6f, 0f)
    }

    /**
     * True once any image view holds a decoded bitmap that is wider than it is tall.
     */
    private fun landscapeImageShown() = host.views(ImageView::class.java)
        .mapNotNull { (it.drawable as? BitmapDrawable)?.bitmap }.any { it.width > it.height }

    @Test
    fun swipesThroughTheMediaCollectionLoadEachItemInTurn() {
        host.startPlatform()
        host.launch(mapOf("project-id" to "demo"))
        host.tap("Media")
        assertEquals("Waves", title())

        swipeToTheNextItem()
        assertEquals("Visitor information", title())
        val web = host.views(WebView::class.java).single()
        assertTrue(shadowOf(web).lastLoadedUrl, shadowOf(web).lastLoadedUrl.endsWith("/files/demo/items/web1/index.html"))
        // The page asks for the device's values while the reader is not signed in.
        assertTrue(host.linkTapped(web, "tp-device-info://gotDevice"))
        // The reply calls gotDevice with the device values as its first argument and an empty
        // string as its second.
        val js = shadowOf(web).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("(function() { gotDevice('") && js.endsWith("',''); return false;})()"))

        swipeToTheNextItem()
        assertEquals("Harbour at dusk", title())
        // The image's own file, which is landscape; its cover is portrait.
        host.settle(until = { landscapeImageShown() })
        assertTrue(landscapeImageShown())
    }
}
