/*
 * Browse screen on top of the base collection activity. onCreate inflates the layout, adds a
 * TWXCollectionView in its loading state, and records analytics. onStyleLoaded colours the frame
 * and calls reloadData. After a refresh, reloadData first re-reads the data through
 * CollectionReloadCallback; otherwise it sets up the hamburger menu, pull-to-refresh and the
 * collection view. onActivityResult turns result codes and messages from child screens into a
 * reload, a finish, or a message passed further up. Clicks, long clicks and download-icon taps go
 * through the base class's offline toggles and come back to reloadData on the UI thread.
 */
package com.allalin.articlelibrary.ui.activities.collection.browse

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.databinding.ActivityBrowseBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.CollectionReloadCallback
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService

/**
 * Shows a collection as a grid or list of styled cells, with pull-to-refresh, the hamburger menu
 * and the menu buttons of its project.
 */
class TWXBrowseCollectionActivity : TWXBaseCollectionActivity() {

    /**
     * Set in onCreate; almost every other member uses it, so none of them may run before onCreate.
     */
    private lateinit var activityBrowseBinding: ActivityBrowseBinding
    private var collectionView: TWXCollectionView? = null
    /**
     * Built lazily in reloadData and only for hamburger projects; while it is null, toggleMenu
     * does nothing.
     */
    private var twxMenuView: TWXMenuView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activityBrowseBinding = ActivityBrowseBinding.inflate(layoutInflater)
        setContentView(activityBrowseBinding.root)

        // Pull-to-refresh asks the platform again only once the project's next reload is due
        activityBrowseBinding.swipeRefreshLayout.setOnRefreshListener { fullReload(true) }

