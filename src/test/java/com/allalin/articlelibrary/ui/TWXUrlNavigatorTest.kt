/*
 * Exercises TWXUrlNavigator on the demo project served by ReaderHost. Each test starts on the
 * browse screen of the root collection and hands in a URL as a web cell or an article page would.
 * It lets the host settle, then checks the screen on top, the page shown, the intents sent outside
 * the app or the dialog raised. webCellLink builds a navigator on the top screen's project and
 * collection and returns what start returns, while articleLink goes through the detail screen's
 * onLoadURL. start clears the navigator's back history before starting the platform and launching.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.activities.webbrowser.TWXWebBrowserViewController
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.host.ReaderHost
import com.allalin.pageslibrary.views.webview.TWXWebView
import com.allalin.pdflibrary.TWXPdfViewActivity
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/**
 * In-app links and the PDF hand-offs, each started as a web cell of the root
 * collection or an article link starts TWXUrlNavigator, on the stand-in's demo project.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXUrlNavigatorTest {

    private val host = ReaderHost()

    @Before
    fun start() {
        // Android creates Picasso's provider at process start; its singleton needs the PDF licence.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // History is cleared before each launch, so tp-history-back sees only the steps taken in
        // this test.
        TWXUrlNavigator.cleanHistoryBack()
        host.startPlatform()
        // launch waits until a browse collection screen is on top.
        host.launch(mapOf("project-id" to "demo")) { it is TWXBrowseCollectionActivity }
    }

    @After
    fun stop() = host.stop()

    /** A link in a web cell of the screen on top, as TWXBaseCollectionAdapter hands it over. */
    private fun webCellLink(url: String, webView: TWXWebView? = null): Boolean {
        val screen = host.top as TWXBaseActivity
        // start returns whether the navigator handled the link. settle lets any started screen
        // come up before the caller looks at host.top.
        val handled = TWXUrlNavigator(url, screen, screen.project!!, screen.collection, null, webView).start()
        host.settle()
        return handled
    }

    /** A link tapped in the article on top, as its page hands it to the detail screen. */
    private fun articleLink(url: String) {
        // The cast fails at once if the article screen is not on top.
        val detail = host.top as TWXDetailCollectionActivity
        detail.onLoadURL(url, detail.contentItem, false)
        host.settle()
    }

    /**
     * Exactly one article page fragment must be visible. Its page number is zero-based, so a link
     * to page 1 shows page 0.
     */
    private fun shownPage(): Int = (host.top as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<TWXDetailPageArticle>().single { it.isVisible }.getCurrentPageNumber()

    private fun assertScreen(type: Class<out Activity>, collection: String?, item: String?, page: Int) {
        val screen = host.top as TWXBaseActivity
        assertTrue(host.describe(), type.isInstance(screen))
        assertEquals(collection, screen.collection?.id)
        assertEquals(item, screen.contentItem?.id)
        // The page_number extra reads as -1 when the intent has none.
        assertEquals(page, screen.intent.getIntExtra("page_number", -1))
    }

    private fun back() {
        // Finishing the top screen and waiting for browse returns to the starting point for the
        // next link.
        host.top.finish()
        host.settle(until = { it is TWXBrowseCollectionActivity })
    }

    @Test
    fun collectionAndPageLinksOpenTheirItemAtThePage() {
        // "#2" asks for the second page of waves-movie, which goes into the intent as 1. The
        // collection "media" resolves to demo-media.
        assertTrue(webCellLink("tp-collection://media/waves-movie#2"))
        assertScreen(TWXDetailCollectionActivity::class.java, "demo-media", "mov1", 1)
        back()

        // A page link by article name: harbour-walk resolves to art1 in demo-home, and page 2
        // becomes 1.
        webCellLink("tp-pagelink://harbour-walk/2")
        assertScreen(TWXDetailCollectionActivity::class.java, "demo-home", "art1", 1)
        back()

        // A collection alone opens as its openCollectionAs asks.
        webCellLink("tp-collection://media")
        assertTrue(host.describe(), host.top is TWXDetailCollectionActivity)
        assertEquals("demo-media", (host.top as TWXBaseActivity).collection?.id)
    }

    @Test
    fun pageLinksMoveWithinTheArticle() {
        webCellLink("tp-pagelink://harbour-walk/1")
        host.settle(until = { it is TWXDetailCollectionActivity && shownPage() == 0 })

        // The article has four pages, numbered 0 to 3. Next from 0 gives 1, first gives 0, last
        // gives 3 and previous from 3 gives 2.
        articleLink("tp-next-page://")
        assertEquals(1, shownPage())
        articleLink("tp-first-page://")
        assertEquals(0, shownPage())
        articleLink("tp-last-page://")
        assertEquals(3, shownPage())
        articleLink("tp-previous-page://")
        assertEquals(2, shownPage())
    }

    @Test
    fun historyBackAndNavigateUpReturnTheWayTheReaderCame() {
        webCellLink("tp-pagelink://harbour-walk/1")
        host.settle(until = { it is TWXDetailCollectionActivity && shownPage() == 0 })
        articleLink("tp-next-page://")
        assertEquals(1, shownPage())

        // History back undoes the page move and returns to page 0 rather than leaving the article.
        articleLink("tp-history-back://")
        assertEquals(0, shownPage())

        // tp-navigate-up with 1 leaves the article for the browse screen.
        articleLink("tp-navigate-up://1")
        assertTrue(host.describe(), host.top is TWXBrowseCollectionActivity)

        webCellLink("tp-collection://media")
        // "parent", used from a collection opened by a link, leads back to browse.
        articleLink("tp-collection://parent")
        assertTrue(host.describe(), host.top is TWXBrowseCollectionActivity)
    }

    @Test
    fun webLinksGoToTheInternalOrDeviceBrowserOrThePdfViewer() {
        // A plain https link opens the internal browser, with the URL in its "url" extra.
        webCellLink("https://example.org/visit.html")
        assertTrue(host.describe(), host.top is TWXWebBrowserViewController)
        assertEquals("https://example.org/visit.html", host.top.intent.getStringExtra("url"))
        back()

        // The tp-open-in-device-browser parameter sends the link out unchanged with ACTION_VIEW.
        // The mailto and tel links go out as SENDTO and DIAL, in the order they were tapped.
        val outside = "https://example.org/visit.html?tp-open-in-device-browser=1"
        webCellLink(outside)
        webCellLink("mailto:desk@example.org")
        webCellLink("tel:+3212345")
        assertEquals(listOf(Intent.ACTION_VIEW to outside, Intent.ACTION_SENDTO to "mailto:desk@example.org", Intent.ACTION_DIAL to "tel:+3212345"),
            host.outside.map { it.action to it.dataString })

        // A file URL opens the viewer straight on that path, and no content item is attached.
        val local = File("stubs/platform-data/demo/items/pdf1/content.pdf").absoluteFile
        webCellLink("file://$local")
        assertEquals(local.path, pdfShown())
        // Without an item the viewer has nothing to share.
        val toolbar = host.top.findViewById<Toolbar>(com.allalin.pdflibrary.R.id.action_bar)!!
        assertFalse(toolbar.menu.findItem(com.allalin.pdflibrary.R.id.action_share).isVisible)
        back()

        // An http(s) PDF is fetched by its download screen first.
        webCellLink(host.platform!!.origin() + "files/demo/items/pdf1/content.pdf")
        host.settle(until = { it is TWXPdfViewActivity })
        assertTrue(File(pdfShown()).readBytes().contentEquals(local.readBytes()))
    }

    @Test
    fun eachDownloadsLinkOpensTheDownloadsScreenExceptOneOnItself() {
        webCellLink("tp-downloads://")
        val downloads = host.top
        assertTrue(host.describe(), downloads is TWXDownloadsActivity)
        // A downloads link while the downloads screen is on top leaves that same instance there.
        // After back, a new link opens the screen again.
        webCellLink("tp-downloads://")
        assertTrue(host.describe(), host.top === downloads)
        back()

        webCellLink("tp-downloads://")
        assertTrue(host.describe(), host.top is TWXDownloadsActivity)
    }

    @Test
    fun aPdfItemOpensInTheViewerThroughItsDownloadScreen() {
        // tide-tables in the home collection is the PDF item pdf1. Its content is saved under the
        // item's v1 folder before the viewer shows it, and the item id travels in the viewer's
        // extra.
        webCellLink("tp-collection://home/tide-tables")
        host.settle(until = { it is TWXPdfViewActivity })

        val shown = File(pdfShown())
        assertTrue(shown.path, shown.path.endsWith("/pdf1/v1/content.pdf"))
        assertTrue(shown.readBytes().contentEquals(File("stubs/platform-data/demo/items/pdf1/content.pdf").readBytes()))
        assertEquals("pdf1", host.top.intent.getStringExtra(TWXPdfViewActivity.extraPdfContentItemId))
    }

    @Test
    fun customVarsAndDeviceInfoRoundTripWithTheWebContent() {
        // Counts the platform's log entries for the demo application call, so the reload caused by
        // setting vars shows up as one more entry.
        val applicationCalls = { host.platform!!.log().count { it == "application demo" } }
        val before = applicationCalls()
        val browse = host.top as TWXBaseActivity
        // A web view built directly on the browse screen receives the scripts, and its shadow
        // records the last one evaluated.
        val web = TWXWebView(browse, browse.twxWebviewListener, "content", "fonts")

        assertTrue(webCellLink("tp-set-custom-vars://?color=blue&size=large"))
        host.settle(until = { it is TWXBrowseCollectionActivity })
        assertEquals("the project is reloaded with the vars", before + 1, applicationCalls())

        // Asking for them is the web view's part; the navigator lets the link through.
        assertTrue(webCellLink("tp-get-custom-vars://gotVars", web))
        // The listener call does the web view's part, handing the stored vars back to gotVars as
        // one JSON object.
        browse.twxWebviewListener.onGetCustomVars("tp-get-custom-vars://gotVars", web)
        assertEquals("(function() { gotVars({\"color\":\"blue\",\"size\":\"large\"}); return false;})()",
            shadowOf(web).lastEvaluatedJavascript)

        assertTrue(webCellLink("tp-device-info://gotDevice", web))
        val js = shadowOf(web).lastEvaluatedJavascript
        // Device info is passed as a single-quoted string followed by an empty second argument.
        // Only the two ends of the script are checked, since the device text varies.
        assertTrue(js, js.startsWith("(function() { gotDevice('") && js.endsWith("',''); return false;})()"))
    }

    @Test
    fun anUnsupportedLinkShowsItsMessage() {
        // An unknown scheme is not handled: start returns false, an alert names the link, and the
        // browse screen stays on top.
        assertFalse(webCellLink("gopher://example.org/menu"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("This link is not supported: gopher://example.org/menu", shadowOf(dialog).message.toString())
        assertTrue(host.top is TWXBrowseCollectionActivity)
    }

    private fun pdfShown(): String {
        assertTrue(host.describe(), host.top is TWXPdfViewActivity)
        // Asserts that the viewer is on top, then reads the path from the options parcelled into
        // its intent.
        return host.top.intent.getParcelableExtra<TWXPdfReaderOptions>(TWXPdfViewActivity.EXTRA_PDF_OPTIONS)!!.path!!
    }
}
