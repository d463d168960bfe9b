package com.allalin.pdflibrary.models

import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFDoc
import com.foxit.sdk.pdf.TextSearch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TWXSearchPdf {

    /**
     * Retrieves the sentence and pageNumber of a piece of text.
     *
     * @param pdfDoc       PDFDoc that we are going to search in
     * @param searchstring The string that we search for
     * @return A list of TWX_PdfSearchItem results.
     * @throws PDFException
     */
    @Throws(PDFException::class)
    fun searchSync(pdfDoc: PDFDoc, searchstring: String): List<TWXPdfSearchItem> {
        val mSearchItems: MutableList<TWXPdfSearchItem> = ArrayList()

        // No progress callback is passed, and the whole document is searched in one blocking call,
        // so this must not run on the main thread.
        val mTextSearch = TextSearch(pdfDoc, null)
        mTextSearch.startPage = 0
        // Page indexes are zero-based. For a 10-page document the search covers pages 0 through 9,
        // and an empty document gives an end page of -1.
        mTextSearch.endPage = pdfDoc.pageCount - 1
        mTextSearch.pattern = searchstring

        // An empty pattern produces no matches, so the result is an empty list rather than an
        // error.
        if (!mTextSearch.isEmpty) {
            var next = mTextSearch.findNext()
            while (next) {
                val pdfSearchItem = TWXPdfSearchItem()
                pdfSearchItem.pageNumber = mTextSearch.matchPageIndex
                pdfSearchItem.matchSentence = mTextSearch.matchSentence
                mSearchItems.add(pdfSearchItem)
                next = mTextSearch.findNext()
            }
        }
        // This is skipped if findNext throws, so the native search object is only released on the
        // normal path.
        mTextSearch.delete()
        return mSearchItems
    }

    /**
     * Retrieves the sentence and pageNumber of a piece of text asynchronously (via callback).
     *
     * @param pdfDoc       PDFDoc that we are going to search in
     * @param listener     The callback listener that handles the list of TWX_PdfSearchItem. Or an exception.
     * @param searchstring The string that we search for
     */
    @JvmStatic
    fun search(
        pdfDoc: PDFDoc,
        listener: SearchPdfListener,
        searchstring: String
    ) {
        // A new scope is created on every call and is never cancelled, so the search keeps running
        // even if the caller goes away.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val list = searchSync(pdfDoc, searchstring)
                // Results are delivered on the main thread so the listener can update views
                // directly.
                withContext(Dispatchers.Main) {
                    listener.onListLoaded(list)
                }
            } catch (ex: PDFException) {
                // Exceptions are delivered on the main thread, like results. Exceptions other than
                // PDFException are not passed to the listener; they are only printed.
                withContext(Dispatchers.Main) {
                    listener.onException(ex)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * The listener interface for receiving the results of an asynchronous pdf search.
     */
    interface SearchPdfListener {
        /**
         * Triggers when the list has already been searched in the pdf.
         * The params contains all matches.
         *
         * @param twxPdfSearchItems The sentences and pagenumbers of the searchstring in the ListArrayList.
         */
        fun onListLoaded(twxPdfSearchItems: List<TWXPdfSearchItem>)

        /**
         * On exception.
         *
         * @param ex the ex
         */
        fun onException(ex: PDFException)
    }
}
