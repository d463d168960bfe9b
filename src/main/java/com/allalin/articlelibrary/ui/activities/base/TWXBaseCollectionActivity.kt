package com.allalin.articlelibrary.ui.activities.base

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDateKit
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXDrawableKit
import com.allalin.articlelibrary.kits.TWXHttpKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.TWXUrlNavigator
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.loading.fragment.TWXDownloadProgressFragment
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.pageslibrary.views.webview.TWXWebView

import java.io.Serializable
import java.util.ArrayList
import java.util.ConcurrentModificationException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

//start TWXBaseCollectionActivity
abstract class TWXBaseCollectionActivity : TWXBaseActivity() , TWXMenuItemsClickListener , TWXWebView.CustomViewListener , TWXBaseCollectionAdapter.CollectionAdapterListener, TWXDownloadSubscribe.TWXDownloaderSubscriber {

    /**
     * Null until the style query started in onCreate returns. It may still be null when
     * onStyleLoaded runs, and it goes into every progress fragment bundle.
     */
    var style: TWXCollectionStyle? = null
    /**
     * Created in onCreate only when both collection and project are present. checkDownloadingState
     * posts it again every 6000 ms, and onStop removes it.
     */
    private var runnable: Runnable? = null
    /**
     * Set to true by fullReload and forceFullReloadWithHUD. No method in this class sets it back
     * to false.
     */
    var isFullReloadNeeded = false
    /**
     * Sent back to the caller as "contentItemClicked" in the result of onBackPressed.
     */
    internal var clickedContentItem: TWXContentItem? = null
    /**
     * Set to this in onCreate. The null checks further down guard calls that could come before
     * that assignment.
     */
    internal var context: Context? = null
    /**
     * Serves three roles: the fragment tag of the progress fragment, the key of the saved
     * unfinished-download marker, and the suffix of the "offline_" tag prefix that download
     * updates must carry. It starts as the screen's own collection id.
     */
    internal var downloadId: String? = null
    // The collection that downloadId names: this screen's own, or one that a cell links to.
    private var downloadCollection: TWXCollection? = null
    /**
     * Becomes true only in setDownloadCompleted, once the progress bar reads 100. onResume replays
     * completion while it is true, and onBackPressed then returns result 10.
     */
    private var isDownloadComplete = false

    /**
     * Put into the first progress bundle. retryToggleOfflineOptionCollectionOnline compares
     * totalSizeToDownload with the free-space limit.
     */
    internal var sizeDownloaded = 0L
    internal var totalSizeToDownload = 0L

    /**
     * Becomes true only after the add transaction commits without an IllegalStateException.
     */
    protected var isDownloadFragmentDisplayed = false
    /**
     * Set by onTrimMemory when the UI is hidden. onResume then refreshes the project from the
     * server and clears the flag.
     */
    private var isAppInBackground = false
    /**
     * Makes sure the project directory is cleaned up only once, even if several "invalid app key"
     * failures arrive.
     */
    private var isProjectBeingDeleted = false

    /**
     * Flags from back navigation and from removing the offline files. isDownloadRemoved alone
     * makes onBackPressed return result 10.
     */
    internal var isDownloadCancelled = false
    internal var isDownloadRemoved = false

    /**
     * Once true, reloadData no longer opens the paywall, so each instance shows it at most once.
     */
    protected var paywallActivityCalled = false

    /**
     * Bound to the main looper, so the polling runnable runs on the UI thread, where
     * invalidateOptionsMenu may be called.
     */
    protected val refresh = Handler(Looper.getMainLooper())
    /**
     * Per-file total sizes, filled from the job manager's download status. They are nullable
     * because the status map casts can return null. The zip sizes turn percentage progress into
     * bytes.
     */
    internal var offlineZipFiles : MutableMap<String, Long>? = hashMapOf()
    internal var offlineImages : MutableMap<String, Int>? = hashMapOf()
    /**
     * Compared case-insensitively with the collection's openCollectionAs value when a download
     * completes.
     */
    private val openCollectionAsDetail = "detail"
    /**
     * Flipped by menu item 4 and passed to installDebugButton when the menu is rebuilt.
     */
    var isShowDebugInfo: Boolean = false
        private set
    /**
     * True while a download confirmed through a dialog is running. During that time menu item 5 is
     * ignored and back does not call goBack. It is cleared on completion and after every back
     * press.
     */
    internal var isIconDownloadOnDemand = false
    /**
     * Companion state is shared by all instances. An on-demand flag set on one collection screen
     * is seen by the next one, and the button text set by setButtonText reaches any restored
     * fragment.
     */
    companion object {
        private var progressFragmentButton: String? = null
        internal var isOnDemand = false
    }

    /**
     * Writes the three parcelables under the same keys that onCreate reads. Any exception is
     * caught, so a failure leaves the bundle without them instead of crashing.
     */
    override fun onSaveInstanceState(outState: Bundle) { try {
        super.onSaveInstanceState(outState)
        if (project != null) outState.putParcelable("project", project)
        if (collection != null) outState.putParcelable("collection", collection)
        if (contentItem != null) outState.putParcelable("contentItem", contentItem)
        }catch (e : Exception){
        }
    }

    /**
     * The saved state is read first, then the intent fills whatever is still null, and both happen
     * only when the intent has extras. Everything after that needs both collection and project,
     * otherwise the activity keeps no style, poll or downloadId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.context = this

        intent.setExtrasClassLoader(TWXCollection::class.java.classLoader)
        intent.setExtrasClassLoader(TWXProject::class.java.classLoader)
        if (intent.extras != null) {
            if (savedInstanceState != null) {
                project = savedInstanceState.getParcelable("project")
                collection = savedInstanceState.getParcelable("collection")
                contentItem = savedInstanceState.getParcelable("contentItem")
            }
            if (collection == null) collection = intent.getParcelableExtra("collection")
            if (project == null) project = intent.getParcelableExtra("project")
            if (contentItem == null) contentItem = intent.getParcelableExtra("contentItem")
        }

        if(collection != null && project != null) {
            // Defaults to the screen's own collection, so updates tagged "offline_<collection id>"
            // match even before any download has started here.
            downloadId = collection!!.id

            if (contentItem == null)
                // The item that links to this collection is looked up asynchronously as the
                // clicked item (GetContentItemFromCollectionCallback).
                getContentItemFromCollection( project!!  , collection!! )
            else
                clickedContentItem = contentItem

            // A root collection opened without an item gets transitions configured. onBackPressed
            // makes the same check on the way out.
            if (collection!!.isRoot && contentItem == null)
                TWXActivityKit.configureTransitions(this)

            // Only the exact value "N" hides the back button. A missing extra or any other value
            // keeps the current setting.
            if (intent.hasExtra("show.back.button") && intent.getStringExtra("show.back.button") == "N") {
                showBackButton = false
            }

            setOptionActionBar(
                showBackButton,
                collection?.title)

            // onResult calls onStyleLoaded whether or not a matching style row was found.
            TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXCollectionStyle> {
                override fun executeQuery(database: TWXDatabase): TWXCollectionStyle? {
                    if (project != null && collection != null) {
                        style = database.collectionStyleDao()
                            .getFromCollectionStyleId(
                                project!!.id, collection!!.collectionStyleId
                            )
                    }
                    return style
                }
                override fun onResult(result: Any?) {
                    onStyleLoaded()
                }
            })

            runnable = Runnable{ checkDownloadingState() }
            // The poll starts only for a collection already marked offline while its project is
            // downloading, and it checks again after 6 seconds.
            if (collection!!.isOffline) {
                if(context != null){
                    if(TWXDownloadManager.getJobManager(context!!).isDownloadingProject(project!!.id)) {
                        refresh.postDelayed(runnable!!, 6000)
                    }
                }
            }
        }
    }

    /**
     * Subclass hook, run after the style query finishes. style may be null at that point.
     */
    abstract protected fun onStyleLoaded()

