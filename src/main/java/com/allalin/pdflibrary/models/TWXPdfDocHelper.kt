/*
 * Derives display facts from a loaded PDFDoc: a title, and whether pages can be shown two at a
 * time. The title comes from the info dictionary, or else from the file name. The view mode is
 * decided from the page count and the orientations that TWXPdfPageHelper reports.
 */
package com.allalin.pdflibrary.models

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFDoc
import com.foxit.sdk.pdf.objects.PDFObject
import java.io.File
import kotlin.jvm.JvmStatic

object TWXPdfDocHelper {
    const val VIEWMODE_TWO_UP = 1
    private const val VIEWMODE_SINGLE_PAGE = 2

    @JvmStatic
    @Throws(PDFException::class)
    fun getTitle(doc: PDFDoc, path: String?): String {
        if (doc.info != null) {
            val stir: PDFObject? = doc.info.getElement("Title")
            if (stir != null) {
                return stir.string
            }
        }
        // This fallback runs when there is no info dictionary or no Title entry; every ".pdf" in
        // the name is removed, so "report.pdf" gives "report".
        val file = File(path)
        return file.name.replace(".pdf", "")
    }

    @JvmStatic
    @Throws(PDFException::class)
    fun getOptimalViewMode(doc: PDFDoc): Int {
        // Two-up needs an even page count of at least two, so documents of 1 or 5 pages get
        // single-page mode.
        if (doc.pageCount < 2) return VIEWMODE_SINGLE_PAGE
        if (doc.pageCount % 2 != 0) return VIEWMODE_SINGLE_PAGE

        val lastPage = doc.getPage(doc.pageCount - 1)
        val orientation: TWXPdfPageHelper.TWXORIENTATION = TWXPdfPageHelper.getPageOrientation(lastPage)

        if (orientation != TWXPdfPageHelper.TWXORIENTATION.PORTRAIT) {
            return VIEWMODE_SINGLE_PAGE
        }
        // With 6 pages this checks pages 0 to 3; page 5 was checked above and page 4 is not
        // visited.
        for (PDFPageNum in 0 until doc.pageCount - 2) {
            val pageOrientationLoop: TWXPdfPageHelper.TWXORIENTATION =
                TWXPdfPageHelper.getPageOrientation(doc.getPage(PDFPageNum))

            if (pageOrientationLoop != TWXPdfPageHelper.TWXORIENTATION.PORTRAIT) {
                return VIEWMODE_SINGLE_PAGE
            }
        }

        return VIEWMODE_TWO_UP
    }
}
