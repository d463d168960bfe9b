/*
 * Serves as the shared base for reader activities: it manages the action bar, options-menu
 * buttons, drawer callbacks, WebView custom-variable and geolocation requests, and
 * foreground/background transitions. Every install*Button helper stores the passed menu in
 * optionsMenu. configureWithProject and the menuItemEnable* tint animations later work on that
 * stored menu. The lifecycle methods pair up: onPause adds FLAG_SECURE and starts the
 * application's transition timer, and onResume clears that flag and stops the timer. Geolocation
 * requests from the WebView are parked in geoCallbacks until onRequestPermissionsResult answers
 * them.
 */
package com.allalin.articlelibrary.ui.activities.base

import android.animation.ValueAnimator
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.RoomExceptionListener
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDrawableKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.kits.core.TWXTasks
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXReaderApplication
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.webview.TWXWebView

abstract class TWXBaseActivity : AppCompatActivity(), RoomExceptionListener, TWXWebView.TWXGeoPermissionListener, DrawerLayout.DrawerListener {

    /**
     * Holds WebView geolocation callbacks keyed by origin while the location permission request is
     * pending. It is created on the first request, and a second request from the same origin
     * replaces the earlier callback.
     */
    private var geoCallbacks: ArrayMap<String?, GeolocationPermissions.Callback?>? = null
    protected var isDrawerOpen = false
        private set
    protected var optionsMenu: Menu? = null
    protected var actionBarTitle: String? = null
    protected var showBackButton = true
    /**
     * A value of -1 means the TOC count has not been queried yet. Any other value is the cached
     * count from the database, so installTocButton queries at most once per activity instance.
     */
    private var tocCount = -1
    @JvmField
    var project: TWXProject? = null
    var collection: TWXCollection? = null
    var contentItem: TWXContentItem? = null
    protected var isLoadingBackground = false

    /**
     * Bridges WebView custom-variable calls to TWXJavaScriptKit and TWXCustomVars using the
     * current project. Both handlers need project set, because the !! throws when it is null.
     */
    val twxWebviewListener: TWXWebViewListener = object : TWXWebViewListener {
        override fun onGetCustomVars(url: String, view: WebView) {
            // Any exception, including one from a null project, is swallowed here, so the page
            // gets no custom vars and nothing else happens.
            try {
                TWXJavaScriptKit.runGetCustomVars(this@TWXBaseActivity, Uri.parse(url), view, project!!)
            } catch (ex: Exception) {
            }

        }

        override fun onSetCustomVars(url: String) {
            try {
                TWXCustomVars.getInstance().process(this@TWXBaseActivity, Uri.parse(url), project!!.id)
            } catch (ex: Exception) {
            }

            // The reload runs even when processing above failed, because it sits outside the try
            // block.
            TWXNavigator.reloadProject(project, false, true, this@TWXBaseActivity)
        }
    }

    companion object {
        var isReloadData = false
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TWXTasks.performStartupTasks(this, null)
    }

    /**
     * Forces every Toolbar child with Toolbar.LayoutParams to vertical centering before the menu
     * is built.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val actionBarView = findViewById<Toolbar>(R.id.action_bar)
        if (actionBarView != null) {
            val childCount = actionBarView.childCount
            for (i in 0 until childCount) {
                val lp = actionBarView.getChildAt(i).layoutParams
                if (lp is Toolbar.LayoutParams) {
                    lp.gravity = Gravity.CENTER_VERTICAL
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    public override fun onResume() {
        super.onResume()
        // Clears the FLAG_SECURE that onPause added for projects with blurWhenInBackground, so
        // screenshots and previews work again while the activity is visible.
        if (project != null && project!!.blurWhenInBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        if (application is TWXReaderApplication) {
            val application = application as TWXReaderApplication
            // Foreground tasks run only when the application reports it had gone to the
            // background, so switching between activities does not trigger them.
            if (application.isWasInBackground) {
                TWXTasks.performEnterForegroundTasks(this, project)
            }
            // Stops the timer started in onPause, so the background callback from that pause does
            // not run once an activity resumes.
            application.stopActivityTransitionTimer()
        }
        invalidateOptionsMenu()
    }

    public override fun onPause() {
        super.onPause()
        // Keep the screen contents out of the recent apps preview while in the background
        if (project != null && project!!.blurWhenInBackground) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
        if (application is TWXReaderApplication) {
            val application = application as TWXReaderApplication
            // Background tasks are handed to a timer instead of running right away, which gives
            // the next activity's onResume a chance to stop it.
            application.startActivityTransitionTimer(
                object : TWXCallback {
                    override fun callback() {
                        TWXTasks.performEnterBackgroundTasks(this@TWXBaseActivity)
                    }
                }
            )
        }
    }

    protected fun translate(resId: Int): String {
        return TWXTranslationKit.translate(this, resId)
    }

    protected fun showNavigationTools() {
        TWXActivityKit.showNavigationTools(this)
    }

    protected fun hideNavigationTools() {
        TWXActivityKit.hideNavigationTools(this)
    }

    protected open fun configureWithProject(project: TWXProject?, showBackButton: Boolean, actionBarTitle: String?) {
        TWXActivityKit.configureWithProject(this, supportActionBar, optionsMenu, project, showBackButton, actionBarTitle)
    }

    /**
     * Each install helper needs a non-null menu and records it in optionsMenu for the later tint
     * and configuration calls.
     */
    protected fun installSettingsButton(menu: Menu?, project: TWXProject?) {
        optionsMenu = menu
        TWXActivityKit.installSettingsButton(menu!!, project)
    }