    /**
     * Item ids 4 and 5 are handled here and always return true. Any other item, with home first
     * stopping the download, goes to TWXActivityKit and then falls back to the superclass.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when {
            menuItem.itemId == 4 -> {
                toggleDebugOption()
            }
            menuItem.itemId == 5 -> {
                // Item 5 does nothing while a dialog-confirmed download is running. runOnUiThread
                // lets the toggle call back from any thread before the menu is redrawn.
                if(!isIconDownloadOnDemand) {
                    toggleOfflineOption(object : TWXCallbackWithResult<Boolean> {
                        override fun callback(result: Boolean?) {
                            runOnUiThread { invalidateOptionsMenu() }
                        }
                    })
                }
            }
            else -> {
                if (menuItem.itemId == android.R.id.home) {
                    stopDownload()
                }
                return TWXActivityKit.onOptionsItemSelected(this, this, menuItem, project, collection, null) || super.onOptionsItemSelected(menuItem)
            }
        }
        return true
    }

    /**
     * Stops the screen's own collection rather than downloadCollection, clears the saved marker
     * and unsubscribes, so no further updates reach this activity after home is pressed.
     */
    private fun stopDownload() {
        if(collection != null) {
            TWXDownloadManager.getJobManager(this)
                .stopDownloadingCollections(project!!, arrayOf(collection!!))
        }
        TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(
            downloadId
        )
        TWXDownloadSubscribe.remove(this)
    }

    protected open fun toggleDebugOption(){
        isShowDebugInfo = !isShowDebugInfo
        invalidateOptionsMenu()
    }

    /**
     * Cancels the tracked download, clears the marker and unsubscribes before the result is set.
     * The caller receives result code 10 with the clicked item only when a download finished or
     * its files were removed here.
     */
    override fun onBackPressed() {

        isDownloadCancelled = true
        stopDownloadingOfflineCollection()
        TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(
            downloadId
        )

        TWXDownloadSubscribe.remove(this)
        if(collection != null) {
            if(collection!!.isRoot && (contentItem == null))
                TWXActivityKit.configureTransitions(this)
        }

        if (isDownloadComplete || isDownloadRemoved) {
            val intent = Intent()
            intent.putExtra("contentItemClicked", clickedContentItem as Parcelable?)
            setResult(10, intent)
        }
        isOnDemand = false
        invalidateOptionsMenu()

        // On a scanned-app root screen with no back button, leaving needs confirmation, and only
        // an "OK" answer calls goBack.
        if (collection != null && collection!!.isRoot && TWXReaderSettings.isScannedApp() && !showBackButton)
            TWXAlerter.showOkCancel(
                    "", resources.getString(R.string.close_project_text),
                context, resources.getString(R.string.fx_string_ok), resources.getString(R.string.cancel),
                object : TWXCallbackCompletion {
                    override fun complete(error: String?) {
                        when (error) {
                            "OK" -> goBack()
                            else -> {
                            }
                        }
                    } })
        else if(!isIconDownloadOnDemand)
            goBack()
            // This line sits outside the else branch, so it runs after every back press, including
            // the ones where goBack was skipped.
            isIconDownloadOnDemand = false
    }

    /**
     * Lets the dialog callback and the else branch reach the superclass back handling. Code inside
     * an anonymous object cannot call the activity's super directly.
     */
    private fun goBack() { super.onBackPressed() }

    /**
     * Prefers downloadCollection, so a download started for a linked collection is the one that
     * gets stopped, and falls back to the screen's own collection.
     */
    private fun stopDownloadingOfflineCollection(){
        val collection = downloadCollection ?: collection
        if(collection!= null) {
            TWXDownloadManager.getJobManager(this)  .stopDownloadingCollections(project!!,
               arrayOf(collection))
        }
    }

