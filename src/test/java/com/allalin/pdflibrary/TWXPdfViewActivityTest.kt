/*
 * Each test starts from the PDF viewer that openTideTables reaches through the app's home screen,
 * and it drives the viewer through menu items wrapped in RoboMenuItem or through direct listener
 * calls. Progress is read from the "n of 2" page-numbering text and from the side-panel list. Rows
 * are created and bound by hand, so their contents can be checked whether or not the list laid
 * them out. Because search and read-aloud work off the main thread, idleUntil alternates short
 * real-time sleeps with draining the main looper until a condition holds or 20 seconds pass.
 */
package com.allalin.pdflibrary

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allalin.host.ReaderHost
import com.allalin.pdflibrary.handler.TWXPicassoHandler
import com.allalin.pdflibrary.list.TWXPdfSearchItemRecyclerViewAdapter
import com.allalin.pdflibrary.list.TWXTocRecyclerViewAdapter
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.allalin.pdflibrary.view.TWXPdfViewer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File
import java.time.Duration
import java.util.Locale

/**
 * The PDF viewer as the app opens it: the stand-in's "Tide tables" (two pages, "Tide tables"
 * and "Page two", with a bookmark to the second) tapped on the home screen. The viewer asks for the
 * storage permission, which the host grants as a user would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXPdfViewActivityTest {

    private val host = ReaderHost()
    /**
     * This is set in openTideTables, and the German test reassigns it after it reopens the
     * document.
     */
    private lateinit var activity: TWXPdfViewActivity

    @Before
    fun openTideTables() {
        host.startPlatform()
        // The launch waits until the home screen lists the item, so the tap below can find it.
        host.launch(mapOf("project-id" to "demo")) { host.describe(it).contains("Tide tables") }
        host.tap("Tide tables")
        // A viewer alone is not enough: non-empty page numbering shows the document has loaded.
        activity = host.settle { it is TWXPdfViewActivity && pageNumbering(it).isNotEmpty() } as TWXPdfViewActivity
    }

    @After
    fun stop() = host.stop()

    /**
     * The default is the field. The settle predicate passes its candidate because the field is not
     * yet set. The result is empty when the view or its text is missing.
     */
    private fun pageNumbering(viewer: Activity = activity) = viewer.findViewById<TextView>(R.id.page_numbering)?.text?.toString().orEmpty()

    private fun sidePanel() = activity.findViewById<RecyclerView>(R.id.list)!!

    /** Creates and binds the row at position, as the list does when it shows it. */
    private fun <VH : RecyclerView.ViewHolder> row(list: RecyclerView, adapter: RecyclerView.Adapter<VH>, position: Int): VH {
        // The view type comes from the adapter, so lists with mixed cell kinds get the right
        // holder.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Sleeping lets background threads advance in real time, and idling then runs what
            // they posted to the main looper.
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun search(text: String) {
        // This calls the query listener directly, as if the search box had changed.
        activity.onQueryTextChange(text)
        // The search starts once typing has paused (the activity measures the pause in real time).
        Thread.sleep(600)
        // This runs main-looper tasks that are due within the next second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Returns only once the panel has at least one row, and fails on timeout.
        idleUntil { (sidePanel().adapter?.itemCount ?: 0) > 0 }
    }

    @Test
    fun searchFindsTheWordOnPageTwoAndGoesThere() {
        // The numbering is one-based and counts both pages.
        assertEquals("1 of 2", pageNumbering())
        assertEquals("Tide tables", activity.supportActionBar!!.title.toString())
        // The upper-case query is expected to hit "Page two", so matching ignores case.
        search("TWO")

        val adapter = sidePanel().adapter as TWXPdfSearchItemRecyclerViewAdapter
        assertEquals(1, adapter.itemCount)
        val hit = row(sidePanel(), adapter, 0)
        assertEquals("Page 2", hit.binding.pageNumber.text.toString())
        assertEquals("Page two", hit.binding.pageText.text.toString())
        hit.itemView.performClick()
        // Tapping the hit moves the viewer to its page.
        assertEquals("2 of 2", pageNumbering())
    }

    @Test
    fun tableOfContentsListsTheBookmarkAndGoesToItsPage() {
        // Opening the contents replaces the side panel's adapter with the TOC adapter.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_toc))
        val adapter = sidePanel().adapter as TWXTocRecyclerViewAdapter
        assertEquals(1, adapter.itemCount)
        val entry = row(sidePanel(), adapter, 0)
        assertEquals("Page two", entry.mTitle.text.toString())
        assertEquals("Page 2", entry.mPage.text.toString())

        entry.itemView.performClick()
        assertEquals("2 of 2", pageNumbering())
        // The viewer's page index is zero-based, so 1 here is "2 of 2".
        assertEquals(1, activity.findViewById<TWXPdfViewer>(R.id.pdfviewer)!!.currentPage)
    }

    @Test
    fun aTapClosesTheContentsOpenedOverASearchAndTheNextTapReachesTheDocument() {
        search("TWO")
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_toc))
        val viewer = activity.findViewById<TWXPdfViewer>(R.id.pdfviewer)!!

        // A drag of zero distance acts as a tap at one point. This first tap only closes the
        // contents over the search results.
        host.drag(viewer, 0f, 0f)
        // The toolbar stays hidden after the first tap.
        assertFalse(activity.supportFragmentManager.fragments.filterIsInstance<TWXViewFragment>().single().isTocVisible)
        assertFalse(activity.supportActionBar!!.isShowing)

        // The document's tap shows the toolbar, which the document hid when it opened.
        host.drag(viewer, 0f, 0f)
        assertTrue(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun overviewShowsBothPagesAndOpensTheTappedOne() {
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_overview))
        shadowOf(Looper.getMainLooper()).idle()
        // The overview fragment's root view is the grid itself.
        val grid = activity.supportFragmentManager.findFragmentById(R.id.fragment_manager)!!.requireView() as RecyclerView
        val adapter = grid.adapter!!
        val cells = (0 until adapter.itemCount).map { row(grid, adapter, it) }
        // Only cells holding a page-number view are pages, and any other cells are left out.
        val numbered = cells.filter { it.itemView.findViewById<TextView>(R.id.page_number) != null }
        assertEquals(listOf("1", "2"), numbered.map { it.itemView.findViewById<TextView>(R.id.page_number)!!.text.toString() })

        // Index 1 of the numbered cells is page 2.
        numbered[1].itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2 of 2", pageNumbering())
    }

    @Test
    fun readAloudSpeaksTheCurrentPage() {
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_play))
        // The language is identified off the main thread before the page is spoken (the fragment
        // speaks "" once when it starts).
        idleUntil { !ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).lastSpokenText }.isNullOrEmpty() }
        // Trimming drops any whitespace around the text read from the page.
        assertEquals("Tide tables", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText.trim())
    }

    @Test
    fun readAloudSpeaksAGermanPageInGerman() {
        // The stored document holds a German page when it is opened again.
        val path = activity.intent.getParcelableExtra<TWXPdfReaderOptions>(TWXPdfViewActivity.EXTRA_PDF_OPTIONS)!!.path!!
        PDDocument().use { document ->
            val page = PDPage().also { document.addPage(it) }
            PDPageContentStream(document, page).use {
                it.beginText()
                it.setFont(PDType1Font.HELVETICA, 12f)
                it.newLineAtOffset(72f, 720f)
                it.showText("Die Gezeiten werden jeden Tag neu berechnet und hier für alle Häfen der Küste gezeigt.")
                it.endText()
            }
            // This overwrites the stored file with a single German page, which the viewer reads
            // only after it is reopened below.
            document.save(File(path))
        }
        activity.onBackPressed()
        host.settle()
        host.tap("Tide tables")
        activity = host.settle { it is TWXPdfViewActivity && pageNumbering(it).isNotEmpty() } as TWXPdfViewActivity
        // Registered before play, so the shadow engine accepts German when the fragment selects
        // it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN)

        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_play))
        // Waits for the German text, not just any speech, before checking the language.
        idleUntil { shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText?.startsWith("Die Gezeiten") == true }
        assertEquals(Locale.GERMAN, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).currentLanguage)
    }

    @Test
    fun theTitleIsTheItemsAtTheProjectsSize() {
        // The cast fails unless the title carries spans.
        val title = activity.supportActionBar!!.title as Spanned
        assertEquals("Tide tables", title.toString())
        // titleFontSize in the stand-in's project.
        assertEquals(1.0f, title.getSpans(0, title.length, RelativeSizeSpan::class.java).single().sizeChange)
    }

    @Test
    fun shareOffersTheDocumentItselfThroughTheChooser() {
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        host.settle()
        // The chooser is the most recent intent sent to another app.
        val chooser = host.outside.last()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", send.type)
        // The shared stream points at a file ending in ".pdf".
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith(".pdf"))
    }

    @Test
    fun licenceRefusalKeepsThePicassoHandlerFromBeingBuilt() {
        val error = assertThrows(RuntimeException::class.java) {
            // Building the handler is expected to throw, with the library-load failure as its
            // cause.
            TWXPicassoHandler.getInstance(RuntimeEnvironment.getApplication())
        }
        assertEquals("FAILED TO LOAD LIBRARY", error.cause!!.message)
    }
}
