/*
 * Shows the document's pages as a grid of thumbnails, using the TWXPdfReaderOptions passed in the
 * fragment's arguments. newInstance stores the options in a Bundle, and onCreateView reads them
 * back. It then measures the usable window, picks a column count, gives the adapter a per-cell
 * pixel size and scrolls to the current page. onAttach must run before onCreateView, because the
 * adapter receives the listener captured there.
 */
package com.allalin.pdflibrary

import android.content.Context
import android.graphics.Insets
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.list.TWXPageViewAdapter
import com.allalin.pdflibrary.models.TWXPdfReaderOptions

class TWXPageFragment : Fragment() {
    private var mListener: TWXPageViewAdapter.TWXPageViewListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TWXViewFragment.ViewFragmentListener) {
            mListener = context as TWXPageViewAdapter.TWXPageViewListener
        } else {
            throw RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        // The options must have been stored by newInstance; a missing or null entry throws here on
        // the non-null assertion.
        val options: TWXPdfReaderOptions = requireArguments().getParcelable(ARG_TWX_OPTIONS)!!

        val view = inflater.inflate(R.layout.fragment_page_list, container, false) as RecyclerView

        // Get the width of the screen
        var displayWidth: Double
        var displayHeight: Int
        // On API 30 and later the size is the window bounds minus the system-bar insets, counted
        // even while the bars are hidden; older versions use the default display's metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = requireActivity().windowManager.currentWindowMetrics
            val insets: Insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())

            displayWidth = (windowMetrics.bounds.width()
                    - insets.left
                    - insets.right).toDouble()
            displayHeight = windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            val metrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
            displayWidth = metrics.widthPixels.toDouble()
            displayHeight = metrics.heightPixels
        }

        // Columns: 3 in landscape, 2 in portrait (doubled in two-up)
        var column_count = if (displayWidth > displayHeight) 3 else 2

        // Two-up doubles the columns so a spread of two pages fits where one page did. For
        // example, a 1080 px portrait window gets 2 columns, then 4 columns, each 270 px wide.
        if (options.isTwoUp()) {
            column_count *= 2
        }

        val context = activity

        view.setLayoutManager(GridLayoutManager(context, column_count))
        // The column width in pixels becomes the adapter's viewRadius, which is used as each row's
        // height and as the thumbnail resize bound.
        view.adapter = TWXPageViewAdapter(mListener!!, options,
                (displayWidth / column_count).toInt())

        view.scrollToPosition(options.page)
        view.setBackgroundResource(R.color.background)
        return view
    }

    companion object {
        private const val ARG_TWX_OPTIONS = "com.allalin.ARG_OPTIONS"

        @JvmStatic
        fun newInstance(options: TWXPdfReaderOptions?): TWXPageFragment {
            val fragment = TWXPageFragment()
            val args = Bundle()
            // A null options value can be stored, but onCreateView then throws when it reads it
            // back.
            args.putParcelable(ARG_TWX_OPTIONS, options)
            fragment.arguments = args
            return fragment
        }

    }
}