    /**
     * Shows the info banner in red with the text and hides it after 5000 ms. The Timer fires on
     * its own thread, so hiding is posted back to the UI thread. The three views must exist in the
     * layout, or the non-null assertions throw.
     */
    fun displayError(errorText: String?) {
        runOnUiThread {
            val layout = findViewById<LinearLayout>(R.id.info_container)!!
            val image = findViewById<ImageView>(R.id.info_image)!!
            val text = findViewById<TextView>(R.id.info_text)!!
            layout.visibility = View.VISIBLE

            val anim = AnimationUtils.loadAnimation(context, R.anim.slide_animation_in)
            layout.startAnimation(anim)
            layout.setBackgroundColor(Color.RED)
            text.text = errorText
            image.setImageResource(R.drawable.ic_error)

            Timer().schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        val animOut = AnimationUtils.loadAnimation(context,
                            R.anim.slide_animation_out
                        )
                        layout.startAnimation(animOut)
                        layout.visibility = View.GONE
                    }
                } }, 5000)
        }
    }

    /**
     * The download button is added only on the browse screen, for a non-root, non-atomic offline
     * collection whose project is downloading. The debug button appears only in debug mode. A
     * scanned-app root screen without a back button gets a close icon as its up indicator.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        setOverflowButtonColor()

        configureWithProject(project, showBackButton, actionBarTitle)
        if(context is TWXBrowseCollectionActivity ){
            if(collection != null) {
                if(!collection!!.isRoot && !collection!!.isAtomic) {
                    if (collection!!.isOffline) {
                        if (TWXDownloadManager.getJobManager(this)
                                .isDownloadingProject(project!!.id)
                        ) {
                            installDownloadButton(menu, project)
                        }
                    }
                }
            }
        }
        if(TWXDebugKit.isDebugMode()){
            installDebugButton(menu, project, isShowDebugInfo)
        }

        if(supportActionBar != null && TWXReaderSettings.isScannedApp() && collection != null &&  collection!!.isRoot && !showBackButton) {


            val upIcon: Drawable? = ContextCompat.getDrawable(this, com.allalin.pdflibrary.R.drawable.ic_close)
            if (upIcon != null) {
                // The project's own navBarTintColor overrides the reader-wide tint when it is set.
                // The overflow button listener uses the same rule.
                var finalColor = TWXReaderSettings.navBarTintColor()
                if (project?.navBarTintColor != null) {
                    finalColor = TWXColorKit.parseColor(project!!.navBarTintColor!!)
                }
                TWXDrawableKit.setTintColorSrcIn(upIcon, finalColor)
            }
            supportActionBar!!.setHomeAsUpIndicator(upIcon)
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        }
        return super.onCreateOptionsMenu(menu)
    }
    /**
     * Empty hook. renewCollectionOffline calls it after the offline state changes, so subclasses
     * can rebind the item.
     */
    open fun reloadContentItem(contentItem: TWXContentItem?) { }
    /**
     * The overflow button is found by its content description only after layout, so a
     * global-layout listener does the tinting and then removes itself.
     */
    private fun setOverflowButtonColor(){
        val string1 = getString(R.string.abc_action_menu_overflow_description)
        val decorView = window.decorView as ViewGroup
        val viewTreeObserver = decorView.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(overflowButtonLayoutListener(
            decorView, string1, this, viewTreeObserver))
    }
    /**
     * Reposts itself only while the project is still downloading, so polling stops on its own once
     * the download ends. Each tick redraws the menu, which adds or drops the download button.
     */
    protected fun checkDownloadingState() {
        if(collection != null) {
            if(collection!!.isOffline && context != null){
                if(TWXDownloadManager.getJobManager(context!!).isDownloadingProject(project!!.id)) {
                    refresh.postDelayed(runnable!!, 6000)
                    invalidateOptionsMenu()
                }
            }
        }
    }

    /**
     * The purchase check runs on the database thread. The callback then either cancels a running
     * download or asks to remove the files.
     */
    internal fun toggleOfflineOptionCollectionOffline(project: TWXProject?,
    collection: TWXCollection, contentItem: TWXContentItem?, result : TWXCallbackWithResult<Boolean>){
        TWXDatabaseHelper.executeTask(this, toggleOfflineOptionCollectionOfflineRoomCallback(project, collection, this, contentItem, result
            ))
    }

    /**
     * A null collection only shows a toast, and the result callback is not called.
     */
    internal fun toggleOfflineOptionCollectionOnlineOnDemandWithDialog(project: TWXProject?,
        collection: TWXCollection?, result : TWXCallbackWithResult<Boolean>){
        if (collection == null) runOnUiThread { Toast.makeText(context, "Nothing to download", Toast.LENGTH_LONG).show() } else {
            TWXDatabaseHelper.executeTask(this,
                toggleOfflineOptionCollectionOnlineOnDemandWithDialogRoomCallback(project, collection,this, result
                ))
        }
    }

    /**
     * Subscribes first, then records downloadId and downloadCollection, which completion, retry,
     * stop and back navigation later use. If the job manager reports the collection already
     * downloaded, it is marked offline and completion runs at once. Otherwise the progress
     * fragment is shown and canOfflineDownload decides the rest.
     */
    internal fun toggleOfflineOptionCollectionOnline(project: TWXProject?, collection: TWXCollection?,
                                                     downloadId: String?){
        TWXDownloadSubscribe.subscribe(this)
        if(collection != null) {
            val activity = this
            this.downloadId = downloadId
            downloadCollection = collection
            TWXDownloadManager.getJobManager(context!!).isOfflineDownloaded(project!!,
                arrayOf(collection), object : TWXCallbackWithResult<Boolean> {
                    override fun callback(result: Boolean?) {
                        if (!result!!) {
                            activity.setDownloadProgressFragmentFirstTime(
                                project,
                                collection, downloadId!!
                            )
                            if (context != null) {
                                TWXDownloadManager.getJobManager(context!!).canOfflineDownload(project, arrayOf(collection),
                                    ToggleOfflineDownloadInfoCallback(this@TWXBaseCollectionActivity, activity,
                                        downloadId, collection, project))
                            }
                        } else {
                            renewCollectionOffline(true)
                            activity.onDownloadOfflineComplete(downloadId!!)
                        }
                    }
                }
            )
        }
    }

     /**
      * Stops the current job before checking space. A limit below 1 skips the check. For example,
      * maxFreeSpace 500 with 800 to download shows the no-space error and starts nothing, while a
      * limit of 0 always restarts the download.
      */
     fun retryToggleOfflineOptionCollectionOnline() {
         val collection = downloadCollection ?: collection
         stopDownloadingOfflineCollection()
         val maxFreeSpace = TWXReaderSettings.maxFreeSpace(context)
         if(1 <= maxFreeSpace && maxFreeSpace < totalSizeToDownload){
             (supportFragmentManager.findFragmentByTag(downloadId) as? TWXDownloadProgressFragment)?.setNoSpaceLeftError(totalSizeToDownload)
         } else {
             if (context != null && collection != null) {
                 TWXDownloadManager.getJobManager(context!!).startDownloadingCollections(project!!,
                     arrayOf(collection))
             }
         }
    }

    /**
     * A collection already offline goes to the removal path with no item. Anything else, including
     * a null collection, goes to the icon on-demand path, which does nothing for null. project
     * must be set.
     */
    protected fun toggleOfflineOption(result : TWXCallbackWithResult<Boolean>){

        if(collection != null && collection!!.isOffline)
            toggleOfflineOptionCollectionOffline(project!!, collection!!,
                null, result)
        else
            toggleOfflineOptionCollectionOnlineIconOnDemand(project!!, collection, result)

    }

    private fun toggleOfflineOptionCollectionOnlineIconOnDemand(project: TWXProject,
                                                        collection: TWXCollection?,result: TWXCallbackWithResult<Boolean>){
        if(collection != null) {
            TWXDatabaseHelper.executeTask(this, toggleOfflineOptionCollectionOnlineIconOnDemandRoomCallback(
                    project, collection,this, result ))
        }
    }

    /**
     * The target collection and the project are resolved from the long-pressed cell on the
     * database thread before any dialog appears.
     */
    protected fun toggleLongPressOfflineCollectionOption(item: TWXContentItem,
    callback: TWXCallbackWithResult<Boolean>){
        TWXDatabaseHelper.executeTask(context,
            toggleLongPressOfflineCollectionOptionRoomCallback(item,this, callback))
    }
    /**
     * Same resolution as the long press, but it always offers to download, even for a collection
     * that is already offline.
     */
    protected fun toggleDownloadIconClickedOfflineCollectionOption(item: TWXContentItem,
                                                        callback: TWXCallbackWithResult<Boolean>){
        TWXDatabaseHelper.executeTask(context,
                toggleDownloadIconClickedOfflineCollectionOptionRoomCallback(item,this, callback))
    }

    /**
     * A purchased collection starts downloading with no dialog. An unpurchased one does nothing,
     * and the result callback is never called.
     */
    internal fun toggleOfflineOptionCollectionOnlineOnDemandWithoutDialog(project: TWXProject?,
    collection: TWXCollection?, result : TWXCallbackWithResult<Boolean>){
        if (collection == null) runOnUiThread { Toast.makeText(context, "Nothing to download", Toast.LENGTH_LONG).show() } else {
            TWXDatabaseHelper.executeTask(this,
                toggleOfflineOptionCollectionOnlineOnDemandWithoutDialogRoomCallback(project, collection, result, this))
        }
    }

    /**
     * Starts automatically only for an atomic or on-demand collection that is not yet offline, has
     * no saved unfinished download and is not already followed by this activity. This stops a
     * second start when reloadData runs again or the activity is recreated.
     */
    private fun toggleOfflineCollection() {
        if(collection != null) {
            if ((collection!!.isAtomic || isOnDemand) && !collection!!.isOffline
                && !TWXDownloadSubscribe.subscriberUnfinishedDownloadExists(downloadId)
                && !TWXDownloadSubscribe.isSubberSubscribed(this)
            ) {
                toggleOfflineOptionCollectionOnline(project!!, collection, downloadId)
            }
        }
    }

    /**
     * Same first two conditions as toggleOfflineCollection, without the subscription checks.
     */
    protected fun isToggleOfflineCollection(): Boolean {

        if(collection != null) {
            if ((collection!!.isAtomic || isOnDemand) && !collection!!.isOffline) return true
        }

        return false
    }

    /**
     * Menu items are enabled again after any returned activity, whatever the request or result
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        menuItemEnableAlViewsAgain()
    }
    /**
     * Returns 2 when data is null or the extra is missing.
     */
    protected fun getResultMessage(data: Intent?): Int {
        return data?.getIntExtra("com.allalin.twixlreader.MESSAGE", 2) ?: 2
    }

    /**
     * Writes only when the stored flag differs from newOffline. The shared collection object is
     * changed on the database thread and inserted again in a transaction. The menu and the item
     * are refreshed afterwards.
     */
    internal fun renewCollectionOffline(newOffline: Boolean) {

        // A linked collection's download: its job marks that one, and the cells are bound again to
        // show it, as the write below does for the screen's own collection.
        if (collection != null && collection!!.id != downloadId) reloadContentItem(contentItem)
        else if (collection!= null) {
            if (collection!!.isOffline != newOffline) {
                TWXDatabaseHelper.executeTask(context, object : RoomCallback<Any> {
                    override fun executeQuery(db: TWXDatabase): Any? {
                        collection!!.isOffline = newOffline
                        db.runInTransaction {
                            db.collectionsDao().insert(collection!!)
                        }
                        return null
                    }

                    override fun onResult(result: Any?) {
                        invalidateOptionsMenu()
                        reloadContentItem(contentItem)
                    }
                })
            }
        }

    }

    /**
     * Reacts only to this screen's downloadId, compared ignoring case, and only until
     * isDownloadComplete is set. When the bar is below 100, the job manager confirms the download
     * before the bar is filled and completion runs on the UI thread.
     */
    override fun onDownloadOfflineComplete(downloadId: String) {
        if (downloadId.equals(this.downloadId, true) && !isDownloadComplete) {
        val activity = this
        val ftf  = (supportFragmentManager.findFragmentByTag( downloadId) as? TWXDownloadProgressFragment )
            if( ftf  != null) {
                if(ftf.valueProgressBar != 100){
                    val collection = downloadCollection ?: collection
                    if(context != null && collection!= null) {
                        TWXDownloadManager.getJobManager( context!!)
                            .isOfflineDownloaded( project!!, arrayOf(collection),
                                object : TWXCallbackWithResult<Boolean> {
                                    override fun  callback( result: Boolean?) {
                                        if (result == true) {
                                            activity.runOnUiThread {
                                                ftf.setCompleteProgressBar()
                                                setDownloadCompleted(ftf)
                                            }
                                        }
                                    }
                                }
                            )
                    }
                }
            }
            // Called even when no fragment exists, and then it does nothing. The on-demand flags
            // are cleared either way.
            setDownloadCompleted(ftf)
            isOnDemand = false
            isIconDownloadOnDemand = false
            invalidateOptionsMenu()

        } else if (isDownloadComplete) {
            // Already complete but the tagged fragment is still attached, for example when
            // onResume replays completion. The flag is cleared and the method runs again to remove
            // the fragment. Because the flag is now false, the recursion ends after one more call.
            if((supportFragmentManager.findFragmentByTag
                    (downloadId) as? TWXDownloadProgressFragment )
                    != null) {
                isDownloadComplete = false
                isOnDemand = false
                onDownloadOfflineComplete(downloadId)
            }
        }
    }

    /**
     * Acts only when the fragment exists and its bar reads 100. For a pdf item the progress
     * fragment stays. In every other case it is removed before the marker is cleared and this
     * activity unsubscribes.
     */
    private fun setDownloadCompleted(ftf : TWXDownloadProgressFragment?) {
        if(ftf != null) {
            if (ftf.valueProgressBar == 100) {
                renewCollectionOffline(true)
                if (contentItem != null) {
                    if (!contentItem!!.contentType.equals("pdf", true)) {
                        removeLoadingFragment(downloadId)
                    }
                } else {
                    removeLoadingFragment(downloadId)
                }
                TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(
                    downloadId
                )
                TWXDownloadSubscribe.remove(this)
                isDownloadComplete = true

                // Collections opened as "detail" reload onto their first item once downloaded
                // (NavigateToFirstContentItemCallback). All others reload the list.
                if(collection?.openCollectionAs.equals(openCollectionAsDetail, true)) {
                    navigateToFirstContentItem(project!!, collection)
                }else{
                    reloadData()
                }
            }
        }
    }

    /**
     * Accepts any tag starting with "offline_" plus downloadId, so updates for other downloads are
     * ignored.
     */
    override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
        if (update.tag.startsWith("offline_$downloadId")) {
            val ftf  = (supportFragmentManager.findFragmentByTag( downloadId) as? TWXDownloadProgressFragment )
            if( ftf  != null) {
                // The first update seeds the fragment's per-file totals from offlineZipFiles so it
                // can weight the progress.
                if(ftf.offlineProgressZipFiles!!.isEmpty()){
                    ftf.setDefaultOfflineFileSizeProgress(offlineZipFiles!!)
                }
                ftf.onArticleDownloadedUpdateProgress(
                    update.stage, update.item.id,update.tag,
                    update.progress, offlineZipFiles!!, offlineImages!!)
            }
        }
    }

    /**
     * Each failed item for this download adds one to the fragment's error count.
     */
    override fun onDownloadFailed(update: TWXArticleUpdate) {
        if (update.tag.startsWith("offline_$downloadId")) {
            val ftf  = (supportFragmentManager.findFragmentByTag( downloadId) as? TWXDownloadProgressFragment )
            if( ftf  != null) {
                ftf.increseDownloadError()
            }
        }
    }

    /**
     * A commit after state is saved throws IllegalStateException. It is caught, so the fragment is
     * not added and the flag stays false.
     */
    internal fun addLoadingFragment(containerViewId: Int, fragment: Fragment,
                                    tag : String?) {
        try {
            supportFragmentManager.beginTransaction()
                    .add(containerViewId, fragment, tag).disallowAddToBackStack().commit()
            isDownloadFragmentDisplayed = true
        }  catch (ex: IllegalStateException) {
        }
    }

     /**
      * An IllegalStateException from a commit after state is saved is ignored, and the fragment
      * stays attached.
      */
     internal fun removeLoadingFragment(tag : String?) {
        try{
        if((supportFragmentManager.findFragmentByTag
                (
             downloadId) != null)
        ){
            supportFragmentManager.beginTransaction()
                .remove(supportFragmentManager.findFragmentByTag(
                     tag)!!).commit()
        }
        }catch (ex: IllegalStateException) {
        }
    }

    /**
     * The marker is saved only for a collection not yet offline that this activity still follows,
     * meaning a download is running. reloadFragmentDataIfNeeded later picks it up.
     */
    private fun saveFragmentStatusIfDownloadNotCompleted(){
        if (collection != null) {
            if (!collection!!.isOffline) {
                if(TWXDownloadSubscribe.isSubberSubscribed(this)){
                    TWXDownloadSubscribe.saveUnfinishedDownloadSubscriber(downloadId)
                }
            }
        }
    }

    /**
     * Runs when a progress fragment came back through the fragment manager and a saved marker
     * exists for downloadId. It reads the live status from the job manager, rebuilds the
     * fragment's bundle, subscribes again and clears the marker.
     */
    private fun reloadFragmentDataIfNeeded()  {
        val ftf  = (supportFragmentManager.findFragmentByTag( downloadId) as? TWXDownloadProgressFragment )
        if(ftf != null && collection != null){
            if(!collection!!.isOffline && TWXDownloadSubscribe.
                     subscriberUnfinishedDownloadExists(downloadId))
            {
                if(context != null) {
                    val values = TWXDownloadManager.getJobManager(context!!).getDownloadStatus(downloadId)
                    if (values != null) {
                        offlineImages = values["offlineImagesSize"] as MutableMap<String, Int>?
                        offlineZipFiles = values["offlineZipFilesSize"] as MutableMap<String, Long>?
                    }
                    TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXContentItem> {
                        override fun executeQuery(db: TWXDatabase): TWXContentItem? {
                            val items = db.itemDao().getAllFromCollectionId( project!!.id, collection!!.id) as ArrayList<TWXContentItem>
                            // Sorting by sortOrder makes the fragment show the item with the
                            // lowest sortOrder.
                            val sortedItems = items.sortedBy { it.sortOrder }
                            return sortedItems.firstOrNull()
                        }
                        override fun onResult(result: Any?) {
                            val fisrtContentItem = if (result is TWXContentItem) result else null
                            val bundle = Bundle()
                            bundle.putString("title", collection!!.title)
                            bundle.putParcelable("fisrtContentItem", fisrtContentItem)
                            bundle.putParcelable("style", style)
                            bundle.putSerializable("offlineImagesSize", offlineImages as Serializable?)
                            bundle.putSerializable("offlineZipFilesSize", offlineZipFiles as Serializable?)
                            bundle.putString("buttonText", progressFragmentButton)
                            if (values != null) {
                                // A finished file counts its full size, otherwise size/100 times
                                // the percent in whole numbers. For example, a 1050-byte file at
                                // 40% gives 1050/100 = 10, then 10 × 40 = 400.
                                var sizedownloaded = 0L
                                val progressFiles = values["offlineProgressZipFiles"] as MutableMap<String, Number>?
                                if (progressFiles != null) {
                                    try {
                                        if (offlineZipFiles != null) {
                                            for ((key, value) in progressFiles) {
                                                val valor = value.toInt()
                                                if (valor == 100) {
                                                    sizedownloaded += offlineZipFiles!![key]!!
                                                } else {
                                                    sizedownloaded += (offlineZipFiles!![key]!! / 100) *
                                                            valor
                                                }
                                            }
                                        }
                                    } catch (cme: ConcurrentModificationException) {
                                    }
                                }
                                val totalSize = values["totalSizeToDownload"] as Long
                                bundle.putLong("totalSizeToDownload",totalSize)
                                bundle.putLong("sizedownloaded", sizedownloaded)
                            }
                            ftf.setData(bundle)
                        }
                    })
                    // These two calls run at once, before the query's onResult builds the bundle.
                    TWXDownloadSubscribe.subscribe(this)
                    TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(downloadId)
                } } } }

    private fun setDownloadProgressFragmentFirstTime(project: TWXProject,
                                                     collection: TWXCollection, downloadId: String){
        TWXDatabaseHelper.executeTask( context,
            setDownloadProgressFragmentFirstTimeRoomCallback( project, collection, this, downloadId )
        )
    }

    /**
     * collection must not be null. The sizes come from the fields, so they are whatever they hold
     * when the fragment is first added.
     */
    internal fun firstBundleProgressFragment(collection: TWXCollection?,
                                             contentItem: TWXContentItem?): Bundle { return  Bundle().apply {
        putString("title", collection!!.title)
        putParcelable("fisrtContentItem", contentItem)
        putParcelable("style", style)
        putLong("totalSizeToDownload", totalSizeToDownload)
        putLong("sizedownloaded", sizeDownloaded)
    } }

    private fun navigateToFirstContentItem(project: TWXProject, collection: TWXCollection?) {
        TWXDatabaseHelper.executeTask( context,
            NavigateToFirstContentItemCallback( project,collection,this )
        )
    }

    /**
     * A "tp-navigate-up" link on a root collection is skipped, since nothing lies above the root.
     * Parsing or navigation errors are logged and shown in an alert.
     */
    internal fun navigateToWebLink(contentItem: TWXContentItem){
        try {
            val uri = Uri.parse(contentItem.contentData)
            if(!(collection!!.isRoot && uri.scheme.equals("tp-navigate-up", true))) {
                TWXUrlNavigator(uri.toString(), this, project!!, collection).start()
            }
        } catch (e: Exception) {
            TWXLogger.error(e)
            TWXAlerter.showError(e.toString(), context)
        }
    }

    /**
     * Asks TWXNavigator to reload the whole project with this activity, marking the screen as
     * needing a full reload.
     */
    override fun forceFullReloadWithHUD() {
        isFullReloadNeeded = true
        TWXNavigator.reloadProject(project, false, true, this)
    }

    /**
     * If a progress fragment exists, the marker is kept for a running download so a new instance
     * can resume it. Otherwise it is cleared. This activity always unsubscribes before it is
     * destroyed.
     */
    override fun onDestroy() {
        if((supportFragmentManager.findFragmentByTag( downloadId)
                as? TWXDownloadProgressFragment )
            != null ){
            saveFragmentStatusIfDownloadNotCompleted()
        } else{
            TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(
                downloadId
            )
        }
        TWXDownloadSubscribe.remove(this)
        super.onDestroy()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // UI_HIDDEN means the app went to the background, and the next onResume refreshes the
        // project.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) { isAppInBackground = true }
    }

    /**
     * When checking, the server refresh is skipped if nextFullReload is still in the future or the
     * server is unreachable, and only local data is reloaded. A project without nextFullReload, or
     * a call without the check, always refreshes.
     */
    protected fun fullReload(checkIfNeedsAReload: Boolean) {
        isFullReloadNeeded = true
        if (checkIfNeedsAReload && project!!.nextFullReload != null && (TWXDateKit.isDatetimeGreaterThanCurrentDatetime(project!!.nextFullReload!!) ||
                        !TWXHttpKit.isReachable(context!!))) {
            TWXLogger.info("Collection doesn't need reload, next reload at " + project!!.nextFullReload)
            reloadData()
        } else {
            updateProject()
        }
    }

    /**
     * Every outcome ends in exactly one reloadData call: after re-reading the project on code 200,
     * directly on other codes, after an optional banner on failure, and directly with no internet.
     */
    private fun updateProject() {
        val projectReloadDone : BooleanArray = booleanArrayOf (false)
        if(TWXDeviceKit.isInternetAvailable(context!!)) {
        val activity = this
        ApplicationCalls.application(activity , project!!.id, project!!.entitlementToken,
            true, object : TWXRetroCallback<Void?>(){
            override fun onResponse(code: Int, objectT: Void?) {
                when (code) {
                    200 -> {
                        // Reload the stored project after a successful refresh before reloading the data
                        TWXDatabaseHelper.executeTask(context, object : RoomCallback<TWXProject> {
                            override fun executeQuery(database: TWXDatabase): TWXProject? {
                                return database.projectsDao()!!.getProjectById(project!!.id)
                            }
                            override fun onResult(result: Any?) {
                                if (result is TWXProject) project = result
                                projectReloadDone[0] = true
                                reloadData()
                            }
                        })
                    }
                    else -> {
                        projectReloadDone[0] = true
                        reloadData()
                    }
                }
            }
            override fun onFailure(t: Throwable?) {
                // An "invalid app key" message is not shown as a banner, because
                // isInvalidAppKeyException already handled it.
                if (t?.message != null && !isInvalidAppKeyException(t.message!!)) {
                    displayError(t.message)
                }
                projectReloadDone[0] = true
                reloadData()
            }
        })
         } else { reloadData() } }

    /**
     * The match ignores case and has a side effect: a match also starts appDoesNotExistAnymore.
     */
    fun isInvalidAppKeyException(message: String): Boolean {

        if (message.uppercase(Locale.getDefault()).contains(
                "Invalid app key".uppercase(Locale.getDefault())
            )) {
            appDoesNotExistAnymore(message)
            return true
        }

        return false
    }

    /**
     * Non-root screens only finish with the error. The root screen deletes the project directory
     * once, then opens the error view and finishes.
     */
    private fun appDoesNotExistAnymore(message: String) {
        if (collection != null)
            if (!(collection!!.isRoot)) {
                TWXActivityKit.finishWithError(message, this)
                return
            }


        if (!isProjectBeingDeleted) {

            isProjectBeingDeleted = true

            TWXCacheKit.cleanupProjectDirectory(context, project!!, object : TWXCallback {
                override fun callback() {
                    TWXNavigator.navigateToErrorView((context as Activity), message, false, true)
                    finish()
                }
            })

        }

    }

    /**
     * The title comes from the item when there is one, otherwise from the collection. The paywall
     * opens first for an unpurchased collection, then for one needing entitlements when the
     * project supports them but has no token. Only when neither applies does the automatic offline
     * download check run.
     */
    open fun reloadData(){

        if(collection != null) {
            if(contentItem != null) setOptionActionBar(showBackButton, contentItem?.title)
            else setOptionActionBar(showBackButton, collection?.title)

            if (!paywallActivityCalled && !collection!!.isPurchased(context)) {
                TWXNavigator.navigateToPayWall(
                    0, project,
                        collection, contentItem, false, this)
                paywallActivityCalled = true
            }
            else if (!paywallActivityCalled
                && collection!!.requiresEntitlements
                && !project!!.hasEntitlementToken() && project!!.supportsEntitlements()) {
                TWXNavigator.navigateToPayWall(
                    0,
                        project, collection, contentItem,
                    false, this)
                paywallActivityCalled = true
            } else {
                toggleOfflineCollection()
            }

        }
    }

    /**
     * The order matters. A background return refreshes the project, and a finished download
     * replays completion so a leftover fragment is removed. A collection not yet offline whose
     * project is not downloading only restores the fragment data and skips polling.
     */
    override fun onResume(){
        super.onResume()

        if(isAppInBackground) {
            updateProject()
            isAppInBackground = false
        }
        if (isDownloadComplete) {
            onDownloadOfflineComplete(downloadId!!)
        }
        if(collection != null) {
            if(!collection!!.isOffline){
                if(project == null || !TWXDownloadManager.getJobManager(context!!).isDownloadingProject(project!!.id)) {
                    reloadFragmentDataIfNeeded()
                    return
                }
            }
            refresh.postDelayed(runnable!!, 6000)
        }
        reloadFragmentDataIfNeeded()
    }

    /**
     * Removes a pending poll. onResume posts it again when needed.
     */
    override fun onStop() {
        super.onStop()
        if (runnable != null) {
            refresh.removeCallbacks(runnable!!)
        }
    }

    private fun getContentItemFromCollection(project : TWXProject, collection : TWXCollection) {
        TWXDatabaseHelper.executeTask(context, GetContentItemFromCollectionCallback(project , collection, this))
    }

    /**
     * Stored in the companion, so the text also reaches fragments restored by other instances.
     */
    fun setButtonText(text: String?) { progressFragmentButton = text }
}
//end TWXBaseCollectionActivity

