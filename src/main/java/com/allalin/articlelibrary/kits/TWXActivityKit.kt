/*
 * Gathers shared screen helpers for reader activities: result codes and menu ids, action bar and
 * status bar coloring, toolbar menu buttons, finishes that return a result, and a reviewer-mode
 * double back. Styling starts in configureWithProject. It colors the bar from a project or from
 * reader defaults and tints menu icons and the up indicator. Then, sometimes after a database
 * lookup of the title font, it hands off to setTitleFont for title spans and orientation. The
 * install methods add items whose ids are later matched in onOptionsItemSelected, so an item's id
 * decides which branch handles its tap. The finish helpers only return a result to a caller whose
 * package matches the app identifier.
 */
package com.allalin.articlelibrary.kits

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXMenuItemsClickListener
import com.allalin.articlelibrary.ui.base.TWXCustomTypefaceSpan

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The object itself holds no mutable state; it works only on the activities, menus and action bars
 * passed in, while GoBackContainer instances keep their own timer state.
 */
object TWXActivityKit {
    /**
     * Message codes put under MESSAGE_TAG in a result intent by the finish helpers; the values in
     * use here are 1 to 6, 8 and 9, and each must stay distinct so the receiver can tell them
     * apart.
     */
    const val MESSAGE_JUST_BACK = 0x0002
    const val MESSAGE_FINISH = 0x0003
    const val MESSAGE_REFRESH = 0x0001
    private const val MESSAGE_ERROR = 0x0004
    const val MESSAGE_GO_TO_ROOT = 0x0005
    const val MESSAGE_GO_TO_SCANNER = 0x0006
    const val kScannerClose = 400
    const val MESSAGE_NAVIGATE_UP = 0x0008
    const val MESSAGE_RELOAD_DATA = 0x0009
    /**
     * Extra keys: MESSAGE_TAG carries the code, the two private keys carry the parcelable
     * collection and item in finishWithMessage, and MESSAGE_NUMBERS_OF_BACK carries the count from
     * finishWithNavigateUp.
     */
    const val MESSAGE_TAG = "com.allalin.twixlreader.MESSAGE"
    private const val MESSAGE_COLLECTION = "com.allalin.twixlreader.COLLECTION"
    private const val MESSAGE_CONTENT_ITEM = "com.allalin.twixlreader.CONTENT_ITEM"
    const val MESSAGE_NUMBERS_OF_BACK = "com.allalin.twixlreader.MESSAGE_NUMBERS_OF_BACK"
    /**
     * Menu item ids passed to Menu.add and matched in onOptionsItemSelected; only settings, share,
     * table of contents and reload have a branch there, so taps on items with other ids are
     * reported as not consumed.
     */
    private const val kSettingsMenuId = 0
    const val kShareMenuId = 1
    const val kTocMenuId = 2
    private const val kReloadMenuId = 3
    const val kDebugMenuId = 4
    const val kOfflineMenuId = 5
    const val kHamburgerMenuId = 6
    /**
     * Request and stack codes used by other screens; none of them is read inside this object.
     */
    const val kPaywallRequestCode = 7
    const val kEntitlementsRequestCode = 8
    const val kSettingsRequestCode = 9
    const val kNavigationStackCode = 10
    const val kReportAProblemRequestCode = 13
    const val kDownloadActivityStackCode = 14
    private const val kCloseMenuId = 16
    /**
     * Menu ids for the downloading and close items; they sit among the request codes by value but
     * only need to differ from the other menu ids.
     */
    private const val kDownloadingMenuId = 12
    const val kNotification = 15


