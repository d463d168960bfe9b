/*
 * Starts the reader and decides which project loads and how. The project id comes from the intent
 * or, failing that, from the reader settings. The loading view goes up first, then one path runs:
 * a preview built from a local XML publication list, a direct database read when the
 * instrumented-test mock flag is set, or a platform configuration call. loadProject reads the
 * project and root collection in a database task and stores them in the companion and in the base
 * class's project. It then sends the user to entitlements, waits for the search database, or
 * navigates to the root collection. The loading view and the error popup replace each other as the
 * content view.
 */
package com.allalin.articlelibrary.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutProjectLoadingBinding
import com.allalin.articlelibrary.databinding.LayoutProjectPopUpBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.base.TWXBaseActivity
import com.allalin.articlelibrary.util.TWXAppIntentExtra
import org.w3c.dom.Element
import java.io.File
import java.util.Timer
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The launcher: loads the project configuration from the distribution platform, shows the loading
 * view (or the error popup with its settings and close buttons) meanwhile, waits for the search
 * database in offline mode, and then opens the root collection. The project and root collection it
 * loaded stay in the companion for the other screens.
 */
class TWXProjectActivity : TWXBaseActivity() {

    /**
     * Shared by every instance and rewritten on each loadProject result, so both values can be
     * null until a load succeeds.
     */
    companion object {
        var project: TWXProject? = null

        var rootCollection: TWXCollection? = null
    }

    var context: Activity? = null
    /**
     * Set to true every time the close alert opens; nothing in this class resets it.
     */
    var isCloseButtonClicked = false
    /**
     * Cleared just before a search-database job is queued; checkGoToCollectionOffline moves on
     * only when this and waitsForSearchDatabase are both true.
     */
    var isSearchDatabaseDownloaded = false
    /**
     * When set, the next return from the entitlements screen asks for the configuration again, and
     * the flag is cleared so that one return makes one call.
     */
    var needsEntitlementRecall = false
    /**
     * Point at whichever layout was inflated last, because createLoadingView and
     * createErrorPopupView both reassign them.
     */
    var settingsButton: ImageView? = null
    var closeButton: ImageView? = null

    private var projectId: String? = null
    private var notificationLink: String? = null
    /**
     * True only for offline projects waiting on the search database; cleared on the first
     * navigation so a second check cannot open the collection again.
     */
    private var waitsForSearchDatabase = false
    /**
     * Set when goToCollection navigates; never reset here.
     */
    private var hasGoneToCollection = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // The intent's project extra wins; projectId is null only if both it and the settings'
        // application id are null.
        projectId = intent.getStringExtra(TWXAppIntentExtra.TWX_PROJECT_ID_INTENT_EXTRA) ?: TWXReaderSettings.applicationId()
        // Kept until goToCollection opens it once.
        notificationLink = intent.getStringExtra(TWXAppIntentExtra.TWX_PROJECT_NOTIFICATION_LINK)
        // Shown before any loading starts so that a later error can replace it with the popup.
        createLoadingView()