//start getContentItemFromCollectionRoomCallback
class getContentItemFromCollectionRoomCallback(private val project : TWXProject,
 private val collection : TWXCollection, private val activity : TWXBaseCollectionActivity ) : RoomCallback<TWXContentItem>{
    /**
     * Takes the first item in DAO order, without sorting, and sets contentItem to null when the
     * collection has none.
     */
    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        return database.itemDao().getAllFromCollectionId(project.id, collection.id).firstOrNull()
    }
    override fun onResult(result: Any?){
        activity.contentItem = result as? TWXContentItem
    }
}
//end getContentItemFromCollectionRoomCallback

//start overflowButtonLayoutListener
class overflowButtonLayoutListener(private val decorView: ViewGroup, private val string1 : String,
 private val activity: TWXBaseCollectionActivity, private val viewTreeObserver: ViewTreeObserver) : ViewTreeObserver.OnGlobalLayoutListener{
    /**
     * Can fire several times before the overflow view exists. It returns early and keeps listening
     * until it has tinted the view.
     */
    override fun onGlobalLayout() {
        val outViews = ArrayList<View>()
        decorView.findViewsWithText(outViews, string1, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        if (outViews.isEmpty()) return
        val overflow = outViews[0] as? ImageView ?: return
        var color = TWXReaderSettings.navBarTintColor()
        val project = activity.project
        if (project?.navBarTintColor != null) {
            color = TWXColorKit.parseColor(project.navBarTintColor!!)
        }
        overflow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    } }
//end overflowButtonLayoutListener

//start setDownloadProgressFragmentFirstTimeRoomCallback
class setDownloadProgressFragmentFirstTimeRoomCallback(private val project: TWXProject, private val collection: TWXCollection, private val activity: TWXBaseCollectionActivity, private val downloadId : String) : RoomCallback<TWXContentItem>{
    /**
     * A fragment with this tag is added only when none exists, so repeated calls reuse it. The
     * size maps are read from the job manager every time.
     */
    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        return database.itemDao().getAllFromCollectionId(project.id, collection.id).firstOrNull()
    }
    override fun onResult(result: Any?){
        if (activity.supportFragmentManager.findFragmentByTag(downloadId) == null) {
            val ftf = TWXDownloadProgressFragment()
            val contentItem = when(result){ is TWXContentItem -> result else -> null }
            // Handed over as arguments: the fragment reads them once its view exists.
            ftf.arguments = activity.firstBundleProgressFragment(collection, contentItem)
            activity.addLoadingFragment( R.id.fragmentContainerViewBase, ftf,  downloadId)
        }
        val values = TWXDownloadManager.getJobManager(activity.context!!).getDownloadStatus(downloadId)

        if(values != null) {
           activity.offlineImages = values["offlineImagesSize"] as MutableMap<String, Int>?
           activity.offlineZipFiles = values["offlineZipFilesSize"] as MutableMap<String, Long>?
        }
    }
}
//end setDownloadProgressFragmentFirstTimeRoomCallback