    fun configureTransitions(activity: AppCompatActivity) {
        // Replaces the pending window animation with a system fade; it only affects the transition
        // started or finished just before, so call it right after startActivity or finish.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Hides the support action bar
     */
    fun hideNavigationTools(activity: AppCompatActivity) {
        if (activity.supportActionBar != null) {
            activity.supportActionBar!!.hide()
        }
    }

    /**
     * Shows the support action bar
     */
    fun showNavigationTools(activity: AppCompatActivity) {
        if (activity.supportActionBar != null) {
            activity.supportActionBar!!.show()
        }
    }

    /**
     * Shows the Keyboard
     */
    fun showKeyboard(activity: AppCompatActivity) {
        // Any failure getting the service or toggling is logged and swallowed, so a keyboard
        // request does not propagate an exception to the caller.
        try {
            val inputMethodManager =
                activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput flips the current state: if the keyboard is already showing it is
            // hidden, so this only shows it when it is down.
            inputMethodManager.toggleSoftInput(
                InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_IMPLICIT_ONLY
            )
        } catch (ex: Exception) {
            TWXLogger.error(ex)
        }
    }

    /**
     * Finish with message will return an activity with an
     * intent for projects with matching bundle ids
     * coming for example from a scanned activity
     */
    fun finishWithMessage(message: Int, activity: Activity, collection: TWXCollection?, item: TWXContentItem?) {
        // Unlike the other finish helpers, any exception here is caught and dropped, and the
        // activity then stays open without a result.
        try {
            // The activity's own launching intent is reused as the result, so extras it arrived
            // with are returned along with the new ones.
            val returnIntent = activity.intent
            removeReadWriteFlags(returnIntent)
            // When the caller's package does not match the app identifier, nothing is set and the
            // activity is not finished.
            if (isProjectPackageName(activity)) {
                returnIntent.putExtra(MESSAGE_TAG, message)

                val microBundle = Bundle()
                // The item is put even when null; the collection key is only written when a
                // collection exists, so the receiver has to treat a missing collection key as no
                // collection.
                microBundle.putParcelable(MESSAGE_CONTENT_ITEM, item)
                if (collection != null) {
                    microBundle.putParcelable(MESSAGE_COLLECTION, collection)
                }
                returnIntent.putExtras(microBundle)

                activity.setResult(Activity.RESULT_OK, returnIntent)
                activity.finish()
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Returns MESSAGE_NAVIGATE_UP with numbersOfback stored under MESSAGE_NUMBERS_OF_BACK for the
     * receiver to read; the same package check gates the finish, and exceptions are not caught
     * here.
     */
    fun finishWithNavigateUp(activity: Activity, numbersOfback: Int) {
        val returnIntent = activity.intent
        removeReadWriteFlags(returnIntent)
        if (isProjectPackageName(activity)) {
            returnIntent.putExtra(MESSAGE_TAG, MESSAGE_NAVIGATE_UP)
            returnIntent.putExtra(MESSAGE_NUMBERS_OF_BACK, numbersOfback)
            activity.setResult(Activity.RESULT_OK, returnIntent)
            activity.finish()
        }
    }

    /**
     * Finish with message will return an activity with an
     * intent for projects with matching bundle ids
     * coming for example from a scanned activity
     */
    fun finishWithMessage(message: Int, activity: Activity) {
        // Code-only variant with no collection or item bundle and no exception handling;
        // GoBackContainer uses it to send MESSAGE_GO_TO_SCANNER.
        val returnIntent = activity.intent
        removeReadWriteFlags(returnIntent)
        if (isProjectPackageName(activity)) {
            returnIntent.putExtra(MESSAGE_TAG, message)

            activity.setResult(Activity.RESULT_OK, returnIntent)
            activity.finish()
        }
    }

    /**
     * Sends the private MESSAGE_ERROR code with the text under the plain key error; a null message
     * is stored as a null extra.
     */
    fun finishWithError(message: String?, activity: Activity) {
        val returnIntent = activity.intent
        removeReadWriteFlags(returnIntent)
        if (isProjectPackageName(activity)) {
            returnIntent.putExtra(MESSAGE_TAG, MESSAGE_ERROR)
            returnIntent.putExtra("error", message)
            activity.setResult(Activity.RESULT_OK, returnIntent)
            activity.finish()
        }
    }

    /**
     * ShareCompat reads the component that started this activity for a result; that is null for a
     * plain startActivity launch, and the comparison then only passes if appIdentifier is also
     * null.
     */
    private fun isProjectPackageName(activity: Activity): Boolean {
        val callingActivity: ComponentName? = ShareCompat.getCallingActivity(activity)
        return callingActivity?.packageName == TWXReaderSettings.appIdentifier(activity)
    }

    /**
     * Intent.removeFlags exists only from API 26, so on older devices the grant flags stay on the
     * returned intent.
     */
    private fun removeReadWriteFlags(intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.removeFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
    }

    fun configureWithProject(
        activity: AppCompatActivity,
        barBar: ActionBar?,
        options: Menu?,
        project: TWXProject?,
        hasbackbutton: Boolean,
        title: String?
    ) {
        // Without an action bar nothing is configured, so the status bar, menu tints and
        // orientation are left untouched too.
        if (barBar == null) {
            return
        }
        // The indicator drawables set below only appear while home-as-up is enabled, which here
        // follows hasbackbutton.
        barBar.setDisplayHomeAsUpEnabled(hasbackbutton)

        if (project == null) {
            // The configuration uses default values,
            // there is no custom project config loaded for us
            setDefaultBarColors(activity, title, barBar, hasbackbutton)
        } else {
            // The configuration uses this project config
            val backgroundColor = TWXColorKit.parseColor(project.navBarBackgroundColor!!)
            // Both colors are parsed with !!, so a project passed here must have background and
            // tint colors set; setTitleFont later parses the foreground color under the same rule.
            val tintColor = TWXColorKit.parseColor(project.navBarTintColor!!)

            // Besides the bar, this recolors the status bar from a darker shade of the same
            // background.
            setBarBackgroundColor(activity, barBar, backgroundColor)

            // Then recolor options
            val size = options?.size() ?: 0
            // Walks every menu item by index and tints only those with an icon; items that carry
            // an action view instead, such as the loading spinner, have no icon and are skipped.
            if (size > 0) {
                var index = 0
                while (index < size) {
                    val it = options!!.getItem(index)
                    if (it != null && it.icon != null) {
                        val icon: Drawable = it.icon!!
                        TWXDrawableKit.setTintColor(icon, tintColor)
                    }

                    index++
                }
            }

            // A back button gets a project-tinted arrow; without one, a scanned app gets a tinted
            // close icon as the indicator, and otherwise the indicator is left as it was.
            if (hasbackbutton) {
                val arrowBackIconDrawable = activity.getDrawable(R.drawable.ic_arrow_back)
                if (arrowBackIconDrawable != null) {
                    TWXDrawableKit.setTintColorSrcIn(arrowBackIconDrawable, tintColor)
                }
                barBar.setHomeAsUpIndicator(arrowBackIconDrawable)
            } else if (TWXReaderSettings.isScannedApp()) {
                val closeIcon = activity.getDrawable(R.drawable.ic_close)
                if (closeIcon != null) {
                    TWXDrawableKit.setTintColorSrcIn(closeIcon, tintColor)
                }
                barBar.setHomeAsUpIndicator(closeIcon)
            }

            // A non-empty font id means the typeface must first be loaded from the database, so
            // title styling and orientation are applied inside onResult rather than in this
            // branch.
            if (project.titleFontId != null && project.titleFontId!!.isNotEmpty()) {

                TWXDatabaseHelper.executeTask(activity, object : RoomCallback<TWXCustomFont> {
                    override fun executeQuery(database: TWXDatabase): TWXCustomFont {
                        // Both the DAO and the lookup result are forced non-null, so a font id
                        // with no matching stored font fails inside the query instead of falling
                        // back to the default face.
                        return database.fontsDao()!!.getById(project.titleFontId)!!
                    }

                    override fun onResult(result: Any?) {
                        // The result arrives as Any? and is cast back to the font that
                        // executeQuery returned.
                        val font = result as TWXCustomFont
                        setTitleFont(activity, barBar, title, project, font.getTypeface(activity))
                    }
                })
            } else {
                // No custom font: the title keeps the default typeface but still gets the project
                // color, scale and orientation.
                setTitleFont(activity, barBar, title, project, null)
            }
        }
    }

    /**
     * Change the style of the title
     */
    internal fun setTitleFont(
        activity: AppCompatActivity,
        barBar: ActionBar?,
        title: String?,
        project: TWXProject,
        typeface: Typeface?
    ) {
        // The relative size of the title font: 1.2 is 120%
        val fontSize: Float = project.titleFontSize

        // The title uses the navigation bar foreground color
        val foregroundColor = TWXColorKit.parseColor(project.navBarForegroundColor!!)
        // Color, optional typeface and scale are applied together as spans over the whole title.
        setBarForegroundColor(barBar, title, foregroundColor, typeface, fontSize)

        // SUPPORTED ORIENTATIONS
        val supportedOrientations = project.supportedOrientations
        // Only the words portrait or landscape, ignoring case, change the requested orientation;
        // the sensor variants allow both directions of that orientation, and any other value
        // leaves the current request unchanged.
        if (supportedOrientations != null) {
            // A failure to set the orientation is ignored, keeping the title styling already
            // applied.
            try {
                if (supportedOrientations.equals("portrait", true)) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                } else if (supportedOrientations.equals("landscape", true)) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Fallback when no project is loaded: reader-wide colors, no custom font and a scale of 1,
     * which leaves the title at its normal size.
     */
    private fun setDefaultBarColors(
        activity: AppCompatActivity,
        title: String?,
        barBar: ActionBar?,
        hasbackbutton: Boolean
    ) {
        setBarBackgroundColor(
            activity,
            barBar,
            TWXReaderSettings.navBarBackgroundColor(activity)
        )
        setBarForegroundColor(
            barBar,
            title,
            TWXReaderSettings.navBarForegroundColor(),
            null,
            1f
        )

        if (barBar != null) {
            if (hasbackbutton) {
                // The arrow resource is asserted non-null here, unlike the project path, which
                // skips tinting when the drawable is null.
                val arrowBackIconDrawable =
                    ContextCompat.getDrawable(activity, R.drawable.ic_arrow_back)!!
                TWXDrawableKit.setTintColor(arrowBackIconDrawable, TWXReaderSettings.navBarForegroundColor())
                barBar.setHomeAsUpIndicator(arrowBackIconDrawable)
            }
        }
    }

    private fun setBarForegroundColor(
        barBar: ActionBar?,
        title: String?,
        foregroundColor: Int,
        font: Typeface?,
        titleScale: Float
    ) {
        // Allows you to style the text of the Toolbar/ActionBar's title and subtitle by using
        // a spannable string builder instead of just a string.

        // Foreground Color:
        if (barBar != null) {
            // A null title clears the bar title to an empty string; an empty title skips the block
            // below and leaves whatever title the bar already had.
            if (title == null) {
                barBar.title = ""
                return
            }

            val s = SpannableString(title)
            if (!TextUtils.isEmpty(s)) {
                // Every span runs from 0 to the string length, so the color, face and size apply
                // to each character of the title.
                s.setSpan(ForegroundColorSpan(foregroundColor), 0, s.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                if (font != null) {
                    // Font:
                    s.setSpan(TWXCustomTypefaceSpan("", font), 0, s.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                }
                // Font-size:
                s.setSpan(RelativeSizeSpan(titleScale), 0, s.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                // Setting a SpannableString keeps the spans; a plain String title would drop the
                // styling.
                barBar.title = s
            }
        }
    }

    private fun setBarBackgroundColor(
        activity: AppCompatActivity,
        barBar: ActionBar?,
        backgroundColor: Int
    ) {
        if (barBar != null) {
            barBar.setBackgroundDrawable(ColorDrawable(backgroundColor))
        }

        // The status bar gets a darker shade of the bar color, and the lightness of that shade,
        // not of the bar, picks the icon style.
        val darkColor = TWXColorKit.darkenColor(backgroundColor)

        val window = activity.window

        // Dark status bar needs light icons, so the light-status appearance is cleared only when
        // it is on, because on API 24 to 29 setSystemUIDark flips the flag with xor and would turn
        // it on if it were off.
        if (!TWXColorKit.colorIsLight(darkColor)) {
            window.statusBarColor = darkColor

            if (getSystemUIDark(activity)) {
                setSystemUIDark(activity)
            }
        } else {
            // Light status bar: dark icons are requested every time; repeating this keeps the flag
            // set because setSystemUILight combines with or.
            window.statusBarColor = darkColor
            setSystemUILight(activity)
        }
    }

    // Whether the status bar currently uses dark icons (light status bar appearance)
    private fun getSystemUIDark(activity: AppCompatActivity): Boolean {
        val window = activity.window
        val decorView = window.decorView
        // API 24 to 29 read the deprecated systemUiVisibility flags, API 30 and up read the
        // WindowInsetsController appearance; below API 24 this reports false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // System status bar icons and navbar icons colors
            @Suppress("DEPRECATION")
            return if (decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) {
                true
            } else false
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val controller = window.insetsController!!
                // Only the light status bar bit of the current appearance is compared, so other
                // appearance bits do not affect the answer.
                return (controller.systemBarsAppearance and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) ==
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            }
        }

        // Reached below API 24, where neither branch returns.
        return false
    }

    private fun setSystemUIDark(activity: AppCompatActivity) {
        val window = activity.window
        val decorView = window.decorView
        // Intended for a window whose light-status flag is set: xor on a flag word that contains
        // the bit yields the same word without it, while API 30 and up clear the bit through the
        // mask.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // System status bar icons and navbar icons colors
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility =
                decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val controller = window.insetsController!!
                // Appearance 0 with the light-status mask clears that one bit and leaves other
                // appearance bits untouched.
                controller.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        }
    }

    // Used when the status bar color is light: switches to dark system bar icons
    private fun setSystemUILight(activity: AppCompatActivity) {
        val window = activity.window
        val decorView = window.decorView
        // API 24 to 29 set the bit with or, so repeated calls keep it set; below API 24 nothing
        // changes.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // System status bar icons and navbar icons colors
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility =
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val controller = window.insetsController!!
                controller.setSystemBarsAppearance(
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            }
        }
    }

    fun installSettingsButton(menu: Menu, project: TWXProject?) {
        // Each install method starts from the reader tint and, when a project is given, parses its
        // tint with !!, so such a project must carry a tint color.
        var tintColor: Int = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            tintColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // menu.add takes group, id, order and title; order 2 sorts settings after items added with
        // order 0 or 1, such as offline and share.
        val item = menu.add(0, kSettingsMenuId, 2, "Settings").also {
            it.isChecked = true
            it.setIcon(R.drawable.ic_settings)
        }
        val icon: Drawable = item.icon!!
        // The icon drawable is tinted in place after it is attached to the item.
        TWXDrawableKit.setTintColor(icon, tintColor)

        // 1 is the value of MenuItem.SHOW_AS_ACTION_IF_ROOM, so settings moves to the overflow
        // when the bar is full.
        item.setShowAsAction(1)
    }

    fun installOfflineButton(menu: Menu, project: TWXProject?, isDownloaded: Boolean) {
        var tintColor: Int = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            tintColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // The icon reflects the download state: a done cloud when isDownloaded, a download cloud
        // otherwise; the item stays on the bar in both cases.
        val item = menu.add(0, kOfflineMenuId, 0, "Offline").also {
            if (isDownloaded) {
                it.setIcon(R.drawable.ic_cloud_done)
            } else {
                it.setIcon(R.drawable.ic_cloud_download)
            }
            it.isChecked = true
        }
        val icon: Drawable = item.icon!!
        TWXDrawableKit.setTintColor(icon, tintColor)

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    fun installDownloadButton(menu: Menu, project: TWXProject?) {
        var tintColor: Int = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            tintColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // Its id has no branch in onOptionsItemSelected, so taps on the downloading item are
        // reported as not consumed there.
        val item = menu.add(0, kDownloadingMenuId, 0, "Downloading").also {
            it.setIcon(R.drawable.ic_cloud_queue)
            it.isChecked = true
        }
        val icon: Drawable = item.icon!!
        TWXDrawableKit.setTintColor(icon, tintColor)

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    fun installReloadButton(menu: Menu, project: TWXProject?) {
        var tintColor: Int = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            tintColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // Taps on this item reach forceFullReloadWithHUD through onOptionsItemSelected.
        val item = menu.add(0, kReloadMenuId, 0, "Reload").also {
            it.setIcon(R.drawable.ic_refresh)
        }
        val icon: Drawable = item.icon!!
        TWXDrawableKit.setTintColor(icon, tintColor)

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        item.isChecked = true
    }

    fun installShareButton(menu: Menu, project: TWXProject?) {
        var tintColor: Int = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            tintColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // Share is matched in onOptionsItemSelected, which only navigates when project, collection
        // and content item are all present.
        val item = menu.add(0, kShareMenuId, 1, "Share").also {
            it.setIcon(R.drawable.ic_share)
            it.isChecked = true
        }
        val icon: Drawable = item.icon!!
        TWXDrawableKit.setTintColor(icon, tintColor)

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    fun installDebugButton(menu: Menu, project: TWXProject?, enabled: Boolean) {
        var tintColor: Int = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            tintColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // enabled picks between the developer-mode and phone icons; the debug id has no branch in
        // onOptionsItemSelected, so it is not consumed there.
        val item = menu.add(0, kDebugMenuId, 1, "Debug").also {
            if (enabled) {
                it.setIcon(R.drawable.ic_developer_mode)
            } else {
                it.setIcon(R.drawable.ic_phone)
            }
            it.isChecked = true
        }
        val icon: Drawable = item.icon!!
        TWXDrawableKit.setTintColor(icon, tintColor)

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    fun installCloseButton(menu: Menu, project: TWXProject?) {
        var tintColor: Int = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            tintColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // The close id is private and not matched in onOptionsItemSelected, so taps on it return
        // false there.
        val item = menu.add(0, kCloseMenuId, 0, "Close").also {
            it.setIcon(R.drawable.ic_close)
            it.isChecked = true
        }
        val icon: Drawable = item.icon!!
        TWXDrawableKit.setTintColor(icon, tintColor)

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    fun installMenuButton(menu: Menu, project: TWXProject) {
        var tintColor: Int = TWXReaderSettings.navBarTintColor()
        // Takes a non-null project and checks its tint for null, falling back to the reader tint
        // rather than asserting as the nullable-project methods do.
        if (project.navBarTintColor != null) {
            tintColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        val item = menu.add(0, kHamburgerMenuId, 2, "Hamburger Menu").also {
            it.isChecked = true
            it.setIcon(R.drawable.ic_menu)
        }
        val icon: Drawable = item.icon!!
        TWXDrawableKit.setTintColor(icon, tintColor)

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    fun installTocButton(menu: Menu, project: TWXProject) {
        var tintColor: Int = TWXReaderSettings.navBarTintColor()
        if (project.navBarTintColor != null) {
            tintColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // Remove and add the toc button
        menu.removeItem(kTocMenuId)

        val item = menu.add(0, kTocMenuId, 1, "Table of Contents").also {
            it.isChecked = true
            it.setIcon(R.drawable.ic_toc)
        }
        val icon: Drawable = item.icon!!
        TWXDrawableKit.setTintColor(icon, tintColor)

        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    fun installLoadingButton(activity: AppCompatActivity?, menu: Menu, project: TWXProject?) {
        var tintColor: Int = TWXReaderSettings.navBarTintColor()
        if (project != null) {
            tintColor = TWXColorKit.parseColor(project.navBarTintColor!!)
        }

        // Uses kTocMenuId, so installTocButton removes this spinner when it adds the contents
        // button.
        val item = menu.add(0, kTocMenuId, 0, "Loading")

        val progressBar = ProgressBar(activity)
        // activity is asserted non-null here; the spinner is 30 scaled pixels square with 10
        // scaled pixels of right padding, computed by TWXPixelKit.
        progressBar.setPadding(0, 0, TWXPixelKit.scaledPixel(10f, activity!!), 0)
        progressBar.layoutParams = ViewGroup.LayoutParams(
            TWXPixelKit.scaledPixel(30f, activity),
            TWXPixelKit.scaledPixel(30f, activity)
        )

        // BlendModeColorFilter exists from API 29; older versions use the deprecated PorterDuff
        // call, and both use SRC_IN so the spinner takes the tint while keeping its shape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            progressBar.indeterminateDrawable.colorFilter =
                BlendModeColorFilter(tintColor, BlendMode.SRC_IN)
        } else {
            @Suppress("DEPRECATION")
            progressBar.indeterminateDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        }

        // The action view replaces the icon, which is why no drawable is tinted for this item.
        item.actionView = progressBar
        item.isChecked = true
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
    }

    fun onOptionsItemSelected(
        activity: Activity,
        clickListener: TWXMenuItemsClickListener,
        item: MenuItem,
        project: TWXProject?,
        collection: TWXCollection?,
        contentItem: TWXContentItem?
    ): Boolean {
        // Returns true for settings only when the navigator reports success, and for share,
        // contents and reload in every case, whether or not share actually navigated.
        var consumed = false

        when (item.itemId) {
            kSettingsMenuId -> {
                consumed = TWXNavigator.navigateToSettingsForProject(project, collection, contentItem, activity)

            }
            kShareMenuId -> {
                // Navigate to Share Activity
                if (project != null && collection != null && contentItem != null) {
                    // The contents panel is hidden before the share screen opens.
                    clickListener.onDetailPageHideTOC()

                    TWXNavigator.navigateToShare(
                        project,
                        collection,
                        contentItem,
                        activity
                    )
                }

                consumed = true
            }
            kTocMenuId -> {
                clickListener.onDetailPageToggleTOC()
                consumed = true

            }
            kReloadMenuId -> {
                clickListener.forceFullReloadWithHUD()
                consumed = true

            }
            android.R.id.home -> {
                // Home runs the activity's normal back path but leaves consumed false, so the
                // caller's own handling can still run.
                activity.onBackPressed()
            }
        }

        return consumed
    }

    /**
     * Wraps a back action so reviewer mode can tell a single press from a double press; the timer
     * and last press time live per instance, so the same container has to be kept across presses.
     */
    class GoBackContainer(val callback: TWXCallback) {
        /**
         * Time of the last counted press in epoch milliseconds; 0 means none yet, so the first
         * press never counts as a double.
         */
        private var mBackPressed: Long = 0
        /**
         * Non-null while a single-press callback is pending.
         */
        var timer: Timer? = null

        companion object {
            private const val TIME_INTERVAL = 500 // # milliseconds, desired time passed between two back presses.
        }

        fun goBack(activity: Activity) {
            // In reviewer mode a double press navigates back to the scanner
            if (TWXReaderSettings.isReviewerMode()) {
                // The first press schedules the single-press action 500 ms later; a press while
                // that timer is pending does not schedule another.
                if (timer == null) {
                    timer = Timer()
                    timer!!.schedule(object : TimerTask() {
                        override fun run() {
                            // TimerTask runs on the Timer's own thread, so the callback and the
                            // reset of timer are posted to the main dispatcher.
                            CoroutineScope(Dispatchers.Main).launch {
                                callback.callback()
                                timer = null
                            }
                        }
                    }, TIME_INTERVAL.toLong())
                }

                // Worked case: a press at 1000 ms stores 1000 and schedules; a press at 1300 ms
                // sees 1500 > 1300, cancels the pending callback and finishes toward the scanner.
                // Without that second press the timer fires near 1500 ms and runs the callback
                // once.
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    timer!!.cancel()
                    timer = null

                    TWXLogger.info("DOUBLE PRESSED")
                    // The result is only sent if the calling package check passes; otherwise the
                    // activity stays open and the single-press callback has already been canceled.
                    finishWithMessage(MESSAGE_GO_TO_SCANNER, activity)
                } else {
                    mBackPressed = System.currentTimeMillis()
                }
            } else {
                // Normal behaviour
                callback.callback()
            }
        }
    }
}
