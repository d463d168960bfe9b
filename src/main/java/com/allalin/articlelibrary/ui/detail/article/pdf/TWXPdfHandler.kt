/*
 * Bridges events from the PDF viewer library to the app. It holds the project, collection and item
 * being read and opens share and link targets through the app's navigators. It records page turns
 * as back-history entries, logs viewer exceptions and reports page views to analytics after a
 * database lookup. A link click sets a flag that keeps the page change it causes out of that
 * history. The three model objects are parceled in one fixed order so CREATOR can rebuild the
 * handler.
 */
package com.allalin.articlelibrary.ui.detail.article.pdf

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.foxit.sdk.PDFException
import com.foxit.sdk.PDFViewCtrl
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pdflibrary.handler.TWXPdfIHandler

class TWXPdfHandler(
    val project: TWXProject?,
    private val collection: TWXCollection?,
    private val item: TWXContentItem?
) : TWXPdfIHandler {
    /**
     * True between a link click and the next page change; onPageChanged reads it and always clears
     * it.
     */
    private var isLinkPressed: Boolean = false

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order must match createFromParcel (project, collection, item), or fields are read into
     * the wrong slots.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(project, flags)
        dest.writeParcelable(collection, flags)
        dest.writeParcelable(item, flags)
    }

    override fun onShareButtonClicked(context: Context?, pdfPath: String?) {
        // Nothing is shared without an item; with an item, a null project, collection or context
        // throws.
        if (item != null) {
            TWXNavigator.navigateToShare(project!!, collection!!, item, context!!, pdfPath)
        }
    }

    override fun onPagePressed() {
        // No desired implementation
    }

    override fun onSearchTextUpdate() {
        // No desired implementation
    }

    override fun onBookmarkPressed() {
        // No desired implementation
    }

    override fun onPDFException(exception: PDFException, context: Context?) {
        // The error alert shows only in debug mode with a context; the logging below happens every
        // time.
        if (TWXDebugKit.isDebugMode() && context != null) {
            TWXAlerter.showError(exception!!.message, context)
        }

        TWXLogger.error("PDF_LIBRARY_EXCEPTION", exception as Exception?)
    }

    override fun onOverviewPressed() {
        // No desired implementation
    }

    override fun onLinkClicked(link: String?, context: Context, pdfViewCtrl: PDFViewCtrl) {
        // Marks the coming page change as link-driven so it is not saved as history.
        isLinkPressed = true
        // Passes the current page and the last page index, e.g. a page count of 20 gives 19.
        TWXUrlNavigator(
            link!!,
            context as Activity?,
            project!!,
            collection,
            item,
            null,
            pdfViewCtrl!!.currentPage,
            pdfViewCtrl.pageCount - 1
        ).start(object : TWXUrlNavigator.TpCollectionCallback {
            override fun onUrlLoadIsSameCollection(contentItem: TWXContentItem?, pageNumber: Int) {
                if (contentItem != null) {
                    TWXNavigator.navigateToContentItem(
                        contentItem,
                        collection,
                        project,
                        pageNumber,
                        context
                    )
                    // Closes this reader once the other item has been opened.
                    context.finish()
                }
            }

            override fun onUrlLoadIsSameContentItem(pageNumber: Int) {
                // Negative page numbers leave the view where it is.
                if (pageNumber >= 0) {
                    pdfViewCtrl.gotoPage(pageNumber)
                }
            }
        })
    }

    override fun onPageChanged(previousPage: Int, newPage: Int) {
        if (!isLinkPressed) {
            // Moving forward records a next-page URI; an equal or lower page records
            // previous-page, e.g. 3 to 4 is next and 4 to 4 is previous.
            val uri = if (newPage > previousPage) {
                Uri.parse("tp-next-page://")
            } else {
                Uri.parse("tp-previous-page://")
            }
            TWXUrlNavigator.onSaveHistoryBack(uri, item, newPage)
        }
        isLinkPressed = false
    }

    override fun onOpenToolbar() {
        // No desired implementation
    }

    override fun onCloseToolbar() {
        // No desired implementation
    }

    override fun onAnalyticEvent(
        context: Context?,
        collectionId: String?,
        contentItemId: String?,
        pageNumber: Int
    ) {
        // A page number of -1 skips tracking entirely.
        if (pageNumber != -1) {
            TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXContentItem> {
                // Filled during the query and read in onResult, so the collection lookup reaches
                // analytics alongside the item.
                private var pdfCollection: TWXCollection? = null
                override fun executeQuery(database: TWXDatabase): TWXContentItem? {
                    pdfCollection = database.collectionsDao()!!.find(collectionId)
                    return database.itemDao()?.getById(contentItemId)
                }

                override fun onResult(result: Any?) {
                    TWXNewAnalyticsService.getInstance(context!!)!!.trackContentItemIdView(
                        project!!,
                        pdfCollection,
                        result as TWXContentItem?,
                        pageNumber
                    )
                }
            })
        }
    }

    companion object CREATOR : Parcelable.Creator<TWXPdfHandler> {
        override fun createFromParcel(parcel: Parcel): TWXPdfHandler {
            return TWXPdfHandler(
                parcel.readParcelable(TWXProject::class.java.classLoader),
                parcel.readParcelable(TWXCollection::class.java.classLoader),
                parcel.readParcelable(TWXContentItem::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<TWXPdfHandler?> {
            return arrayOfNulls(size)
        }
    }
}
