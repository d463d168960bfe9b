/*
 * Stacks a RecyclerView, a centred progress indicator and an optional error view inside a
 * RelativeLayout, and drives one of three adapter kinds: browse, downloads or search. Each entry
 * point (configureWithCollection, updateContentItemInCollection,
 * configureWithDownloadedCollections, search) creates its adapter on first use, prepares the error
 * view, applies the style through setLayoutManager and then passes the data to the adapter.
 * setLayoutManager keeps the layout manager, both item dividers and the last applied style between
 * calls, so later calls update them instead of adding new ones. onSizeResize, showLoading and
 * hideLoading, and the downloads callback decide which of the list, the spinner and the error view
 * is visible.
 */
package com.allalin.articlelibrary.ui.collection

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXBackgroundImageKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.base.decoration.TWXItemDivider
import com.allalin.articlelibrary.ui.collection.browse.adapter.TWXCollectionViewLayoutAdapter
import com.allalin.articlelibrary.ui.collection.downloads.adapter.TWXDownloadCollectionsViewLayoutAdapter
import com.allalin.articlelibrary.ui.collection.search.adapter.TWXSearchViewLayoutAdapter
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

import java.util.Random

/**
 * The primary constructor is private, so instances come only from the secondary constructor. The
 * init block therefore always runs before the error view is added.
 */
