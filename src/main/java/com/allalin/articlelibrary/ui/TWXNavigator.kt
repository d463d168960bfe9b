/*
 * Starts every screen change and outside action of the app from one stateless object: each public
 * call builds an Intent for its target, fills the extras that screen reads (project, collection,
 * content item, page and so on) and hands it to start, or calls startActivity directly for system
 * intents. Content navigation branches on the item's type or the collection's view mode. Some
 * branches first look up a collection or a path through TWXDatabaseHelper.executeTask and only
 * navigate in onResult. The dialog-style screens all share TWXDialogActivity and differ only by
 * fragment id and request code.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import androidx.core.content.FileProvider
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.collection.downloads.TWXDownloadsActivity
import com.allalin.articlelibrary.ui.activities.collection.search.TWXSearchActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.activities.error.TWXErrorActivity
import com.allalin.articlelibrary.ui.activities.loading.TWXDownloadingActivity
import com.allalin.articlelibrary.ui.activities.movie.TWXFullScreenMovieActivity
import com.allalin.articlelibrary.ui.activities.pdf.TWXExternalPDFDownloadProgressActivity
import com.allalin.articlelibrary.ui.activities.pdf.TWXPDFDownloadProgressActivity
import com.allalin.articlelibrary.ui.activities.webbrowser.TWXWebBrowserViewController
import com.allalin.articlelibrary.ui.detail.article.pdf.TWXPdfHandler
import com.allalin.articlelibrary.util.TWXAppConstants
import com.allalin.articlelibrary.util.TWXAppIntentExtra
import com.allalin.pdflibrary.TWXPdfViewActivity
import com.allalin.pdflibrary.models.TWXPdfReaderOptions
import java.io.File

/**
 * Moves between the screens: each call starts the activity or intent that shows its target, with
 * the extras that the receiving screen reads. Screens of the app are started for a result, with the
 * request codes of TWXActivityKit, so that their finishWith* messages come back to the caller.
 */
object TWXNavigator {