        // Tagged "browse", with string resources for the empty text, the error text and the reload
        // button.
        collectionView = TWXCollectionView("browse", this, R.string.empty, R.string.error_view_nothing_here, R.string.reload_button, null)
        activityBrowseBinding.contentFrame.addView(collectionView, RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT))
        // This activity receives the drawer's open and close events.
        activityBrowseBinding.menuDrawerLayout.addDrawerListener(this)
        // Stays in the loading state until onStyleLoaded leads to reloadData.
        collectionView!!.showLoading()

        // Both analytics services record the same view under the "browse" tag; a null instance
        // would throw here.
        TWXAnalyticsService.getInstance(this)!!.trackCollectionIdView(collection, project, "browse")
        TWXNewAnalyticsService.getInstance(this)!!.trackCollectionIdView(collection, project, "browse")
    }

    /**
     * The collection style has been read: colour the screen and show the collection's items.
     */
    override fun onStyleLoaded() {
        // Colours the frame only once a style exists.
        style?.let { activityBrowseBinding.contentFrame.setBackgroundColor(TWXColorKit.parseColor(it.backgroundColor)) }
        collectionView!!.setUpEmptyView(project, style)
        reloadData()
    }

    override fun reloadData() {
        // After a refresh the collection, project and style are read again first, which also sets
        // when the next full reload is due; CollectionReloadCallback then reloads again.
        if (isFullReloadNeeded && collection != null && project != null) {
            // Cleared before the task is queued, so the reload that CollectionReloadCallback
            // triggers takes the normal path instead of looping.
            isFullReloadNeeded = false
            TWXDatabaseHelper.executeTask(this, CollectionReloadCallback(this, booleanArrayOf(false)))
            return
        }
        // Runs the base reload before the views below are configured.
        super.reloadData()

        if (project != null && project!!.useHamburgerMenu) {
            // Built once; the width is hamburgerMenuWidth times the screen density, for example
            // 280 × 2.0 = 560 px, and is set on both the menu view and the drawer container.
            if (twxMenuView == null) {
                twxMenuView = TWXMenuView(this, "browse", project!!, twxWebviewListener)
                activityBrowseBinding.hamburgerContainer.addView(twxMenuView, RelativeLayout.LayoutParams(((project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()), RelativeLayout.LayoutParams.MATCH_PARENT))
                val paramsMenuFrame = activityBrowseBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams
                paramsMenuFrame.width = (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
            }
            // Configured again on every reload so that project changes show up.
            twxMenuView!!.configureMenuView(this, project, this)
        }

        if (style != null && style!!.scrollDirection != null) {
            // Pull-to-refresh is off for a horizontal scroll direction and on for any other; with
            // no direction the previous state stays.
            activityBrowseBinding.swipeRefreshLayout.isEnabled = !"horizontal".equals(style!!.scrollDirection, ignoreCase = true)
        }

        collectionView!!.configureWithCollection(this, project, collection, style, this, twxWebviewListener, false)
        // Stops the pull spinner, and the options menu is rebuilt for the current loading state.
        activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
        invalidateOptionsMenu()
    }

    /**
     * After a refresh from the platform the collection, project and style are read again; a
     * collection whose open-as mode changed is reopened in its new screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val resultMessage = getResultMessage(data)
        val errorMessage = data?.getStringExtra("error")
        // Order matters: result code 10 beats every message, then an error extra, then the
        // messages; anything left reloads.
        when {
            // A collection whose offline state changed hands back the item that opened it (code 10).
            resultCode == 10 -> collectionView!!.updateContentItemInCollection(this, project, data?.getParcelableExtra("contentItemClicked"), style, this, twxWebviewListener)
            resultMessage == TWXActivityKit.MESSAGE_GO_TO_SCANNER -> TWXActivityKit.finishWithMessage(resultMessage, this)
            // Invalid-app-key errors are not shown on this screen.
            errorMessage != null -> if (!isInvalidAppKeyException(errorMessage)) displayError(errorMessage)
            resultMessage == TWXActivityKit.MESSAGE_REFRESH -> forceFullReloadWithHUD()
            resultMessage == TWXActivityKit.MESSAGE_FINISH && (requestCode == TWXActivityKit.kPaywallRequestCode || requestCode == TWXActivityKit.kEntitlementsRequestCode) -> {
                // A guarded collection stays only when it is now purchased or signed in to
                if (collection!!.isPurchased(this) && (!collection!!.requiresEntitlements || project!!.hasEntitlementToken())) {
                    paywallActivityCalled = false
                    reloadData()
                } else {
                    finish()
                }
            }
            resultMessage == TWXActivityKit.MESSAGE_FINISH -> finish()
            // A non-root screen passes the message up by finishing with it; the root itself
            // reloads.
            resultMessage == TWXActivityKit.MESSAGE_GO_TO_ROOT -> if (!collection!!.isRoot) TWXActivityKit.finishWithMessage(resultMessage, this) else forceFullReloadWithHUD()
            resultMessage == TWXActivityKit.MESSAGE_NAVIGATE_UP -> {
                // The count includes this screen: 3 finishes this screen and asks for 2 more,
                // while 1, a missing extra (-1) or the root screen stays put.
                val numbersOfBack = data?.getIntExtra(TWXActivityKit.MESSAGE_NUMBERS_OF_BACK, -1) ?: -1
                if (numbersOfBack > 1 && !collection!!.isRoot) TWXActivityKit.finishWithNavigateUp(this, numbersOfBack - 1)
            }
            else -> reloadData()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        if (project != null && project!!.useHamburgerMenu) {
            // With a hamburger menu, only a loading button or the menu button goes in the toolbar.
            if (isLoadingBackground) installLoadingButton(menu) else installMenuButton(menu, project)
        } else {
            // Without a hamburger menu the drawer is locked closed.
            activityBrowseBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            if (isLoadingBackground) installLoadingButton(menu)
            else if (!TWXPreferences.isTwixlPreviewPublication(this)) installReloadButton(menu, project)

            // The offline toggle shows only for collections that are neither root nor atomic, and
            // reflects the current offline state.
            if (collection != null && !collection!!.isRoot && !collection!!.isAtomic) {
                installOfflineButton(menu, project, collection!!.isOffline)
            }
            if (collection != null && collection!!.isRoot) {
                // Settings are offered only on the root collection.
                installSettingsButton(menu, project)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The hamburger item opens or closes the drawer; every other item goes to the base class.
        if (menuItem.itemId == TWXActivityKit.kHamburgerMenuId) {
            toggleMenu()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onContentItemClicked(item: TWXContentItem?) {
        if (item == null) return
        // The drawer closes before any navigation.
        if (isDrawerOpen) activityBrowseBinding.menuDrawerLayout.closeDrawers()
        clickedContentItem = item
        try {
            // Web links are checked first; other items open at page 0 only when highlightable, and
            // exceptions are logged and swallowed.
            if (item.contentType == "weblink") {
                navigateToWebLink(item)
            } else if (item.isHighlightable()) {
                TWXNavigator.navigateToContentItem(item, collection, project!!, 0, this)
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    override fun onContentItemLongClicked(item: TWXContentItem?) {
        if (item == null) return
        clickedContentItem = item
        // The Boolean result is ignored; reloadData runs through runOnUiThread whatever thread
        // delivers it.
        toggleLongPressOfflineCollectionOption(item, object : TWXCallbackWithResult<Boolean> {
            override fun callback(result: Boolean?) {
                runOnUiThread { reloadData() }
            }
        })
    }

    override fun onContentItemDownloadIconClicked(item: TWXContentItem?) {
        if (item == null) return
        clickedContentItem = item
        toggleDownloadIconClickedOfflineCollectionOption(item, object : TWXCallbackWithResult<Boolean> {
            override fun callback(result: Boolean?) {
                runOnUiThread { reloadData() }
            }
        })
    }

    override fun reloadContentItem(contentItem: TWXContentItem?) {
        // Redraws the whole collection view; the given item is not used.
        runOnUiThread { collectionView?.refresh() }
    }

    override fun onNewSize(newSize: Int, isFullyLoaded: Boolean, tag: String?) {
        // The "menu" tag goes to the menu view, which must exist then; every other tag goes to the
        // collection view.
        if (tag == "menu") {
            twxMenuView!!.onSizeResize(newSize, isFullyLoaded)
        } else {
            collectionView?.onSizeResize(newSize, isFullyLoaded)
        }
    }

    override fun reloadRecyclerView() = reloadData()

    override fun onDatabaseError(e: Exception?) {
        displayError(e?.message)
    }

    /**
     * Handles an action picked from the hamburger menu
     */
    fun dismissAction(identifier: String?) {
        // The drawer closes for every identifier, including unknown ones that do nothing else.
        activityBrowseBinding.menuDrawerLayout.closeDrawers()
        when (identifier) {
            "offline" -> toggleOfflineOption(object : TWXCallbackWithResult<Boolean> {
                override fun callback(result: Boolean?) {
                    runOnUiThread { invalidateOptionsMenu() }
                }
            })
            "reload" -> forceFullReloadWithHUD()
            "contentItem" -> onContentItemClicked(contentItem)
            "debug" -> toggleDebugOption()
            "settings" -> TWXNavigator.navigateToSettingsForProject(project, collection, null, this)
        }
    }

    /**
     * Called after a sign-out on this screen: the project is read again and reloaded.
     */
    fun logoutDone() {
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any> {
            override fun executeQuery(database: TWXDatabase): Any? {
                // The project is replaced inside the query itself, and project must be non-null
                // for its id; onResult only triggers the reload.
                project = database.projectsDao()!!.getProjectById(project!!.id)
                return null
            }

            override fun onResult(result: Any?) {
                forceFullReloadWithHUD()
            }
        })
    }

    private fun toggleMenu() {
        val menu = twxMenuView ?: return
        val drawer = activityBrowseBinding.menuDrawerLayout
        if (drawer.isDrawerVisible(activityBrowseBinding.hamburgerContainer)) {
            drawer.closeDrawers()
        } else {
            // Puts the menu back if it is no longer the container's first child.
            if (activityBrowseBinding.hamburgerContainer.getChildAt(0) != menu) {
                activityBrowseBinding.hamburgerContainer.removeAllViews()
                activityBrowseBinding.hamburgerContainer.addView(menu)
            }
            // Posted, so the drawer opens on a later UI-thread pass, after the view change above.
            activityBrowseBinding.hamburgerContainer.post { drawer.openDrawer(GravityCompat.END) }
        }
    }

    /**
     * Custom web views and TOC actions have no effect on this screen.
     */
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) = Unit

    override fun onHideCustomView(webView: WebView?) = Unit

    override fun onDetailPageToggleTOC() = Unit

    override fun onDetailPageHideTOC() = Unit
}
