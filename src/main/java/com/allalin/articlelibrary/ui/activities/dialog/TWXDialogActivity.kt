/*
 * Hosts one fragment at a time in the R.id.fragment_manager container and picks it by an integer
 * id taken from saved state, the launching intent or a default of the settings screen. Each
 * fragment is built by switchFragment, receives the intent extras as its arguments, and later
 * calls back through TWXFragmentSwitcher to replace itself or set the toolbar title. The title is
 * styled with the project's colours and an optional custom font read asynchronously from the Room
 * database. Back-stack changes rebuild the options menu for the visible fragment, and finish
 * reports a result carrying defaultBackAction to the caller.
 */
package com.allalin.articlelibrary.ui.activities.dialog

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.transition.Fade
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.WindowManager
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.balysv.materialmenu.MaterialMenuDrawable
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCustomFont
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.ActivityLayoutDialogBinding
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXDrawableKit
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXBaseFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXEntitlementsFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXPaywallFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXReportAProblemFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXSettingsFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXWebsiteFragment
import com.allalin.articlelibrary.ui.base.TWXCustomTypefaceSpan
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher

class TWXDialogActivity : TWXBaseActivity(), TWXFragmentSwitcher, FragmentManager.OnBackStackChangedListener {
    /**
     * Cached toolbar typeface; null means it is not loaded yet or the lookup found nothing, so
     * updateTitle queries the database again on each call until a font is found.
     */
    private var projectToolbarFont: Typeface? = null
    /**
     * Only created when a project is present; while null, no navigation icon is shown and
     * updateTitleAndFontIsLoaded skips the icon animation.
     */
    private var materialMenu: MaterialMenuDrawable? = null
    /**
     * Read from the intent in onCreate and written into the result intent by finish.
     */
    private var defaultBackAction = 0

