/*
 * Shows the content items of one collection in a swipeable detail pager. It also manages a side
 * drawer, a fullscreen overlay for web custom views and a set of special URL schemes. onCreate
 * builds the pager and the TOC list and picks the item and page to open first, from saved state or
 * from the intent. onStyleLoaded applies the style and calls reloadData. reloadData reads item ids
 * and types from the database and hands them to the pager, or shows an empty view when there are
 * none. The drawer container holds either the TOC list or the hamburger menu, and the toggle
 * methods tell which by checking its first child. Results from child activities reload the
 * project, collection and item from the database before choosing to finish, reload or stay.
 */
package com.allalin.articlelibrary.ui.activities.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatDelegate
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.IJobManager
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.databinding.ActivityDetailBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.kits.TWXTimerKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.detail.TWXDetailPageDelegate
import com.allalin.articlelibrary.ui.detail.TWXDetailViewPager
import com.allalin.articlelibrary.ui.detail.fragment.TWXDetailPageArticle
import com.allalin.articlelibrary.ui.detail.toc.TWXTOCMenuAdapter
import com.allalin.articlelibrary.ui.error.TWXErrorWithButtonView
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import com.allalin.pageslibrary.views.webview.TWXWebView

/**
 * Detail screen for one collection. It acts as the delegate for detail pages, the TOC menu, the
 * hamburger menu's collection adapter, URL navigation callbacks and pager page changes, so most of
 * its methods are called back by those components.
 */