        // Checked in order: preview app type, then the instrumented-test flag (database only, no
        // network), then a platform call without cache.
        when {
            TWXAppIntentExtra.TWX_APP_TYPE_PREVIEW == intent.getStringExtra(TWXAppIntentExtra.TWX_APP_TYPE) -> loadPreviewProject()
            intent.getBooleanExtra(TWXAppIntentExtra.TWX_APP_USE_MOCK_DATA_INSTRUMENTED_TEST, false) -> loadProject(false)
            else -> loadProjectConfiguration(false)
        }
    }

    private fun createLoadingView() {
        val binding = LayoutProjectLoadingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        settingsButton = binding.btnSettings
        closeButton = binding.btnClose
        showCloseButton()
        binding.loadingContent.text = getString(R.string.loading)
        binding.btnSettings.setOnClickListener { openSettings() }
        // The loading view passes its own callback to askToClose; the popup passes a different
        // one.
        binding.btnClose.setOnClickListener { askToClose(TWXProjectActivityLoadingViewCallback(this)) }
    }

    fun createErrorPopupView(message: String) {
        val binding = LayoutProjectPopUpBinding.inflate(layoutInflater)
        setContentView(binding.root)
        settingsButton = binding.btnSettings
        closeButton = binding.btnClose
        showCloseButton()
        binding.loadingContent.text = message
        binding.loadingIndicatorHorizontal.visibility = View.GONE
        // Retry goes back to the loading view and, unlike the first launch, lets the call use the
        // cache.
        binding.button.setOnClickListener {
            createLoadingView()
            loadProjectConfiguration(true)
        }
        binding.btnSettings.setOnClickListener { openSettings() }
        binding.btnClose.setOnClickListener { askToClose(TWXProjectActivityPopupCallback(this)) }
    }

    private fun openSettings() {
        // Before any load both values are null, and the settings screen gets them as they are.
        TWXNavigator.navigateToSettingsForProject(Companion.project, rootCollection, null, this)
    }

    /**
     * The close button shows only where "OK" closes the project: TWXActivityKit.finishWithMessage
     * finishes for a scanner, the caller of a scanned app.
     */
    private fun showCloseButton() {
        // Rechecked on every view creation and after the entitlements screen returns.
        closeButton?.visibility = if (TWXReaderSettings.isScannedApp()) View.VISIBLE else View.GONE
    }

    private fun askToClose(callback: com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion) {
        // The flag is set before the OK/Cancel alert shows, whichever choice follows.
        isCloseButtonClicked = true
        TWXAlerter.showOkCancel("", getString(R.string.close_project_text), this, getString(R.string.fx_string_ok), getString(R.string.cancel), callback)
    }

    /**
     * Asks the platform for the project; TWXProjectActivityConfigurationResponseCallback then loads
     * it or shows the error popup.
     */
    fun loadProjectConfiguration(useCache: Boolean) {
        // Sends the loaded project's entitlement token, which is null on the first launch because
        // no project is loaded yet.
        ApplicationCalls.application(this, projectId, Companion.project?.entitlementToken, useCache, TWXProjectActivityConfigurationResponseCallback(this))
    }

    fun errorMessages(t: Throwable?) {
        // Without a network the no-connection text wins even when the throwable has a message;
        // with a network the throwable's message is used, else the same text.
        val message = if (!TWXDeviceKit.isInternetAvailable(this)) getString(R.string.error_no_network_connection)
            else t?.message ?: getString(R.string.error_no_network_connection)
        createErrorPopupView(message)
    }

    /**
     * Reads the stored project and its root collection. A project that needs a sign-in first opens
     * the entitlements screen; an offline project waits for its search database; every other one
     * goes to its root collection.
     */
    fun loadProject(fromPreview: Boolean) {
        // With no project id nothing loads and the loading view stays.
        val id = projectId ?: return
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<TWXProject?> {
            override fun executeQuery(database: TWXDatabase): TWXProject? {
                // The root collection is set inside the query as a side effect, so it is already
                // in place when onResult runs.
                rootCollection = database.collectionsDao()!!.getRoot(id)
                return database.projectsDao()!!.getProjectById(id)
            }

            override fun onResult(result: Any?) {
                val loaded = result as TWXProject?
                Companion.project = loaded
                // Through the base class: the companion's project has the same JVM field name.
                (this@TWXProjectActivity as TWXBaseActivity).project = loaded
                // A missing project or a missing root collection shows the "nothing here" popup;
                // the companion still keeps what was read.
                if (loaded == null || rootCollection == null) {
                    createErrorPopupView(getString(R.string.error_view_nothing_here))
                    return
                }
                // Taken only when all three hold: entitlements are supported, no token is stored
                // yet, and the root needs entitlements. The task is scheduled with zero delay on
                // the Timer's thread and gets a Handler on the main looper.
                if (loaded.supportsEntitlements() && !loaded.hasEntitlementToken() && rootCollection!!.requiresEntitlements) {
                    val timer = Timer()
                    timer.schedule(TWXProjectActivityOnActivityResultTask(Handler(Looper.getMainLooper()), this@TWXProjectActivity, this@TWXProjectActivity, timer), 0)
                    return
                }
                // Reset before queuing, so a flag left from an earlier run cannot release the
                // offline wait early.
                isSearchDatabaseDownloaded = false
                // Queued for every project that gets this far, online or offline; skipped when
                // there is no job manager.
                TWXDownloadManager.getJobManager(this@TWXProjectActivity)?.addSearchDatabaseJob(id, TWXProjectActivitySearchDatabaseListener(this@TWXProjectActivity))
                if (loaded.offlineMode || loaded.keepAllDataOffline) {
                    waitsForSearchDatabase = true
                    // Proceeds at once only if the database is already marked downloaded;
                    // otherwise the loading view stays.
                    checkGoToCollectionOffline()
                } else {
                    TWXProjectActivityStartLoadingCallback(this@TWXProjectActivity).callback()
                }
            }
        })
    }

    fun checkGoToCollectionOffline() {
        // Both flags must hold, and the wait is cleared before navigating so that repeated calls
        // navigate once.
        if (waitsForSearchDatabase && isSearchDatabaseDownloaded) {
            waitsForSearchDatabase = false
            goToCollection(false)
        }
    }

    fun goToCollection(fromPreview: Boolean) {
        val loaded = Companion.project ?: return
        (this as TWXBaseActivity).project = loaded
        // Stores whether this is a preview; the browse screen reads it to hide its reload button.
        TWXPreferences.setTwixlPreviewPublication(fromPreview, this)
        hasGoneToCollection = true
        TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, loaded, this, false, 0)
        // Opened after the root collection and cleared first, so a link opens once per activity.
        notificationLink?.let {
            notificationLink = null
            TWXUrlNavigator(it, this, loaded, rootCollection).start()
        }
    }

    fun stopDownloadingOffline() {
        // Does nothing when no project is loaded.
        Companion.project?.let { TWXDownloadManager.getJobManager(this)?.stopArticles(it) }
    }

    /**
     * Builds the preview project from the local publication list that the preview extras name: its
     * root element's title and showTOC attributes and one article node per publication.
     */
    private fun loadPreviewProject() {
        // A missing root path becomes empty, and the app path falls back to the root path.
        val rootPath = intent.getStringExtra(TWXAppIntentExtra.TWX_PREVIEW_ROOT_PATH) ?: ""
        val appPath = intent.getStringExtra(TWXAppIntentExtra.TWX_PREVIEW_APP_PATH) ?: rootPath
        val fileName = intent.getStringExtra(TWXAppIntentExtra.TWX_PREVIEW_FILENAME) ?: ""
        projectId = "Preview"
        try {
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File(rootPath, fileName))
            val root: Element = document.documentElement
            val articles = root.getElementsByTagName("article")
            val title = root.getAttribute("title")
            // Only a case-insensitive "false" hides the TOC; a missing attribute reads as "" and
            // keeps it.
            val showToc = !"false".equals(root.getAttribute("showTOC"), ignoreCase = true)
            TWXDatabaseHelper.executeTask(this, TWXProjectActivityPreviewProjectCallback(title, articles.length, articles, showToc, appPath, this))
        } catch (e: Exception) {
            TWXLogger.error(e)
            createErrorPopupView(e?.message ?: getString(R.string.error_view_nothing_here))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Missing data or a missing extra counts as MESSAGE_JUST_BACK.
        val message = data?.getIntExtra(TWXActivityKit.MESSAGE_TAG, TWXActivityKit.MESSAGE_JUST_BACK) ?: TWXActivityKit.MESSAGE_JUST_BACK
        when {
            // Checked in order: an entitlements return that needs a recall reloads the
            // configuration.
            requestCode == TWXActivityKit.kEntitlementsRequestCode && needsEntitlementRecall -> {
                needsEntitlementRecall = false
                showCloseButton()
                loadProjectConfiguration(false)
            }
            // A navigation-stack return asking for root, refresh or reload restarts from the
            // loading view.
            requestCode == TWXActivityKit.kNavigationStackCode && (message == TWXActivityKit.MESSAGE_GO_TO_ROOT || message == TWXActivityKit.MESSAGE_REFRESH || message == TWXActivityKit.MESSAGE_RELOAD_DATA) -> {
                createLoadingView()
                loadProjectConfiguration(false)
            }
            // Any other navigation-stack return finishes the launcher; other request codes are
            // ignored.
            requestCode == TWXActivityKit.kNavigationStackCode -> finish()
        }
    }

    override fun onDatabaseError(e: Exception?) {
        // Database failures show the popup with the exception's message or the "nothing here"
        // text.
        createErrorPopupView(e?.message ?: getString(R.string.error_view_nothing_here))
    }
}
