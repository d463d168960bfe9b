/*
 * Opens article art1 from project demo's browse screen and checks how the screen behaves: its page
 * count, page links, the movie button, the image sequence, swipes, pull to refresh, the table of
 * contents and a failed download. Some tests edit a copy of the platform data first, such as the
 * publication's XML inside the zip or the item's JSON. The helpers find the current article page,
 * the sizes of the images shown, the two buttons and the view of a given page.
 */
package com.allalin.articlelibrary.ui.detail

import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.host.ReaderHost
import com.allalin.pageslibrary.adapter.TWXArticleViewPagerAdapter
import com.allalin.pageslibrary.views.movie.TWXMoviePlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.nio.file.FileSystems
import java.nio.file.Files

/**
 * An article item opened from the browse screen of the stand-in's project "demo"; its
 * first page has a page link button, a button that plays its movie and an image sequence, the
 * images and the movie from the article's files.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXDetailPageArticleTest {

    private val host = ReaderHost()

    @After
    fun stop() = host.stop()

    /**
     * Returns null when there is no detail pager yet or its current page is not an article.
     */
    private fun article(): TWXDetailPageArticle? =
        host.views(TWXDetailViewPager::class.java).firstOrNull()?.currentDetailPage as? TWXDetailPageArticle

    /**
     * The wait ends once the article's pages view exists or an error view shows, so both the
     * success tests and the failure test can go on from here.
     */
    private fun openArticle(dataDir: String = "stubs/platform-data") {
        host.startPlatform(dataDir)
        host.launch(mapOf("project-id" to "demo"))
        host.tap("A walk round the harbour")
        host.settle { article()?.pagesView != null || host.views(TWXErrorWithButtonView::class.java).isNotEmpty() }
    }

    /** The sizes of the images that the article's views show. */
    private fun imageSizes() = host.views(ImageView::class.java)
        .mapNotNull { (it.drawable as? BitmapDrawable)?.bitmap?.let { bitmap -> "${bitmap.width}x${bitmap.height}" } }

    /** The article's two buttons (both 300x80, from button.png), the page link first. */
    private fun buttons() = host.views(ImageView::class.java).filter { (it.drawable as? BitmapDrawable)?.bitmap?.width == 300 }.sortedBy { it.top }

    /** The view of the given page of the article's pager. */
    private fun pageView(page: TWXDetailPageArticle, number: Int) =
        ((page.pagesView as ViewPager).adapter as TWXArticleViewPagerAdapter).pagesViews[number]

    @Test
    fun articleOpensOnItsFirstPageAndAPageLinkShowsPageThree() {
        openArticle()
        assertTrue(host.describe(), host.top is TWXDetailCollectionActivity)
        val page = article()!!
        // publication.xml of art1 lists four portrait pages.
        assertEquals(4, page.getPageNumberCount())
        // Page numbers start at 0, so page 3 is number 2.
        assertEquals(0, page.getCurrentPageNumber())
        // The buttons' image (300x80) and a frame of the image sequence (400x300).
        host.settle { imageSizes().containsAll(listOf("300x80", "400x300")) }
        // The settle above only waits; this assert fails with the sizes actually shown.
        assertTrue(imageSizes().toString(), imageSizes().containsAll(listOf("300x80", "400x300")))

        // The page link button goes to page 3: its view is shown, opaque and at its place.
        buttons().first().performClick()
        // The link moves to page number 2, the third page.
        host.settle { page.getCurrentPageNumber() == 2 }
        assertEquals(2, page.getCurrentPageNumber())
        val pager = page.pagesView as ViewPager
        // Page 3 shows fully opaque, lined up with the pager's scroll position and with no
        // vertical offset.
        pageView(page, 2).let { assertTrue("${it.alpha} ${it.left + it.translationX - pager.scrollX} ${it.translationY}",
            it.alpha == 1f && it.left + it.translationX == pager.scrollX.toFloat() && it.translationY == 0f) }

        // A swipe up still moves on to page 4.
        host.drag(pager, -pager.width / 20f, -pager.height / 3f)
        assertEquals(3, page.getCurrentPageNumber())
        // The swipe is a small step left and a third of the height upward, and it reaches number
        // 3, which is fully opaque.
        assertEquals(1f, pageView(page, 3).alpha)
    }

    @Test
    fun thePlayButtonShowsTheMovieAndPlaysIt() {
        openArticle()
        val movie = host.views(TWXMoviePlayer::class.java).single()
        // The movie stays hidden at alpha 0 until its button is pressed.
        assertEquals(0f, movie.alpha)

        buttons().last().performClick()
        host.settle { movie.alpha == 1f }

        assertEquals(1f, movie.alpha)
        assertTrue(movie.isPlaying())
    }

    @Test
    fun anUpwardSwipeTurnsThePageOfAHorizontalOnlyPublication() {
        val data = host.copyOfPlatformData()
        // Zip files are opened as a file system; closing it in use writes the edited XML back into
        // the archive.
        FileSystems.newFileSystem(data.resolve("demo/items/art1/content.zip")).use { zip ->
            val xml = zip.getPath("publication.xml")
            Files.writeString(xml, Files.readString(xml).replace("horizontalOnly=\"no\"", "horizontalOnly=\"yes\""))
        }
        openArticle(data.toString())
        val detailPager = host.views(TWXDetailViewPager::class.java).first()

        // A slight move right and half the height upward on the item pager turns a page inside the
        // article, not the item.
        host.drag(detailPager, 10f, -detailPager.height / 2f)

        assertEquals(1, article()!!.getCurrentPageNumber())
        // The title still names the same article, so the item did not change.
        assertEquals("A walk round the harbour", (host.top as TWXDetailCollectionActivity).supportActionBar!!.title.toString())
    }

    @Test
    fun aPullOnTheFirstPageReloadsTheProjectThroughTheDetailScreen() {
        openArticle()
        val applicationCalls = { host.platform!!.log().count { it.startsWith("application demo") } }
        val atStart = applicationCalls()
        val refresh = article()!!.refreshLayout!!

        // A downward pull of half the height on the first page's refresh layout starts a project
        // reload.
        host.drag(refresh, 0f, refresh.height / 2f)

        // The spinner is off again, and exactly one more application request reached the platform.
        assertFalse(refresh.isRefreshing)
        assertEquals(atStart + 1, applicationCalls())
    }

    @Test
    fun theTableOfContentsListsTheCollectionAndMovesToTheChosenItem() {
        openArticle()
        // The table of contents opens, and the settle waits until it lists the collection's items.
        shadowOf(host.top).clickMenuItem(TWXActivityKit.kTocMenuId)
        host.settle { host.describe(it).contains("Tide tables") }

        host.tap("The lighthouse")

        // The action bar now shows the chosen item's title.
        assertEquals("The lighthouse", (host.top as TWXDetailCollectionActivity).supportActionBar!!.title.toString())
    }

    @Test
    fun failedDownloadShowsTheErrorViewWithItsReportButton() {
        val data = host.copyOfPlatformData()
        // The item still says it has content, but the stand-in has no file to hand out for it.
        Files.delete(data.resolve("demo/items/art1/content.zip"))
        val json = data.resolve("demo/items/art1/item.json")
        // hasContent is put at the start of the JSON object, so the app tries to download the
        // deleted file.
        Files.writeString(json, Files.readString(json).replaceFirst("{", "{\"hasContent\": true,"))
        openArticle(data.toString())
        // The download fails and the error view with its report button shows instead of the
        // article.
        assertTrue(host.describe(), host.views(TWXErrorWithButtonView::class.java).isNotEmpty())
        host.tap("Report a problem")
        assertTrue(host.describe(), host.top is TWXDialogActivity)
    }
}
