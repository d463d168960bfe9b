/*
 * Builds the detail page in stages. onCreateLoadView clears pagesView. onCreateContentCompleteView
 * removes the loading layout and runs TWXArticleXmlProcessTask on Dispatchers.IO. The task reports
 * through setDimensions and then onArticleAndPublicationLoaded or onArticleAndPublicationError. A
 * successful load builds a TWXArticlePageViewPager and a page controller that share one
 * RecycledViewPool, wraps the pager in a SwipeRefreshLayout, and replaces everything in
 * mainLayout. Overlays go above the pages and turn off swiping until closeOverlay runs. Page
 * analytics events become tracking calls with a 1-based page number.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.lifecycleActivity
import com.allalin.articlelibrary.ui.TWXReaderApplication
import com.allalin.articlelibrary.ui.detail.TWXDetailPageDelegate
import com.allalin.articlelibrary.ui.detail.article.TWXPageCollectionViewController
import com.allalin.articlelibrary.ui.detail.article.model.TWXPublication
import com.allalin.articlelibrary.ui.detail.tasks.TWXArticleXmlProcessTask
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.adapter.TWXArticleViewPagerAdapter
import com.allalin.pageslibrary.models.TWXArticle
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.views.viewpager.TWXArticlePageViewPager
import com.allalin.pageslibrary.views.viewpager.TWXViewPager

import java.io.File

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Detail page of an "indesign-article" item: once the item is downloaded, its publication XML is
 * parsed and the pages are shown in a vertical pager, which turns them on vertical travel.
 */