    private lateinit var binding: ActivityLayoutDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val animation_slide_in_left = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left)
        val animation_slide_out_right = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right)
        animation_slide_in_left.duration = 500
        animation_slide_out_right.duration = 500

        // The default is 2 when the caller passes no "default_back_action" extra.
        defaultBackAction = intent.getIntExtra("default_back_action", 2)
        // Saved state wins over the intent: after a rotation on the paywall, LAST_STATE holds 4,
        // so the paywall is rebuilt even if the intent asked for 0.
        val startFragmentId: Int =
            if (savedInstanceState != null) {
                savedInstanceState.getInt(SAVED_INSTANCE_LAST_STATE, TWX_SETTINGS_FRAGMENT)
            } else if (intent != null) {
                intent.getIntExtra(ARG_START_FRAGMENT_ID, TWX_SETTINGS_FRAGMENT)
            } else {
                TWX_SETTINGS_FRAGMENT
            }

        binding = ActivityLayoutDialogBinding.inflate(layoutInflater)
        setSupportActionBar(binding.actionBar)

        // Assigns the inherited project before configureWithProject and the toolbar styling below
        // read it.
        project = intent.getParcelableExtra("project")
        setContentView(binding.root)

        configureWithProject(project, false, "")

        binding.actionBar.setTitleTextAppearance(this, R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse)
        if (project != null) {
            // An empty navBarTintColor falls back to black, the same rule onCreateOptionsMenu uses
            // for icon tinting.
            materialMenu = if (project!!.navBarTintColor.isNotEmpty()) {
                MaterialMenuDrawable(this, TWXColorKit.parseColor(project!!.navBarTintColor), MaterialMenuDrawable.Stroke.REGULAR)
            } else {
                MaterialMenuDrawable(this, Color.BLACK, MaterialMenuDrawable.Stroke.REGULAR)
            }
        }
        // The icon starts as X with a 500 ms morph; updateTitleAndFontIsLoaded later animates it
        // to ARROW once the back stack holds one entry.
        if (materialMenu != null) {
            materialMenu!!.iconState = MaterialMenuDrawable.IconState.X
            materialMenu!!.setTransformationDuration(500)
            binding.actionBar.setNavigationIcon(materialMenu)
            binding.actionBar.navigationContentDescription = getString(R.string.close_string)
        }

        // Passing a null back-stack name makes the first fragment the root, so pressing back on it
        // reaches the default handling instead of popping to an empty container.
        if (savedInstanceState != null) {
            switchFragment(startFragmentId, null, savedInstanceState.getBundle(SAVED_INSTANCE_FRAGMENT_BUNDLE), null)
        } else {
            switchFragment(startFragmentId, null, null, null)
        }
    }

    /**
     * Resizes the already attached decor view, which is why updateViewLayout is needed. Tablet
     * portrait with an 800 px wide screen gives a centred 724 x 724 square (800 * 0.905); tablet
     * landscape uses 0.905 of the screen height as width and full height; phones fill the screen.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val lp = window.decorView.layoutParams as WindowManager.LayoutParams
        if (resources.getBoolean(R.bool.isTablet)) {
            if (TWXDeviceKit.isPortrait(this)) {
                lp.gravity = Gravity.CENTER
                lp.width = (TWXDeviceKit.getScreenWidth(this) * 0.905).toInt()
                lp.height = (TWXDeviceKit.getScreenWidth(this) * 0.905).toInt()
            } else {
                lp.gravity = Gravity.CENTER
                lp.width = (TWXDeviceKit.getScreenHeight(this) * 0.905).toInt()
                lp.height = WindowManager.LayoutParams.MATCH_PARENT
            }
        } else {
            lp.gravity = Gravity.CENTER
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
        }
        windowManager.updateViewLayout(window.decorView, lp)
    }

    /**
     * Skipping the base implementation means a touch no view consumes, such as one outside the
     * dialog window, does not close the activity.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * A null exception is ignored without any alert.
     */
    override fun onDatabaseError(e: java.lang.Exception?) {
        if (e != null) {
            TWXAlerter.showError(e.message, this)
        }
    }

    /**
     * Derived from the fragment currently in the container, so it is -1 when the container is
     * empty or holds an unmapped fragment.
     */
    override val currentFragmentId: Int get() {

        return getFragmentId(supportFragmentManager.findFragmentById(R.id.fragment_manager))
    }

    /**
     * The error and paywall ids both build a TWXPaywallFragment, so getFragmentId later reports 4
     * for a screen started with 3. An unknown id commits nothing, but the menu is still
     * invalidated.
     */
    private fun switchFragment(fragmentId: Int, backstackStateName: String?, savedInstance: Bundle?, fragmentBundle: Bundle?) {
        val fragmentManager: FragmentManager = supportFragmentManager
        fragmentManager.addOnBackStackChangedListener(this)
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()

        var fragment: Fragment? = null
        fragment = when (fragmentId) {
            TWX_SETTINGS_FRAGMENT -> TWXSettingsFragment()
            TWX_REPORT_A_PROBLEM_FRAGMENT -> TWXReportAProblemFragment()
            TWX_ENTITLEMENTS_FRAGMENT -> TWXEntitlementsFragment()
            TWX_ERROR_FRAGMENT, TWX_PAYWALL_FRAGMENT -> TWXPaywallFragment()
            TWX_WEBVIEW_FRAGMENT -> TWXWebsiteFragment()
            else -> null
        }
        if (fragment != null) {
            transaction.replace(R.id.fragment_manager, fragment)

            // Arguments may be set after replace because the transaction runs only on commit. When
            // the intent has no extras the arguments are null, and the custom and saved bundles
            // below are dropped.
            fragment.arguments = intent.extras
            if (fragmentBundle != null && fragment.arguments != null) {
                fragment.requireArguments().putBundle(TWX_ARG_CUSTOM, fragmentBundle)
            }
            if (savedInstance != null && fragment.arguments != null) {
                fragment.requireArguments().putBundle(TWX_ARG_SAVED_INSTANCE, savedInstance)
            }
            fragment.enterTransition = Fade(Fade.IN).setDuration(250)
            fragment.exitTransition = Fade(Fade.OUT).setDuration(250)
            fragment.reenterTransition = Fade(Fade.IN).setDuration(250)
            fragment.returnTransition = Fade(Fade.OUT).setDuration(250)

            // Only named switches are pushed, so back pops them and returns to the previous
            // fragment.
            if (backstackStateName != null) {
                transaction.addToBackStack(backstackStateName)
            }
            transaction.commit()
        }

        invalidateOptionsMenu()
    }

    /**
     * Entry point for fragments; the name is non-null here, so every fragment-driven switch lands
     * on the back stack and never carries saved state.
     */
    override fun switchFragment(fragmentId: Int, backstackStateName: String, fragmentBundle: Bundle?) {
        switchFragment(fragmentId, backstackStateName, null, fragmentBundle)
    }

    /**
     * Three paths: no project, or a project whose titleFontId is empty, sets the title at once; a
     * missing cached font starts an async lookup and sets the title only in its callback;
     * otherwise the cached font is used directly.
     */
    override fun updateTitle(title: String?) {
        if (this.project != null) {
            if (this.project?.titleFontId != null && this.project?.titleFontId!!.isEmpty()) {
                updateTitleAndFontIsLoaded(title)
                return
            }

            if (projectToolbarFont == null) {
                TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXCustomFont> {
                    override fun executeQuery(database: TWXDatabase): TWXCustomFont? {
                        val fontsDao = database.fontsDao()
                        return fontsDao.getById(project!!.titleFontId)
                    }

                    // Runs after the query; the title is set even when no font row matches, just
                    // without the custom typeface.
                    override fun onResult(result: Any?) {
                        val font = result as TWXCustomFont?
                        if (font != null) {
                            projectToolbarFont = font.getTypeface(this@TWXDialogActivity)
                        }
                        updateTitleAndFontIsLoaded(title)
                    }
                })
                return
            }
        }

        updateTitleAndFontIsLoaded(title)
    }

    /**
     * A null or empty title becomes an empty string with no spans. Otherwise the whole text gets
     * the navBarForegroundColor colour (black if empty), the cached font if any, and a 1.0
     * relative size that leaves the size unchanged.
     */
    private fun updateTitleAndFontIsLoaded(title: String?) {
        val string = SpannableString(if (TextUtils.isEmpty(title)) "" else title)
        if (!TextUtils.isEmpty(string)) {
            val color = if (this.project != null && this.project!!.navBarForegroundColor.isNotEmpty()) {
                TWXColorKit.parseColor(project?.navBarForegroundColor!!)
            } else {
                Color.BLACK
            }

            string.setSpan(ForegroundColorSpan(color), 0, string.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            if (this.projectToolbarFont != null) {
                string.setSpan(TWXCustomTypefaceSpan("", projectToolbarFont!!), 0, string.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            }
            string.setSpan(RelativeSizeSpan(1.0f), 0, string.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        }

        // Exactly one back-stack entry shows the arrow, any other count shows X: the root screen
        // (0) shows X, one switch (1) shows the arrow, a second switch (2) shows X again. The
        // state follows the count when the title is set, not when the stack changes.
        materialMenu?.apply {
            if (supportFragmentManager.backStackEntryCount == 1) {
                animateIconState(MaterialMenuDrawable.IconState.ARROW)
            } else {
                animateIconState(MaterialMenuDrawable.IconState.X)
            }
        }

        binding.actionBar.title = string
    }

    /**
     * The visible fragment gets the first chance; a true return consumes the press, otherwise the
     * default handling pops the back stack or closes the activity.
     */
    public override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_manager)
        if (fragment is TWXBaseFragment) {
            if (!fragment.onBackPressed()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Pairs with onCreate: the id and the fragment's own bundle come back there and reach the new
     * fragment under TWX_ARG_SAVED_INSTANCE.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(SAVED_INSTANCE_LAST_STATE, currentFragmentId)

        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_manager) as TWXBaseFragment?
        if (fragment != null) {
            val fragmentBundle = fragment.onSaveInstanceStateParent()
            if (fragmentBundle != null) {
                outState.putBundle(SAVED_INSTANCE_FRAGMENT_BUNDLE, fragmentBundle)
            }
        }

        super.onSaveInstanceState(outState)
    }

    /**
     * Items depend on the visible fragment: report-a-problem gets an always-shown Send item,
     * entitlements and paywall get a Settings item shown if room allows. Icons are tinted with
     * navBarTintColor, or black when it is empty.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val id = getFragmentId(supportFragmentManager.findFragmentById(R.id.fragment_manager))
        val color = if (project != null && project!!.navBarTintColor.isNotEmpty()) {
            TWXColorKit.parseColor(project?.navBarTintColor!!)
        } else {
            Color.BLACK
        }

        if (id == TWX_REPORT_A_PROBLEM_FRAGMENT) {
            val menuItem = menu.add(Menu.NONE, MENU_ITEM_SEND, 1, R.string.send).setIcon(R.drawable.ic_send)
            val drawable = menuItem.icon!!
            TWXDrawableKit.setTintColorSrcIn(drawable, color)
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        if (id == TWX_ENTITLEMENTS_FRAGMENT || id == TWX_PAYWALL_FRAGMENT) {
            val menuItem = menu.add(Menu.NONE, MENU_ITEM_SETTINGS, 0, R.string.settings_title)
            menuItem.isChecked = true
            menuItem.setIcon(R.drawable.ic_settings)
            val drawable = menuItem.icon!!
            TWXDrawableKit.setTintColorSrcIn(drawable, color)
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs only while the intent lacks the message extra; putting it there makes a repeated finish
     * skip this block. Leaving settings with the default action returns RESULT_OK with message 2;
     * leaving entitlements sets 400 only in reviewer mode and otherwise sets no result.
     */
    override fun finish() {
        val intent = intent
        if (!intent.hasExtra("com.allalin.twixlreader.MESSAGE")) {
            intent.putExtra("com.allalin.twixlreader.MESSAGE", defaultBackAction)
            if (currentFragmentId != TWX_ENTITLEMENTS_FRAGMENT) {
                setResult(RESULT_OK, intent)
            } else if (TWXReaderSettings.isReviewerMode()) {
                setResult(400)
            }
        }

        super.finish()
    }

    /**
     * MENU_ITEM_SEND and MENU_ITEM_SETTINGS are not handled here, so their actions depend on the
     * fragment's own onOptionsItemSelected; only the home button falls through to back handling.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_manager)
        if (fragment is TWXBaseFragment && fragment.onOptionsItemSelected(item)) {
            return true
        }

        val id = item.itemId

        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return false
    }

    /**
     * Rebuilds the menu so its items match the fragment that became visible after a push or pop.
     */
    override fun onBackStackChanged() {
        invalidateOptionsMenu()
    }

    /**
     * Reverse of the mapping in switchFragment; TWX_ERROR_FRAGMENT is never returned because its
     * fragment reports as the paywall.
     */
    private fun getFragmentId(f: Fragment?): Int {
        return if (f is TWXSettingsFragment) {
            TWX_SETTINGS_FRAGMENT
        } else if (f is TWXWebsiteFragment) {
            TWX_WEBVIEW_FRAGMENT
        } else if (f is TWXPaywallFragment) {
            TWX_PAYWALL_FRAGMENT
        } else if (f is TWXEntitlementsFragment) {
            TWX_ENTITLEMENTS_FRAGMENT
        } else if (f is TWXReportAProblemFragment) {
            TWX_REPORT_A_PROBLEM_FRAGMENT
        } else {
            -1
        }
    }

    companion object {
        const val ARG_START_FRAGMENT_ID = "ARG_START_FRAGMENT_ID"

        // keys for saved instance
        private const val SAVED_INSTANCE_LAST_STATE = "LAST_STATE"
        private const val SAVED_INSTANCE_FRAGMENT_BUNDLE = "FRAGMENT_BUNDLE"

        const val PAYWALL_TYPE_FOR_COLLECTION = 0
        const val PAYWALL_TYPE_FOR_CONTENT_ITEM = 1
        const val PAYWALL_TYPE_FOR_PROJECT = 2
        const val PAYWALL_TYPE_SUBSCRIPTIONS_ONLY = 13
        /**
         * Fragment ids read from ARG_START_FRAGMENT_ID and LAST_STATE; switchFragment and
         * getFragmentId must map them consistently.
         */
        const val TWX_SETTINGS_FRAGMENT = 0
        const val TWX_REPORT_A_PROBLEM_FRAGMENT = 1
        const val TWX_ENTITLEMENTS_FRAGMENT = 2
        private const val TWX_ERROR_FRAGMENT = 3
        const val TWX_PAYWALL_FRAGMENT = 4
        const val TWX_WEBVIEW_FRAGMENT = 5

        // used by fragments to get the custom bundle handed to switchFragment
        const val TWX_ARG_CUSTOM = "custom"

        // used by fragments to get their saved state back
        const val TWX_ARG_SAVED_INSTANCE = "FRAGMENT_SAVED_INSTANCE"

        const val TWX_DISPLAY_PAYWALL_RESTORE_BUTTON = "displayPaywallRestoreButton"

        /**
         * Item ids given to the menu entries built in onCreateOptionsMenu.
         */
        const val MENU_ITEM_SEND = 102
        const val MENU_ITEM_SETTINGS = 103
    }
}
