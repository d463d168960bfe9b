/*
 * Shows the project's downloaded content in a collection view, with an optional side drawer menu.
 * onCreate reads the project from the intent, inflates the layout and adds the collection view. It
 * then queries the downloads collection and cell styles through the database helper. When both
 * styles are found, the result callback colours the frame and fills the view; otherwise the
 * activity finishes with an error. reloadData runs on create and on resume: it builds the drawer
 * menu view once, reconfigures it and updates the swipe-to-refresh state, while item taps hand
 * work to the base class and refill the list when it reports false.
 */
package com.allalin.articlelibrary.ui.activities.collection.downloads

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.databinding.ActivityBrowseBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.pageslibrary.views.webview.TWXWebView

/**
 * Shows a collection of all the downloaded content
 */
class TWXDownloadsActivity : TWXBaseCollectionActivity(), TWXBaseCollectionAdapter.CollectionAdapterListener, TWXWebView.CustomViewListener {

    /**
     * Assigned in onCreate before any other use, so reading it earlier throws because it is
     * lateinit.
     */
    private lateinit var activityBrowseBinding: ActivityBrowseBinding
    /**
     * Written by the database query in displayDownloadedCollections and read in its result
     * callback; it stays null until that query finishes.
     */
    private var cellStyle: TWXIStyle? = null
    /**
     * Created in onCreate; later calls dereference it with !!, so they rely on onCreate having run
     * first.
     */
    private var collectionView: TWXCollectionView? = null

    /* HamburgerMenu-Drawer */
    private var twxMenuView: TWXMenuView? = null

    /**
     * The project must be set before reloadData and displayDownloadedCollections, because both
     * read it and the query dereferences it with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Update Project variable
        project = intent.getParcelableExtra("project")

        // The binding is inflated and set as content first, so the views added below have a
        // parent.
        activityBrowseBinding = ActivityBrowseBinding.inflate(layoutInflater)
        setContentView(activityBrowseBinding.root)

        // Set up refresh listener
        activityBrowseBinding.swipeRefreshLayout.setOnRefreshListener {
            // A pull to refresh reruns the whole style query and list setup, not just reloadData.
            displayDownloadedCollections(activityBrowseBinding.contentFrame)
        }

        // Layout params for the collection view
        val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)

        // Create action bar
        setOptionActionBar(true, getString(R.string.action_downloads))

        // Add View to the layout
        collectionView = TWXCollectionView("downloads", this, R.string.empty, R.string.empty, R.string.reload_button, null)
        activityBrowseBinding.contentFrame.addView(collectionView, params)
        // Registering this activity works only because the base class supplies the
        // DrawerLayout.DrawerListener that addDrawerListener expects.
        activityBrowseBinding.menuDrawerLayout.addDrawerListener(this)

        // Runs before the query so the drawer menu and swipe state are ready while the styles
        // load.
        reloadData()

        // Show loading while the downloaded collections are queried
        collectionView!!.showLoading()
        // The list stays in its loading state until the async result callback configures it.
        displayDownloadedCollections(activityBrowseBinding.contentFrame)
    }

    /** The links' history ends with the one that opened this screen; once it closes, a new link opens it again. */
    override fun onDestroy() {
        // History is cleared before the base class tears down.
        TWXUrlNavigator.cleanHistoryBack()
        super.onDestroy()
    }

    public override fun onResume() {
        super.onResume()
        reloadData()
    }

