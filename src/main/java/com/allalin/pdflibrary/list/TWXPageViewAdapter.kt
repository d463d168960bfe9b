/*
 * Binds one grid cell per page, drawing each thumbnail and marking the page or spread given by
 * options.page. In two-up mode position 0 is a blank filler cell, and page k sits at position k+1.
 * Even positions use the left layout and odd positions use the right layout, so pages pair up as
 * spreads. The page count, each page's size and the rendered images all come from options: getDoc
 * supplies count and size, and Picasso loads a Uri built from path, page and password. Taps and
 * document errors go to TWXPageViewListener.
 */
package com.allalin.pdflibrary.list

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.foxit.sdk.PDFException
import com.foxit.sdk.pdf.PDFPage
import com.squareup.picasso.Picasso
import com.allalin.pdflibrary.R
import com.allalin.pdflibrary.models.TWXPdfReaderOptions

/**
 * [RecyclerView.Adapter] that displays the page thumbnails of the document.
 */
class TWXPageViewAdapter(
        private val listener: TWXPageViewListener,
        private val options: TWXPdfReaderOptions,
        private val viewRadius: Int
) : RecyclerView.Adapter<TWXPageViewAdapter.ViewHolder>() {

    /**
     * Layout kinds returned by getItemViewType; 0 is used only for the two-up filler cell.
     */
    private val LEFT = 1
    private val RIGHT = 2
    private val CENTER = 3

    /**
     * In two-up, position 0 gives type 0, even positions give LEFT and odd positions give RIGHT.
     * For example, page 0 is at position 1 (right), and pages 1 and 2 are at positions 2 and 3
     * (left, right).
     */
    override fun getItemViewType(position: Int): Int {
        return if (options.isTwoUp()) {
            if (position == 0) 0 else if (position % 2 == 0) 1 else 2
        } else {
            CENTER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val constraintSetId: Int
        val view: View
        when (viewType) {
            CENTER -> {
                constraintSetId = R.layout.fragment_page_item_center
                view = LayoutInflater.from(parent.context)
                        .inflate(constraintSetId, parent, false)
            }
            LEFT -> {
                constraintSetId = R.layout.fragment_page_item_left
                view = LayoutInflater.from(parent.context)
                        .inflate(constraintSetId, parent, false)
            }
            RIGHT -> {
                constraintSetId = R.layout.fragment_page_item_right
                view = LayoutInflater.from(parent.context)
                        .inflate(constraintSetId, parent, false)
            }
            else -> {
                constraintSetId = -1
                // The filler cell is a bare LinearLayout with no image or number, and -1 marks
                // that it has no constraint layout.
                view = LinearLayout(parent.context)
            }
        }

        // set view height
        view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                viewRadius)

        return ViewHolder(view, constraintSetId)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val focusPage = options.page
        // Two-up shifts pages back by one so the filler cell takes position 0.
        val pageIndex: Int = if (options.isTwoUp()) {
            position - 1
        } else {
            position
        }

        // Besides the page equal to options.page, two-up also highlights the other half of its
        // spread. With focusPage 1, page 2 (even, one after) is lit; with focusPage 2, page 1
        // (odd, one before) is lit; with focusPage 0, the filler cell is lit beside page 0.
        val focusedBackground = options.focusBackground

        // Apply focus color to the item if needed.
        if (pageIndex == focusPage) {
            holder.view.background = ColorDrawable(focusedBackground)
        } else if (focusPage == 0 && position == 0 && options.isTwoUp()) {
            // Apply focus to the empty first slot if current page is 0 in two-up
            holder.view.background = ColorDrawable(focusedBackground)
        } else if (pageIndex == focusPage + 1 && pageIndex % 2 == 0 && options.isTwoUp()) {
            // Apply focus color to right (even) page in two-up
            holder.view.background = ColorDrawable(focusedBackground)
        } else if (pageIndex == focusPage - 1 && pageIndex % 2 == 1 && options.isTwoUp()) {
            // Apply focus color to left (odd) page in two-up
            holder.view.background = ColorDrawable(focusedBackground)
        } else {
            holder.view.background = ColorDrawable(Color.TRANSPARENT)
        }

        holder.view.setOnClickListener { listener.onPagePressed(pageIndex) }

        // Set page number
        if (holder.numberText != null) {
            // Page labels are 1-based.
            holder.numberText.text = (pageIndex + 1).toString()
        }

        if (holder.imageView != null) {
            // The thumbnail source is a Uri whose path is the document path, with the page index
            // and the password added as query parameters.
            val imgPath = Uri.Builder()
                    .path(options.path)
                    .appendQueryParameter("page", pageIndex.toString())
                    .appendQueryParameter("password", options.password)

                    .build()

            // Clears the recycled holder's previous thumbnail before the new one loads.
            holder.imageView.setImageBitmap(null)
            // Get image format ie: 1000:1294
            // Default aspect ratio to square
            var width = viewRadius.toDouble()
            var height = width
            // If the page size cannot be read, the ratio stays square at viewRadius by viewRadius.
            try {
                val doc = options.getDoc()

                val page: PDFPage = doc!!.getPage(pageIndex)
                width = page.width.toDouble()
                height = page.height.toDouble()
            } catch (e: PDFException) {
                e.printStackTrace()
            }

            // Apply aspect ratio to imageView
            val set = ConstraintSet()
            // Starts from the constraints of the layout this holder was inflated from, so only the
            // image ratio is changed.
            set.load(holder.view.context, holder.constraintSet)
            // The ratio is the page width over the page height; for example, a 612 by 792 page
            // gives "612.0:792".
            set.setDimensionRatio(holder.imageView.id, width.toString() + ":" + height.toInt())

            // RGB_565 uses two bytes per pixel instead of four, and the image is scaled to fit
            // inside a viewRadius square.
            Picasso.get()
                    .load(imgPath)
                    .config(Bitmap.Config.RGB_565)
                    .resize(viewRadius, viewRadius)
                    .centerInside()
                    .into(holder.imageView)

            val constraintLayout = holder.view as ConstraintLayout?
            constraintLayout?.setConstraintSet(set)
        }
    }

    override fun getItemCount(): Int {
        // Two-up adds one item for the filler cell. With no document, or after a PDFException has
        // been reported to the listener, the count is 0.
        if (options.getDoc() != null) {
            try {
                return if (options.isTwoUp()) {
                    options.getDoc()!!.pageCount + 1
                } else {
                    options.getDoc()!!.pageCount
                }
            } catch (e: PDFException) {
                listener.onPDFError(e)
            }
        }
        return 0
    }

    /**
     * The lookups return null for the filler cell. constraintSet holds the layout resource id used
     * to rebuild the ratio constraints.
     */
    class ViewHolder(val view: View, constraintsetId: Int) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView? = view.findViewById(R.id.imageView)
        val numberText: TextView? = view.findViewById(R.id.page_number)
        val progressBar: ProgressBar? = view.findViewById(R.id.progressBar)

        val constraintSet: Int = constraintsetId
    }

    interface TWXPageViewListener {
        fun onPagePressed(page: Int)
        fun onPDFError(ex: PDFException)
    }
}
