/*
 * Builds and tracks the detail page fragments for a list of item maps, picking the fragment type
 * from each map's "contentType". Pages created in getItem are recorded by position in fragments
 * and dropped in destroyItem, so getFragmentByPosition only sees live pages. Replacing items
 * notifies the pager, and getItemPosition then keeps only pages whose item still stands at their
 * position. Failures are logged and turned into empty Fragments instead of being thrown.
 */
package com.allalin.articlelibrary.ui.detail

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageImage
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageMovie
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageWebviewer

class TWXDetailViewPagerAdapter(
        fm: FragmentManager?,
        private val project: TWXProject,
        private val collection: TWXCollection,
        private var currentTWXContentItem: TWXContentItem?,
        private val style: TWXCollectionStyle,
        items: List<Map<String, String>?>?,
        private var startItemId: String?,
        private val startNumber: Int
) : FragmentStatePagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var items: List<Map<String, String>?>? = items
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var views: ArrayList<TWXDetailPage>? = null
    val fragments = SparseArray<Fragment>() // used by ViewPager for positions

    /**
     * items must be non-null here, or the call throws.
     */
    override fun getCount(): Int = items?.size!!

    /**
     * A page is rebuilt only when its item no longer stands at its position in the new list.
     */
    override fun getItemPosition(`object`: Any): Int {
        // A page built with position 2 and contentItemId "a" stays if the new list has "a" at
        // index 2; if the list shrank to two entries, getOrNull gives null and the page is
        // rebuilt.
        val args = (`object` as? Fragment)?.arguments ?: return POSITION_NONE
        val id = items?.getOrNull(args.getInt("position", -1))?.get("id")
        return if (id != null && id == args.getString("contentItemId")) POSITION_UNCHANGED else POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return try {
            super.instantiateItem(container, position)
        } catch (e: Exception) {
            TWXLogger.error(e)
            Fragment()
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removing the record first means it is gone even when the super call throws
        // ClassCastException.
        fragments.remove(position)
        try {
            super.destroyItem(container, position, `object`)
        } catch (e: ClassCastException) {
            // ignored
        }
    }

    fun getFragmentByPosition(position: Int): TWXDetailPage? {
        if (position < 0) return null
        if (position >= items?.size!!) return null
        val fragment = fragments.get(position)
        return if (fragment is TWXDetailPage) fragment else null
    }

    override fun getItem(position: Int): Fragment {
        try {
            var fragment: TWXDetailPage? = null

            // item id
            val itemId = items?.get(position)!!["id"]

            // item content type
            val contentType = items?.get(position)!!["contentType"] ?: return Fragment()
            var pageNumber = 0
            itemId?.let {
                // startItemId is cleared on the first match, so only the first page built for it
                // opens at startNumber: with start item "x" and startNumber 5, x first gets page 5
                // and, if rebuilt later, page 0.
                if (it == startItemId) {
                    startItemId = null
                    pageNumber = startNumber
                }
            }

            try {
                // Content types match ignoring case; any type other than indesign-article, image
                // or movie goes to the web viewer, the only page given currentTWXContentItem.
                if (contentType.equals("indesign-article", ignoreCase = true)) {
                    fragment = TWXDetailPageArticle.newInstance(position, project, collection, style, itemId, pageNumber)
                } else if (contentType.equals("image", ignoreCase = true)) {
                    fragment = TWXDetailPageImage.newInstance(position, project, collection, style, itemId, pageNumber)
                } else if (contentType.equals("movie", ignoreCase = true)) {
                    fragment = TWXDetailPageMovie.newInstance(position, project, collection, style, itemId, pageNumber)
                } else {
                    fragment = TWXDetailPageWebviewer.newInstance(position, project, collection, currentTWXContentItem, style, itemId, pageNumber)
                }
            } catch (e: Exception) {
                TWXLogger.error(e)
            }

            // Only built pages are recorded; a missing contentType or a failed newInstance ends in
            // an empty Fragment that getFragmentByPosition and the pager's onNewPage never see.
            if (fragment != null) {
                fragments.put(position, fragment)
                return fragment
            }

        } catch (e: Exception) {
            TWXLogger.error(e)
        }

        // failed, return empty fragment
        return Fragment()
    }

    /**
     * Updates the item given to web viewer pages built from now on and the currentContentItem
     * shared on TWXDetailPageWebviewer itself.
     */
    fun setCurrentTWXContentItem(contentItem: TWXContentItem) {
        currentTWXContentItem = contentItem
        TWXDetailPageWebviewer.currentContentItem = contentItem
    }
}
