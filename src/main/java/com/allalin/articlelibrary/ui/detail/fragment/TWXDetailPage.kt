/*
 * Holds one content item as a page inside the detail pager and takes it from "not yet on the
 * device" to "ready to show". onCreateView inflates the page and calls init(), which reads the
 * arguments and looks up the item in Room. It then either shows the finished state or builds a
 * loading view with a cover image and progress bar, subscribing to download updates. From then on,
 * onDownloadArticleUpdate drives the page through progress, completion or an error view.
 * Subclasses supply onBackPressed and can extend the load, unload and completion hooks; navigation
 * requests go to the hosting activity when it is a TWXDetailPageDelegate.
 */
package com.allalin.articlelibrary.ui.detail.fragment

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.databinding.LayoutLoadingCollectionBinding
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.detail.TWXDetailPageDelegate
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.articlelibrary.util.categories.TWXString
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.allalin.articlelibrary.kits.lifecycleActivity

abstract class TWXDetailPage : Fragment(), TWXDownloadSubscribe.TWXDownloaderSubscriber {

    /**
     * Set in both onCreateView and onStart, so it follows the fragment's current attachment; many
     * paths check it for null before using the download manager.
     */
    var activityContext: Context? = null
    var errorLayout: TWXErrorWithButtonView? = null
    var mainLayout: RelativeLayout? = null
    /**
     * Null means no loading view has been built yet; onCreateLoadView builds it only in that
     * state, and onCreateView resets it to null so a new view hierarchy gets a new loading view.
     */
    var loadingLayout: RelativeLayout? = null
    var detailViewPager: TWXDetailViewPager? = null

    var contentItem: TWXContentItem? = null
    var itemStyle: TWXItemStyle? = null
    var collection: TWXCollection? = null
    var project: TWXProject? = null
    /**
     * Comes from the "style" argument and colours the progress bar, the cancel button and the
     * error view; when absent, gray is used as the foreground colour.
     */
    private var collectionStyle: TWXCollectionStyle? = null
    private var contentItemId: String? = null
    /**
     * Parsed once in init() from the collection style's text colour, otherwise Color.GRAY, and
     * reused for the progress bar tint and the cancel button's text and stroke.
     */
    private var foregroundColor: Int = 0

    var contentItemLocalFolder: String? = null
        private set
    /**
     * Read from the "position" argument; -1 marks that the argument was missing.
     */
    var position: Int = 0
        private set
    var pageNumber: Int = 0

    private var inflater: LayoutInflater? = null
    private lateinit var layoutLoadingCollectionBinding: LayoutLoadingCollectionBinding
    private var pageDelegate: TWXDetailPageDelegate? = null

    /**
     * Key under which the job manager tracks this page's article download; init() sets it to the
     * content item id, so starting, pausing and querying all use the same key.
     */
    internal var downloadTag: String? = null

    private val titleText: String
        get() {
            // A TOC title style wins over the item's plain title; without a text transform the
            // title is used as it is. The result is an empty string when neither a style nor a
            // title is present.
            if (itemStyle != null && itemStyle!!.tocStyle != null && contentItem != null) {
                val title = TWXString.remapString(itemStyle!!.tocStyle!!.tocTitleText, contentItem!!.textLibrary)
                return itemStyle!!.transformString(title, itemStyle!!.tocStyle!!.tocTitleTextTransform)
            }
            return if (contentItem != null && !TextUtils.isEmpty(contentItem!!.title)) {
                contentItem!!.title!!
            } else ""
        }