//start navigateToFirstContentItemRoomCallback
class navigateToFirstContentItemRoomCallback(private val project : TWXProject, private val collection : TWXCollection?, private val activity: TWXBaseCollectionActivity) : RoomCallback<TWXContentItem>{
    /**
     * collection must not be null, and a collection with no items leads to no navigation.
     */
    override fun executeQuery(database: TWXDatabase): TWXContentItem? {
        return database.itemDao().getAllFromCollectionId(project.id, collection!!.id).firstOrNull()
    }
    override fun onResult(result: Any?){
        val item = result as? TWXContentItem ?: return
        TWXNavigator.navigateToContentItem(activity, item, collection)
    }
} //end navigateToFirstContentItemRoomCallback


//start toggleOfflineOptionCollectionOnlineIconOnDemandRoomCallback
class toggleOfflineOptionCollectionOnlineIconOnDemandRoomCallback(private val project: TWXProject, private val collection: TWXCollection,
private val activity: TWXBaseCollectionActivity, private val result : TWXCallbackWithResult<Boolean>) : RoomCallback<Boolean>{
    /**
     * The purchase check uses the stored row for the collection id. A confirmed download uses that
     * id as downloadId and reports true. The paywall path and a cancelled dialog never call
     * result.
     */
    override fun executeQuery(database: TWXDatabase): Boolean {
        return database.collectionsDao()!!.getById(collection.id).isPurchased(activity)
    }
    override fun onResult(result: Any?) {
        if (result == true) {
            TWXAlerter.showOkCancel( "",
                "Are you sure you want to make the download available offline?", activity.context,
                activity.getString(R.string.fx_string_yes), activity.getString(R.string.fx_string_no),
                object : TWXCallbackCompletion{
                    override fun complete(error: String?) {
                        if (error == "OK") {
                            activity.isIconDownloadOnDemand = true
                            TWXBaseCollectionActivity.isOnDemand = true
                            activity.toggleOfflineOptionCollectionOnline(project, collection, collection.id)
                            this@toggleOfflineOptionCollectionOnlineIconOnDemandRoomCallback.result.callback(true)
                        }
                    }
                })
        } else {
            TWXAlerter.showOkCancel( "",
                activity.getString(R.string.fx_string_no_purchase_download).replace("{productName}", collection.title!!),
                activity.context, activity.getString(R.string.fx_string_read_article),
                activity.getString(R.string.fx_string_no), object : TWXCallbackCompletion{
                    override fun complete(error: String?) {
                        if (error == "OK") {
                            TWXNavigator.navigateToPayWall(0, project, collection, null, false, activity)
                        }
                    }
                })
        }
    }
}
//end toggleOfflineOptionCollectionOnlineIconOnDemandRoomCallback