    /**
     * From an Activity the screen starts for a result under requestCode; any other Context cannot
     * receive results, so the code is dropped and FLAG_ACTIVITY_NEW_TASK is added, which Android
     * requires when starting an activity from outside an activity.
     */
    private fun start(activity: Context, intent: Intent, requestCode: Int) {
        if (activity is Activity) {
            activity.startActivityForResult(intent, requestCode)
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    /**
     * One activity hosts the settings, paywall, entitlements and report screens, and
     * ARG_START_FRAGMENT_ID picks which fragment it opens; a null project, collection or item goes
     * in as a null extra.
     */
    private fun dialogIntent(activity: Context, fragmentId: Int, project: TWXProject?, collection: TWXCollection?, item: TWXContentItem?): Intent {
        val intent = Intent(activity, TWXDialogActivity::class.java)
        intent.putExtra(TWXDialogActivity.ARG_START_FRAGMENT_ID, fragmentId)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_EXTRA, project)
        intent.putExtra(TWXAppIntentExtra.TWX_COLLECTION_EXTRA, collection)
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra(TWXAppIntentExtra.TWX_CONTENT_ITEM_EXTRA, item as Parcelable?)
        return intent
    }

    /**
     * Opens a collection as its openCollectionAs asks: "detail" swipes through its items, anything
     * else browses them. With shuffle the screens swap with the app's transition.
     */
    fun navigateToViewControllerForCollection(collection: TWXCollection?, contentItem: TWXContentItem?, project: TWXProject, activity: Activity, shuffle: Boolean, onPageNumber: Int) {
        // A null collection opens nothing.
        if (collection == null) return
        // The match ignores case, and a null openCollectionAs never matches, so a collection
        // without a mode opens in TWXBrowseCollectionActivity.
        val asDetail = TWXAppConstants.kCollectionViewModeDetail.equals(collection.openCollectionAs, ignoreCase = true)
        val intent = Intent(activity, if (asDetail) TWXDetailCollectionActivity::class.java else TWXBrowseCollectionActivity::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_EXTRA, project)
        intent.putExtra(TWXAppIntentExtra.TWX_COLLECTION_EXTRA, collection)
        intent.putExtra(TWXAppIntentExtra.TWX_CONTENT_ITEM_EXTRA, contentItem as Parcelable?)
        intent.putExtra(TWXAppIntentExtra.TWX_PAGE_NUMBER, onPageNumber)
        // Opened by the launcher, the collection has no screen of the project to go back to.
        if (activity is TWXProjectActivity) intent.putExtra(TWXAppIntentExtra.TWX_SHOW_BACK_BUTTON, "N")
        start(activity, intent, TWXActivityKit.kNavigationStackCode)
        if (shuffle) {
            // Must follow the start call: the fade replaces the animation of the transition that
            // was just begun.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    /**
     * Opens an item: a PDF through its download screen, a web link through the URL navigator, a
     * collection link as that collection, and every other type in the detail screen of its
     * collection.
     */
    fun navigateToContentItem(item: TWXContentItem?, collection: TWXCollection?, project: TWXProject, page: Int, activity: Activity) {
        if (item == null) return
        // Types are matched exactly and with case; any type not listed goes to the else branch.
        when (item.contentType) {
            "pdf" -> {
                val intent = Intent(activity, TWXPDFDownloadProgressActivity::class.java)
                intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_EXTRA, project)
                intent.putExtra(TWXAppIntentExtra.TWX_COLLECTION_EXTRA, collection)
                intent.putExtra(TWXAppIntentExtra.TWX_CONTENT_ITEM_EXTRA, item as Parcelable?)
                intent.putExtra(TWXAppIntentExtra.TWX_PAGE_NUMBER, page)
                intent.putExtra(TWXAppIntentExtra.TWX_COVER_THUMBNAIL, item.getCoverImageUrl(false, 0, 0))
                start(activity, intent, TWXActivityKit.kNavigationStackCode)
            }
            "weblink" -> item.contentData?.let { TWXUrlNavigator(it, activity, project, collection).start() }
            "collection-link" -> item.targetCollectionId?.let { target ->
                TWXDatabaseHelper.executeTask(activity, object : RoomCallback<Any> {
                    override fun executeQuery(database: TWXDatabase): Any? = database.collectionsDao()!!.getById(target)

                    override fun onResult(result: Any?) {
                        // Opens at page 0, without an item and without the shuffle fade.
                        navigateToViewControllerForCollection(result as TWXCollection?, null, project, activity, false, 0)
                    }
                })
            }
            else -> {
                // Both the direct path and the looked-up path end here, so the detail intent is
                // built in one place.
                val open = { itemCollection: TWXCollection? ->
                    val intent = Intent(activity, TWXDetailCollectionActivity::class.java)
                    intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_EXTRA, project)
                    intent.putExtra(TWXAppIntentExtra.TWX_COLLECTION_EXTRA, itemCollection)
                    intent.putExtra(TWXAppIntentExtra.TWX_CONTENT_ITEM_EXTRA, item as Parcelable?)
                    intent.putExtra(TWXAppIntentExtra.TWX_PAGE_NUMBER, page)
                    start(activity, intent, TWXActivityKit.kNavigationStackCode)
                }
                // An item of another collection (a menu entry, say) opens in its own collection.
                if (collection == null || collection.id == item.collectionId) open(collection)
                else TWXDatabaseHelper.executeTask(activity, object : RoomCallback<Any> {
                    override fun executeQuery(database: TWXDatabase): Any? = database.collectionsDao()!!.getById(item.collectionId)

                    // If the item's own collection is not found, the caller's collection is used
                    // instead: an item of B shown from A, with B missing, opens in A.
                    override fun onResult(result: Any?) = open(result as TWXCollection? ?: collection)
                })
            }
        }
    }

    /**
     * Always opens at page 0; the activity must already hold a project, since the !! throws
     * NullPointerException otherwise.
     */
    fun navigateToContentItem(activity: com.allalin.articlelibrary.ui.activities.base.TWXBaseCollectionActivity, item: TWXContentItem, collection: TWXCollection?) {
        navigateToContentItem(item, collection, activity.project!!, 0, activity)
    }

    /**
     * Without fromUrl the paywall guards the screen that opened it, so closing it closes that screen
     * too (message 3); opened from a link it only goes back.
     */
    fun navigateToPayWall(type: Int, project: TWXProject?, collection: TWXCollection?, item: TWXContentItem?, fromUrl: Boolean, activity: Activity) {
        val intent = dialogIntent(activity, TWXDialogActivity.TWX_PAYWALL_FRAGMENT, project, collection, item)
        intent.putExtra(TWXAppIntentExtra.TWX_PAYWALL_TYPE, type)
        intent.putExtra(TWXAppIntentExtra.TWX_DEFAULT_BACK_ACTION, if (fromUrl) TWXActivityKit.MESSAGE_JUST_BACK else TWXActivityKit.MESSAGE_FINISH)
        // kPaywallRequestCode lets the caller tell the paywall's result from those of other
        // screens.
        start(activity, intent, TWXActivityKit.kPaywallRequestCode)
    }

    fun navigateToEntitlementsForProject(project: TWXProject, collection: TWXCollection?, item: TWXContentItem?, fromUrl: Boolean, activity: Activity) {
        // Follows the paywall pattern without a paywall type; the back action depends on fromUrl
        // in the same way.
        val intent = dialogIntent(activity, TWXDialogActivity.TWX_ENTITLEMENTS_FRAGMENT, project, collection, item)
        intent.putExtra(TWXAppIntentExtra.TWX_DEFAULT_BACK_ACTION, if (fromUrl) TWXActivityKit.MESSAGE_JUST_BACK else TWXActivityKit.MESSAGE_FINISH)
        start(activity, intent, TWXActivityKit.kEntitlementsRequestCode)
    }

    fun navigateToSettingsForProject(project: TWXProject?, collection: TWXCollection?, item: TWXContentItem?, activity: Activity): Boolean {
        // Always returns true, whether or not an activity could be started.
        start(activity, dialogIntent(activity, TWXDialogActivity.TWX_SETTINGS_FRAGMENT, project, collection, item), TWXActivityKit.kSettingsRequestCode)
        return true
    }

    fun navigateToReportAProblemForProject(project: TWXProject?, collection: TWXCollection?, item: TWXContentItem?, activity: Activity) {
        start(activity, dialogIntent(activity, TWXDialogActivity.TWX_REPORT_A_PROBLEM_FRAGMENT, project, collection, item), TWXActivityKit.kReportAProblemRequestCode)
    }

    fun navigateToSearch(query: String?, project: TWXProject, activity: Activity) {
        val intent = Intent(activity, TWXSearchActivity::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_EXTRA, project)
        // A null query goes in as a null extra.
        intent.putExtra(TWXAppIntentExtra.TWX_SEARCH_QUERY_INTENT_EXTRA, query)
        start(activity, intent, TWXActivityKit.kNavigationStackCode)
    }

    fun navigateToDownloads(modus: String?, project: TWXProject, activity: Activity) {
        val intent = Intent(activity, TWXDownloadsActivity::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_EXTRA, project)
        intent.putExtra(TWXAppIntentExtra.TWX_DOWNLOAD_QUERY_INTENT_EXTRA, modus)
        start(activity, intent, TWXActivityKit.kNavigationStackCode)
    }

    /**
     * Shares the item's article URL (or the PDF file itself) through the chooser, which reports the
     * chosen app to ApplicationSelectorReceiver. Nothing is shared unless the project allows social
     * sharing.
     */
    fun navigateToShare(project: TWXProject, collection: TWXCollection, item: TWXContentItem?, context: Context, pdfPath: String? = null) {
        if (!project.allowSocialSharing) return
        val send = Intent(Intent.ACTION_SEND)
        if (pdfPath != null) {
            // The authority is the package name plus .provider; FileProvider throws
            // IllegalArgumentException unless a provider with that authority is declared and its
            // paths cover the file.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", File(pdfPath))
            send.type = "application/pdf"
            send.putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the app chosen in the chooser read the content URI without storage access of
            // its own.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            // Without a PDF path the item must have an articleUrl; otherwise nothing is shared.
            val url = item?.articleUrl ?: return
            send.type = "text/plain"
            send.putExtra(Intent.EXTRA_SUBJECT, item.title)
            // A sharingText of Read this with URL u gives the two joined by a line break; with no
            // sharingText the text is u alone.
            send.putExtra(Intent.EXTRA_TEXT, item.sharingText?.let { it + "\n" + url } ?: url)
        }
        val receiver = Intent(context, ApplicationSelectorReceiver::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every share; it
        // must be mutable because the chooser adds the chosen app's component to it before
        // broadcasting.
        val pending = PendingIntent.getBroadcast(context, 0, receiver, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        val chooser = Intent.createChooser(send, null, pending.intentSender)
        // A context that is not an activity needs a new task to show the chooser.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    fun navigateToBrowser(url: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            // Failures, such as no app handling the URL, are logged rather than thrown.
            context.startActivity(intent)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    /**
     * Carries the same extras as the other content screens plus the URL.
     */
    fun navigateToInternalBrowser(url: String, project: TWXProject?, collection: TWXCollection?, item: TWXContentItem?, page: Int, activity: Activity) {
        val intent = Intent(activity, TWXWebBrowserViewController::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_URL_INTENT_EXTRA, url)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_EXTRA, project)
        intent.putExtra(TWXAppIntentExtra.TWX_COLLECTION_EXTRA, collection)
        intent.putExtra(TWXAppIntentExtra.TWX_CONTENT_ITEM_EXTRA, item as Parcelable?)
        intent.putExtra(TWXAppIntentExtra.TWX_PAGE_NUMBER, page)
        start(activity, intent, TWXActivityKit.kNavigationStackCode)
    }

    /**
     * Opens a PDF file in the viewer, coloured like the project's navigation bar, with a
     * TWXPdfHandler that hands share, links and analytics back to the app. The app's PDFs have no
     * password, which the viewer takes as the empty one.
     */
    fun navigateToPDFController(path: String?, project: TWXProject, collection: TWXCollection?, activity: Context, item: TWXContentItem?, title: String?, page: Int) {
        val options = TWXPdfReaderOptions(activity, path, title, "")
        options.page = page
        options.handler = TWXPdfHandler(project, collection, item)
        options.titleSize = project.titleFontSize
        // TWXPdfHandler shares an item's PDF only.
        options.isToolbarShareButtonVisible = project.allowSocialSharing && item != null
        // Each colour is set only when the project defines it, so the viewer keeps its own default
        // for the others.
        project.navBarBackgroundColor?.let { options.toolbarColor = TWXColorKit.parseColor(it) }
        project.navBarForegroundColor?.let { options.toolbarTextColor = TWXColorKit.parseColor(it) }
        project.navBarTintColor?.let { options.toolbarIconTintColor = TWXColorKit.parseColor(it) }
        val intent = Intent(activity, TWXPdfViewActivity::class.java)
        intent.putExtra(TWXPdfViewActivity.EXTRA_PDF_OPTIONS, options)
        // The viewer reports every page with both ids; a linked PDF outside any item has empty ones.
        intent.putExtra(TWXPdfViewActivity.extraPdfCollectionId, collection?.id ?: "")
        intent.putExtra(TWXPdfViewActivity.extraPdfContentItemId, item?.id ?: "")
        // The project's blurWhenInBackground flag becomes the viewer's secureWhenInBackground.
        intent.putExtra(TWXPdfViewActivity.secureWhenInBackground, project.blurWhenInBackground)
        start(activity, intent, TWXActivityKit.kNavigationStackCode)
    }

    fun navigateToPDFControllerForContentItem(project: TWXProject, collection: TWXCollection?, item: TWXContentItem?, page: Int, activity: Activity) {
        // A null item opens nothing.
        if (item == null) return
        // The item's folder may need the database, so it is worked out off the main thread.
        TWXDatabaseHelper.executeTask(activity, object : RoomCallback<String> {
            override fun executeQuery(database: TWXDatabase): String = item.localPath(activity)
            override fun onResult(result: Any?) {
                // The viewer's title is the item's title.
                navigateToPDFController(result as String?, project, collection, activity, item, item.title, page)
            }
        })
    }

    fun navigateToExternalPdfController(project: TWXProject?, url: String, collection: TWXCollection?, item: TWXContentItem?, activity: Context) {
        // Hands the url over together with the context extras; collection and item may be null for
        // a link outside any item.
        val intent = Intent(activity, TWXExternalPDFDownloadProgressActivity::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_URL_INTENT_EXTRA, url)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_EXTRA, project)
        intent.putExtra(TWXAppIntentExtra.TWX_COLLECTION_EXTRA, collection)
        intent.putExtra(TWXAppIntentExtra.TWX_CONTENT_ITEM_EXTRA, item as Parcelable?)
        start(activity, intent, TWXActivityKit.kNavigationStackCode)
    }

    fun navigateToFullscreenMovie(activity: Activity, resizeMode: Int, id: String?, position: Long, uri: String?, transitionName: String?, controls: Boolean, returnToPoster: Boolean, loop: Boolean) {
        // The resume position, the loop flag and the control flags all travel as extras of the
        // full-screen player.
        val intent = Intent(activity, TWXFullScreenMovieActivity::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_RESIZE_MODE, resizeMode)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_PLAYER_ID, id)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_PLAYER_POSITION, position)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_PLAYER_URI, uri)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_TRANSITION_NAME, transitionName)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_SHOW_MOVIE_CONTROLS, controls)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_RETURN_TO_POSTER_FRAME, returnToPoster)
        intent.putExtra(TWXAppIntentExtra.TWX_MOVIE_LOOP, loop)
        start(activity, intent, TWXActivityKit.kNavigationStackCode)
    }

    fun navigateToEmailSheet(uri: Uri, context: Context) {
        // ACTION_SENDTO goes to apps that handle the uri's scheme; as with the browser, a failure
        // is only logged.
        val intent = Intent(Intent.ACTION_SENDTO, uri)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    fun navigateToCall(context: Context, url: String) {
        // replaceFirst swaps the first callto: for tel:, so callto:123 becomes tel:123 and a tel:
        // URL passes unchanged; ACTION_DIAL only fills in the dialer and needs no call permission.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url.replaceFirst("callto:", "tel:")))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    fun navigateToErrorView(activity: Activity, message: String?, allowJsonErrorMessage: Boolean, showReportAProblem: Boolean) {
        val intent = Intent(activity, TWXErrorActivity::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_ERROR_MESSAGE_INTENT_EXTRA, message)
        intent.putExtra(TWXErrorActivity.ALLOW_JSON_ERROR_MESSAGE, allowJsonErrorMessage)
        intent.putExtra(TWXErrorActivity.SHOW_REPORT_A_PROBLEM, showReportAProblem)
        // Started without a request code, so the error screen returns no result to its caller.
        activity.startActivity(intent)
    }

    /**
     * Reloads the project behind the downloading HUD, which returns its result to the caller.
     */
    fun reloadProject(project: TWXProject?, allowClose: Boolean, reloadData: Boolean, activity: Activity) {
        val intent = Intent(activity, TWXDownloadingActivity::class.java)
        intent.putExtra(TWXAppIntentExtra.TWX_PROJECT_EXTRA, project)
        intent.putExtra(TWXAppIntentExtra.TWX_ALLOW_CLOSE_INTENT_EXTRA, allowClose)
        intent.putExtra(TWXAppIntentExtra.TWX_RELOAD_DATA_INTENT_EXTRA, reloadData)
        // Unlike the other screens this one always starts for a result, with
        // kDownloadActivityStackCode, so it needs an Activity rather than any Context.
        activity.startActivityForResult(intent, TWXActivityKit.kDownloadActivityStackCode)
    }
}
