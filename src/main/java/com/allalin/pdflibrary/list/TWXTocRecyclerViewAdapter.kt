/*
 * Lists the document's top-level bookmarks as a table of contents, each with its title, page
 * number and a page thumbnail. The list is built once, in init, by walking the sibling chain under
 * the root bookmark; getItemCount and binding only read that list. A tap hands the bookmark to
 * TocItemListener. Errors while building the list go to options.handler, and errors while binding
 * one row are only printed.
 */
package com.allalin.pdflibrary.list

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.Bookmark
import com.squareup.picasso.Picasso
import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.models.TWXPdfReaderOptions

/**
 * [RecyclerView.Adapter] that can display a [Bookmark].
 */
class TWXTocRecyclerViewAdapter(context: Context?, private val listener: TocItemListener, private val options: TWXPdfReaderOptions) : RecyclerView.Adapter<TWXTocRecyclerViewAdapter.ViewHolder>() {
    /***************************************
     * PRIVATE VARS
     */
    private val mValues: MutableList<Bookmark?>

    /***************************************
     * LIFECYCLE
     */
    init {
        // initialize table of contents
        mValues = ArrayList()
        // Only the first level under the root is collected; children of those bookmarks are not
        // visited.
        try {
            val doc = options.getDoc()
            var bookmark = doc!!.rootBookmark

            // An empty or absent root, or a root with no first child, leaves the list empty.
            if (bookmark != null && !bookmark.isEmpty) {
                bookmark = bookmark.firstChild
                if (bookmark != null && !bookmark.isEmpty) {
                    mValues.add(bookmark)

                    // The first child is added without a title check. Each later sibling is added
                    // only if its title is non-empty, and a sibling whose title throws is skipped.
                    // The walk stops at an empty bookmark or at the last child.
                    do {
                        bookmark = bookmark.nextSibling
                        try {
                            val title = bookmark.title
                            if (title != null && title.isNotEmpty()) {
                                mValues.add(bookmark)
                            }
                        } catch (e: PDFException) {
                            // Skip bookmarks we can't show
                        }
                    } while (!(bookmark!!.isEmpty || bookmark.isLastChild))
                }
            }
        } catch(e: PDFException) {
            // If the handler is absent, the error is dropped and the entries gathered so far
            // remain.
            val handler = options.handler
            handler?.onPDFException(e, context)
        }
    }

    /***************************************
     * PUBLIC METHODS
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.toc_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // If anything below throws, the row keeps the texts and image left by whatever was bound
        // to this holder before.
        holder.mItem = mValues[position]
        val item = mValues[position]

        val pageIndex = intArrayOf(0)
        try {

            holder.mTitle.text = item!!.title

            // Resolves the destination to a page index in the document that the bookmark's action
            // refers to.
            val pageIndexArray = item.destination.getPageIndex(item.action.document)
            pageIndex[0] = pageIndexArray

            // The label is the txt_page string followed by the 1-based page number.
            val pageText = holder.itemView.resources.getString(R.string.txt_page) + (pageIndex[0] + 1)
            holder.mPage.text = pageText

            val imgPath = Uri.Builder()
                    .path(options.path)
                    .appendQueryParameter("page", pageIndex[0].toString())
                    .appendQueryParameter("password", options.password)
                    .build()

            // The Uri has the same form as the one the page grid uses. A failed load shows
            // ic_close, and fit sizes the image to the ImageView's measured bounds.
            Picasso.get()
                    .load(imgPath)
                    .config(Bitmap.Config.RGB_565)
                    .error(R.drawable.ic_close)
                    .fit()
                    .centerInside()
                    .into(holder.mImage)
        } catch (e: PDFException) {
            e.printStackTrace()
        }

        // The click listener is set even when binding failed, and it passes the same bookmark as
        // mItem.
        holder.mView.setOnClickListener {
            listener.onTocItemListenerClicked(item)
        }
    }

    override fun getItemCount(): Int {
        return mValues.size
    }

    /***************************************
     * VIEWHOLDER
     */
    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mTitle: TextView
        val mPage: TextView
        var mItem: Bookmark? = null
        val mImage: ImageView

        /**
         * Each cast throws if toc_item lacks a view with the expected id and type.
         */
        init {
            mTitle = mView.findViewById<View>(R.id.txt_title) as TextView
            mPage = mView.findViewById<View>(R.id.txt_page) as TextView
            mImage = mView.findViewById<View>(R.id.img_page) as ImageView
        }
    }

    /***************************************
     * INTERFACE
     */
    interface TocItemListener {
        /**
         * Receives the tapped entry; the argument comes from the list built in init.
         */
        fun onTocItemListenerClicked(bookmark: Bookmark?)
    }
}
