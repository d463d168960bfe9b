/*
 * Page-level helpers over Foxit pages: loading and parsing a page by index, classifying its shape,
 * and extracting its text. getTextFromPdfPage depends on loadPage to hand back a parsed page
 * before it builds a TextPage on it.
 */
package com.allalin.pdflibrary.models

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFDoc
import com.foxit.sdk.pdf.PDFPage
import com.foxit.sdk.pdf.TextPage

object TWXPdfPageHelper {
    enum class TWXORIENTATION {
        PORTRAIT, LANDSCAPE, SQUARE
    }

    @Throws(PDFException::class)
    fun loadPage(doc: PDFDoc, index: Int, flag: Int): PDFPage? {
        var page: PDFPage? = null
        // Any exception is swallowed, and the method then returns whatever page it obtained, or
        // null if getPage itself threw.
        try {
            page = doc.getPage(index)
            if (!page.isParsed()) {
                // Parsing is progressive: resume is called until it stops reporting 1, so this
                // call blocks until the page is finished or fails.
                val progressive = page.startParse(flag, null, false)
                // 1: to be continued, 0: error
                var state = 1
                while (state == 1) {
                    state = progressive.resume()
                }
                if (state == 0) return null

            }
        } catch (ignore: Exception) {
        }
        return page
    }

    /**
     * Equal sides, or a PDFException while reading them, give SQUARE; a 595 by 842 page gives
     * PORTRAIT.
     */
    fun getPageOrientation(page: PDFPage): TWXORIENTATION {
        try {
            if (page.width > page.height) {
                return TWXORIENTATION.LANDSCAPE
            } else if (page.height > page.width) {
                return TWXORIENTATION.PORTRAIT
            }
        } catch (e: PDFException) {
            e.printStackTrace()
        }
        return TWXORIENTATION.SQUARE
    }

    fun getTextFromPdfPage(pdfDoc: PDFDoc, index: Int): String? {
        val page = loadPage(pdfDoc, index, 0)

        if (page != null && !page.isEmpty) {
            val foxitTextPage = TextPage(page, 0)

            if (foxitTextPage.isEmpty()) return null

            return foxitTextPage.getChars(0, foxitTextPage.charCount)
        }
        return null
    }
}