//start toggleDownloadIconClickedOfflineCollectionOptionRoomCallback
class toggleDownloadIconClickedOfflineCollectionOptionRoomCallback(private val item: TWXContentItem, private val activity: TWXBaseCollectionActivity, private val callback: TWXCallbackWithResult<Boolean>) : RoomCallback<Boolean>{
    /**
     * Carries the collection found on the database thread over to onResult.
     */
    private var collection: TWXCollection? = null
    override fun executeQuery(database: TWXDatabase): Boolean {
        val projectId =  item.projectId
        // Uses the collection the item links to when it has one, otherwise the item's own
        // collection.
        collection = database.collectionsDao()!!.getById(item.targetCollectionId ?: item.collectionId)
        // Side effect: the activity's project is replaced by the item's project before any dialog
        // is shown.
        activity.project = database.projectsDao()!!.getProjectById(projectId!!)
        return  database.collectionsDao()!!.getById(collection!!.id).isPurchased(activity)
    }
    override fun onResult(result: Any?) {
        val collection = collection!!
        if (result == true) {
            TWXAlerter.showOkCancel(
                "",
                "Are you sure you want to make the download available offline?",
                activity.context, activity.getString(R.string.fx_string_yes),
                activity.getString(R.string.fx_string_no), object : TWXCallbackCompletion{
                    override fun complete(error: String?) {
                        if (error == "OK") {
                            activity.isIconDownloadOnDemand = true
                            TWXBaseCollectionActivity.isOnDemand = true
                            activity.toggleOfflineOptionCollectionOnline(activity.project, collection, collection.id)
                            callback.callback(true)
                        } else {
                            callback.callback(false)
                        }
                    }
                })
        } else {
            TWXAlerter.showOkCancel( "",
                activity.getString(R.string.fx_string_no_purchase_download).replace("{productName}", collection.title!!),
                activity.context,
                activity.getString(R.string.fx_string_read_article), activity.getString(R.string.fx_string_no),
                object : TWXCallbackCompletion{
                    override fun complete(error: String?) {
                        if (error == "OK") {
                            TWXNavigator.navigateToPayWall(0, activity.project, collection, item, false, activity)
                        }
                    }
                })
        }
    } }
