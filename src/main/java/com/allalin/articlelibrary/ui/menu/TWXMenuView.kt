/*
 * A menu overlay built on TWXCollectionView: a list of the project's hamburger-menu collection
 * above a bottom bar of action buttons. The constructor lays out the list, its empty view, and a
 * bottom strip with left, center and right button groups, all as tall as the action bar.
 * configureMenuView loads the collection and its style from the database. When the result arrives,
 * it rebuilds the bottom bar if the nav-bar settings differ from myProject, creates the adapter
 * once, and pushes the collection and style into it. Every button, like the constructor's
 * callback, sends an action string to dismissAction on the hosting activity, branching on its
 * concrete type.
 */
package com.allalin.articlelibrary.ui.menu

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity
import com.allalin.articlelibrary.ui.activities.collection.search.TWXSearchActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.collection.TWXCollectionView
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.browse.adapter.TWXCollectionViewLayoutAdapter
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

class TWXMenuView(
    activity: AppCompatActivity,
    type: String,
    project: TWXProject,
    private val twxWebViewListener: TWXWebViewListener
) :
    TWXCollectionView(
        tag = "menu",
        activity = activity,
        titleId = R.string.empty,
        descriptionId = R.string.error_view_nothing_here,
        buttonLabelId = R.string.empty, callback = object : TWXCallback {
            /**
             * Sends "reload" to whichever of the four activity types hosts the menu; any other
             * activity does nothing. The detail activity's dismissAction takes a second argument,
             * passed as null.
             */
            override fun callback() {
                if (activity is TWXBrowseCollectionActivity) {
                    activity.dismissAction("reload")
                } else if (activity is TWXDetailCollectionActivity) {
                    activity.dismissAction("reload", null)
                } else if (activity is TWXDownloadsActivity) {
                    activity.dismissAction("reload")
                } else if (activity is TWXSearchActivity) {
                    activity.dismissAction("reload")
                }
            }
        }
    ) {

    // Compared with the incoming project in configureMenuView; while null, every configure call
    // rebuilds the bottom bar.
    internal var myProject: TWXProject? = null

    // bottomBar is the full-width colored strip; the left, center and right groups are
    // wrap-content rows laid over it at the same bottom position.
    private val bottomBarLeft: LinearLayout
    private val bottomBarCenter: LinearLayout
    private val bottomBarRight: LinearLayout
    private val bottomBar: LinearLayout

    init {

        // An empty listener makes this view clickable, so taps on the overlay are consumed here
        // rather than reaching views behind it.
        this.setOnClickListener { }
        val hamburgerMenuWidth = project.hamburgerMenuWidth
        this.gravity = Gravity.END

        val params =
            RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // In "detail" mode the content is inset by the action-bar height at top and bottom;
        // otherwise only at the bottom. The bottom inset matches the bottom bar's height, so the
        // list ends above the bar.
        if (type == "detail") {
            params.setMargins(
                0, TWXPixelKit.scaledPixel(
                    TWXDeviceKit.getActionBarHeight(activity).toFloat(), activity
                ), 0, TWXPixelKit.scaledPixel(
                    TWXDeviceKit.getActionBarHeight(activity).toFloat(), activity
                )
            )

        } else {
            params.setMargins(
                0,
                0,
                0,
                TWXPixelKit.scaledPixel(
                    TWXDeviceKit.getActionBarHeight(activity).toFloat(),
                    activity
                )
            )
        }

        // The empty view and the list share the same params, so the empty state occupies exactly
        // the list's area.
        this.getEmptyView()?.apply {
            this.layoutParams = params
        }
        this.layout?.apply {
            this.layoutParams = params
        }

        // The strip spans the full width at the bottom and uses the same scaled action-bar height
        // as the bottom margin above.
        this.bottomBar = LinearLayout(activity)
        val paramsBottom =
            RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, TWXPixelKit.scaledPixel(
                TWXDeviceKit.getActionBarHeight(activity).toFloat(),
                activity
            ))
        paramsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        this.addView(bottomBar, paramsBottom)

        this.bottomBarLeft = LinearLayout(activity)
        val paramsBottomLeft =
            RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                TWXPixelKit.scaledPixel(
                    TWXDeviceKit.getActionBarHeight(activity).toFloat(),
                    activity
                )
            )
        paramsBottomLeft.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        paramsBottomLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        // A small start inset keeps the left buttons off the screen edge; the right group mirrors
        // it with an end margin.
        paramsBottomLeft.marginStart = TWXPixelKit.scaledPixel(5f, activity)
        this.addView(bottomBarLeft, paramsBottomLeft)

        this.bottomBarCenter = LinearLayout(activity)
        val paramsBottomCenter =
            RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                TWXPixelKit.scaledPixel(
                    TWXDeviceKit.getActionBarHeight(activity).toFloat(),
                    activity
                )
            )
        paramsBottomCenter.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        // CENTER_IN_PARENT combined with ALIGN_PARENT_BOTTOM centers the group horizontally while
        // keeping it at the bottom.
        paramsBottomCenter.addRule(RelativeLayout.CENTER_IN_PARENT)
        this.addView(bottomBarCenter, paramsBottomCenter)

        this.bottomBarRight = LinearLayout(activity)
        val paramsBottomRight =
            RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                TWXPixelKit.scaledPixel(
                    TWXDeviceKit.getActionBarHeight(activity).toFloat(),
                    activity
                )
            )
        paramsBottomRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        paramsBottomRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        paramsBottomRight.marginEnd = TWXPixelKit.scaledPixel(5f, activity)
        this.addView(bottomBarRight, paramsBottomRight)

        // At construction getAdapter() may still be null; configureMenuView attaches the adapter
        // again once it creates one.
        this.layout?.apply {
            this.adapter = this@TWXMenuView.getAdapter()
        }
    }

    fun configureMenuView(
        activity: AppCompatActivity?,
        project: TWXProject?,
        listener: TWXBaseCollectionAdapter.CollectionAdapterListener?
    ) {
        // Without a project there is nothing to query, so the view is left unchanged.
        if (project == null) return

        // executeQuery reads from the database and returns a Data; onResult then applies it to the
        // view and ignores any result that is not a Data.
        TWXDatabaseHelper.executeTask(activity, object : RoomCallback<Any> {
            override fun executeQuery(database: TWXDatabase): Any {
                val data = Data()
                // If the project has no hamburger-menu collection, collection stays null, no style
                // is looked up, and onResult falls through to the resize at the end.
                data.collection = database.collectionsDao()!!
                    .getHamburgerMenuCollection(project.id)

                data.collection?.let {
                    // The style is looked up by the project id together with the collection's own
                    // style id.
                    data.style = database.collectionStyleDao()!!
                        .getFromCollectionStyleId(project.id, it.collectionStyleId)
                    // The scroll direction is forced to vertical on the loaded style before
                    // setLayoutManager uses it, whatever the stored style says.
                    data.style?.scrollDirection = "vertical"
                }

                return data
            }

            override fun onResult(result: Any?) {
                if (result !is Data) return

                result.collection?.let {
                    result.style?.let { style ->

                        // show persistent bottom bar
                        myProject.let {
                            // The bottom bar and empty view are reconfigured only when there is no
                            // stored project or when any nav-bar color or offline mode differs
                            // from it.
                            if (it == null || it.navBarForegroundColor != project.navBarForegroundColor || it.navBarBackgroundColor != project.navBarBackgroundColor || it.navBarTintColor != project.navBarTintColor || it.offlineMode != project.offlineMode) {

                                val appTintColor = TWXColorKit.parseColor(
                                    project.navBarTintColor
                                )

                                this@TWXMenuView.getEmptyView()?.apply {
                                    this.configureWithCollection(project, style)
                                }

                                // The reload button appears in debug mode or reviewer mode.
                                this@TWXMenuView.configureActionBarBottom(
                                    TWXColorKit.parseColor(project.navBarBackgroundColor),
                                    appTintColor,
                                    TWXDebugKit.isDebugMode() || TWXReaderSettings.isReviewerMode(),
                                    context
                                )

                            }
                        }

                        // The adapter is created only on the first successful load; later calls
                        // keep it and only update its collection and style below, so the cast to
                        // TWXCollectionViewLayoutAdapter depends on this being the adapter in
                        // place.
                        if (this@TWXMenuView.getAdapter() == null) {
                            this@TWXMenuView.setAdapter(TWXCollectionViewLayoutAdapter(
                                "menu",
                                project,
                                activity,
                                listener,
                                twxWebViewListener
                            ))

                            this@TWXMenuView.layout?.apply {
                                this.adapter = this@TWXMenuView.getAdapter()
                            }
                        }

                        this@TWXMenuView.setLayoutManager(activity, style)

                        // Both scrollbar axes follow the same style flag.
                        this@TWXMenuView.layout?.apply {
                            this.isHorizontalScrollBarEnabled = style.showScrollbars
                        }
                        this@TWXMenuView.layout?.apply {
                            this.isVerticalScrollBarEnabled = style.showScrollbars
                        }

                        (this@TWXMenuView.getAdapter() as TWXCollectionViewLayoutAdapter).updateCollectionAndStyle(
                            result.collection, style, project.entitlementToken
                        )
                        // Returning here skips the resize below, which runs only when the
                        // collection or its style is missing.
                        return
                    }
                }
                // Reached when no menu collection or no style was found.
                this@TWXMenuView.onSizeResize(0, true)
            }
        })
    }

    /* bottom bar controls */
    @SuppressLint("RestrictedApi")
    private fun configureActionBarBottom(
        backgroundColor: Int,
        appTintColor: Int,
        reloadIcon: Boolean,
        context: Context
    ) {
        // background
        this.bottomBar.setBackgroundColor(backgroundColor)

        // right
        this.bottomBarRight.removeAllViews()

        // All three groups are cleared first, so repeated calls rebuild the buttons instead of
        // adding duplicates.
        this.bottomBarLeft.removeAllViews()
        this.bottomBarCenter.removeAllViews()

        // LinearLayout.LayoutParams sizes are raw pixels, so each button is 100×100 px regardless
        // of screen density, centered vertically in its row. One params object is shared by every
        // button.
        val menuButtonParams = LinearLayout.LayoutParams(100, 100)
        menuButtonParams.gravity = Gravity.CENTER_VERTICAL

        // The settings button is the only content of the right group.
        val btnHamburgerMenu = TWXMenuButton(
            this.context,
            ContextCompat.getDrawable(this.context, R.drawable.ic_settings),
            appTintColor, context.getString(R.string.settings_title)
        )
        btnHamburgerMenu.setOnClickListener {
            if (this.activity is TWXBrowseCollectionActivity) {
                this.activity.dismissAction("settings")
            } else if (this.activity is TWXDetailCollectionActivity) {
                this.activity.dismissAction("settings", null)
            } else if (this.activity is TWXDownloadsActivity) {
                this.activity.dismissAction("settings")
            } else if (this.activity is TWXSearchActivity) {
                this.activity.dismissAction("settings")
            }
        }
        // The right group always gets the settings button, whatever the modes.
        this.bottomBarRight.addView(btnHamburgerMenu, menuButtonParams)

        // left
        if (reloadIcon) {
            // Reload is added to the left group before share, so when present it sits leftmost and
            // share follows to its right.
            val btnReload = TWXMenuButton(
                this.context,
                ContextCompat.getDrawable(this.context, R.drawable.ic_refresh),
                appTintColor, context.getString(R.string.reload_button)
            )
            btnReload.setOnClickListener {
                if (this.activity is TWXBrowseCollectionActivity) {
                    this.activity.dismissAction("reload")
                } else if (this.activity is TWXDetailCollectionActivity) {
                    this.activity.dismissAction("reload", null)
                } else if (this.activity is TWXDownloadsActivity) {
                    this.activity.dismissAction("reload")
                } else if (this.activity is TWXSearchActivity) {
                    this.activity.dismissAction("reload")
                }
            }
            this.bottomBarLeft.addView(btnReload, menuButtonParams)
        }

        // center
        if (TWXDebugKit.isDebugMode()) {
            // The debug button is the only possible content of the center group, so that group
            // stays empty outside debug mode.
            val btnDebug = TWXMenuButton(
                this.context,
                ContextCompat.getDrawable(this.context, R.drawable.ic_phone),
                appTintColor, "Debug"
            )
            btnDebug.setOnClickListener {
                if (this.activity is TWXBrowseCollectionActivity) {
                    this.activity.dismissAction("debug")
                } else if (this.activity is TWXDetailCollectionActivity) {
                    this.activity.dismissAction("debug", null)
                } else if (this.activity is TWXDownloadsActivity) {
                    this.activity.dismissAction("debug")
                } else if (this.activity is TWXSearchActivity) {
                    this.activity.dismissAction("debug")
                }
            }
            this.bottomBarCenter.addView(btnDebug, menuButtonParams)
        }

        // share
        val btnShare = TWXMenuButton(
            this.context,
            ContextCompat.getDrawable(this.context, R.drawable.ic_share),
            appTintColor, context.getString(R.string.share)
        )
        // Same dispatch as the other buttons, with the action "share".
        btnShare.setOnClickListener {
            if (this.activity is TWXBrowseCollectionActivity) {
                this.activity.dismissAction("share")
            } else if (this.activity is TWXDetailCollectionActivity) {
                this.activity.dismissAction("share", null)
            } else if (this.activity is TWXDownloadsActivity) {
                this.activity.dismissAction("share")
            } else if (this.activity is TWXSearchActivity) {
                this.activity.dismissAction("share")
            }
        }
        // Share is always added, so the left group holds either share alone or reload followed by
        // share.
        this.bottomBarLeft.addView(btnShare, menuButtonParams)
    }

    // Carries the query results from executeQuery to onResult; style is null when the collection
    // is null or has no matching style.
    internal class Data {
        var collection: TWXCollection? = null
        var style: TWXCollectionStyle? = null
    }

}