class TWXDetailCollectionActivity : TWXBaseCollectionActivity(), TWXTOCMenuAdapter.MenuItemSelectedListener,
    TWXDetailPageDelegate, TWXDetailPageArticle.PageListener, TWXBaseCollectionAdapter.CollectionAdapterListener,
    TWXUrlNavigator.TpCollectionCallback, TWXViewPager.OnNewPageListener {

    // Member variables.
    private var startupPageNumber: Int = 0

    // Activity views.
    private lateinit var activityDetailBinding: ActivityDetailBinding
    /**
     * Created in onCreate. Most methods reach it with !!, so they depend on onCreate having got
     * past its collection and project check.
     */
    private var itemsPager: TWXDetailViewPager? = null
    /**
     * Non-null only while the "nothing here" view is attached to contentFrame. reloadData adds it
     * when the query returns no items and removes it when items arrive.
     */
    private var emptyView: TWXErrorWithButtonView? = null

    /**
     * Built in onCreate but only placed into hamburgerContainer by onDetailPageShowTOC. Comparing
     * it with the container's first child tells the toggle and back logic whether the TOC is what
     * the drawer shows.
     */
    private var menuTocListview: RecyclerView? = null
    private var tocMenuAdapter: TWXTOCMenuAdapter? = null
    /**
     * Built in reloadData only when the project uses a hamburger menu. openMenu does nothing while
     * this is null.
     */
    private var twxMenuView: TWXMenuView? = null

    // Expansion of this activity (WebView fullscreen).
    private var mCustomCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * The web view that last asked for fullscreen. It is passed on to TWXUrlNavigator and to
     * onHideCustomView.
     */
    private var mCustomWebview: WebView? = null
    /**
     * Toolbar visibility when a custom view was shown, so that onHideCustomView can restore the
     * same state afterwards.
     */
    private var whenIsOnCustomViewWasToolbarShown: Boolean = false

    /**
     * True between onPause and onResume.
     */
    private var isInBackground: Boolean = false
    /**
     * Id of the item the pager opens on its next reload. onCreate sets it from saved state or the
     * incoming item, and toggleDebugOption refreshes it. It is also the fallback when the pager
     * has no current item.
     */
    private var startContentItemId: String? = null
    /**
     * The item this activity was started with. onContentItemClicked compares against it so that
     * clicking the same item again does not open another screen.
     */
    private var contentItemReceived: TWXContentItem? = null
    /**
     * Id handed to menuItemEnableOnlyOne when a drawer opens. openMenu sets it to 6, the same id
     * that onOptionsItemSelected treats as the menu toggle, and onDetailPageShowTOC sets it to 2.
     */
    private var menuDrawerId: Int = 6
    /**
     * End-of-refresh callbacks queued by refresh(). reloadData runs and removes every entry.
     */
    private val refreshCallBack: ArrayList<TWXCallback?> = ArrayList()

    /**
     * Saves the current item id and page number under the keys that onCreate reads back. The page
     * number is written only when the pager has a current item.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (getCurrentPageContentItemId() != null) {
            outState.putString(TWX_SAVE_STATE_CONTENT_ITEM_ID, getCurrentPageContentItemId())
        }
        if (getCurrentContentItem() != null) {
            outState.putInt(TWX_SAVE_STATE_PAGE_NUMBER, getCurrentPageNumber())
        }
    }

    /**
     * Returns the id of the pager's current item, or startContentItemId while the pager has none
     * yet, for example before its first reload.
     */
    private fun getCurrentPageContentItemId(): String? {
        val currentContentItem = itemsPager!!.currentContentItem
        currentContentItem?.let {
            return it.id
        }
        return startContentItemId
    }

    /**
     * Page inside the current article page. Any other kind of detail page, or no page at all,
     * gives startupPageNumber instead.
     */
    private fun getCurrentPageNumber(): Int {
        if (itemsPager!!.currentDetailPage is TWXDetailPageArticle) {
            val detailPageArticle = itemsPager!!.currentDetailPage as TWXDetailPageArticle?
            return detailPageArticle!!.getCurrentPageNumber()
        }
        return startupPageNumber
    }

    /**
     * Page count of the current article page, or 0 for any other page. It is passed to
     * TWXUrlNavigator together with the current page number.
     */
    private fun getPageNumberCount(): Int {
        if (itemsPager!!.currentDetailPage is TWXDetailPageArticle) {
            val detailPageArticle = itemsPager!!.currentDetailPage as TWXDetailPageArticle?
            return detailPageArticle!!.getPageNumberCount()
        }
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        context = this
        // Window features must be requested before content is set. The overlay mode lets the
        // action bar float over the pager, so showing or hiding it does not resize the content.
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)
        super.onCreate(savedInstanceState)

        // Without a collection and a project the activity backs out before inflating anything.
        // This is why onBackPressed first checks whether the binding is initialized.
        if (collection == null || project == null) {
            onBackPressed()
            TWXLogger.error("COLLECTION  OR PROJECT WAS NULL")
            return
        }
        // The timer started here is reported by printElapsed at the end of view setup.
        TWXTimerKit.startTimer()
        activityDetailBinding = ActivityDetailBinding.inflate(layoutInflater)
        setContentView(activityDetailBinding.root)

        TWXAnalyticsService.getInstance(this)!!.trackCollectionIdView(collection, project, "detail")
        TWXNewAnalyticsService.getInstance(this)!!.trackCollectionIdView(collection, project, "detail")

        // Start position, traced: restored with saved "contentItemId"="B" while the intent item is
        // A gives B; nothing saved gives A; no incoming item and nothing saved gives null. The
        // page number comes from the saved value, else the "page_number" extra, else 0.
        contentItemReceived = contentItem
        if (savedInstanceState != null) {
            startContentItemId = contentItem?.let {
                savedInstanceState.getString(TWX_SAVE_STATE_CONTENT_ITEM_ID, it.id)
            } ?: run {
                savedInstanceState.getString(TWX_SAVE_STATE_CONTENT_ITEM_ID, null)
            }

            startupPageNumber = savedInstanceState.getInt(TWX_SAVE_STATE_PAGE_NUMBER, intent.getIntExtra("page_number", 0))
        } else {
            startContentItemId = contentItem?.id
            startupPageNumber = intent.getIntExtra("page_number", 0)
        }
        // Registers this activity as the drawer listener; drawer open and close events drive
        // onPreDrawerOpen and onPreDrawerClosed.
        activityDetailBinding.menuDrawerLayout.addDrawerListener(this)

        // The pager is built in code and given a fixed view id; fragment-backed pagers attach
        // their pages by container id.
        itemsPager = TWXDetailViewPager(context, contentItemReceived)
        itemsPager!!.newPageListener = this
        itemsPager!!.setId(R.id.my_viewpager)
        itemsPager!!.setVerticalScrollBarEnabled(false)

        val relativeLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        itemsPager!!.layoutParams = relativeLayoutParams
        activityDetailBinding.contentFrame.addView(itemsPager)

        // The TOC list is prepared once here and only moved into the drawer container when the TOC
        // is shown.
        menuTocListview = RecyclerView(this)
        menuTocListview!!.layoutManager = LinearLayoutManager(this)
        menuTocListview!!.itemAnimator = DefaultItemAnimator()
        tocMenuAdapter = TWXTOCMenuAdapter(this, this, project)
        tocMenuAdapter!!.updateCollection(this, project!!, collection!!)
        menuTocListview!!.adapter = tocMenuAdapter
        menuTocListview!!.setBackgroundColor(Color.WHITE)

        TWXTimerKit.printElapsed("Detail collection view startup")
        // While the project of an offline collection is still downloading, checkDownloadingState
        // runs once after 6 seconds.
        val endMyFakeRefresh = Runnable { checkDownloadingState() }
        if ((collection?.isOffline == true) && context != null) {
            val jobManager: IJobManager? = TWXDownloadManager.getJobManager(this)
            if (jobManager!!.isDownloadingProject(project!!.id)) {
                refresh.postDelayed(endMyFakeRefresh, 6000)
            }
        }
    }

    /**
     * Applies background colour, swiping and scrollbar settings from the style, then loads the
     * items. reloadData only fills the pager when a style is present.
     */
    override fun onStyleLoaded() {
        style?.let {
            itemsPager!!.setBackgroundColor(TWXColorKit.parseColor(it.backgroundColor))
            if (it.allowSwipingInDetailView) {
                itemsPager!!.enable()
            } else {
                itemsPager!!.disable()
            }
            itemsPager!!.setDefaultPagingEnabled(it.allowSwipingInDetailView)
            itemsPager!!.setHorizontalScrollBarEnabled(it.showScrollbars)
        }
        reloadData()
    }

    /**
     * Puts the hamburger menu back into the shared drawer container, which may hold the TOC, and
     * sizes it at hamburgerMenuWidth × density. For example, 280 × 2.0 gives 560 px. The drawer
     * opens in a post so that the content swap is laid out first.
     */
    private fun openMenu() {
        if (twxMenuView == null) {
            return
        }
        onDetailPageShowNavigationTools()
        menuDrawerId = 6
        activityDetailBinding.hamburgerContainer.removeAllViews()
        val layoutParams = activityDetailBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams
        layoutParams.width = (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
        activityDetailBinding.hamburgerContainer.addView(twxMenuView)
        activityDetailBinding.hamburgerContainer.post {
            activityDetailBinding.menuDrawerLayout.openDrawer(Gravity.END)
        }
    }

    private fun closeMenu() {
        activityDetailBinding.menuDrawerLayout.closeDrawers()
    }

    /**
     * Closes the drawer if it already shows the menu. If it shows the TOC, the content is swapped
     * to the menu and onPreDrawerOpen is called directly, since the drawer is already open. A
     * closed drawer simply opens with the menu.
     */
    private fun toggleMenu() {
        if (activityDetailBinding.menuDrawerLayout.isDrawerVisible(activityDetailBinding.hamburgerContainer)) {
            if (activityDetailBinding.hamburgerContainer.getChildAt(0) == twxMenuView) {
                closeMenu()
            } else {
                openMenu()
                onPreDrawerOpen()
            }
        } else {
            openMenu()
        }
    }

    // Detail page delegate.
    override fun onDetailPageShowTOC() {
        // Fills the drawer with the TOC list and opens it from the end edge. The list is
        // scaledPixel(380) wide on tablets and full width on phones. Its top margin is the action
        // bar height, so it starts below the overlaid toolbar. The drawer container takes the same
        // width as the list.
        onDetailPageShowNavigationTools()
        menuDrawerId = 2
        // The drawer may have been locked closed by onCreateOptionsMenu when the project has no
        // hamburger menu; the TOC must still open.
        activityDetailBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        val width = TWXPixelKit.scaledPixel(380f, context!!)
        val layoutParams = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT)
        if (TWXDeviceKit.isPhone(context!!)) {
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
        }

        val params = activityDetailBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams
        params.width = layoutParams.width
        TWXPixelKit.setScaledMargins(layoutParams, 0f, TWXDeviceKit.getActionBarHeight(context!!).toFloat(), 0f, 0f, context!!)

        activityDetailBinding.hamburgerContainer.removeAllViews()
        activityDetailBinding.hamburgerContainer.addView(menuTocListview, layoutParams)
        activityDetailBinding.hamburgerContainer.post {
            activityDetailBinding.menuDrawerLayout.openDrawer(Gravity.END)
        }
    }

    /**
     * Same three cases as toggleMenu, with the TOC list as the content being checked.
     */
    override fun onDetailPageToggleTOC() {
        if (activityDetailBinding.menuDrawerLayout.isDrawerVisible(activityDetailBinding.hamburgerContainer)) {
            if (activityDetailBinding.hamburgerContainer.getChildAt(0) == menuTocListview) {
                onDetailPageHideTOC()
            } else {
                onDetailPageShowTOC()
                onPreDrawerOpen()
            }
        } else {
            onDetailPageShowTOC()
        }
    }

    override fun onDetailPageHideTOC() {
        activityDetailBinding.menuDrawerLayout.closeDrawers()
    }

    /**
     * Opening a drawer enables only the button with id menuDrawerId; closing it enables all
     * buttons again.
     */
    override fun onPreDrawerClosed() {
        menuItemEnableAlViewsAgain()
    }

    override fun onPreDrawerOpen() {
        showNavigationTools()
        menuItemEnableOnlyOne(menuDrawerId)
    }

    override fun onPause() {
        isInBackground = true
        super.onPause()
    }

    /**
     * The options menu is rebuilt on resume, because its buttons depend on the current item and
     * the loading state.
     */
    override fun onResume() {
        isInBackground = false
        super.onResume()
        invalidateOptionsMenu()
    }

    /**
     * The share button appears only when the current item has an article URL and the project
     * allows sharing. The TOC button is always installed. Without a hamburger menu the drawer is
     * locked closed and a loading or reload button is shown, plus settings on a root collection
     * opened as "detail".
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val item = getCurrentContentItem()
        if (item != null && !TextUtils.isEmpty(item.articleUrl)) {
            if (project?.allowSocialSharing == true) {
                installShareButton(menu, project!!)
            }
        }
        installTocButton(menu, collection!!, project!!)
        if (project?.useHamburgerMenu == true) {
            installMenuButton(menu, project)
        } else {
            activityDetailBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else {
                if (!TWXPreferences.isTwixlPreviewPublication(this)) {
                    installReloadButton(menu, project)
                }
            }
            if (collection?.isRoot == true && collection?.openCollectionAs.equals("detail", ignoreCase = true)) {
                installSettingsButton(menu, project)
            }
        }
        return true
    }

    /**
     * Id 6 toggles the hamburger menu. Id 1 shares the current item, which must exist here, and
     * closes the TOC. Any other id goes to the base class.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == 6) {
            toggleMenu()
            return true
        } else if (menuItem.itemId == 1) {
            menuItemEnableOnlyOne(1)
            TWXNavigator.navigateToShare(project!!, collection!!, getCurrentContentItem()!!, this)
            onDetailPageHideTOC()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Rebuilds the hamburger menu, refreshes the options menu, then queries the collection's items
     * unless an offline toggle is in progress. Afterwards it updates the TOC and runs every queued
     * refresh callback.
     */
    override fun reloadData() {
        super.reloadData()
        TWXLogger.info("Reloading details page: " + collection?.id)

        if (project?.useHamburgerMenu == true) {
            // A new menu view is created on each reload and placed in the drawer container, so the
            // container holds the menu until the TOC replaces it.
            twxMenuView = TWXMenuView(this, "detail", project!!, twxWebviewListener)
            twxMenuView!!.configureMenuView(this, project, this)
            val width = (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()

            val relativeLayoutParams = RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT)

            val layoutParams = activityDetailBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams
            layoutParams.width = (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
            activityDetailBinding.hamburgerContainer.layoutParams = layoutParams

            activityDetailBinding.hamburgerContainer.removeAllViews()
            activityDetailBinding.hamburgerContainer.addView(twxMenuView, relativeLayoutParams)
        }

        invalidateOptionsMenu()

        if (!super.isToggleOfflineCollection()) {

            // executeQuery turns the collection's items into maps holding only "id" and
            // "contentType", which onResult passes to the pager.
            TWXDatabaseHelper.executeTask(context, object : RoomCallback<MutableList<MutableMap<String, String?>>> {
                override fun executeQuery(database: TWXDatabase): MutableList<MutableMap<String, String?>> {
                    var list = ArrayList<MutableMap<String, String?>>()
                    try {
                        var allFromCollectionId = database.itemDao()!!.getAllFromCollectionId(collection!!.projectId!!, collection!!.id)
                        // Items are sorted by sortOrder, and a null sortOrder sorts first.
                        allFromCollectionId = allFromCollectionId.sortedBy { it?.sortOrder }
                        for (contentItem in allFromCollectionId!!) {
                            // If the first sorted item is not a pdf, every pdf item is dropped; if
                            // it is a pdf, all items are kept. For example, [article, pdf,
                            // article] gives two entries and [pdf, article] gives two. Any
                            // exception ends the loop and returns the maps gathered so far.
                            if (allFromCollectionId[0]?.contentType != "pdf" && contentItem?.contentType == "pdf") {
                                continue
                            }
                            val map = ArrayMap<String, String?>()
                            map["id"] = contentItem?.id
                            map["contentType"] = contentItem?.contentType
                            list.add(map)
                        }
                    } catch (e: Exception) {

                    }
                    return list
                }

                override fun onResult(result: Any?) {
                    result as MutableList<MutableMap<String, String?>>?

                    if (result != null && result.isNotEmpty()) {

                        // Items arrived, so an empty view left over from an earlier empty result
                        // is removed.
                        if (emptyView != null) {
                            activityDetailBinding.contentFrame.removeView(emptyView)
                            emptyView = null
                        }

                        if (project != null && collection != null && style != null) {

                            // The pager opens at startContentItemId and startupPageNumber. Without
                            // a project, collection or style it is not reloaded at all.
                            itemsPager!!.reloadData(supportFragmentManager, project!!, collection!!, style!!, result as List<Map<String, String>?>, startContentItemId, startupPageNumber)
                        }

                        // contentItem tracks the page last shown (onNewPage updates it), so this
                        // moves back to it after the reload.
                        if (contentItem != null) {
                            itemsPager!!.goToItem(contentItem!!.id, startupPageNumber, false)
                        }
                    } else {
                        // The empty view is created only once. Its reload button triggers a full
                        // reload, and the toolbar is shown so that the user can still navigate.
                        if (emptyView == null) {
                            emptyView = TWXErrorWithButtonView(context, translate(R.string.error_view_nothing_here), "", translate(R.string.reload_button),
                                    object : TWXCallback {
                                        override fun callback() {
                                            forceFullReloadWithHUD()
                                        }
                                    })
                            onDetailPageShowNavigationTools()
                            emptyView!!.configureWithCollection(project, style)

                            activityDetailBinding.contentFrame.addView(emptyView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT))
                        }
                    }
                }
            })

        }

        if (tocMenuAdapter != null && collection != null) {
            tocMenuAdapter!!.updateCollection(this, project!!, collection!!)
        }
        // Walking the indices backwards lets removeAt(i) run without shifting entries not yet
        // visited; the callbacks run newest first.
        for (i in refreshCallBack.indices.reversed()) {
            val callback = refreshCallBack[i]
            callback!!.callback()
            refreshCallBack.removeAt(i)
        }
    }

    /**
     * Captures the current item and page into the start fields before reloading, so the pager
     * reopens at the same place.
     */
    override fun toggleDebugOption() {
        super.toggleDebugOption()
        if (twxMenuView != null) {
            if (twxMenuView!!.getAdapter() != null) {
                twxMenuView!!.refresh()
            }
        }
        startupPageNumber = getCurrentPageNumber()
        startContentItemId = getCurrentPageContentItemId()
        reloadData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result message 6 finishes this activity with the same message, passing it further up the
        // stack.
        val resultMessage = getResultMessage(data)
        if (resultMessage == 6) {
            TWXActivityKit.finishWithMessage(6, this)
            return
        }
        if (requestCode == 7 || requestCode == 8) {
            paywallActivityCalled = false
        }

        // Project, collection and current item are read fresh from the database before the result
        // is acted on, since the child activity may have changed them.
        TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any> {
            override fun executeQuery(database: TWXDatabase): Any? {
                project = database.projectsDao()!!.getProjectById(project!!.id)
                collection = database.collectionsDao()!!.getById(collection!!.id)
                contentItem?.let {
                    contentItem = database.itemDao()!!.getById(it.id)
                }
                return null
            }

            override fun onResult(result: Any?) {
                // The collection is no longer in the database, so the activity finishes with
                // message 2.
                if (collection == null) {
                    TWXActivityKit.finishWithMessage(2, this@TWXDetailCollectionActivity)
                    return
                }

                setOptionActionBar(showBackButton, contentItem?.title)
                // An "error" extra is shown unless it is an invalid app key error; either way no
                // further handling happens.
                if (data != null) {
                    val errorMessage = data.getStringExtra("error")
                    if (errorMessage != null) {
                        if (!isInvalidAppKeyException(errorMessage)) {
                            displayError(errorMessage)
                        }
                        return
                    }
                }

                if (resultMessage == 1) {
                    forceFullReloadWithHUD()
                } else if (resultMessage == 3 && (requestCode == 8 || requestCode == 7)) {

                    // After request 7 or 8, the activity stays only when the project has an
                    // entitlement token and the collection is paid and purchased; otherwise it
                    // finishes.
                    if (project!!.hasEntitlementToken() && !collection!!.isFree!! && collection!!.isPurchased(context)) {
                        return
                    }
                    finish()
                } else if (resultMessage == 3) {
                    finish()
                } else if (resultMessage == 5) {
                    // A non-root collection finishes and passes message 5 up; a root collection
                    // reloads fully instead.
                    if (!collection!!.isRoot) {
                        TWXActivityKit.finishWithMessage(5, this@TWXDetailCollectionActivity)
                    } else {
                        forceFullReloadWithHUD()
                    }
                } else if (resultMessage == 9) {
                    reloadData()
                } else if (resultMessage == 8) {

                    if (data != null) {
                        // With a back count n greater than 1 on a non-root collection, n − 1
                        // further levels are navigated up. For example, n = 3 gives 2. A count of
                        // 1, a missing extra or a root collection leaves the screen as it is.
                        val numbersOfBackExtra = data.getIntExtra("com.allalin.twixlreader.MESSAGE_NUMBERS_OF_BACK", -1)
                        if (numbersOfBackExtra > 1 && !collection!!.isRoot) {
                            TWXActivityKit.finishWithNavigateUp(this@TWXDetailCollectionActivity, numbersOfBackExtra - 1)
                        }
                    } else {
                        reloadData()
                    }
                } else {
                    reloadData()
                }

            }
        })


    }

    /**
     * Looks up the item at the pager's current index, which is null when that index has none.
     */
    private fun getCurrentContentItem(): TWXContentItem? {
        return itemsPager!!.getContentItem(itemsPager!!.currentItem)
    }

    /**
     * Keeps contentItem, the title and the options menu in step with the visible page, and logs
     * the view to both analytics services. If the page has no item, only the menu is refreshed.
     * The left page is saved to history only after a swipe with a valid lastPage (not -1).
     */
    override fun onNewPage(newPage: Int, lastPage: Int, isScrolledPage: Boolean) {
        invalidateOptionsMenu()
        val item = itemsPager!!.getContentItem(newPage) ?: return
        contentItem = item
        if (itemsPager != null) {
            itemsPager!!.setNewCurrentContentItem(contentItem!!)
        }
        setOptionActionBar(showBackButton, item.title)
        TWXAnalyticsService.getInstance(context!!)!!.trackContentItemIdView(project!!, collection, item, 1)
        TWXNewAnalyticsService.getInstance(context!!)!!.trackContentItemIdView(project!!, collection, item, 1)
        if (isScrolledPage && lastPage != -1) {
            TWXUrlNavigator.onSaveHistoryBack(null, itemsPager!!.getContentItem(lastPage), 0)
        }
    }

    /**
     * In the same collection, the pager jumps to the item; if it cannot and updateHistory is true,
     * the item opens in a new screen. An item from another collection opens only when
     * updateHistory is true. A null item fails the !! and is logged like any other exception.
     */
    private fun moveToContentItem(contentItem: TWXContentItem?, pageNumber: Int, updateHistory: Boolean) {
        try {
            if (collection?.id == contentItem!!.collectionId) {
                if (!itemsPager!!.goToItem(contentItem.id, pageNumber, false) && updateHistory) {
                    TWXNavigator.navigateToContentItem(contentItem, collection, project!!, pageNumber, this)
                }
            } else {
                if (updateHistory) {
                    TWXNavigator.navigateToContentItem(contentItem, collection, project!!, pageNumber, this)
                }
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    override fun onDetailPageShowNavigationTools() {
        showNavigationTools()
    }

    /**
     * The TOC is closed together with the toolbar, so the drawer does not stay open over the
     * hidden navigation tools.
     */
    override fun onDetailPageHideNavigationTools() {
        if (menuTocListview != null) {
            onDetailPageHideTOC()
        }
        hideNavigationTools()
    }

    /**
     * Without an action bar there is nothing to toggle, and nothing happens.
     */
    override fun onDetailPageToggleNavigationTools() {
        if (supportActionBar != null) {
            if (supportActionBar!!.isShowing) {
                onDetailPageHideNavigationTools()
            } else {
                onDetailPageShowNavigationTools()
            }
        }
    }

    override fun onDetailPageShowShare(item: TWXContentItem?) {
        onDetailPageHideTOC()
        TWXNavigator.navigateToShare(project!!, collection!!, item!!, this)
    }

    override fun onDisableSwiping() {
        itemsPager!!.disable()
    }

    /**
     * Restores the style's swiping setting after onDisableSwiping. With no style loaded, the pager
     * stays as it is.
     */
    override fun onResetSwiping() {
        if (style != null) {
            if (style!!.allowSwipingInDetailView) {
                itemsPager!!.enable()
            } else {
                itemsPager!!.disable()
            }
        }
    }

    /**
     * Returns true when a special scheme was handled here. Schemes and hosts are compared ignoring
     * case. The trim removes leading and trailing spaces and control characters, and a null url
     * throws.
     */
    override fun onLoadURL(url: String?, item: TWXContentItem?, forceExternal: Boolean): Boolean {
        val uri = Uri.parse(url!!.trim { it <= ' ' })
        if (uri.scheme != null && uri.scheme.equals("tp-restore-purchases", ignoreCase = true)) {
            TWXUrlNavigator.onLoadUrlTpRestorePurchase(uri, this, project, null)
            return true
        }
        if (uri.scheme != null && uri.scheme.equals("tp-toolbar", ignoreCase = true)) {
            if (uri.host != null && uri.host.equals("toggle", ignoreCase = true)) {
                onDetailPageToggleNavigationTools()
                return true
            }
        }
        // tp-toolbar with host "show" or "hide" sets the toolbar state directly; "toggle" flips
        // it, and other hosts fall through.
        if (uri.scheme != null && uri.scheme.equals("tp-toolbar", ignoreCase = true)) {
            if (uri.host != null && uri.host.equals("show", ignoreCase = true)) {
                onDetailPageShowNavigationTools()
                return true
            }
        }
        if (uri.scheme != null && uri.scheme.equals("tp-toolbar", ignoreCase = true)) {
            if (uri.host != null && uri.host.equals("hide", ignoreCase = true)) {
                onDetailPageHideNavigationTools()
                return true
            }
        }
        // tp-toc always opens the TOC rather than toggling it.
        if (uri.scheme != null && uri.scheme.equals("tp-toc", ignoreCase = true)) {
            onDetailPageShowTOC()
            return true
        }

        if (uri.scheme != null && uri.scheme.equals("tp-share", ignoreCase = true)) {
            onDetailPageShowShare(item)
            return true
        }

        // Each article jump first saves the current item and page to history, so back navigation
        // can return. Previous and next move one index without smooth scrolling.
        if (uri.scheme != null && uri.scheme.equals("tp-previous-article", ignoreCase = true)) {
            TWXUrlNavigator.onSaveHistoryBack(uri, itemsPager!!.currentContentItem, getCurrentPageNumber())
            itemsPager!!.setCurrentItem(itemsPager!!.currentItem - 1, false)
            return true
        }
        if (uri.scheme != null && uri.scheme.equals("tp-next-article", ignoreCase = true)) {
            TWXUrlNavigator.onSaveHistoryBack(uri, itemsPager!!.currentContentItem, getCurrentPageNumber())
            itemsPager!!.setCurrentItem(itemsPager!!.currentItem + 1, false)
            return true
        }

        if (uri.scheme != null && uri.scheme.equals("tp-first-article", ignoreCase = true)) {
            TWXUrlNavigator.onSaveHistoryBack(uri, itemsPager!!.currentContentItem, getCurrentPageNumber())
            itemsPager!!.setCurrentItem(0)
            return true
        }

        // Jumps to the last index, for example 4 when the adapter has 5 items, or to 0 when the
        // pager has no adapter.
        if (uri.scheme != null && uri.scheme.equals("tp-last-article", ignoreCase = true)) {
            TWXUrlNavigator.onSaveHistoryBack(uri, itemsPager!!.currentContentItem, getCurrentPageNumber())
            if (itemsPager!!.adapter != null) {
                val lastItem = itemsPager!!.adapter!!.getCount() - 1
                itemsPager!!.currentItem = lastItem
            } else {
                itemsPager!!.setCurrentItem(0)
            }
            return true
        }

        // A handled share URL closes the TOC but returns false, unlike the other handled schemes.
        if (item != null) {
            if (TWXUrlNavigator.onLoadUrlShare(uri, item.id, this, project, null)) {
                onDetailPageHideTOC()
                return false
            }
        }

        if (uri.host != null) {
            if (uri.scheme != null && uri.scheme.equals("tp-collection", ignoreCase = true)) {
                if (uri.host.equals("hamburger-menu", ignoreCase = true)) {
                    toggleMenu()
                    return true
                }
            }
        }

        // All remaining URLs go to TWXUrlNavigator, which gets the current position and the
        // fullscreen web view. Without a current item, false is returned.
        return if (itemsPager!!.currentContentItem != null) {
            TWXUrlNavigator(url, this, project!!, collection, itemsPager!!.currentContentItem, mCustomWebview as TWXWebView?,
                    getCurrentPageNumber(), getPageNumberCount(), forceExternal).start(this)
        } else false
    }

    /**
     * Re-reads project, collection and item from the database, then forces a full reload so the
     * screen reflects the logged-out state.
     */
    fun logoutDone() {

        TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any> {
            override fun executeQuery(database: TWXDatabase): Any? {
                project = database.projectsDao()!!.getProjectById(project!!.id)
                collection = database.collectionsDao()!!.getById(collection!!.id)
                contentItem?.let {
                    contentItem = database.itemDao()!!.getById(it.id)
                }
                return null
            }

            override fun onResult(result: Any?) {
                forceFullReloadWithHUD()
            }

        })
    }

    /**
     * Closes the drawer, then acts on the chosen menu action. An unknown type only closes the
     * drawer. For "contentItem", extra must be an item id found in the database.
     */
    fun dismissAction(type: String?, extra: String?) {
        closeMenu()
        when (type) {
            "reload" -> forceFullReloadWithHUD()
            "contentItem" -> TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXContentItem> {
                override fun executeQuery(database: TWXDatabase): TWXContentItem {
                    return database.itemDao()!!.getById(extra!!)!!
                }

                override fun onResult(result: Any?) {
                    val contentItem = result as TWXContentItem?
                    onContentItemClicked(contentItem)
                }
            })
            "share" -> if (contentItem != null) {
                onDetailPageHideTOC()
                TWXNavigator.navigateToShare(project!!, collection!!, contentItem!!, this)
            }
            "offline" -> toggleOfflineOption(object : TWXCallbackWithResult<Boolean> { override fun callback(result: Boolean?) = Unit })
            "settings" -> TWXNavigator.navigateToSettingsForProject(project, collection, itemsPager!!.currentContentItem, this)
        }
    }

    /**
     * onCreate can call this before the binding is inflated; in that case the base back handling
     * runs directly.
     */
    override fun onBackPressed() {
        if (!::activityDetailBinding.isInitialized) {
            super.onBackPressed()
            return
        }
        goBackContainer.goBack(this)
    }

    /**
     * Back handling order: close the fullscreen custom view, then close the TOC if the drawer
     * shows it. Next the current detail page handles back itself; a false return leaves the
     * screen, and a true return ends here. Only when there is no current page does the screen
     * simply go back.
     */
    private val goBackContainer = TWXActivityKit.GoBackContainer {
        if (activityDetailBinding.webviewOverlay.visibility == View.VISIBLE) {
            onHideCustomView(mCustomWebview)
            return@GoBackContainer
        }
        if (menuTocListview != null && activityDetailBinding.menuDrawerLayout.isDrawerVisible(activityDetailBinding.hamburgerContainer)) {
            if (activityDetailBinding.hamburgerContainer.getChildAt(0) == menuTocListview) {
                onDetailPageHideTOC()
                return@GoBackContainer
            }
        }
        if (itemsPager != null && itemsPager!!.currentDetailPage != null) {
            if (!itemsPager!!.currentDetailPage!!.onBackPressed()) {
                goBack()
                return@GoBackContainer
            }
        }
        if (itemsPager != null && itemsPager!!.currentDetailPage != null) {
            return@GoBackContainer
        }
        goBack()
    }

    /**
     * Logs the return to the browse view before the base class finishes the screen.
     */
    private fun goBack() {
        TWXNewAnalyticsService.getInstance(this)!!.trackCollectionIdView(collection, project, "browse")
        super.onBackPressed()
    }

    /**
     * Only highlightable items react. Weblinks load their contentData as a URL. Any other item
     * opens a new screen, unless its id matches the starting item's id, ignoring case.
     */
    override fun onContentItemClicked(item: TWXContentItem?) {
        try {
            if (item!!.isHighlightable()) {
                if (isDrawerOpen) {
                    activityDetailBinding.menuDrawerLayout.closeDrawers()
                }
                if (item.contentType == "weblink") {
                    onLoadURL(item.contentData, item, false)
                } else if (contentItemReceived == null || !contentItemReceived!!.id.equals(item.id, ignoreCase = true)) {
                    TWXNavigator.navigateToContentItem(item, collection, project!!, 0, this)
                }
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    override fun onContentItemLongClicked(item: TWXContentItem?) {}

    override fun onContentItemDownloadIconClicked(item: TWXContentItem?) {}

    /**
     * Size updates tagged "menu" are passed to the hamburger menu view; other tags are ignored.
     */
    override fun onNewSize(count: Int, listLoaded: Boolean, tag: String?) {
        if (tag == "menu") {
            twxMenuView!!.onSizeResize(count, listLoaded)
        }
    }

    override fun reloadRecyclerView() {
        reloadData()
    }

    /**
     * Choosing a TOC entry moves with history enabled, so an item the pager cannot show opens in a
     * new screen, and then the TOC closes.
     */
    override fun menuItemSelected(contentItem: TWXContentItem) {
        moveToContentItem(contentItem, 0, true)
        onDetailPageHideTOC()
    }

    override fun onDatabaseError(e: Exception?) {
        displayError(e!!.message)
    }

    /**
     * The callback waits in refreshCallBack until the next reloadData runs it.
     */
    override fun refresh(endRefreshing: TWXCallback?) {
        refreshCallBack.add(endRefreshing)
        fullReload(true)
    }

    /**
     * Non-pdf items are shown in this pager without extra history; pdf items always open through
     * the navigator. A null item opens the collection's own view at the given page.
     */
    override fun onUrlLoadIsSameCollection(contentItem: TWXContentItem?, pageNumber: Int) {
        if (contentItem != null) {
            if (contentItem.contentType != "pdf") {
                moveToContentItem(contentItem, pageNumber, false)
            } else {
                TWXNavigator.navigateToContentItem(contentItem, collection, project!!, pageNumber, this)
            }
        } else {
            TWXNavigator.navigateToViewControllerForCollection(collection, null, project!!, this, true, pageNumber)
        }
    }

    /**
     * Stays on the current item and only changes the page.
     */
    override fun onUrlLoadIsSameContentItem(pageNumber: Int) {
        moveToContentItem(itemsPager!!.currentContentItem, pageNumber, false)
    }

    /**
     * Records the toolbar state and hides the toolbar before checking the overlay. If the overlay
     * already holds a view, the new one is refused at once through its callback. Otherwise it
     * fills the overlay and the overlay becomes visible.
     */
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) {
        mCustomCallback = callback
        mCustomWebview = webView
        if (supportActionBar != null) {
            whenIsOnCustomViewWasToolbarShown = supportActionBar!!.isShowing
        }
        if (supportActionBar != null && supportActionBar!!.isShowing) {
            TWXActivityKit.hideNavigationTools(this)
        }
        val frameLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        if (activityDetailBinding.webviewOverlay.childCount >= 1) {
            callback!!.onCustomViewHidden()
            return
        }
        activityDetailBinding.webviewOverlay.addView(view, frameLayoutParams)
        activityDetailBinding.webviewOverlay.visibility = View.VISIBLE
    }

    /**
     * Restores the toolbar recorded in onShowCustomView, empties and hides the overlay, then tells
     * the web client the view is gone. goBackContainer uses the overlay's visibility to route back
     * presses here.
     */
    override fun onHideCustomView(webView: WebView?) {
        if (whenIsOnCustomViewWasToolbarShown) {
            showNavigationTools()
        } else {
            hideNavigationTools()
        }
        activityDetailBinding.webviewOverlay.removeAllViews()
        activityDetailBinding.webviewOverlay.visibility = View.GONE
        mCustomCallback!!.onCustomViewHidden()
    }

    companion object {

        /**
         * Bundle keys written by onSaveInstanceState and read back in onCreate.
         */
        private const val TWX_SAVE_STATE_CONTENT_ITEM_ID = "contentItemId"
        private const val TWX_SAVE_STATE_PAGE_NUMBER = "pageNumber"
    }
}