class TWXDetailPageArticle : TWXDetailPage(), TWXArticleXmlProcessTask.TWXArticleXmlProcessTaskListener,
    TWXPageCollectionViewController.IHelper {

    /**
     * Implemented by the host activity: full-screen web content and pull-to-refresh.
     */
    interface PageListener {
        fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?)
        fun onHideCustomView(webView: WebView?)
        fun refresh(endRefreshing: TWXCallback?)
    }

    /**
     * Null until the pages are built, and that null is what lets onCreateContentCompleteView start
     * parsing.
     */
    var pagesView: IPageViewHolder? = null
    var overLayView: View? = null
    var refreshLayout: SwipeRefreshLayout? = null
    /**
     * When set, the next onResume resumes the pages once and clears it.
     */
    var isFocussed = false

    private var controller: TWXPageCollectionViewController? = null
    /**
     * Both are non-null only while an overlay is shown.
     */
    private var overlayLayout: RelativeLayout? = null
    private var overlayClosed: TWXCallback? = null
    /**
     * Zero until setDimensions runs; a zero width skips pager scaling.
     */
    private var xmlWidth = 0
    private var xmlHeight = 0

    val isAppForegrounded: Boolean
        get() = (lifecycleActivity?.application as? TWXReaderApplication)?.isWasInBackground != true

    override val fragmentWidth: Int
        get() = mainLayout?.width?.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels

    override val fragmentHeight: Int
        get() = mainLayout?.height?.takeIf { it > 0 } ?: resources.displayMetrics.heightPixels

    /**
     * Before the pager exists, this returns the stored pageNumber.
     */
    fun getCurrentPageNumber(): Int = pagesView?.getCurrentPage() ?: pageNumber

    fun getPageNumberCount(): Int = pagesView?.getPagesCount() ?: 0

    fun scrollToPage(page: Int) {
        // Stored as well, so a pager built later opens on this page.
        pageNumber = page
        pagesView?.showPage(page, false)
    }

    override fun onLoad() {
        super.onLoad()
        pagesView?.onResume()
        // Navigation tools are hidden only when this page is the visible one.
        if (detailViewPager!!.isFragmentVisible(this)) {
            onDetailPageHideNavigationTools()
        }
    }

    override fun onUnload() {
        super.onUnload()
        pagesView?.onPause()
    }

    override fun onPause() {
        super.onPause()
        handleArticlePause(this)
    }

    override fun onResume() {
        super.onResume()
        // Resumes the pages only when isFocussed was set, then clears it.
        if (isFocussed) {
            pagesView?.onResume()
            isFocussed = false
        }
    }

    override fun onDestroy() {
        // The controller is destroyed before the fragment itself.
        controller?.onDestroy()
        super.onDestroy()
    }

    override fun onCreateLoadView() {
        // A new download rebuilds the pages once it completes.
        pagesView = null
        super.onCreateLoadView()
    }

    override fun onCreateContentCompleteView() {
        // The loading layout goes on every completion, even when the pages already exist.
        if (mainLayout != null && loadingLayout != null) {
            mainLayout!!.removeView(loadingLayout)
        }
        // The publication is parsed once per load; a second completion keeps the pages shown.
        if (pagesView != null || lifecycleActivity == null) return
        super.onCreateContentCompleteView()

        val task = TWXArticleXmlProcessTask(lifecycleActivity, this, contentItem!!)
        // runArticleXmlProcessTask runs the task on the IO dispatcher.
        CoroutineScope(Dispatchers.IO).launch { runArticleXmlProcessTask(task) }
    }

    override fun setDimensions(xmlWidth: Int, xmlHeight: Int) {
        this.xmlWidth = xmlWidth
        this.xmlHeight = xmlHeight
    }

    override fun onArticleAndPublicationError(e: Exception?) {
        onContentItemError(e?.message ?: getString(R.string.error_could_not_open, contentItem?.title))
    }

    override fun onArticleAndPublicationLoaded(article: TWXArticle?, publication: TWXPublication?, articlefile: File?) {
        val activity = lifecycleActivity ?: return
        // Reports a missing article, file or main layout as "could not open" with the item's
        // title.
        if (article == null || articlefile == null || mainLayout == null) {
            onContentItemError(getString(R.string.error_could_not_open, contentItem?.title))
            return
        }
        // Landscape pages are used on a landscape screen when the article has them, and whenever
        // it has no portrait pages.
        val landscape = !TWXDeviceKit.isPortrait(activity) && article.hasLandscapePages() || !article.hasPortraitPages()
        val pages = if (landscape) article.landscapePages else article.portraitPages

        val pager = TWXArticlePageViewPager(activity)
        // One pool shared by the pager and the controller.
        val pool = RecyclerView.RecycledViewPool()
        // Uses the item's own local folder when no folder was set.
        val localFolder = contentItemLocalFolder ?: contentItem!!.localFolder(activity)
        val pageController = TWXPageCollectionViewController(activity, this, detailViewPager!!, pool, articlefile, pager,
            project!!, collection!!, contentItem!!, localFolder, this, activity as? PageListener, twxWebViewListener)
        controller = pageController

        pager.adapter = TWXArticleViewPagerAdapter(activity, pages, pager, pageController, analyticEventListener,
            twxWebViewListener, "AllalinContentRepository", "AllalinCustomFonts")
        pager.setRecycledViewPool(pool)
        // Scales XML coordinates to the fragment: 1080 px over an XML width of 768 gives 1.40625.
        if (xmlWidth > 0) pager.setScale(fragmentWidth / xmlWidth.toDouble())
        pager.setOnClickListener { onDetailPageToggleNavigationTools() }
        // Keeps pageNumber current so that a rebuild or getCurrentPageNumber falls back to the
        // last page shown.
        pager.newPageListener = object : TWXViewPager.OnNewPageListener {
            override fun onNewPage(newPage: Int, lastPage: Int, isScrolledPage: Boolean) {
                pageNumber = newPage
            }
        }

        // Pulling down on the first page reloads the collection through the host.
        val refresh = SwipeRefreshLayout(activity)
        // Pull-to-refresh starts only on the first page; any later page counts as the child being
        // able to scroll up.
        refresh.setOnChildScrollUpCallback { _, _ -> pager.getCurrentPage() > 0 }
        // Only a host that implements PageListener handles the refresh.
        refresh.setOnRefreshListener { (activity as? PageListener)?.refresh(ArticleRefreshCallback(this)) }
        refresh.addView(pager, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        refreshLayout = refresh

        // Clears mainLayout before adding the refresh layout.
        mainLayout!!.removeAllViews()
        mainLayout!!.addView(refresh, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        pagesView = pager
        // Opens on the stored page without animation.
        pager.showPage(pageNumber, false)
    }

    private val analyticEventListener = object : TWXCallbackAnalyticEvent {
        override fun callback(eventName: String?, value: String?) {
            // Without an activity or an analytics service the event is dropped; unknown event
            // names are ignored and a null value is sent as "".
            val analytics = TWXNewAnalyticsService.getInstance(lifecycleActivity ?: return) ?: return
            val page = getCurrentPageNumber() + 1
            val name = value ?: ""
            when (eventName) {
                "view-button" -> analytics.trackViewButton(project!!, collection, contentItem, page, name)
                "view-image-sequence" -> analytics.trackViewImageSequence(project!!, collection, contentItem, page, name)
                "view-scrollable-content" -> analytics.trackScrollableContent(project!!, collection, contentItem, page, name)
                "view-slideshow-slide" -> analytics.trackViewSlideshowSlide(project!!, collection, contentItem, page, name)
                "view-movie" -> analytics.trackViewMovie(project!!, collection, contentItem, page, name)
                "view-sound" -> analytics.trackViewSound(project!!, collection, contentItem, page, name)
            }
        }
    }

    /**
     * Shows a view above the pages on a coloured backdrop, with a close button placed as asked.
     */
    override fun showOverLay(view: View, childWidth: Int, childHeight: Int, buttonLocation: Int, backgroundColor: Int,
                             whenClosed: TWXCallback) {
        val context = activityContext ?: return
        // An existing overlay closes first, and its whenClosed callback runs.
        closeOverlay()
        val layout = RelativeLayout(context)
        layout.setBackgroundColor(backgroundColor)
        // Clickable, so touches on the backdrop do not reach the pages underneath.
        layout.isClickable = true

        // The relative rules below need an id, and one is generated when missing.
        if (view.id == View.NO_ID) view.id = View.generateViewId()
        (view.parent as? ViewGroup)?.removeView(view)
        val viewParams = RelativeLayout.LayoutParams(childWidth, childHeight)
        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        layout.addView(view, viewParams)

        // The close button is a 30-unit scaled square with a 10-unit margin; any unknown location
        // puts it at the top left of the backdrop.
        val size = TWXPixelKit.scaledPixel(30f, context)
        val closeParams = RelativeLayout.LayoutParams(size, size)
        when (buttonLocation) {
            TWXPageCollectionViewController.IHelper.BUTTON_LOCATION_LEFT_OF_VIEW -> {
                closeParams.addRule(RelativeLayout.LEFT_OF, view.id)
                closeParams.addRule(RelativeLayout.ALIGN_TOP, view.id)
            }
            TWXPageCollectionViewController.IHelper.BUTTON_LOCATION_IN_TOP_OF_VIEW -> {
                closeParams.addRule(RelativeLayout.ALIGN_TOP, view.id)
                closeParams.addRule(RelativeLayout.ALIGN_LEFT, view.id)
            }
            TWXPageCollectionViewController.IHelper.BUTTON_LOCATION_ABOVE_OF_VIEW -> {
                closeParams.addRule(RelativeLayout.ABOVE, view.id)
                closeParams.addRule(RelativeLayout.ALIGN_LEFT, view.id)
            }
            else -> {
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
        }
        val margin = TWXPixelKit.scaledPixel(10f, context)
        closeParams.setMargins(margin, margin, margin, margin)
        val closeButton = ImageView(context)
        closeButton.setImageResource(R.drawable.close_button)
        closeButton.setOnClickListener { closeOverlay() }
        layout.addView(closeButton, closeParams)

        // Covers the whole page area.
        mainLayout!!.addView(layout, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        overlayLayout = layout
        overlayClosed = whenClosed
        overLayView = view
        (lifecycleActivity as? TWXDetailPageDelegate)?.onDisableSwiping()
    }

    override fun closeOverlay() {
        // Does nothing when no overlay is shown, so extra calls are harmless.
        val layout = overlayLayout ?: return
        mainLayout?.removeView(layout)
        overlayLayout = null
        overLayView = null
        // Leaves fullscreen, runs the close callback once and drops it, then lets swiping resume.
        controller?.setFullscreen(false)
        overlayClosed?.callback()
        overlayClosed = null
        onResetSwiping()
    }

    /**
     * A null URL is not handled and returns false.
     */
    override fun onLoadURL(url: String?): Boolean = url != null && onLoadURL(url, false)

    override fun onBackPressed(): Boolean {
        // Back closes an open overlay first and reports it as handled.
        if (overlayLayout != null) {
            closeOverlay()
            return true
        }
        return false
    }

    companion object {
        /**
         * Packs the arguments under fixed keys; an exception while packing is ignored, and the
         * fragment still gets the bundle.
         */
        @JvmStatic
        fun newInstance(
            position: Int,
            project: TWXProject?,
            collection: TWXCollection?,
            style: TWXCollectionStyle?,
            contentItemId: String?,
            initialPageNumber: Int
        ): TWXDetailPageArticle {
            val detailPageArticle = TWXDetailPageArticle()
            val args = Bundle()
            try {
                args.putParcelable("project", project)
                args.putParcelable("collection", collection)
                args.putParcelable("style", style)
                args.putString("contentItemId", contentItemId)
                args.putInt("position", position)
                args.putInt("page_number", initialPageNumber)
            } catch (ignored: Exception) {
            }
            detailPageArticle.arguments = args
            return detailPageArticle
        }
    }
}
