package com.allalin.pdflibrary

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.handler.TWXPdfIHandler
import com.allalin.pdflibrary.handler.TWXPicassoHandler
import com.allalin.pdflibrary.list.TWXPdfSearchItemRecyclerViewAdapter
import com.allalin.pdflibrary.list.TWXTocRecyclerViewAdapter
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import com.allalin.pdflibrary.view.TWXPdfViewer
import com.foxit.sdk.PDFException
import com.foxit.sdk.PDFViewCtrl
import com.squareup.picasso.PicassoProvider
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowTextToSpeech
import java.io.File
import java.time.Duration

// The plain Application: the viewer needs none of the app's start-up.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXPdfViewActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var activity: TWXPdfViewActivity
    private val handler = RecordingHandler()

    /** Two A6 pages, "zebra" only on the second, and a bookmark "Zebras" to it. */
    @Before
    fun openPdf() {
        val file = File(tmp.root, "animals.pdf")
        PDDocument().use { doc ->
            for (text in listOf("Cats and dogs.", "The zebra is on page two.")) {
                val page = PDPage(PDRectangle.A6)
                doc.addPage(page)
                PDPageContentStream(doc, page).use {
                    it.beginText()
                    it.setFont(PDType1Font.HELVETICA, 12f)
                    it.newLineAtOffset(20f, 300f)
                    it.showText(text)
                    it.endText()
                }
            }
            val outline = PDDocumentOutline()
            doc.documentCatalog.documentOutline = outline
            val bookmark = PDOutlineItem()
            bookmark.title = "Zebras"
            bookmark.setDestination(doc.getPage(1))
            outline.addLast(bookmark)
            doc.save(file)
        }
        val app = RuntimeEnvironment.getApplication()
        // What the app's manifest declares (and Android starts) for Picasso.get().
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val options = TWXPdfReaderOptions(app, file.path, null, "")
        options.handler = handler
        val intent = Intent(app, TWXPdfViewActivity::class.java)
            .putExtra(TWXPdfViewActivity.EXTRA_PDF_OPTIONS, options)
            .putExtra(TWXPdfViewActivity.extraPdfCollectionId, "collection")
            .putExtra(TWXPdfViewActivity.extraPdfContentItemId, "item")
        activity = Robolectric.buildActivity(TWXPdfViewActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun pageNumbering() = activity.findViewById<TextView>(R.id.page_numbering)!!.text.toString()

    private fun sidePanel() = activity.findViewById<RecyclerView>(R.id.list)!!

    /** Creates and binds the row at position, as the list does when it shows it. */
    private fun <VH : RecyclerView.ViewHolder> row(list: RecyclerView, adapter: RecyclerView.Adapter<VH>, position: Int): VH {
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun searchFindsTheWordOnPageTwoAndGoesThere() {
        assertEquals("1 of 2", pageNumbering())
        activity.onQueryTextChange("ZEBRA")
        // The search starts once typing has paused (the activity measures the pause in real time).
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        idleUntil { (sidePanel().adapter?.itemCount ?: 0) > 0 }

        val adapter = sidePanel().adapter as TWXPdfSearchItemRecyclerViewAdapter
        assertEquals(1, adapter.itemCount)
        val hit = row(sidePanel(), adapter, 0)
        assertEquals("Page 2", hit.binding.pageNumber.text.toString())
        assertEquals("The zebra is on page two.", hit.binding.pageText.text.toString())
        hit.itemView.performClick()
        assertEquals("2 of 2", pageNumbering())
    }

    @Test
    fun tableOfContentsListsTheBookmarkAndGoesToItsPage() {
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_toc))
        val adapter = sidePanel().adapter as TWXTocRecyclerViewAdapter
        assertEquals(1, adapter.itemCount)
        val entry = row(sidePanel(), adapter, 0)
        assertEquals("Zebras", entry.mTitle.text.toString())
        assertEquals("Page 2", entry.mPage.text.toString())

        entry.itemView.performClick()
        assertEquals("2 of 2", pageNumbering())
        assertEquals(1, activity.findViewById<TWXPdfViewer>(R.id.pdfviewer)!!.currentPage)
    }

    @Test
    fun overviewShowsBothPagesAndOpensTheTappedOne() {
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_overview))
        shadowOf(Looper.getMainLooper()).idle()
        val grid = activity.supportFragmentManager.findFragmentById(R.id.fragment_manager)!!.requireView() as RecyclerView
        val adapter = grid.adapter!!
        val cells = (0 until adapter.itemCount).map { row(grid, adapter, it) }
        val numbered = cells.filter { it.itemView.findViewById<TextView>(R.id.page_number) != null }
        assertEquals(listOf("1", "2"), numbered.map { it.itemView.findViewById<TextView>(R.id.page_number)!!.text.toString() })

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
        assertEquals("Cats and dogs.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText.trim())
    }

    @Test
    fun shareHandsTheDocumentPathToTheHandler() {
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        assertEquals(File(tmp.root, "animals.pdf").path, handler.sharedPath)
    }

    @Test
    fun licenceRefusalKeepsThePicassoHandlerFromBeingBuilt() {
        val error = assertThrows(RuntimeException::class.java) {
            TWXPicassoHandler.getInstance(RuntimeEnvironment.getApplication())
        }
        assertEquals("FAILED TO LOAD LIBRARY", error.cause!!.message)
    }

    class RecordingHandler() : TWXPdfIHandler {
        var sharedPath: String? = null

        override fun onPDFException(exception: PDFException, context: Context?) = throw AssertionError(exception)
        override fun onPageChanged(previousPage: Int, newPage: Int) {}
        override fun onLinkClicked(link: String?, context: Context, pdfViewCtrl: PDFViewCtrl) {}
        override fun onShareButtonClicked(context: Context?, pdfPath: String?) {
            sharedPath = pdfPath
        }
        override fun onAnalyticEvent(context: Context?, collectionId: String?, contentItemId: String?, pageNumber: Int) {}
        override fun onOpenToolbar() {}
        override fun onCloseToolbar() {}
        override fun onBookmarkPressed() {}
        override fun onOverviewPressed() {}
        override fun onPagePressed() {}
        override fun onSearchTextUpdate() {}
        override fun describeContents() = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {}

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<RecordingHandler> {
                override fun createFromParcel(source: Parcel) = RecordingHandler()
                override fun newArray(size: Int) = arrayOfNulls<RecordingHandler>(size)
            }
        }
    }
}
