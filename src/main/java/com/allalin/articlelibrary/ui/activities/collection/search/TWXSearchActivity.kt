/*
 * Runs a project's search screen: a search bar sits above a results collection view, with an
 * optional hamburger drawer menu. onCreate reads the project from the intent and builds the
 * layout. It then loads the collection style and cell style in a database task, whose result
 * styles the screen and starts the first search. Each text change goes through search, which
 * checks connectivity and a two-character minimum. shouldExecuteQuery then re-checks every 500 ms
 * and only runs the query once it has stayed the same for one whole interval. Adapter callbacks
 * report result counts by tag, and reloadData creates and configures the drawer menu.
 */
package com.allalin.articlelibrary.ui.activities.collection.search

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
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
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity
import com.allalin.articlelibrary.ui.base.TWXSearchView
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.menu.TWXMenuView
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.pageslibrary.views.webview.TWXWebView

class TWXSearchActivity : TWXBaseCollectionActivity(), TWXBaseCollectionAdapter.CollectionAdapterListener, TWXWebView.CustomViewListener {
    /**
     * Query seen at the previous debounce check; shouldExecuteQuery runs the search only when this
     * equals searchQuery, then resets it to null.
     */
    private var previousSearch: String? = null
    /**
     * Latest query with at least two non-blank-edge characters, written by search and read by the
     * pending debounce chain.
     */
    private var searchQuery: String? = null
    /**
     * True while a shouldExecuteQuery chain is pending, so further keystrokes only update
     * searchQuery instead of starting a second chain.
     */
    private var isLoopCall = false
    /**
     * Item style loaded in onCreate's database task and passed to collectionView.search; if it
     * stays null the activity finishes with an error.
     */
    private var cellStyle: TWXIStyle? = null
    private lateinit var activityBrowseBinding : ActivityBrowseBinding

    private var twxMenuView: TWXMenuView? = null

    // Search UI
    private lateinit var searchView: TWXSearchView
    /**
     * Created with the tag "search", which onNewSize uses to route result counts back to it.
     */
    private lateinit var collectionView: TWXCollectionView

    // Configuration
    private var canSearch = true

    // Task
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * The project must be read from the intent before any project!! below. The style is still null
     * during the first reloadData here because it loads asynchronously afterwards.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Load project
        project = intent.getParcelableExtra("project")
        activityBrowseBinding = ActivityBrowseBinding.inflate(layoutInflater)
        setContentView(activityBrowseBinding.root)

        // Add SwipeRefreshLayout
        activityBrowseBinding.swipeRefreshLayout.setOnRefreshListener {
            // Refresh the Activity
            reloadData()
        }

        // Configure the action bar
        setOptionActionBar(true, getString(R.string.action_search))

        // Configure the root layout
        val contentLayout = RelativeLayout(this)

        // Configure and add the search view
        searchView = TWXSearchView(this)
        // Fires on every text change with the full current text; debouncing happens later in
        // shouldExecuteQuery, not here.
        searchView.onTextChangedListener = object : TWXSearchView.OnTextChangedListener {
            override fun onTextChanged(searchView: TWXSearchView, s: CharSequence) {
                search(s.toString())
            }
        }
        searchView.setBackgroundColor(Color.GRAY)
        // Initial colours only; onResult replaces both once the collection style is known.
        searchView.setForegroundColor(Color.WHITE) // defaults to white forground

        val searchParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The id must be set before the collection view's BELOW rule can refer to it.
        searchView.id = R.id.my_search_view
        contentLayout.addView(searchView, searchParams)

        // Create the results view
        collectionView = TWXCollectionView("search", this, R.string.empty, R.string.empty, R.string.reload_button, object : TWXCallback {
            // The reload button re-runs search with an empty query, which, being shorter than two
            // characters, clears results instead of repeating the last query.
            override fun callback() {
                search("")
            }
        })


        // Configure and add the collection view
        val collectionViewParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Anchors the results directly under the search bar inside the RelativeLayout.
        collectionViewParams.addRule(RelativeLayout.BELOW, R.id.my_search_view)
        contentLayout.addView(collectionView, collectionViewParams)

        // Add to flat view
        val contentParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The whole search layout is placed in the binding's content frame, separate from the
        // drawer's hamburger container.
        activityBrowseBinding.contentFrame.addView(contentLayout, contentParams)