//end toggleDownloadIconClickedOfflineCollectionOptionRoomCallback

//start toggleLongPressOfflineCollectionOptionRoomCallback
class toggleLongPressOfflineCollectionOptionRoomCallback(private val item: TWXContentItem, private val activity: TWXBaseCollectionActivity, private val callback: TWXCallbackWithResult<Boolean>) : RoomCallback<Boolean>{
    private var collection: TWXCollection? = null
    /**
     * Same lookup as the download-icon callback. A purchased offline collection goes to removal, a
     * purchased online one goes to the download dialog, and an unpurchased one reports false.
     */
    override fun executeQuery(database: TWXDatabase): Boolean {
        val projectId =  item.projectId
        collection = database.collectionsDao()!!.getById(item.targetCollectionId ?: item.collectionId)
        activity.project = database.projectsDao()!!.getProjectById(projectId!!)
        return  database.collectionsDao()!!.getById(collection!!.id).isPurchased(activity)
    }

    override fun onResult(result: Any?){
        if (result == true) {
            val collection = collection!!
            if (collection.isOffline) {
                activity.toggleOfflineOptionCollectionOffline(activity.project, collection, item, callback)
            } else {
                activity.toggleOfflineOptionCollectionOnlineOnDemandWithDialog(activity.project, collection, callback)
            }
        } else { callback.callback(false) }
    }
}
//end toggleLongPressOfflineCollectionOptionRoomCallback