    /***********************************************************************************************
     * Methods
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The item with id 6 toggles the drawer and consumes the event. Home calls onBackPressed
        // and then still falls through to the super call, whose result is returned.
        when (menuItem.itemId) {
            android.R.id.home -> onBackPressed()
            6 -> {
                toggleMenu()
                return true
            }
        }

        // Default back to super
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * The parent collection is looked up from the item's collectionId, because navigation needs
     * both the item and its collection.
     */
    override fun onContentItemClicked(item: TWXContentItem?) {
        // Collapse HamburgerMenu
        if (isDrawerOpen) activityBrowseBinding.menuDrawerLayout.closeDrawers()

        // Stored on the base class, which its long-press and download helpers also read.
        clickedContentItem = item

        // Find the collection of the item
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXCollection> {
            override fun executeQuery(database: TWXDatabase): TWXCollection {
                return database.collectionsDao()!!.getById(item!!.collectionId!!)!!
            }

            // The helper hands the query result back as Any?, so it is cast to TWXCollection here.
            override fun onResult(result: Any?) {
                val collection = result as TWXCollection

                try {
                    // Navigation errors are only logged, so the downloads screen stays open.
                    TWXNavigator.navigateToContentItem(item, collection, project!!, 0, this@TWXDownloadsActivity)
                } catch (e: Exception) {
                    TWXLogger.error(e)
                }
            }
        })
    }

    /**
     * A null item shows an error and stops here, before the base class sees it.
     */
    override fun onContentItemLongClicked(item: TWXContentItem?) {
        if (item == null) {
            TWXAlerter.showError("Content item is null", this)
            return
        }

        clickedContentItem = item

        // Refresh the list when the item was changed
        super.toggleLongPressOfflineCollectionOption(item, object : TWXCallbackWithResult<Boolean> {
            override fun callback(result: Boolean?) {
                // Only an explicit false rebuilds the list; true or null leaves it as it is.
                if (result != null && !result) {
                    collectionView!!.configureWithDownloadedCollections(
                        this@TWXDownloadsActivity,
                        project!!,
                        style,
                        cellStyle,
                        this@TWXDownloadsActivity,
                        twxWebviewListener
                    )
                }
            }
        })
    }

    /**
     * Same flow as a long press, but through the base class's download-icon handler.
     */
    override fun onContentItemDownloadIconClicked(item: TWXContentItem?) {
        if (item == null) {
            TWXAlerter.showError("Content item is null", this)
            return
        }

        clickedContentItem = item
        super.toggleDownloadIconClickedOfflineCollectionOption(item, object : TWXCallbackWithResult<Boolean> {
            override fun callback(result: Boolean?) {
                if (result != null && !result) {
                    collectionView!!.configureWithDownloadedCollections(
                        this@TWXDownloadsActivity,
                        project!!,
                        style,
                        cellStyle,
                        this@TWXDownloadsActivity,
                        twxWebviewListener
                    )
                }
            }
        })
    }

    /**
     * Only sizes reported with the tag "menu" are passed on to the drawer menu; any other tag is
     * ignored.
     */
    override fun onNewSize(count: Int, listLoaded: Boolean, tag: String?) {
        if (tag == "menu") {
            twxMenuView!!.onSizeResize(count, listLoaded)
        }
    }

    /**
     * Refreshes only the menu and the swipe state; it does not rerun the downloads query.
     */
    override fun reloadRecyclerView() = reloadData()

    /**
     * Shows database errors to the user
     */
    override fun onDatabaseError(error: Exception?) {
        // Shows the exception's localized message as an alert.
        TWXAlerter.showError(error!!.localizedMessage, this)
    }

    /**
     * With a hamburger menu, a loading button shows during background loading and the menu button
     * otherwise. Without one, the drawer is locked closed. A loading button shows during loading;
     * otherwise a reload button shows unless this is a preview publication, and the settings
     * button only for a root collection. Returning true always shows the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        if (project != null && project!!.useHamburgerMenu) {
            // [LOADING]
            if (isLoadingBackground) installLoadingButton(menu)
            else installMenuButton(menu, project)
        } else {
            // Lock the drawer
            activityBrowseBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

            // Check the preview option and then set the menu item
            // [LOADING]
            if (isLoadingBackground) installLoadingButton(menu)
                // [RELOAD]
                // [PREVIEW] Should not be visible when in preview mode
            else if (!TWXPreferences.isTwixlPreviewPublication(this)) installReloadButton(menu, project)

            // [SETTINGS]
            if (collection != null && collection!!.isRoot) {
                installSettingsButton(menu, project)
            }
        }

        return true
    }

    /*
     * Methods
     */
    override fun reloadData() {
        // The base class reloads first, so style and project reflect its work before the checks
        // below.
        super.reloadData()

        // Customise menu
        if (project != null && project!!.useHamburgerMenu) {
            // The menu view is built and added only once; later calls reuse it and just
            // reconfigure it.
            if (twxMenuView == null) {
                twxMenuView = TWXMenuView(this, "browse", project!!, twxWebviewListener)
                // The width in pixels is hamburgerMenuWidth times the screen density. For example,
                // 300 × 2.0 gives 600.
                activityBrowseBinding.hamburgerContainer.addView(twxMenuView, RelativeLayout.LayoutParams(((project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()), RelativeLayout.LayoutParams.MATCH_PARENT))
                val params_menuFrame = activityBrowseBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams
                // The container's own DrawerLayout params get the same width, so the drawer panel
                // matches the menu view.
                params_menuFrame.width = (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
            }

            // Set the view
            twxMenuView!!.configureMenuView(
                this,
                project,
                this
            )
        }

        // Check if horizontal view
        if (style != null && style!!.scrollDirection != null) {
            // Swipe refresh is turned off when scrollDirection equals "horizontal", ignoring case,
            // so "Horizontal" also turns it off. Any other value turns it on, and a null style or
            // direction leaves it unchanged.
            activityBrowseBinding.swipeRefreshLayout.isEnabled = !"horizontal".equals(style!!.scrollDirection, ignoreCase = true)
        }

        // Stop refresh animation
        activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
    }

    /*
     * Handles an action picked from the menu
     */
    fun dismissAction(identifier: String?) {
        // The drawer always closes first. A null identifier does nothing more, and so does an
        // identifier not listed below.
        closeMenu()

        if (identifier != null) {
            when (identifier) {
                "offline" -> toggleOfflineOption(object : TWXCallbackWithResult<Boolean> { override fun callback(result: Boolean?) {} })

                "reload" -> forceFullReloadWithHUD()

                "contentItem" -> onContentItemClicked(contentItem)

                "debug" -> toggleDebugOption()

                "settings" -> TWXNavigator.navigateToSettingsForProject(
                    project,
                    collection,
                    null,
                    this
                )
            }
        }
    }

    /**
     * Opens the Hamburgermenu
     */
    private fun openMenu() = twxMenuView?.let {
        // Clean the layout
        activityBrowseBinding.hamburgerContainer.removeAllViews()

        // Set menuframe layout
        val params_menuFrame = activityBrowseBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams
        // The width is recomputed on each open with the same density formula used in reloadData.
        params_menuFrame.width = (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()

        // Add child to layout and point to it
        activityBrowseBinding.hamburgerContainer.addView(it)

        // Opening is posted to the container's message queue, so it runs after the child swap
        // above instead of during it.
        activityBrowseBinding.hamburgerContainer.post {
            activityBrowseBinding.menuDrawerLayout.openDrawer(GravityCompat.END)
        }
    }

    /**
     * Closes the Hamburgermenu
     */
    private fun closeMenu() = activityBrowseBinding.menuDrawerLayout.closeDrawers()

    /**
     * Executed by the menu button in the top right corner and toggles the menu off and on again. If there is a menu defined.
     */
    private fun toggleMenu() {
        // A visible drawer showing the menu view closes. A visible drawer holding some other child
        // gets the menu view swapped in and onPreDrawerOpen called. A hidden drawer simply opens.
        val menuDrawerLayout = activityBrowseBinding.menuDrawerLayout

        if (menuDrawerLayout.isDrawerVisible(activityBrowseBinding.hamburgerContainer)) {
            // Close when the menu is shown, otherwise show the menu instead
            if (activityBrowseBinding.hamburgerContainer.getChildAt(0) == twxMenuView) {
                closeMenu()
            } else {
                openMenu()
                onPreDrawerOpen()
            }
        } else {
            openMenu()
        }
    }

    /**
     * Queries all the downloaded collections
     */
    private fun displayDownloadedCollections(frameLayout: FrameLayout) {
        // The query writes the style and cellStyle fields instead of returning them, so onResult
        // reads those fields and ignores its null result.
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any> {
            override fun executeQuery(database: TWXDatabase): Any? {
                // Load the downloads collection style
                style = database.collectionStyleDao()!!.getFromCollectionStyleId(project!!.id, project!!.downloadsCollectionStyleId)

                // Load the downloads cell style
                cellStyle = database.itemStyleDao()!!.getById(project!!.id, project!!.downloadsCellStyleId)

                return null
            }

            override fun onResult(result: Any?) {
                // Both styles are needed to draw the list, so a missing one ends the activity with
                // an error.
                if (style == null || cellStyle == null) {
                    // Without styles nothing can be shown
                    TWXActivityKit.finishWithError("No download style defined!", this@TWXDownloadsActivity)
                    return
                }

                // Set background color
                val bgColor = TWXColorKit.parseColor(style!!.backgroundColor)
                // The frame takes the collection style's background colour as parsed by
                // TWXColorKit.
                frameLayout.setBackgroundColor(bgColor)

                // Create empty view
                collectionView!!.setUpEmptyView(project, style)

                // Show all the downloaded collections
                collectionView!!.configureWithDownloadedCollections(
                    this@TWXDownloadsActivity,
                    project!!,
                    style,
                    cellStyle,
                    this@TWXDownloadsActivity,
                    twxWebviewListener
                )

                // Stop refresh animation
                activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
            }
        })
    }

    /**
     * Custom web views, style loading and table-of-contents events need no handling on this
     * screen, so these callbacks do nothing.
     */
    override fun onHideCustomView(webView: WebView?) = Unit

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) = Unit

    override fun onStyleLoaded() = Unit

    override fun onDetailPageToggleTOC() = Unit

    override fun onDetailPageHideTOC() = Unit
}