open class TWXCollectionView private constructor(
    private val tag: String,
    protected val activity: AppCompatActivity
) : RelativeLayout(
    activity
) {

    //view
    val layout: RecyclerView
    /**
     * Added last in init, so it is drawn above the RecyclerView at a fixed scaled size.
     */
    private val progressBar: ProgressBar
    /**
     * Set by the secondary constructor or by setEmptyView. setLayoutManager dereferences it
     * without a check, so it must be non-null before that method runs.
     */
    private var emptyView: TWXErrorWithButtonView? = null

    //adapter
    private var adapter: TWXBaseCollectionAdapter? = null

    //style
    private var style: TWXCollectionStyle? = null
    /**
     * Created lazily by setLayoutManager and reused until the style's scrollDirection changes.
     */
    private var manager: TWXFreeFlowLayoutManager? = null
    /**
     * Each divider is added to the RecyclerView once and afterwards only mutated, so repeated
     * styling never stacks extra decorations.
     */
    private var vdecoration: TWXItemDivider? = null
    private var hdecoration: TWXItemDivider? = null

    /**
     * The init block has already added the list and spinner when this body runs, so the error view
     * is the top child and covers the full area.
     */
    constructor(
        tag: String,
        activity: AppCompatActivity,
        titleId: Int,
        descriptionId: Int,
        buttonLabelId: Int,
        callback: TWXCallback?
    ) : this(tag, activity) {
        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        emptyView = TWXErrorWithButtonView(
            activity,
            titleId,
            descriptionId,
            buttonLabelId,
            callback
        )
        emptyView!!.setBackgroundColor(Color.TRANSPARENT)
        // Starts hidden. onSizeResize, displayEmptyView or the downloads callback reveal it once
        // loading finishes with nothing to show.
        emptyView!!.visibility = INVISIBLE
        contentDescription = context.getString(R.string.collection_view)

        addView(emptyView, params)
    }

    init {
        val view = LayoutInflater.from(activity)
            .inflate(R.layout.vertical_recycler_view, this, false)

        layout = view as RecyclerView

        val params = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        // With no item animator, adapter updates are applied without change animations.
        layout.itemAnimator = null
        layout.contentDescription = context.getString(R.string.recycler_view)

        addView(layout, params)

        // Width and height both use INDICATOR_DIMENSIONS converted through TWXPixelKit, so the
        // spinner stays square.
        val centerParams = LayoutParams(
            TWXPixelKit.scaledPixel(INDICATOR_DIMENSIONS, activity),
            TWXPixelKit.scaledPixel(INDICATOR_DIMENSIONS, activity)
        )
        centerParams.addRule(CENTER_IN_PARENT)

        progressBar = ProgressBar(activity)
        progressBar.contentDescription = context.getString(R.string.progress_bar)

        addView(progressBar, centerParams)
    }

    fun getAdapter(): TWXBaseCollectionAdapter? {
        return adapter
    }

    fun setAdapter(adapter: TWXBaseCollectionAdapter?) {
        this.adapter = adapter
    }

    fun getEmptyView(): TWXErrorWithButtonView? {
        return emptyView
    }

    protected fun setEmptyView(emptyView: TWXErrorWithButtonView?) {
        this.emptyView = emptyView
    }

    /**
     * Resolves the three string resource ids and forwards the texts. It does nothing when no error
     * view exists.
     */
    fun configureWithError(titleId: Int, descriptionId: Int, buttonId: Int) {
        if (emptyView != null) {
            val titleText = resources.getString(titleId)
            val subtitleText = resources.getString(descriptionId)
            val buttonText = resources.getString(buttonId)
            emptyView!!.configureWithError(titleText, subtitleText, buttonText)
        }
    }

    fun configureWithErrorTopMessage(descriptionId: Int) {
        if (emptyView != null) {
            val titleText = resources.getString(descriptionId)
            emptyView!!.configureWithErrorTopMessage(titleText)
        }
    }

    /**
     * A null style returns before any change. When the activity asks for debug info, the
     * background becomes a random translucent colour, alpha 80 with each channel 0 to 254 from the
     * shared Random, and no image or style colour is applied.
     */
    fun setLayoutManager(context: Context?, style: TWXCollectionStyle?) {
        if (style == null) return

        val showDebugInfo = (activity is TWXBaseCollectionActivity
                && activity.isShowDebugInfo)

        if (showDebugInfo) {
            layout.setBackgroundColor(Color.argb(80, r.nextInt(255), r.nextInt(255), r.nextInt(255)))
        } else {
            if (style.backgroundImage != null) {
                // On each layout change the drawable is reloaded from the background images folder
                // plus the file name at the list's current width and height. It is then set on
                // both this view and the list, replacing the plain colour applied just below.
                layout.addOnLayoutChangeListener { _: View?, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
                    val drawable =
                        TWXBackgroundImageKit.getDrawableFromPath(
                            TWXFileKit.backgroundImagesPath(context!!) + "/" + style.backgroundImage,
                            context, tag, layout.getWidth(), layout.getHeight()
                        )
                    background = drawable
                    layout.setBackground(drawable)
                }
            }
            if (style.backgroundColor == null) {
                layout.setBackgroundColor(Color.WHITE)
                setBackgroundColor(Color.WHITE)
            } else {
                setBackgroundColor(TWXColorKit.parseColor(style.backgroundColor))
                layout.setBackgroundColor(TWXColorKit.parseColor(style.backgroundColor))
            }
        }

        // This dereference needs the error view. The text colour follows the style on every call.
        emptyView!!.setForegroundTextColor(TWXColorKit.parseColor(style.textColor))

        // Rebuilds the manager only when none exists, no earlier style is known, or the scroll
        // direction differs from the stored style. Otherwise the current manager keeps working and
        // only its spacing is updated.
        if (manager == null || this.style == null || (style.scrollDirection != this.style!!.scrollDirection)) {
            manager = if (style.scrollDirection == "horizontal") {
                TWXFreeFlowLayoutManager(RecyclerView.VERTICAL, context)
            } else {
                TWXFreeFlowLayoutManager(RecyclerView.HORIZONTAL, context)
            }
            layout.setLayoutManager(manager)
        }

        // Padding is converted through TWXPixelKit and passed in the order top, bottom, left,
        // right.
        manager!!.setSpacing(
            TWXPixelKit.scaledPixel(style.paddingTop.toFloat(), context!!),
            TWXPixelKit.scaledPixel(style.paddingBottom.toFloat(), context),
            TWXPixelKit.scaledPixel(style.paddingLeft.toFloat(), context),
            TWXPixelKit.scaledPixel(style.paddingRight.toFloat(), context)
        )

        layout.isHorizontalScrollBarEnabled = style.showScrollbars
        layout.isVerticalScrollBarEnabled = style.showScrollbars

        // Horizontal and vertical spacing are swapped when the manager doesn't scroll horizontally
        val hSpacing = if (manager!!.canScrollHorizontally()) style.spacingHorizontal else style.spacingVertical
        // Example: spacingHorizontal 8 and spacingVertical 4 give hSpacing 8 and vSpacing 4 with
        // horizontal scrolling, and hSpacing 4 and vSpacing 8 otherwise.
        val vSpacing = if (manager!!.canScrollHorizontally()) style.spacingVertical else style.spacingHorizontal

        // The divider with vertical orientation carries vSpacing and a cyan debug colour. The one
        // with horizontal orientation carries hSpacing and a yellow debug colour.
        if (hdecoration == null) {
            hdecoration = TWXItemDivider(RecyclerView.VERTICAL, TWXPixelKit.scaledPixel(
                vSpacing.toFloat(), context
            ), Color.argb(125, 0, 255, 255), showDebugInfo)
            layout.addItemDecoration(hdecoration!!)
        }
        if (vdecoration == null) {
            vdecoration = TWXItemDivider(RecyclerView.HORIZONTAL, TWXPixelKit.scaledPixel(
                hSpacing.toFloat(), context
            ), Color.argb(125, 255, 255, 0), showDebugInfo)
            layout.addItemDecoration(vdecoration!!)
        }

        // Values are reassigned on every call, so a changed style or debug flag reaches dividers
        // created by an earlier call.
        vdecoration!!.value = TWXPixelKit.scaledPixel(hSpacing.toFloat(), context)
        vdecoration!!.isDraw = showDebugInfo
        vdecoration!!.maxDifference = style.numberOfColumns

        hdecoration!!.value = TWXPixelKit.scaledPixel(vSpacing.toFloat(), context)
        hdecoration!!.isDraw = showDebugInfo
        hdecoration!!.maxDifference = style.numberOfColumns

        // Stored last, so the next call compares its scroll direction against this style.
        this.style = style
    }

    fun configureWithCollection(
        context: Context?,
        project: TWXProject?,
        collection: TWXCollection?,
        style: TWXCollectionStyle?,
        listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
        twxWebViewListener: TWXWebViewListener,
        isFullReloadNeeded: Boolean
    ) {
        // isFullReloadNeeded discards the existing adapter and attaches a fresh one. Otherwise the
        // current adapter only receives new data.
        if (adapter == null || isFullReloadNeeded) {
            adapter = TWXCollectionViewLayoutAdapter(
                tag,
                project,
                context,
                listener,
                twxWebViewListener
            )
            layout.setAdapter(adapter)
        }

        if (emptyView != null) {
            emptyView!!.configureWithCollection(project, style)
        }

        setLayoutManager(context, style)

        // The cast below assumes the adapter is a TWXCollectionViewLayoutAdapter, which holds when
        // this method created it.
        val entitlementToken = if (project != null) project.entitlementToken else ""
        (adapter as TWXCollectionViewLayoutAdapter?)!!.updateCollectionAndStyle(
            collection,
            style,
            entitlementToken
        )
    }

    fun updateContentItemInCollection(
        context: Context?,
        project: TWXProject?,
        contentItem: TWXContentItem?,
        style: TWXCollectionStyle?,
        listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
        twxWebViewListener: TWXWebViewListener
    ) {
        // The adapter is created if missing but never replaced here. A null contentItem only
        // reapplies the style.
        if (adapter == null) {
            adapter = TWXCollectionViewLayoutAdapter(
                tag,
                project,
                context,
                listener,
                twxWebViewListener
            )
            layout.setAdapter(adapter)
        }

        setLayoutManager(context, style)

        if (contentItem != null) {
            (adapter as TWXCollectionViewLayoutAdapter?)!!.updateContentItem(contentItem)
        }
    }

    fun configureWithDownloadedCollections(
        context: Context?,
        project: TWXProject,
        style: TWXCollectionStyle?,
        cellStyle: TWXIStyle?,
        listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
        twxWebViewListener: TWXWebViewListener
    ) {
        // The adapter is created once. Later calls reuse it and pass it the new style, cell style
        // and entitlement token.
        if (adapter == null) {
            adapter = TWXDownloadCollectionsViewLayoutAdapter(
                tag,
                project,
                context,
                listener,
                twxWebViewListener
            )
            layout.setAdapter(adapter)
        }

        if (emptyView != null) {
            emptyView!!.configureWithCollection(project, style)
        }

        setLayoutManager(context, style)

        (adapter as TWXDownloadCollectionsViewLayoutAdapter).updateCollectionAndStyle(
            style,
            cellStyle,
            project.entitlementToken
        ) { error: String? ->
            Handler(Looper.getMainLooper()).post {
                // The result callback is posted to the main looper because it changes view
                // visibility. A null error is not equal to "nothing downloaded", so it only hides
                // the spinner.
                hideLoading()
                // The match ignores case, so any capitalisation of this message shows the error
                // view with the nothing-downloaded text.
                if (error.equals("nothing downloaded", ignoreCase = true)) {
                    displayEmptyView()
                    configureWithErrorTopMessage(R.string.contentitems_nothing_downloaded)
                }
            }
        }
    }

    fun setUpEmptyView(project: TWXProject?, style: TWXCollectionStyle?) {
        if (emptyView != null) {
            emptyView!!.configureWithCollection(project, style)
        }
    }

    fun displayEmptyView() {
        if (emptyView != null) {
            emptyView!!.visibility = VISIBLE
        }
    }

    fun search(
        context: Context?,
        style: TWXCollectionStyle?,
        project: TWXProject?,
        cellStyle: TWXIStyle?,
        searchQuery: String?,
        listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
        twxWebViewListener: TWXWebViewListener
    ) {
        // The search adapter is created on the first query and then reused, so each later call
        // only passes the new query and styles.
        if (adapter == null) {
            adapter = TWXSearchViewLayoutAdapter(
                tag,
                project,
                context,
                listener,
                twxWebViewListener
            )
            layout.setAdapter(adapter)
        }

        if (emptyView != null) {
            emptyView!!.configureWithCollection(project, style)
        }

        setLayoutManager(context, style)

        (adapter as TWXSearchViewLayoutAdapter?)!!.search(style, cellStyle, searchQuery)
    }

    /**
     * Returns the adapter position of the RecyclerView's child at index 0. It returns 0 when
     * nothing is attached or no layout manager is set.
     */
    fun getCurrentItem(): Int {
        if (layout != null && layout.getChildCount() > 0) {
            val child = layout.getChildAt(0)
            val layoutManager = layout.getLayoutManager()
            if (layoutManager != null) return layoutManager.getPosition(child)
        }
        return 0
    }

    fun setCurrentItem(position: Int) {
        if (layout != null) {
            val layoutManager = layout.getLayoutManager()
        }
    }

    fun showLoading() {
        if (progressBar != null) {
            progressBar.visibility = VISIBLE
        }
    }

    fun hideLoading() {
        if (progressBar != null) {
            // GONE removes the spinner from layout, while INVISIBLE would keep its space.
            progressBar.visibility = GONE
        }
    }

    //region Callbacks
    fun onSizeResize(count: Int, listLoaded: Boolean) {
        // Only a finished load changes visibility. For example, count 3 with listLoaded true shows
        // the list and hides the error view. Count 0 with listLoaded true hides the list and shows
        // the error view. While listLoaded is false, nothing changes.
        if (count > 0) {
            if (listLoaded) {
                layout.visibility = VISIBLE
                progressBar.visibility = GONE

                if (emptyView != null) {
                    emptyView!!.visibility = INVISIBLE
                }
            }
        } else if (listLoaded) {
            // INVISIBLE keeps the list's size, so it stays laid out behind the error view.
            layout.visibility = INVISIBLE
            progressBar.visibility = GONE

            if (emptyView != null) {
                emptyView!!.visibility = VISIBLE
            }
        }
    }
    //endregion

    fun refresh() {
        // Rereads the activity's debug flag so divider drawing follows it without restyling, then
        // lets the adapter refresh itself.
        val showDebugInfo = (activity is TWXBaseCollectionActivity
                && activity.isShowDebugInfo)

        if (hdecoration != null) {
            hdecoration!!.isDraw = showDebugInfo
        }
        if (vdecoration != null) {
            vdecoration!!.isDraw = showDebugInfo
        }

        // The local copy allows a smart cast, because the adapter property is a var.
        val adapter = adapter
        if (adapter != null) {
            adapter.refresh()
        }
    }

    companion object {

        private const val INDICATOR_DIMENSIONS = 50f

        /**
         * A single shared generator produces the random debug background colours for every
         * instance.
         */
        private val r = Random()

    }
}