//start toggleOfflineOptionCollectionOfflineRoomCallback

class toggleOfflineOptionCollectionOfflineRoomCallback(private val project: TWXProject?, private val collection: TWXCollection,
  private val activity: TWXBaseCollectionActivity, private val contentItem: TWXContentItem?, private val result : TWXCallbackWithResult<Boolean>) : RoomCallback<Boolean>{

    override fun executeQuery(database: TWXDatabase): Boolean {
        return database.collectionsDao()!!.getById(collection.id).isPurchased(activity)
    }

    override fun onResult(result: Any?){
        val message = if (result == true) {
            "Are you sure you want to remove the downloaded files for " + collection.title + "?"
        } else {
            activity.getString(R.string.fx_string_no_purchase_delete).replace("{collectionTitle}", collection.title!!)
        }
        // While the project is downloading, the job is cancelled without asking and the message is
        // not shown. Otherwise the message's wording depends on whether the collection was
        // purchased.
        val jobManager = TWXDownloadManager.getJobManager(activity.context!!)
        if (jobManager.isDownloadingProject(project!!.id)) {
            activity.isDownloadCancelled = false
            jobManager.stopDownloadingCollections(project, arrayOf(collection))
            Toast.makeText(activity.context, "Cancelling " + collection.title + " downloading", Toast.LENGTH_LONG).show()
            activity.isDownloadRemoved = true
            TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(activity.downloadId)
            TWXDownloadSubscribe.remove(activity)
        } else {
            TWXAlerter.showOkCancel("",
                message, activity.context, "OK", "Cancel", object : TWXCallbackCompletion {
                    override fun complete(error: String?) {
                        if (error == "OK") {
                            activity.isDownloadCancelled = false
                            activity.isDownloadRemoved = true
                            Toast.makeText(activity,
                                "Deleting " + collection.title + " downloaded files...", Toast.LENGTH_LONG).show()
                            TWXDownloadSubscribe.unSaveUnfinishedDownloadSubscriber(activity.downloadId)
                            // ToggleOfflineDeleteRoomCallback marks this collection (not only the
                            // screen's own) not offline, removes its items' files and reports false.
                            TWXDatabaseHelper.executeTask(activity.context,
                                ToggleOfflineDeleteRoomCallback(collection, activity, contentItem, project, this@toggleOfflineOptionCollectionOfflineRoomCallback.result))
                        }
                    }
                })
        }
    } }

//end toggleOfflineOptionCollectionOfflineRoomCallback

//start toggleOfflineOptionCollectionOnlineOnDemandWithoutDialogRoomCallback
class toggleOfflineOptionCollectionOnlineOnDemandWithoutDialogRoomCallback( private val project: TWXProject?, private val collection: TWXCollection,
        private val result : TWXCallbackWithResult<Boolean>,
        private val activity: TWXBaseCollectionActivity) : RoomCallback<Boolean>
{
    /**
     * Only a purchased collection starts downloading. It sets the shared on-demand flag, and the
     * result callback is never called.
     */
    override fun executeQuery(database: TWXDatabase): Boolean { return database.collectionsDao()!!.getById(collection.id).isPurchased(activity) }
    override fun onResult(result: Any?) { when (result) {
        true -> {
            TWXBaseCollectionActivity.isOnDemand = true
            activity.toggleOfflineOptionCollectionOnline(project,
                        collection, collection.id)
            }

        }

    }
}
//end toggleOfflineOptionCollectionOnlineOnDemandWithoutDialogRoomCallback

//start toggleOfflineOptionCollectionOnlineOnDemandWithDialogRoomCallback
class toggleOfflineOptionCollectionOnlineOnDemandWithDialogRoomCallback(
    private val project: TWXProject?, private val collection: TWXCollection,
    private val activity: TWXBaseCollectionActivity,
    private val result : TWXCallbackWithResult<Boolean>
) : RoomCallback<Boolean>{
    override fun executeQuery(database: TWXDatabase): Boolean {
        return database.collectionsDao()!!.getById(collection.id).isPurchased(activity)
    }

    /**
     * Unlike the icon path, a confirmed download here never calls result.
     */
    override fun onResult(result: Any?){
        when (result) {
            true -> {
                TWXAlerter.showOkCancel("",
                    "Are you sure you want to make the download available offline?",
                    activity, activity.getString(R.string.fx_string_yes),
                    activity.getString(R.string.fx_string_no), object : TWXCallbackCompletion {

                        override fun complete(error: String?) {
                            when (error) {
                                "OK" -> {
                                    activity.isIconDownloadOnDemand = true
                                    TWXBaseCollectionActivity.isOnDemand = true
                                    activity.toggleOfflineOptionCollectionOnline(project, collection, collection.id)
                                        }
                                else -> {}
                            } }
                    }) }
            else -> {
                TWXAlerter.showOkCancel("",
                        activity.getString(R.string.fx_string_no_purchase_download).replace("{productName}", collection.title!!),
                        activity,                        activity.getString(R.string.fx_string_read_article),
                        activity.getString(R.string.fx_string_no),
                    object : TWXCallbackCompletion {

                        override fun complete(error: String?) { when (error) {
                                "OK" -> { TWXNavigator.navigateToPayWall( 0, project, collection,
                                       null, false,
                                        activity
                                    )
                                } else -> {}
                            } }
                    }) } }
    }
}
//end toggleOfflineOptionCollectionOnlineOnDemandWithDialogRoomCallback