        // Notify changes to main layout
        activityBrowseBinding.menuDrawerLayout.addDrawerListener(this)

        // Obtain from cache
        reloadData()

        // Load style id (background color)
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any?> {
            // Works through side effects: it fills the inherited style field and cellStyle, then
            // returns null because onResult reads the fields instead.
            override fun executeQuery(database: TWXDatabase): Any? {
                // Load the style from DB
                style = database.collectionStyleDao()!!.getFromCollectionStyleId(project!!.id, project!!.searchCollectionStyleId)

                // Define cell style for later use (search)
                cellStyle = database.itemStyleDao()!!.getById(project!!.id,  project!!.searchCellStyleId)
                return null
            }

            // Both styles are required; if either lookup found nothing, the activity ends with an
            // error and no search UI is configured.
            override fun onResult(result: Any?) {
                // Finished cacheFonts
                if (style == null || cellStyle == null) {
                    TWXActivityKit.finishWithError("No search style defined!", this@TWXSearchActivity)
                } else {
                    // Set background color
                    val backgroundColorCode = style!!.backgroundColor
                    // The background colour code from the collection style is parsed and also
                    // decides the search bar's contrast below.
                    val backgroundColor = TWXColorKit.parseColor(backgroundColorCode)
                    activityBrowseBinding.contentFrame.setBackgroundColor(backgroundColor)

                    // Configure empty view
                    collectionView.setUpEmptyView(project, style)
                    // Blanks any error texts so the empty view starts without a message.
                    collectionView.configureWithError(R.string.empty, R.string.empty, R.string.empty)

                    // Set search value and keyboard color
                    if (TWXColorKit.colorIsLight(backgroundColor)) {
                        searchView.setForegroundColor(Color.BLACK)
                        searchView.setBackgroundColor(Color.LTGRAY)
                    } else {
                        searchView.setForegroundColor(Color.BLACK)
                        searchView.setBackgroundColor(Color.WHITE)
                    }

                    // Check for bundle to update the UI
                    val query = intent.getStringExtra("searchQuery") ?: ""

                    // Set the text and perform the search
                    if (query == "") {
                        // With no preset query the keyboard is raised for typing; otherwise the
                        // bar is prefilled. In both cases search is called next.
                        TWXActivityKit.showKeyboard(this@TWXSearchActivity)
                    } else {
                        searchView.setEditText(query)
                    }

                    // Perform a search
                    search(query)
                }
            }
        })
    }

    /**
     * Search for a certain query
     *
     * @param query Search query
     */
    private fun search(query: String) {
        // Wrapped in runOnUiThread so the view updates below run on the main thread whichever
        // thread calls search.
        runOnUiThread {
            // Check reachable
            if (!TWXHttpKit.isReachable(this@TWXSearchActivity) && !TWXDatabaseHelper.canSearch(this@TWXSearchActivity, project!!)) {
                // The offline message is shown only when the network is unreachable and the
                // database helper also reports that local search is not possible.
                collectionView.configureWithError(R.string.error_no_network_connection, R.string.empty, R.string.empty)
                collectionView.onSizeResize(0, true)
            } else {
                // Check for empty query to prevent overlap in error messages
                if (TextUtils.isEmpty(query) || query.trim { it <= ' ' }.length < 2) {
                    // Clear the error messages after a short delay
                    mHandler.postDelayed({
                        // Blank or one-character queries (for example " a ") clear the error texts
                        // after 500 ms, so an old message does not overlap the empty state.
                        collectionView.configureWithError(R.string.empty, R.string.empty, R.string.empty)
                    }, 500)
                }

                // Only search when 2+ characters
                if (query.trim { it <= ' ' }.length > 1) {
                    // For example, "ab" trims to length 2 and is stored; canSearch true lets
                    // onNewSize pass real counts through.
                    canSearch = true
                    searchQuery = query
                    // If a chain is already waiting, only searchQuery changes and that chain picks
                    // up the new value on its next check.
                    if (!isLoopCall) {
                        shouldExecuteQuery()
                    }
                } else {
                    // With canSearch false, onNewSize reports zero for the "search" tag, so stale
                    // results are hidden.
                    canSearch = false
                    collectionView.onSizeResize(0, true)
                }
            }
        }
    }

    /**
     * Debounce loop. Typing "ab" stores previousSearch "ab" and rechecks at 500 ms. If "abc"
     * arrives meanwhile, the check sees a mismatch and waits again. The search runs at the first
     * check where the query is unchanged, so it always waits at least 500 ms.
     */
    private fun shouldExecuteQuery() {
        // Set before branching so search calls made during the wait do not start parallel chains.
        isLoopCall = true
        if (previousSearch == searchQuery) {
            // Execute search now

            // Track search
            TWXNewAnalyticsService.getInstance(this)!!.trackSearch(project!!, searchQuery!!)

            // Execute search
            collectionView.search(this, style, project, cellStyle, searchQuery, this@TWXSearchActivity, twxWebviewListener)

            // Show the nothing-found message after a short delay
            mHandler.postDelayed({
                // Queued 500 ms after each search starts, whatever the search returns.
                collectionView.configureWithErrorTopMessage(R.string.contentitems_nothing_found)
            }, 500)

            // Resetting both fields lets the next keystroke start a new chain. Because
            // previousSearch is null, that chain also waits at least one interval.
            isLoopCall = false
            previousSearch = null
        } else {
            // Try again after a short while to wait for search query change (to execute first character search)
            previousSearch = searchQuery
            // Re-posts itself on the main-looper handler, so the checks are serialised with the UI
            // thread.
            mHandler.postDelayed({ shouldExecuteQuery() }, 500)
        }
    }

    /**
     * Also runs right after onCreate, so on first start reloadData is called twice.
     */
    override fun onResume() {
        super.onResume()

        // Reload data when coming back
        reloadData()
    }

    /**
     * The home item is handled here and then also passed on to super; item id 6 toggles the drawer
     * and consumes the event.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Process back button here
        if (menuItem.itemId == android.R.id.home) {
            onBackPressed()
            onBackPressed()
        } else if (menuItem.itemId == 6) {
            // Hamburger menu button
            toggleMenu()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Called when a content item is clicked
     *
     * @param item TWXContentItem object
     */
    override fun onContentItemClicked(item: TWXContentItem?) {
        // Close drawer
        if (isDrawerOpen) {
            // The drawer is closed before the lookup so it is not left open behind the next
            // screen.
            activityBrowseBinding.menuDrawerLayout.closeDrawers()
        }

        // Fetch collection
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXCollection> {
            // Loads the item's collection by id; the !! operators throw inside the query if the
            // item, its collectionId or the row is missing.
            override fun executeQuery(database: TWXDatabase): TWXCollection {
                return database.collectionsDao()!!.getById(item!!.collectionId!!)!!
            }

            // The item id is recorded as the search source before navigation; any exception here
            // is only logged and the user stays on the search screen.
            override fun onResult(result: Any?) {
                val collection = result as TWXCollection?

                // Process result
                try {
                    // Track
                    TWXNewAnalyticsService.getInstance(this@TWXSearchActivity)!!.setSearchSource(item?.id!!)

                    // Navigate!
                    TWXNavigator.navigateToContentItem(item, collection, project!!, 0, this@TWXSearchActivity)
                } catch (e: Exception) {
                    TWXLogger.error(e)
                }
            }
        })
    }

    /**
     * Called when the size of an adapter is changed
     *
     * @param count Adapter size
     */
    override fun onNewSize(count: Int, listLoaded: Boolean, tag: String?) {
        // Counts are routed by the tag the adapter reports; anything other than "search" or "menu"
        // is ignored.
        if (tag == "search") {
            if (canSearch) {
                // New search
                collectionView.onSizeResize(count, listLoaded)
            } else {
                // Too short
                collectionView.onSizeResize(0, listLoaded)
            }
        } else if (tag == "menu") {
            // Relies on reloadData having created twxMenuView; a "menu" count before that throws
            // on !!.
            twxMenuView!!.onSizeResize(count, listLoaded)
        }
    }

    /**
     * Called when a reload happens
     */
    override fun reloadRecyclerView() {
        // On reload
        reloadData()
    }

    /**
     * Error from database
     */
    override fun onDatabaseError(e: Exception?) {
        // Shows the exception's localized message as an alert; a null exception throws on !!.
        TWXAlerter.showError(e!!.localizedMessage, this)
    }

    /**
     * Hamburger projects show either a loading button or the menu button. Other projects lock the
     * drawer closed and show a loading button, or a reload button unless this is a preview
     * publication.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Show menu or reload button
        if (project != null && project!!.useHamburgerMenu) {
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else {
                installMenuButton(menu, project)
            }
        } else {
            activityBrowseBinding.menuDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            if (isLoadingBackground) {
                installLoadingButton(menu)
            } else if (!TWXPreferences.isTwixlPreviewPublication(this)) {
                installReloadButton(menu, project)
            }
        }
        return true
    }

    /**
     * Creates the menu view only once, sized as hamburgerMenuWidth times density (for example 280
     * × 2.0 = 560 px), but reconfigures it on every reload.
     */
    override fun reloadData() {
        super.reloadData()

        // Setup hamburger menu
        if (project != null && project!!.useHamburgerMenu) {
            if (twxMenuView == null) {
                twxMenuView = TWXMenuView(this, "browse", project!!, twxWebviewListener)
                val contentParams = RelativeLayout.LayoutParams((project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
                activityBrowseBinding.hamburgerContainer.addView(twxMenuView, contentParams)

                // Obtain drawer layout params
                val params = activityBrowseBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams

                // Set the width of the view
                params.width = (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()
            }
            twxMenuView!!.configureMenuView(this, project, this)
        }

        // Changes to the SwipeRefreshLayout
        if (style != null) {
            // Disable pull-to-refresh for system default horizontal content view
            if (style!!.scrollDirection != null) {
                // Pull-to-refresh is disabled when scrollDirection is "horizontal" in any letter
                // case and enabled for any other non-null value; a null direction leaves it
                // unchanged.
                activityBrowseBinding.swipeRefreshLayout.isEnabled = !style!!.scrollDirection.equals("horizontal", ignoreCase = true)
            }
        }

        // Stop refreshing (if was swiped)
        activityBrowseBinding.swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Action to perform from the menu
     *
     * @param type Action type
     */
    fun dismissAction(type: String?) {
        // The drawer always closes first; a null or unrecognised type does nothing more. The
        // collection and contentItem it uses are inherited fields.
        closeMenu()
        if (type != null) {
            when (type) {
                "reload" -> forceFullReloadWithHUD()
                "offline" -> toggleOfflineOption(object : TWXCallbackWithResult<Boolean> { override fun callback(result: Boolean?) {} })
                "settings" -> TWXNavigator.navigateToSettingsForProject(project, collection, null, this)
                "contentItem" -> onContentItemClicked(contentItem)
                "debug" -> toggleDebugOption()
            }
        }
    }

    /**
     * Open the menu
     */
    private fun openMenu() {
        // Removes whatever the container holds and re-adds the menu view at the project's width.
        // The drawer opens from the END edge in a posted call, after the container has taken the
        // new child.
        if (twxMenuView != null) {
            activityBrowseBinding.hamburgerContainer.removeAllViews()
            // Obtain drawer layout params
            val params = activityBrowseBinding.hamburgerContainer.layoutParams as DrawerLayout.LayoutParams

            // Set the width of the view
            params.width = (project!!.hamburgerMenuWidth * TWXDeviceKit.getDensity(this)).toInt()

            // Add menu to the drawer
            activityBrowseBinding.hamburgerContainer.addView(twxMenuView)

            // Show the drawer
            activityBrowseBinding.hamburgerContainer.post { activityBrowseBinding.menuDrawerLayout.openDrawer(GravityCompat.END) }
        }
    }

    /**
     * Close the menu view
     */
    private fun closeMenu() {
        // Close all drawers
        activityBrowseBinding.menuDrawerLayout.closeDrawers()
    }

    /**
     * Toggle the menu open / close
     */
    private fun toggleMenu() {
        // If the drawer is showing the menu, it closes. If it is showing other content, the menu
        // is swapped in and onPreDrawerOpen runs. If it is hidden, the menu opens.
        if (activityBrowseBinding.menuDrawerLayout.isDrawerVisible(activityBrowseBinding.hamburgerContainer)) {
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
     * These listener callbacks take no action on this screen.
     */
    override fun onContentItemDownloadIconClicked(item: TWXContentItem?) {}
    override fun onContentItemLongClicked(item: TWXContentItem?) {}
    override fun onDetailPageToggleTOC() {}
    override fun onDetailPageHideTOC() {}
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?, webView: WebView?) {}
    override fun onHideCustomView(webView: WebView?) {}
    override fun onStyleLoaded() {}
}
