/*
 * Runs the launcher in preview mode against a temporary folder built inside the test. The
 * article's content zip is unpacked into the folder and a one-article publications list is written
 * beside it, and only then is the launcher given the preview extras that point at the folder. The
 * helper article() reaches the current detail page through the pager, and the launch waits on it
 * until the page's view exists. After that the test checks the screen's models and its options
 * menu.
 */
package com.allalin.articlelibrary.ui.activities

import android.app.Application
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.host.ReaderHost
import java.nio.file.Files
import java.nio.file.Paths
import java.util.zip.ZipFile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * Preview mode: the launcher started with the preview extras on a local folder that holds
 * a publication list and a publication's XML shows that publication.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXPreviewModeTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own host, and stop() tears
     * it down afterwards.
     */
    private val host = ReaderHost()

    @After
    fun stop() = host.stop()

    /**
     * Null while no pager is shown or while its current page is not an article page, so the launch
     * condition keeps waiting instead of failing.
     */
    private fun article(): TWXDetailPageArticle? =
        host.views(TWXDetailViewPager::class.java).firstOrNull()?.currentDetailPage as? TWXDetailPageArticle

    @Test
    fun previewExtrasOpenTheLocalPublication() {
        val folder = Files.createTempDirectory("preview")
        // Each entry is copied by its name straight into the folder, so the pages sit next to
        // publications.xml.
        ZipFile("stubs/platform-data/demo/items/art1/content.zip").use { zip ->
            zip.entries().asSequence().forEach { entry -> zip.getInputStream(entry).use { Files.copy(it, folder.resolve(entry.name)) } }
        }
        // The title attribute is what the test later expects as the project title, and the
        // article's name is what it expects as the content item's name.
        Files.writeString(folder.resolve("publications.xml"), """
            <publications title="Harbour preview" showTOC="true">
              <article><name>harbour-walk</name><title>A walk round the harbour</title><tagline>Four pages</tagline><thumb>page1.jpg</thumb></article>
            </publications>""".trimIndent())
        host.startPlatform()

        // The trailing lambda is the wait condition: it becomes true only once the article page's
        // pagesView is set.
        val screen = host.launch(mapOf("appType" to "preview", "preview_root_path" to folder.toString(),
            "preview_filename" to "publications.xml", "preview_app_path" to folder.toString())) { article()?.pagesView != null }

        // The detail screen on the project, collection and article that the folder's list names,
        // showing the publication's four pages from the folder itself.
        assertTrue(host.describe(), screen is TWXDetailCollectionActivity)
        val detail = screen as TWXDetailCollectionActivity
        assertEquals("Harbour preview", detail.project!!.title)
        assertEquals("PreviewCollection", detail.collection!!.id)
        assertEquals("harbour-walk", detail.contentItem!!.name)
        assertEquals(4, article()!!.getPageNumberCount())
        // Preview has no reload button.
        val menu = shadowOf(detail).optionsMenu
        // Every menu item is checked by title, so the assertion also holds for an empty menu.
        assertTrue((0 until menu.size()).none { menu.getItem(it).title == "Reload" })
    }
}