    fun installOfflineButton(menu: Menu?, project: TWXProject?, isOffline: Boolean?) {
        optionsMenu = menu
        TWXActivityKit.installOfflineButton(menu!!, project, isOffline!!)
    }

    fun installDownloadButton(menu: Menu?, project: TWXProject?) {
        optionsMenu = menu
        TWXActivityKit.installDownloadButton(menu!!, project)
    }

    protected fun installReloadButton(menu: Menu?, project: TWXProject?) {
        optionsMenu = menu
        TWXActivityKit.installReloadButton(menu!!, project)
    }

    protected fun installLoadingButton(menu: Menu?) {
        optionsMenu = menu
        TWXActivityKit.installLoadingButton(this, menu!!, null)
    }

    /**
     * The share button is added only when the project allows social sharing, but the menu is
     * recorded either way.
     */
    protected fun installShareButton(menu: Menu?, project: TWXProject) {
        optionsMenu = menu
        if (project.allowSocialSharing) {
            TWXActivityKit.installShareButton(menu!!, project)
        }
    }

    /**
     * Shows the TOC button only when the collection has more than one TOC item. For example, a
     * count of 1 hides it and a count of 3 shows it.
     */
    protected fun installTocButton(menu: Menu?, collection: TWXCollection, project: TWXProject) {
        optionsMenu = menu
        // The number of TOC items is looked up once and cached
        if (tocCount == -1) {
            // The first call queries the item count through TWXDatabaseHelper, and the button is
            // installed from onResult, not within this call. It uses the menu captured at the time
            // of that first call.
            TWXDatabaseHelper.executeTask(this, object : RoomCallback<Int> {
                override fun executeQuery(database: TWXDatabase): Int {
                    val dao = database.itemDao()
                    return dao!!.getCountToc(project.id, collection.id)
                }

                override fun onResult(result: Any?) {
                    tocCount = result as Int
                    if (tocCount > 1) {
                        TWXActivityKit.installTocButton(menu!!, project)
                    }
                }
            })
        } else if (tocCount > 1) {
            TWXActivityKit.installTocButton(menu!!, project)
        }
    }

    fun installDebugButton(menu: Menu?, project: TWXProject?, isDebug: Boolean) {
        optionsMenu = menu
        TWXActivityKit.installDebugButton(menu!!, project, isDebug)
    }

    fun installCloseButton(menu: Menu?, project: TWXProject?) {
        optionsMenu = menu
        TWXActivityKit.installCloseButton(menu!!, project)
    }

    protected fun installMenuButton(menu: Menu?, project: TWXProject?) {
        optionsMenu = menu
        TWXActivityKit.installMenuButton(menu!!, project!!)
    }

    /**
     * If the default back handling throws, the error is logged and the activity is finished
     * instead of crashing.
     */
    override fun onBackPressed() {
        try {
            super.onBackPressed()
        } catch (ignore: Exception) {
            TWXLogger.error(ignore)
            finish()
        }

    }