    /**
     * Bridges web page requests to the custom variables store; any exception, including a missing
     * project, is swallowed so a bad URL never breaks the web view.
     */
    val twxWebViewListener = object : TWXWebViewListener {
        override fun onGetCustomVars(url: String, view: WebView) {
            try {
                TWXJavaScriptKit.runGetCustomVars(requireContext(), Uri.parse(url), view, project!!)
            } catch (e: Exception) {
            }
        }

        // The project reload runs even when processing the variables failed, because it sits
        // outside the try block.
        override fun onSetCustomVars(url: String) {
            try {
                TWXCustomVars.getInstance().process(requireContext(), Uri.parse(url), project!!.id)
            } catch (e: Exception) {
            }
            TWXNavigator.reloadProject(project, false, true, requireActivity())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance, and therefore its loaded item, project and download tag,
        // across configuration changes instead of rebuilding it from the arguments.
        retainInstance = true
    }

    /**
     * Used when the item is already in memory: the download checks run on the IO dispatcher and
     * the view changes switch to Main. Example: not downloaded and no job running means the
     * loading view is shown, the page subscribes, and a download starts only if the pager shows
     * this page. Downloaded and idle means the page completes at once. A running job means the
     * page subscribes and shows the loading view, whether or not a copy exists.
     */
    open fun onLoad() {
        CoroutineScope(Dispatchers.IO).launch {
            if (contentItem != null && activityContext != null) {
                val itemIsDownloaded = contentItem!!.isDownloaded(activityContext!!)
                val isDownloadRunning = TWXDownloadManager.getJobManager(activityContext!!)!!.isDownloadingArticle(downloadTag!!)
                withContext(Dispatchers.Main) {
                    if (!itemIsDownloaded && !isDownloadRunning) {
                        onCreateLoadView()
                        TWXDownloadSubscribe.subscribe(this@TWXDetailPage)
                        if (detailViewPager!!.isFragmentVisible(this@TWXDetailPage) && activityContext != null) {
                            TWXDownloadManager.getJobManager(activityContext!!)!!.downloadArticle(downloadTag!!, project!!, collection!!, contentItem!!, false)
                        }
                    } else if (!isDownloadRunning) {
                        onContentItemCompleted()
                    } else {
                        TWXDownloadSubscribe.subscribe(this@TWXDetailPage)
                        onCreateLoadView()
                    }
                }
            }
        }
    }

    /**
     * Pauses, not stops, the article job under downloadTag, so a later onLoad sees it as still
     * running and resubscribes to it.
     */
    open fun onUnload() {
        // Check activityContext... just in case!
        if (activityContext != null) {
            TWXDownloadManager.getJobManager(activityContext!!)!!.pauseArticle(downloadTag!!)
        }
    }

    /**
     * Expects arguments and activityContext to be set, which onCreateView does before calling it.
     */
    private fun init() {
        val bundle = arguments
        if (bundle != null) {
            project = bundle.getParcelable("project")
            collection = bundle.getParcelable("collection")
            collectionStyle = bundle.getParcelable("style")
            contentItemId = bundle.getString("contentItemId")
            position = bundle.getInt("position", -1)
            pageNumber = bundle.getInt("page_number", 0)
        }

        if (lifecycleActivity != null) {
            // The view pager is looked up in the host activity by id; later visibility checks call
            // it with !!, so a host without R.id.my_viewpager fails there.
            detailViewPager = (activityContext as? Activity)!!.findViewById(R.id.my_viewpager)
        }

        downloadTag = contentItemId

        if (lifecycleActivity is TWXDetailPageDelegate) {
            pageDelegate = lifecycleActivity as TWXDetailPageDelegate
        }

        // Only in debug mode and only inside TWXDetailCollectionActivity is a missing position
        // shown to the user; otherwise -1 passes silently.
        if (position == -1 && lifecycleActivity is TWXDetailCollectionActivity && TWXDebugKit.isDebugMode()) {
            (lifecycleActivity as TWXDetailCollectionActivity).displayError("PLEASE GIVE POSITION IN ARGUMENTS")
        }

        foregroundColor = if (collectionStyle != null) {
            TWXColorKit.parseColor(collectionStyle!!.textColor)
        } else {
            Color.GRAY
        }

        // When the item was not handed in, it is loaded by id through a database task; otherwise
        // the download state is checked straight away in onLoad.
        if (contentItem == null) {
            val roomCallback = object : RoomCallback<Boolean> {
                private var isDownloading: Boolean = false

                // Runs the query side of the task: it loads the item, stamps lastVisit with the
                // current time, writes it back through insert, and reads the download state and
                // local folder. It returns false when no row matches the id.
                override fun executeQuery(database: TWXDatabase): Boolean {
                    contentItem = database.itemDao()!!.getById(contentItemId!!)
                    if (contentItem == null) {
                        return false
                    }
                    contentItem!!.lastVisit = Date()
                    database.itemDao()!!.insert(contentItem!!)

                    // The item style is only re-read when one is already set; a null itemStyle
                    // stays null here.
                    if (itemStyle != null) {
                        itemStyle = database.itemStyleDao()!!.getById(project!!.id, contentItem!!.id)
                    }

                    if (activityContext != null) {
                        isDownloading = TWXDownloadManager.getJobManager(activityContext!!)!!.isDownloadingArticle(downloadTag!!)
                        contentItemLocalFolder = contentItem!!.localFolder(activityContext!!)
                    }
                    return contentItem!!.isDownloaded(activityContext!!)
                }

                // Receives the Boolean from executeQuery together with isDownloading, which the
                // query side stored in this callback object.
                override fun onResult(result: Any?) {
                    val itemIsDownloaded = result as Boolean

                    if (contentItem != null) {
                        val isFragmentVisible = detailViewPager!!.isFragmentVisible(this@TWXDetailPage)
                        // Navigation tools are changed only for the visible page, so preloaded
                        // neighbours do not change the shared controls. InDesign articles and
                        // images hide them; every other content type shows them.
                        if (isFragmentVisible) {
                            if (!contentItem?.contentType.equals("indesign-article", ignoreCase = true)
                                    && !contentItem!!.contentType.equals("image", ignoreCase = true)) {
                                onDetailPageShowNavigationTools()
                            } else {
                                onDetailPageHideNavigationTools()
                            }
                        }

                        // Same three-way choice as in onLoad, except that the progress bar is also
                        // forced into indeterminate mode before any progress arrives.
                        if (!itemIsDownloaded && !isDownloading) {
                            onCreateLoadView()
                            layoutLoadingCollectionBinding.progressBar.isIndeterminate = true
                            TWXDownloadSubscribe.subscribe(this@TWXDetailPage)
                            if (detailViewPager!!.isFragmentVisible(this@TWXDetailPage) && activityContext != null) {
                                TWXDownloadManager.getJobManager(activityContext!!)!!.downloadArticle(downloadTag!!, project!!, collection!!, contentItem!!, false)
                            }
                        } else if (!isDownloading) {
                            onContentItemCompleted()
                        } else {
                            TWXDownloadSubscribe.subscribe(this@TWXDetailPage)
                            onCreateLoadView()
                        }
                    } else {
                        onContentItemError("content item is null")
                    }
                }
            }

            TWXDatabaseHelper.executeTask(activityContext, roomCallback)
        } else {
            onLoad()
        }
    }

    /**
     * Builds the loading screen once per view hierarchy; while loadingLayout is set, further calls
     * only clear errorLayout. removeAllViews also removes any error view left from an earlier
     * failure.
     */
    open fun onCreateLoadView() {
        errorLayout = null

        if (loadingLayout == null) {
            mainLayout!!.removeAllViews()
            loadingLayout = layoutLoadingCollectionBinding.root
            layoutLoadingCollectionBinding.root.setOnClickListener { onDetailPageToggleNavigationTools() }
            mainLayout!!.addView(layoutLoadingCollectionBinding.root)

            // The screen orientation is locked while loading and released in
            // onContentItemCompleted.
            orientationManager(true)

            val contentItem = contentItem!!
            val project = project!!
            val onlineMode = !project.offlineMode
            // This first lookup may use a zero-sized image view and only decides whether a cover
            // exists. The real load is posted until after layout, so the URL is requested with the
            // measured size; it is skipped if either side is still 0.
            val imageLoc = contentItem.getCoverImageUrl(onlineMode, layoutLoadingCollectionBinding.imageView.width,
                    layoutLoadingCollectionBinding.imageView.height)
            if (imageLoc != null) {
                layoutLoadingCollectionBinding.imageView.post {
                    if (layoutLoadingCollectionBinding.imageView.width > 0) {
                        if (layoutLoadingCollectionBinding.imageView.height > 0) {
                            Picasso.get().load(this@TWXDetailPage.contentItem!!.getCoverImageUrl(!this@TWXDetailPage.project!!.offlineMode, layoutLoadingCollectionBinding.imageView.width,
                                    layoutLoadingCollectionBinding.imageView.height))
                                    .into(layoutLoadingCollectionBinding.imageView)
                        }
                    }
                }
            }

            layoutLoadingCollectionBinding.progressBar.setBarTintColor(foregroundColor)
            layoutLoadingCollectionBinding.progressBar.isIndeterminate = true
            layoutLoadingCollectionBinding.cancelButton.setTextColor(foregroundColor)
            layoutLoadingCollectionBinding.cancelButton.text = activityContext!!.resources.getString(R.string.cancel)
            layoutLoadingCollectionBinding.cancelButton.strokeColor = ColorStateList.valueOf(foregroundColor)

            if (collectionStyle != null) {
                layoutLoadingCollectionBinding.cancelButton.setBackgroundColor(TWXColorKit.parseColor(collectionStyle!!.backgroundColor))
            }

            // The button toggles on its own label. While it reads "cancel", pressing it leaves the
            // page and stops the article download. Any other label restarts the download under
            // downloadTag and sets the label back to "cancel".
            layoutLoadingCollectionBinding.cancelButton.setOnClickListener {
                if (layoutLoadingCollectionBinding.cancelButton.text.toString().equals(activityContext!!.resources.getString(R.string.cancel), ignoreCase = true)) {
                    lifecycleActivity!!.onBackPressed()
                    if (activityContext != null) {
                        TWXDownloadManager.getJobManager(activityContext!!)!!.stopArticle(this@TWXDetailPage.contentItem!!)
                    }
                } else {
                    if (activityContext != null) {
                        TWXDownloadManager.getJobManager(activityContext!!)!!.downloadArticle(downloadTag!!, this@TWXDetailPage.project!!, collection!!, this@TWXDetailPage.contentItem!!, false)
                    }
                    layoutLoadingCollectionBinding.cancelButton.setText(R.string.cancel)
                }
            }
        }
    }

    /**
     * Locks to the sensor variant of the current orientation, so the device may still flip 180
     * degrees but cannot switch between portrait and landscape. Example: landscape at call time
     * gives SENSOR_LANDSCAPE; unlocking sets UNSPECIFIED. Does nothing while the fragment is
     * detached.
     */
    private fun orientationManager(is_locked: Boolean) {
        if (context != null) {
            val currentOrientation = requireContext().resources.configuration.orientation
            if (is_locked) {
                if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    lifecycleActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                } else {
                    lifecycleActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                }
            } else {
                lifecycleActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }

    /**
     * Base completion view: fills the progress bar to 100 with a fixed value. Subclasses override
     * it to show the real content.
     */
    open fun onCreateContentCompleteView() {
        layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
        layoutLoadingCollectionBinding.progressBar.isIndeterminate = false
        layoutLoadingCollectionBinding.progressBar.progress = 100
    }

    override fun onStart() {
        activityContext = context
        super.onStart()
    }

    /**
     * Order matters: loadingLayout is reset so onCreateLoadView builds fresh views, and context is
     * stored before init() uses it. The loading binding is a lateinit that is inflated only after
     * init() returns, so any code touching it must run after this method.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainLayout = inflater.inflate(R.layout.layout_detail_page, container, false) as RelativeLayout
        loadingLayout = null

        activityContext = context
        this.inflater = inflater

        init()
        try {
            // The binding attaches to mainLayout for layout params but is not added;
            // onCreateLoadView adds its root later.
            layoutLoadingCollectionBinding = LayoutLoadingCollectionBinding.inflate(layoutInflater, mainLayout, false)
        } catch (err: ClassCastException) {
        }

        return mainLayout
    }

    /**
     * Requires activityContext; calling it before onCreateView or after detachment throws on the
     * !!.
     */
    fun translate(messageId: Int): String {
        return TWXTranslationKit.translate(activityContext!!, messageId)
    }

    abstract fun onBackPressed(): Boolean

    fun onDetailPageShowNavigationTools() {
        pageDelegate?.onDetailPageShowNavigationTools()
    }

    fun onDetailPageHideNavigationTools() {
        pageDelegate?.onDetailPageHideNavigationTools()
    }

    fun onDetailPageToggleNavigationTools() {
        pageDelegate?.onDetailPageToggleNavigationTools()
    }

    /**
     * Returns false when no delegate is present, which tells the caller the URL was not handled
     * here.
     */
    open fun onLoadURL(url: String, extern: Boolean): Boolean {
        return if (pageDelegate != null) {
            pageDelegate!!.onLoadURL(url, contentItem, extern)
        } else {
            false
        }
    }

    fun onResetSwiping() {
        pageDelegate?.onResetSwiping()
    }

    /**
     * Re-reads the item from the database so the page uses the state saved by the finished
     * download, not the copy held since loading. Only then does it unsubscribe, build the complete
     * view and release the orientation lock.
     */
    internal fun onContentItemCompleted() {
        TWXDatabaseHelper.executeTask(activityContext, object : RoomCallback<TWXContentItem> {
            override fun executeQuery(database: TWXDatabase): TWXContentItem {
                return database.itemDao()!!.getById(contentItem!!.id)!!
            }

            override fun onResult(result: Any?) {
                contentItem = result as TWXContentItem
                TWXDownloadSubscribe.remove(this@TWXDetailPage)
                onCreateContentCompleteView()
                orientationManager(false)
            }
        })
    }

    /**
     * Switches the bar from indeterminate to determinate on the first update. The animated
     * setProgress overload exists only from API 24 (N), so older devices set the value directly.
     */
    private fun onContentItemProgress(update: TWXArticleUpdate) {
        layoutLoadingCollectionBinding.progressBar.visibility = View.VISIBLE
        layoutLoadingCollectionBinding.progressBar.isIndeterminate = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layoutLoadingCollectionBinding.progressBar.setProgress(update.progress, true)
        } else {
            layoutLoadingCollectionBinding.progressBar.progress = update.progress
        }
    }

    /**
     * Unsubscribes first, so no further updates for this article reach a page that is showing an
     * error. Three download failure codes map to the same "could not open" text and a missing
     * connection maps to the network message. Any other message is shown as it is; a null message
     * is passed on as null.
     */
    private fun onContentItemError(update: TWXArticleUpdate) {
        val exceptionMessage = update.throwable!!.message

        TWXDownloadSubscribe.remove(this@TWXDetailPage)

        if (context != null) {
            if (exceptionMessage != null) {
                when (exceptionMessage) {
                    "CONTENT_ITEM_FAILED" -> onContentItemError(getString(R.string.error_could_not_open, "url"))
                    "FAILED_NO_DOWNLOAD_URI" -> onContentItemError(getString(R.string.error_could_not_open, "url"))
                    "FAILED_TO_CREATE_FILE" -> onContentItemError(getString(R.string.error_could_not_open, "url"))
                    "ERROR_NO_CONNECTION" -> onContentItemError(translate(R.string.error_no_network_connection))
                    else -> onContentItemError(exceptionMessage)
                }
            } else {
                onContentItemError(exceptionMessage)
            }
        }
    }

    /**
     * Ignored while the fragment is detached, because the error view needs a context and
     * resources.
     */
    fun onContentItemError(errorMessage: String?) {
        if (context == null) {
            return
        }

        TWXLogger.error(errorMessage)

        // An error layout already showing is replaced by the newer one
        if (errorLayout != null) {
            mainLayout!!.removeView(errorLayout) // removing an error
            errorLayout = null
        }
        // The report button opens the problem report for this project, collection and item from
        // the host activity.
        run {

            val context = activityContext
            val articleTitle = titleText
            val buttonTitle = context!!.getString(R.string.report_a_problem_report_button_title)
            val callback = object : TWXCallback {
                override fun callback() {
                    TWXNavigator.navigateToReportAProblemForProject(project, collection, contentItem, lifecycleActivity!!)
                }
            }

            errorLayout = TWXErrorWithButtonView(context, articleTitle, errorMessage, buttonTitle, callback)
            // The error view sizes the style's background image by its layout params, so it gets the page's size first.
            errorLayout!!.layoutParams = RelativeLayout.LayoutParams(mainLayout!!.width, mainLayout!!.height)
            errorLayout!!.configureWithCollection(project, collectionStyle)
            errorLayout!!.setButtonVisibility(View.VISIBLE)

            val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Placed below the view with id action_overview, so a header or toolbar with that id
            // stays visible above the error.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.action_overview)
            mainLayout!!.addView(errorLayout, layoutParams)
        }
    }

    /**
     * An "article added" update shows the loading view; when it already exists this only clears
     * errorLayout.
     */
    private fun onContentItemAdded() {
        onCreateLoadView()
    }

    override fun onDestroy() {
        // Unsubscribes so the download subscription list no longer refers to this destroyed
        // fragment.
        TWXDownloadSubscribe.remove(this@TWXDetailPage)
        super.onDestroy()
    }

    /**
     * Every subscriber gets updates for every article, so only updates whose item id matches this
     * page's item are handled. Any exception while handling one is logged and dropped.
     */
    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        try {
            if (lifecycleActivity == null) {
                // Fragment is not attached to an activity
                return
            }

            if (update.item.id == contentItem!!.id) {
                if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_ADDED) {
                    onContentItemAdded()
                } else if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_PROGRESS) {
                    onContentItemProgress(update)
                } else if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED) {
                    onContentItemProgress(update)
                    onContentItemCompleted()
                } else if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_CANCELED) {
                    if (update.throwable == null) {
                        onContentItemError("Job was cancelled")
                    } else {
                        onContentItemError(update.throwable!!.message)
                    }
                } else if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_ERROR) {
                    if (lifecycleActivity is TWXBaseCollectionActivity) {
                        if (update.throwable != null) {
                            if (!(lifecycleActivity as TWXBaseCollectionActivity).isInvalidAppKeyException(update.throwable!!.message.toString())) {
                                onContentItemError(update)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
        }

    }

    /**
     * Per-article failures are handled through the error stage in onDownloadArticleUpdate; this
     * page does nothing here.
     */
    override fun onDownloadFailed(update: TWXArticleUpdate) {
        // Leave empty
    }

    /**
     * Offline batch completion has no effect on a single page.
     */
    override fun onDownloadOfflineComplete(downloadId: String) {
        // Leave empty
    }

}
