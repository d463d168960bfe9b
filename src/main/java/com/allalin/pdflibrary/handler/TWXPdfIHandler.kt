package com.allalin.pdflibrary.handler

import android.content.Context
import android.os.Parcelable
import com.foxit.sdk.PDFException
import com.foxit.sdk.PDFViewCtrl

/**
 * TWXPdfIHandler is the bridge between the library and your app.
 *
 * Most events are called when something happens in the reader.
 */
interface TWXPdfIHandler : Parcelable {
    /**
     * Called when the library encounters and error
     *
     * @param exception The exception that caused the error.
     */
    fun onPDFException(exception: PDFException, context: Context?)

    /**
     * Called when the page in the documentViewer is changed.
     */
    fun onPageChanged(previousPage: Int, newPage: Int)

    /**
     * Called when a link inside the document is clicked.
     *
     * @param link    The link that was clicked.
     * @param context Context of the library
     */
    fun onLinkClicked(link: String?, context: Context, pdfViewCtrl: PDFViewCtrl)

    /**
     * Called after a share button is clicked.
     * You may implement analytics here.
     */
    fun onShareButtonClicked(context: Context?, pdfPath: String?)

    /**
     * Called after an Analytic event is captured. You may implement analytics here.
     */
    fun onAnalyticEvent(context: Context?, collectionId: String?, contentItemId: String?, pageNumber: Int)

    /**
     * Called when the toolbar buttons are opened. You may use this event to, for example, hide your custom chrome.
     */
    fun onOpenToolbar()

    /**
     * Called when the toolbar buttons are closed. You may use this event to, for example, show your custom chrome.
     */
    fun onCloseToolbar()
    /**
     * The four callbacks below take no arguments, so implementations get no page or query data
     * from them.
     */
    fun onBookmarkPressed()
    fun onOverviewPressed()
    fun onPagePressed()
    fun onSearchTextUpdate()
}