    /**
     * Only request code 120, the one used in geoPermissionListener, is handled. The first grant
     * result decides the answer for every parked origin, and an empty result array counts as
     * denied. Callbacks are invoked with retain set to false.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val grantPermissions = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        if (requestCode == 120) {
            if (grantPermissions) {
                if (geoCallbacks != null) {
                    for ((key, callback) in geoCallbacks!!) {
                        callback!!.invoke(key, true, false)
                    }
                }
            } else {
                if (geoCallbacks != null) {
                    for ((key, callback) in geoCallbacks!!) {
                        callback!!.invoke(key, false, false)
                    }
                }
            }
        }
    }

    /**
     * When the fine-location permission is already held, the origin is allowed at once. Otherwise
     * the callback is parked under its origin and answered later from onRequestPermissionsResult.
     */
    override fun geoPermissionListener(origin: String, callback: GeolocationPermissions.Callback) {
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 120)
            if (geoCallbacks == null) {
                geoCallbacks = ArrayMap()
            }
            geoCallbacks!![origin] = callback
        } else {
            callback!!.invoke(origin, true, false)
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    /**
     * The subclass hook runs before isDrawerOpen changes, so inside the hook the flag still shows
     * the previous state.
     */
    override fun onDrawerOpened(drawerView: View) {
        onPreDrawerOpen()
        isDrawerOpen = true
    }

    override fun onDrawerClosed(drawerView: View) {
        onPreDrawerClosed()
        isDrawerOpen = false
    }

    protected open fun onPreDrawerOpen() {

    }

    protected open fun onPreDrawerClosed() {

    }

    /**
     * Checks only the item with itemId and unchecks every other checked item. Over 300 ms, each
     * changed icon tint animates between the nav-bar tint and gray: toward gray when unchecked,
     * and toward the tint when checked. Items already in the right state are left alone. The tint
     * comes from the project when one is set, otherwise from reader settings.
     */
    protected fun menuItemEnableOnlyOne(itemId: Int) {
        var navBarTintColor = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            navBarTintColor = TWXColorKit.parseColor(project!!.navBarTintColor)
        }

        // With no stored menu, nothing is tinted; optionsMenu is set only by the install helpers.
        val menu = optionsMenu ?: return
        val menuSize = menu.size()
        for (i in 0 until menuSize) {
            val item = menu.getItem(i)

            if (item.itemId != itemId && item.isChecked) {
                item.isChecked = false

                val colorAnimation = ValueAnimator.ofArgb(navBarTintColor, Color.GRAY)
                colorAnimation.addUpdateListener { animator ->
                    val color = animator.animatedValue as Int
                    TWXDrawableKit.setTintColor(item.icon!!, color)
                }
                colorAnimation.duration = 300
                colorAnimation.start()
            } else if (item.itemId == itemId && !item.isChecked) {
                item.isChecked = true

                val colorAnimation = ValueAnimator.ofArgb(Color.GRAY, navBarTintColor)
                colorAnimation.addUpdateListener { animator ->
                    val color = animator.animatedValue as Int
                    TWXDrawableKit.setTintColor(item.icon!!, color)
                }
                colorAnimation.duration = 300
                colorAnimation.start()
            }
        }
    }

    /**
     * Re-checks every unchecked item and fades its icon from gray back to the nav-bar tint. Items
     * that are already checked keep their current tint.
     */
    protected fun menuItemEnableAlViewsAgain() {
        var navBarTintColor = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            navBarTintColor = TWXColorKit.parseColor(project!!.navBarTintColor)
        }
        val menu = optionsMenu ?: return
        val menuSize = menu.size()
        for (i in 0 until menuSize) {
            val item = menu.getItem(i)

            if (!item.isChecked) {
                item.isChecked = true

                val colorAnimation = ValueAnimator.ofArgb(Color.GRAY, navBarTintColor)
                colorAnimation.addUpdateListener { animator ->
                    val color = animator.animatedValue as Int
                    TWXDrawableKit.setTintColor(item.icon!!, color)
                }
                colorAnimation.duration = 300
                colorAnimation.start()
            }
        }
    }

    /**
     * When the drawer settles idle, the hook matching the current isDrawerOpen value runs. While
     * the drawer is dragging or settling from a closed state, onPreDrawerOpen runs early, before
     * onDrawerOpened flips the flag.
     */
    override fun onDrawerStateChanged(newState: Int) {
        if (newState == DrawerLayout.STATE_IDLE) {
            if (isDrawerOpen) {
                onPreDrawerOpen()
            } else {
                onPreDrawerClosed()
            }
        } else {
            if (!isDrawerOpen) {
                onPreDrawerOpen()
            }
        }
    }

    /**
     * A null title is stored as an empty string, so actionBarTitle is never null after this call.
     */
    protected fun setOptionActionBar(backButton: Boolean, actionBarTitle: String?) {
        showBackButton = backButton
        if (actionBarTitle != null) {
            this.actionBarTitle = actionBarTitle
        } else {
            this.actionBarTitle = ""
        }
    }
}
