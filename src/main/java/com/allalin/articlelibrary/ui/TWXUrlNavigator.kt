/*
 * Turns a link tapped inside reader content into an app action, such as moving between pages,
 * opening an article or collection, signing in or out, showing the paywall, sharing, or opening a
 * browser, mail or phone app. The constructor normalizes the URL and holds the activity weakly.
 * start then runs a fixed chain of companion handlers in order; each handler checks the scheme and
 * returns true once it claims the link, and the first claim ends the chain. Claimed links notify
 * UrlCallback.isUrl through finish, and links nobody claims go to isNotUrl. The companion also
 * keeps a process-wide back stack of inverse links: start records one after each claimed link, and
 * tp-history-back pops the newest entry and replays it through a new navigator.
 */
package com.allalin.articlelibrary.ui

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXCrashKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.articlelibrary.util.apprater.TWXAppRater
import com.allalin.pageslibrary.models.interfaces.IPageViewHolder
import com.allalin.pageslibrary.views.webview.TWXWebView
import java.lang.ref.WeakReference
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * One instance handles one link. The page numbers are 0-based indices into the current content
 * item, and lastPageNumber is the highest valid index. They bound the next and previous page moves
 * and are recorded in history entries.
 */
class TWXUrlNavigator(
    url: String,
    activity: Activity?,
    private val project: TWXProject,
    private val collection: TWXCollection?,
    private val contentItem: TWXContentItem?,
    private val webView: TWXWebView?,
    private val currentPageNumber: Int,
    private val lastPageNumber: Int,
    private var extern: Boolean
) {
    private val uri: Uri = Uri.parse(if (url.startsWith("www.")) "https://$url" else url)

    /**
     * An id that is empty or only whitespace becomes null. The share, page-link and collection
     * handlers therefore receive either a real id or null, and never a blank one.
     */
    private var itemId: String? = contentItem?.id?.let { if (it.trim() != "") contentItem.id else null }

    /**
     * The secondary constructors only fill in defaults: no content item, no web view, page numbers
     * 0 and extern false. With lastPageNumber 0, a next-page link from one of them can never
     * advance, because 0 + 1 > 0.
     */
    constructor(url: String, activity: Activity?, project: TWXProject, collection: TWXCollection?) : this(
        url,
        activity,
        project,
        collection,
        null,
        null,
        0,
        0,
        false
    )

    constructor(
        url: String,
        activity: Activity?,
        project: TWXProject,
        collection: TWXCollection?,
        item: TWXContentItem?
    ) : this(url, activity, project, collection, item, null, 0, 0, false)

    constructor(
        url: String,
        activity: Activity?,
        project: TWXProject,
        collection: TWXCollection?,
        item: TWXContentItem?,
        view: TWXWebView?
    ) : this(url, activity, project, collection, item, view, 0, 0, false)

    constructor(
        url: String,
        activity: Activity?,
        project: TWXProject,
        collection: TWXCollection?,
        item: TWXContentItem?,
        view: TWXWebView?,
        i: Int
    ) : this(url, activity, project, collection, item, view, i, 0, false)

    constructor(
        url: String,
        activity: Activity?,
        project: TWXProject,
        collection: TWXCollection?,
        item: TWXContentItem?,
        view: TWXWebView?,
        i: Int,
        i1: Int
    ) : this(url, activity, project, collection, item, view, i, i1, false)

    /**
     * The activity is held weakly so that a pending navigator does not keep a finished screen
     * alive. start reads it once, and if it has been collected, no handler runs.
     */
    private val activity: WeakReference<Activity?> = WeakReference(activity)

    @JvmOverloads
    fun start(tpCollectionCallback: TpCollectionCallback?=null): Boolean {
        return start(object :
            UrlCallback {
            override fun isNotUrl(uri: Uri) {
                // When the activity has already been collected, no error is shown.
                activity.get()?.let{
                showUnsupportedLinkView(it, uri.toString())
                    }
            }

            override fun isUrl() = Unit
        }, tpCollectionCallback)
    }
    
    /**
     * Returns true when the link was handled, or was one of the links that are accepted without a
     * handler, and false after reporting isNotUrl. Apart from recording history, all side effects
     * come from the single handler that claims the link.
     */
    fun start(urlCallback: UrlCallback?, tpCollectionCallback: TpCollectionCallback?): Boolean {
        val a = activity.get()
        // The order matters: the || chain stops at the first handler that returns true, so a link
        // that several handlers could match is owned by the earliest one. For example, http links
        // are taken by onLoadUrlOnLoadUri before the page-link handler is consulted. A null
        // activity skips the chain entirely.
        if (a == null || !(onLoadUrlSignIn(
                    uri,
                    project,
                    collection,
                    a,
                    urlCallback
                )
                || onLoadUrlSetCustomVars(uri, a, project, urlCallback)
                || onLoadUrlLogout(uri, a, project, collection, urlCallback)
                || onLoadUrlSearchLink(uri, a, project, urlCallback)
                || onLoadUrlRateApp(uri, a, urlCallback)
                || onLoadUrlMailLink(uri, a, urlCallback)
                || onLoadUrlPaywall(uri, a, project, collection, urlCallback)
                || onLoadUrlTelephoneLink(uri, a, urlCallback)
                || onLoadUrlShare(uri, itemId, a, project, urlCallback)
                || onLoadUrlNavigateUp(
                    uri,
                    a,
                    urlCallback
                )
                || onLoadUrlNavigateTpCollection(
                    uri,
                    a,
                    project,
                    collection,
                    itemId,
                    urlCallback,
                    tpCollectionCallback,
                    extern
                )
                || onLoadUrlOnLoadUri(
                    uri,
                    project,
                    collection,
                    contentItem,
                    currentPageNumber,
                    a,
                    urlCallback
                )
                || onLoadUrlTpPageLink(
                    uri,
                    a,
                    project,
                    collection,
                    itemId,
                    currentPageNumber,
                    urlCallback,
                    tpCollectionCallback
                )
                || onLoadUrlTpRestorePurchase(
                    uri,
                    a,
                    project,
                    urlCallback
                )
                || onLoadUrlTpDownloadsUri(
                    uri,
                    a,
                    project,
                    urlCallback
                )
                || onLoadPageArticle(
                    uri,
                    currentPageNumber,
                    lastPageNumber,
                    tpCollectionCallback
                )
                || onLoadHistoryBack(
                    uri,
                    project,
                    collection,
                    contentItem,
                    a,
                    currentPageNumber,
                    lastPageNumber,
                    urlCallback,
                    tpCollectionCallback
                )
                || onLoadDeviceInfo(
                    uri,
                    project,
                    a,
                    webView
                ))
        ) {
            if (!onLoadCrash(uri) && (uri.scheme == null
                    || !uri.scheme.equals(TWX_SCHEME_GET_CUSTOM_VARS, true)) && !uri.toString().contains(WHATSAPP_SHARE)
            ) {
                // URL not supported
                urlCallback?.isNotUrl(uri)
                // Unclaimed links return before the history step, so a failed link never adds a
                // back-stack entry.
                return false
            }
        }
        // A link is recorded only when it was not itself a history-back replay and no handler
        // cleared saveHistory. For example, a next-page tap on the last page clears saveHistory.
        // Both flags are then reset so that the next call starts clean.
        if (!isTpHistoryBack && saveHistory) onSaveHistoryBack(uri, contentItem, currentPageNumber)
        saveHistory = true
        isTpHistoryBack = false
        return true
    }

    /**
     * isUrl is sent through finish when a handler claims the link. isNotUrl receives the unclaimed
     * Uri.
     */
    interface UrlCallback {
        fun isNotUrl(uri: Uri)
        fun isUrl()
    }

    /**
     * These callbacks let the hosting screen move within the content it already shows, instead of
     * opening a new screen. onUrlLoadIsSameContentItem receives a 0-based page index.
     */
    interface TpCollectionCallback {
        fun onUrlLoadIsSameContentItem(pageNumber: Int)
        fun onUrlLoadIsSameCollection(contentItem: TWXContentItem?, pageNumber: Int)
    }

    companion object {
        // SCHEMES
        const val TWX_SCHEME_TOC = "tp-toc"
        /**
         * The two open-in-browser markers are matched with contains anywhere in the URL, usually
         * as a query parameter, rather than as a scheme.
         */
        const val TWX_SCHEME_OPEN_IN_DEVICE_BROWSER = "tp-open-in-device-browser=1"
        const val TWX_SCHEME_OPEN_IN_WEB_BROWSER = "tp-open-in-web-browser=1"
        const val TWX_SCHEME_NAV_TO = "navto"
        const val TWX_SCHEME_ARTICLE_TOP = "tp-article-top"
        const val TWX_SCHEME_ARTICLE_BOTTOM = "tp-article-bottom"
        /**
         * This value is matched as a substring in start, so such links are accepted there without
         * being dispatched to a handler.
         */
        const val WHATSAPP_SHARE = "whatsapp://"
        const val TWX_SCHEME_CLOSE = "tp-close"
        const val TWX_SCHEME_PREVIOUS_PAGE = "tp-previous-page"
        const val TWX_SCHEME_NEXT_PAGE = "tp-next-page"
        const val TWX_SCHEME_PREVIOUS_ARTICLE = "tp-previous-article"
        const val TWX_SCHEME_NEXT_ARTICLE = "tp-next-article"
        const val TWX_SCHEME_FIRST_ARTICLE = "tp-first-article"
        const val TWX_SCHEME_LAST_ARTICLE = "tp-last-article"
        const val TWX_SCHEME_TP_COLLECTION = "tp-collection"
        private const val TWX_SCHEME_HISTORY_BACK = "tp-history-back"
        const val TWX_HOST_HAMBURGER_MENU = "hamburger-menu"
        const val TWX_SCHEME_TOOLBAR = "tp-toolbar"
        private const val TWX_HOST_ROOT = "root"

        /**
         * The goto_* names are alternative spellings of the first, last, next and previous page
         * links. onLoadPageArticle compares them with the scheme, while
         * onLoadArticlePageOrLocation compares them with the whole URL string.
         */
        private const val TWX_FULL_PREVIOUS_PAGE = "goto_previous_page"
        private const val TWX_FULL_NEXT_PAGE = "goto_next_page"
        private const val TWX_FULL_GO_TO_FIRST_PAGE = "goto_first_page"
        private const val TWX_FULL_GO_TO_LAST_PAGE = "goto_last_page"

        private const val TWX_SCHEME_GO_TO_FIRST_PAGE = "tp-first-page"
        private const val TWX_SCHEME_GO_TO_LAST_PAGE = "tp-last-page"
        private const val TWX_HOST_PARENT = "parent"
        const val TWX_HOST_SHOW = "show"
        const val TWX_HOST_TOGGLE = "toggle"
        const val TWX_HOST_HIDE = "hide"
        private const val TWX_SCHEME_SET_CUSTOM_VARS = "tp-set-custom-vars"
        const val TWX_SCHEME_GET_CUSTOM_VARS = "tp-get-custom-vars"
        private const val TWX_SCHEME_TP_PAYWALL = "tp-paywall"
        private const val TWX_SCHEME_SUBSCRIPTIONS = "tp-subscriptions"
        private const val TWX_SCHEME_STORE = "tp-store"
        const val TWX_FULL_RESTORE_PURCHASES = "tp-restore-purchases"

        /**
         * These prefixes are tested against the lowercased full URL string rather than the scheme,
         * so the telephone prefixes include their colon.
         */
        private const val TWX_STARTS_WITH_MAIL_TO = "mailto"
        private const val TWX_STARTS_WITH_TELEPHONE_1 = "tel:"
        private const val TWX_STARTS_WITH_TELEPHONE_2 = "callto:"
        private const val TWX_SCHEME_SEARCH = "tp-search"
        private const val TWX_SCHEME_RATE_MY_APP = "tp-appstore-rating"

        //TP SCHEMES
        const val TWX_SCHEME_SHARE = "tp-share"
        const val TWX_SCHEME_TP_PAGELINK = "tp-pagelink"

        //ENTITLEMENT
        const val TWX_SCHEME_ENTITLEMENTS_SIGN_IN = "tp-entitlements-signin"
        const val TWX_SCHEME_ENTITLEMENTS_SET_TOKEN =
            "tp-entitlements-set-token"
        const val TWX_SCHEME_ENTITLEMENTS_GET_TOKEN =
            "tp-entitlements-get-token"
        const val TWX_SCHEME_ENTITLEMENT_SET_TOKEN =
            "tp-entitlement-set-token"
        const val TWX_SCHEME_ENTITLEMENT_GET_TOKEN =
            "tp-entitlement-get-token"
        const val TWX_SCHEME_ENTITLEMENTS_REGISTER =
            "tp-entitlements-register"
        const val TWX_SCHEME_ENTITLEMENTS_CLEAR_TOKEN = "tp-entitlements-clear-token"
        const val TWX_SCHEME_NAVIGATE_UP = "tp-navigate-up"

        const val TWX_SCHEME_DEVICE_INFO = "tp-device-info"
        private const val TWX_SCHEME_CRASH = "tp-crash"
        private const val TWX_SCHEME_DOWNLOADS = "tp-downloads"

        private const val TWX_PAGE_NUMBER = "page_number"
        private const val TWX_NEW_PARENT = "NEW_PARENT"
        /**
         * Public mutable flag. onLoadHistoryBack sets it to false before replaying a history
         * entry; nothing in this class reads it or sets it back.
         */
        var trackAnalytics = true

        /**
         * The activity must be non-null because it is dereferenced with !! for translation. The
         * message is the translated error text, then ": ", then the URL. completionCallback is
         * passed through to the alert.
         */
        @JvmStatic
        fun showUnsupportedLinkView(activity: Activity?, url: String, completionCallback : TWXCallback?) {
            TWXAlerter.showError(
                TWXTranslationKit.translate(activity!!, R.string.error_unsupported_url) + ": " + url,
                activity, completionCallback)
        }

        private fun showUnsupportedLinkView(activity: Activity?, url: String) {
            TWXAlerter.showError(
                TWXTranslationKit.translate(activity!!, R.string.error_unsupported_url) + ": " + url,
                activity)
        }

        /**
         * Companion state is shared by every navigator in the process, so the back stack spans
         * screens. isTpHistoryBack marks a replay that must not record itself, and saveHistory
         * lets a handler veto recording for the current link.
         */
        private var isTpHistoryBack = false
        /**
         * Each entry is an inverse link string that is pushed after a claimed link and popped by
         * tp-history-back. The list is internal, and cleanHistoryBack replaces it with an empty
         * one.
         */
        internal var historyBackList: MutableList<String> = mutableListOf()
        private var saveHistory = true

        /**
         * Both schemes open the paywall for the project and collection. tp-paywall passes 0 as the
         * first argument and tp-subscriptions passes 13. After navigating, the handler reports
         * isUrl.
         */
        private fun onLoadUrlPaywall(
            uri: Uri,
            activity: Activity,
            project: TWXProject,
            collection: TWXCollection?,
            urlCallback: UrlCallback?
        ): Boolean {
            when {
                uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_TP_PAYWALL,
                    true
                ) -> {
                    TWXNavigator.navigateToPayWall(
                        0,
                        project,
                        collection,
                        null,
                        true,
                        activity
                    )
                }
                uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_SUBSCRIPTIONS,
                    true
                ) -> {
                    TWXNavigator.navigateToPayWall(
                        13,
                        project,
                        collection,
                        null,
                        true,
                        activity
                    )
                }
                else -> return false
            }

            finish(urlCallback)
            return true
        }

        /**
         * Claims tp-share links and hands the sharing work to a database task together with the
         * item id, a fresh Ref.ObjectRef holder, the project, the activity and the callback. The
         * handler itself does not call finish; it returns true as soon as the task is submitted.
         */
        @JvmStatic
        fun onLoadUrlShare(
            uri: Uri,
            itemId: String?,
            activity: Activity?,
            project: TWXProject?,
            urlCallback: UrlCallback?
        ): Boolean {
            return if (uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_SHARE,
                    true
                )
            ) {
                TWXDatabaseHelper.executeTask(
                    activity,
                    TWXUrlNavigatorShareCallback(itemId, Ref.ObjectRef(), project, activity, urlCallback)
                )
                true
            } else {
                false
            }
        }

        /**
         * Steps within the current item through tpCollectionCallback. Every matching scheme is
         * claimed, even when no move happens. Without a callback, the link is still claimed and
         * still recorded.
         */
        private fun onLoadPageArticle(
            uri: Uri,
            pageNumber: Int,
            lastPageNumber: Int,
            tpCollectionCallback: TpCollectionCallback?
        ): Boolean {
            return when {
                (uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_NEXT_PAGE,
                    true
                ) || uri.scheme != null && uri.scheme.equals(
                    TWX_FULL_NEXT_PAGE,
                    true
                )) || uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_NEXT_ARTICLE,
                    true
                ) -> {
                    // For example, page 4 with lastPageNumber 4 gives nxt 5 > 4. There is no
                    // callback, and saveHistory is cleared so that the boundary tap leaves no
                    // back-stack entry.
                    val nxt = pageNumber + 1
                    if (nxt <= lastPageNumber) {
                        tpCollectionCallback?.onUrlLoadIsSameContentItem(nxt)
                    } else {
                        saveHistory = false
                    }
                    true
                }
                (uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_PREVIOUS_PAGE,
                    true
                ) || uri.scheme != null && uri.scheme.equals(
                    TWX_FULL_PREVIOUS_PAGE,
                    true
                )) || uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_PREVIOUS_ARTICLE,
                    true
                ) -> {
                    // On page 0, prev is -1. The move is skipped and history is suppressed in the
                    // same way as past the last page.
                    val prev = pageNumber - 1
                    if (prev >= 0) {
                        tpCollectionCallback?.onUrlLoadIsSameContentItem(prev)
                    } else {
                        saveHistory = false
                    }
                    true
                }
                (uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_GO_TO_FIRST_PAGE,
                    true
                )) || uri.scheme != null && uri.scheme.equals(
                    TWX_FULL_GO_TO_FIRST_PAGE,
                    true
                ) -> {
                    // The first and last page moves always call the callback and never clear
                    // saveHistory, even when the reader is already on that page.
                    tpCollectionCallback?.onUrlLoadIsSameContentItem(0)
                    true
                }
                (uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_GO_TO_LAST_PAGE,
                    true
                )) || uri.scheme != null && uri.scheme.equals(
                    TWX_FULL_GO_TO_LAST_PAGE,
                    true
                ) -> {
                    tpCollectionCallback?.onUrlLoadIsSameContentItem(lastPageNumber)
                    true
                }
                else -> false
            }
        }

        /**
         * Claims tp-pagelink and navto links. The page lookup needs database access, so it is
         * queued as a task together with the current page, which keeps the current-item comparison
         * and page move possible there. The handler returns true once the task is queued.
         */
        private fun onLoadUrlTpPageLink(
            uri: Uri,
            activity: Activity,
            project: TWXProject,
            collection: TWXCollection?,
            itemId: String?,
            currentPageNumber: Int,
            urlCallback: UrlCallback?,
            tpCollectionCallback: TpCollectionCallback?
        ): Boolean {
            when {
                uri.scheme != null &&
                    (uri.scheme.equals(TWX_SCHEME_TP_PAGELINK, true) ||
                        uri.scheme.equals(TWX_SCHEME_NAV_TO, true)) -> {
                    TWXDatabaseHelper.executeTask(
                        activity,
                        TWXUrlNavigatorTpPageLinkCallback(
                            itemId,
                            project,
                            collection,
                            uri,
                            currentPageNumber,
                            activity,
                            tpCollectionCallback,
                            urlCallback
                        )
                    )
                }
                else                        -> return false
            }
            return true
        }

        @JvmStatic
        fun onLoadUrlOnLoadUri(
            uri: String?,
            project: TWXProject,
            collection: TWXCollection?,
            contentItem: TWXContentItem?,
            contentItemPage: Int,
            activity: Activity,
            urlCallback: UrlCallback?
        ): Boolean {
            val parsedUri = Uri.parse(uri)
            return onLoadUrlOnLoadUri(
                parsedUri,
                project,
                collection,
                contentItem,
                contentItemPage,
                activity,
                urlCallback
            )
        }

        @JvmStatic
        fun isAnInternalLink(url: String): Boolean {
            return !url.contains(TWX_SCHEME_OPEN_IN_DEVICE_BROWSER) && !url.contains(
                TWX_SCHEME_OPEN_IN_WEB_BROWSER
            ) && (url.startsWith("http") || url.startsWith("www") || url.startsWith(
                "file"
            )) && !url.endsWith(".pdf")
        }

        /**
         * Handles http, https and file links, but only inside a collection; with a null
         * collection, every link falls through to later handlers. PDF links go to a PDF viewer.
         * Other links go to the device browser when they carry the device-browser marker, and to
         * the in-app browser otherwise.
         */
        private fun onLoadUrlOnLoadUri(
            uri: Uri,
            project: TWXProject,
            collection: TWXCollection?,
            contentItem: TWXContentItem?,
            contentItemPage: Int,
            activity: Activity,
            urlCallback: UrlCallback?
        ): Boolean {
            if (collection == null) {
                return false
            }
            if (uri.scheme != null && (uri.scheme.equals("http", true)
                    || uri.scheme.equals(
                        "https",
                        true
                    ) || uri.scheme.equals("file", true))
            ) {
                // Web-link analytics are tracked only when a content item is known. The page is
                // reported 1-based, so index 2 is tracked as page 3.
                contentItem?.let {
                    TWXNewAnalyticsService.getInstance(activity)?.trackWebLinkLink(
                        project,
                        collection,
                        it,
                        contentItemPage + 1,
                        uri.toString()
                    )
                }
                // The check uses the whole URL string, so ".../a.pdf?x=1" does not end with .pdf
                // and opens in a browser instead.
                if (uri.toString().endsWith(".pdf")) {
                    if (uri.scheme.equals("file", true)) {
                        // A local PDF is opened by its path, with the project title as the title
                        // and starting at page 0.
                        TWXNavigator.navigateToPDFController(
                            uri.path,
                            project,
                            collection,
                            activity,
                            contentItem,
                            project.title,
                            0
                        )
                    } else {
                        // Spaces in a remote PDF URL are percent-encoded before it is handed over.
                        // Other characters are left as they are.
                        TWXNavigator.navigateToExternalPdfController(
                            project,
                            uri.toString().replace(" ", "%20"),
                            collection,
                            contentItem,
                            activity
                        )
                    }
                } else {
                    if (uri.toString()
                            .contains(TWX_SCHEME_OPEN_IN_DEVICE_BROWSER)
                    ) {
                        TWXNavigator.navigateToBrowser(uri.toString(), activity)
                    } else {
                        TWXNavigator.navigateToInternalBrowser(
                            uri.toString(), project, collection, contentItem,
                            contentItemPage, activity
                        )
                    }
                }
            } else {
                return false
            }

            finish(urlCallback)
            return true
        }

        private fun onLoadUrlNavigateTpCollection(
            uri: Uri,
            activity: Activity,
            project: TWXProject,
            collection: TWXCollection?,
            contentItemId: String?,
            urlCallback: UrlCallback?,
            tpCollectionCallback: TpCollectionCallback?,
            extern: Boolean
        ): Boolean {
            when {
                uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_TP_COLLECTION,
                    true
                ) -> {
                    val host = uri.host
                    // The slug is the path, lowercased, with every "/" removed. For example,
                    // "/Intro/" becomes "intro", and an empty path gives null.
                    val uriSlug = if (uri.path != null && uri.path!!.isNotEmpty()) {
                        uri.path?.lowercase(Locale.getDefault())?.replace("/", "")
                    } else {
                        null
                    }

                    if (host == null) {
                        return false
                    }

                    when {
                        // finishWithMessage(2) closes the current activity; the value 2 is passed
                        // to finishWithMessage. The same link is what onLoadHistoryBack replays
                        // when its stack is empty.
                        host.equals(TWX_HOST_PARENT, true) -> {
                            TWXActivityKit.finishWithMessage(2, activity)
                            finish(urlCallback)
                            return true
                        }
                        // A root link is claimed in all three cases. With no collection, the root
                        // is looked up in a database task. Inside a non-root collection, the
                        // screen finishes with message 5. When the current collection is already
                        // the root, nothing happens.
                        host.equals(TWX_HOST_ROOT, true) && uriSlug == null -> {
                            when {
                                collection == null -> {
                                    TWXDatabaseHelper.executeTask(
                                        activity,
                                        TWXUrlNavigatorNavigateTpCollectionCallback(project, activity, urlCallback)
                                    )
                                }
                                !collection.isRoot -> {
                                    TWXActivityKit.finishWithMessage(5, activity)
                                    finish(urlCallback)
                                }
                            }
                            return true
                        }
                        uri.path == null || uri.host == null -> {
                            return false
                        }
                        else -> {
                            // The host is lowercased to form the search key for the content item.
                            // The path-derived slug, the 0-based page index and extern travel with
                            // it into the database task.
                            val tpSlugToSearch = uri.host?.lowercase(Locale.getDefault())
                            // The fragment holds a 1-based page number
                            val index = try {
                                // For example, "#3" gives index 2, and a missing or empty fragment
                                // gives 0. A fragment that does not parse as a number, such as
                                // "#intro", also falls back to 0 through the catch.
                                if (uri.fragment != null
                                    && !TextUtils.isEmpty(uri.fragment)
                                ) uri.fragment!!.toInt() - 1 else 0
                            } catch (e: Exception) {
                                0
                            }
                            TWXDatabaseHelper.executeTask(
                                activity,
                                TWXUrlNavigatorNavigateTpCollectionContentCallback(
                                    tpSlugToSearch!!,
                                    project,
                                    uriSlug,
                                    urlCallback,
                                    uri,
                                    tpCollectionCallback,
                                    contentItemId,
                                    index,
                                    collection,
                                    extern,
                                    activity
                                )
                            )
                            return true
                        }
                    }
                }
                uri.scheme == TWX_SCHEME_STORE -> {
                    val host = uri.host ?: return false
                    when {
                        host == TWX_HOST_SHOW -> {
                            when {
                                collection == null -> {
                                    TWXDatabaseHelper.executeTask(
                                        activity,
                                        TWXUrlNavigatorNavigateTpCollectionCallback(project, activity, urlCallback)
                                    )
                                }
                                !collection.isRoot -> {
                                    TWXActivityKit.finishWithMessage(5, activity)
                                    finish(urlCallback)
                                }
                            }
                            return true
                        }
                        else                 -> {
                        }
                    }
                }
                else -> return false
            }
            // Reached only when a tp-store link has a host other than "show". Such a link falls
            // through unclaimed to the later handlers.
            return false
        }

        /**
         * The host must parse as an integer; this value is passed to finishWithNavigateUp. A
         * non-numeric or missing host returns false, so the link continues down the chain. 0 or a
         * negative value is claimed and reported as a URL, but nothing is finished.
         */
        private fun onLoadUrlNavigateUp(uri: Uri, activity: Activity, urlCallback: UrlCallback?): Boolean {
            when {
                uri.scheme != null && uri.scheme.equals(TWX_SCHEME_NAVIGATE_UP, true) -> {
                    if (uri.host != null) {
                        try {
                            val integer = uri.host?.toInt()
                            if ((integer
                                    ?: 0) > 0
                            ) TWXActivityKit.finishWithNavigateUp(activity, integer!!)
                            finish(urlCallback)
                        } catch (exec: Exception) {
                            return false
                        }
                    } else return false
                }
                else                               -> return false
            }
            return true
        }

        /**
         * Matches tel: and callto: case-insensitively on the full string and passes the whole URL
         * to the dialer. A non-null activity is required because of the !! dereference.
         */
        @JvmStatic
        fun onLoadUrlTelephoneLink(uri: Uri, activity: Activity?, urlCallback: UrlCallback?): Boolean {
            if (uri.scheme != null && (uri.toString().lowercase(Locale.getDefault())
                    .startsWith(TWX_STARTS_WITH_TELEPHONE_1)
                        || uri.toString().lowercase(Locale.getDefault())
                    .startsWith(TWX_STARTS_WITH_TELEPHONE_2))
            ) {
                TWXNavigator.navigateToCall(activity!!, uri.toString())
                finish(urlCallback)
                return true
            }
            return false
        }

        /**
         * The prefix test covers any scheme that begins with "mailto". The full Uri goes to the
         * email sheet, and a non-null activity is required.
         */
        @JvmStatic
        fun onLoadUrlMailLink(uri: Uri, activity: Activity?, urlCallback: UrlCallback?): Boolean {
            if (uri.scheme != null && uri.toString().lowercase(Locale.getDefault())
                    .startsWith(TWX_STARTS_WITH_MAIL_TO)
            ) {
                TWXNavigator.navigateToEmailSheet(uri, activity!!)
                finish(urlCallback)
                return true
            }
            return false
        }

        /**
         * Shows the app rating dialog and claims the link.
         */
        private fun onLoadUrlRateApp(uri: Uri, activity: Activity, urlCallback: UrlCallback?): Boolean {
            when {
                uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_RATE_MY_APP,
                    true
                ) -> {
                    TWXAppRater.showRateDialog(activity, null)
                    finish(urlCallback)
                }
                else -> return false
            }
            return true
        }

        private fun onLoadUrlSearchLink(
            uri: Uri,
            activity: Activity,
            project: TWXProject,
            urlCallback: UrlCallback?
        ): Boolean {
            when {
                uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_SEARCH,
                    true
                ) -> {
                    val query = uri.host
                    TWXNavigator.navigateToSearch(query, project, activity)
                    finish(urlCallback)
                }
                else -> return false
            }
            return true
        }

        /**
         * Opens the downloads screen in the mode given by the host. When the newest back-stack
         * entry is already a downloads link, navigation is skipped but the link is still claimed.
         * This keeps a replayed entry from stacking a second downloads screen.
         */
        private fun onLoadUrlTpDownloadsUri(
            uri: Uri,
            activity: Activity,
            project: TWXProject,
            urlCallback: UrlCallback?
        ): Boolean {
            // Only the last history entry is inspected. An empty list counts as "not downloads".
            val prevIsDownloads = historyBackList.size > 0 && Uri.parse(historyBackList[historyBackList.size - 1]).scheme.equals(TWX_SCHEME_DOWNLOADS, true)
            when {
                uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_DOWNLOADS,
                    true
                ) -> {
                    if (!prevIsDownloads) {
                        val modus = uri.host
                        TWXNavigator.navigateToDownloads(modus, project, activity)
                    }
                    finish(urlCallback)
                }
                else -> return false
            }
            return true
        }

        /**
         * Stores the custom variables carried in the URI for this project, then forces a full
         * reload with a progress HUD when the host is one of the two collection activities. Other
         * activities get the values without a reload.
         */
        private fun onLoadUrlSetCustomVars(
            uri: Uri,
            context: Activity,
            project: TWXProject,
            urlCallback: UrlCallback?
        ): Boolean {
            when {
                uri.scheme != null && uri.scheme.equals(TWX_SCHEME_SET_CUSTOM_VARS, true) -> {
                    TWXCustomVars.instance.process(context, uri, project.id)
                    when (context) {
                        is TWXBrowseCollectionActivity -> context.forceFullReloadWithHUD()
                        is TWXDetailCollectionActivity -> context.forceFullReloadWithHUD()
                    }
                    finish(urlCallback)
                }
                else -> return false
            }
            return true
        }

        /**
         * Starts restoring purchases for the project, with a callback bound to the activity. Both
         * context and project must be non-null because of the !! dereferences, and the link is
         * reported as handled right after start.
         */
        @JvmStatic
        fun onLoadUrlTpRestorePurchase(
            uri: Uri,
            context: Activity?,
            project: TWXProject?,
            urlCallback: UrlCallback?
        ): Boolean {
            when {
                uri.scheme != null && uri.scheme.equals(
                    TWX_FULL_RESTORE_PURCHASES,
                    true
                ) -> {
                    TWXRestorePurchaseRepo(
                        TWXUrlNavigatorRestorePurchaseCallback(
                            context!!
                        ), project!!, context!!
                    ).start()

                    finish(urlCallback)
                }
                else -> return false
            }
            return true
        }

        /**
         * Logs the user out of the project's entitlements.
         */
        private fun onLoadUrlLogout(
            uri: Uri,
            context: Activity,
            project: TWXProject,
            collection: TWXCollection?,
            urlCallback: UrlCallback?
        ): Boolean {
            when {
                uri.scheme != null && uri.scheme.equals(TWX_SCHEME_ENTITLEMENTS_CLEAR_TOKEN, true) -> {
                    // The steps run in a fixed order: sign out in analytics, clear the web cache,
                    // log, track the logout, stop the analytics session, then queue the database
                    // task that finishes the logout with the project, collection and callback. All
                    // three getInstance calls use !!, so a null analytics instance throws.
                    TWXAnalyticsService.getInstance(context)!!.signoutFromProject(project)
                    TWXCacheKit.clearWebCache()
                    TWXLogger.info("Entitlement LOGOUT succeed")
                    TWXNewAnalyticsService.getInstance(context)!!.trackEntitlementLogout(project)
                    TWXNewAnalyticsService.getInstance(context)!!.stopSessionForProject()
                    TWXDatabaseHelper.executeTask(
                        context,
                        TWXUrlNavigatorLogoutCallback(project, collection, context, urlCallback)
                    )
                }
                else -> return false
            }
            return true
        }

        /**
         * This is the only place where handlers signal isUrl, which lets a null callback be passed
         * everywhere.
         */
        internal fun finish(urlCallback: UrlCallback?) {
            urlCallback?.isUrl()
        }

        /**
         * Opens the entitlements sign-in for the project and collection only when the project
         * supports entitlements. Otherwise nothing happens, but the link is still claimed and
         * reported.
         */
        private fun onLoadUrlSignIn(
            uri: Uri,
            project: TWXProject,
            collection: TWXCollection?,
            context: Activity,
            urlCallback: UrlCallback?
        ): Boolean {
            when {
                uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_ENTITLEMENTS_SIGN_IN,
                    true
                ) -> {
                    if (project.supportsEntitlements()) {
                        TWXNavigator.navigateToEntitlementsForProject(
                            project,
                            collection,
                            null,
                            true,
                            context
                        )
                    }
                    finish(urlCallback)
                }
                else -> return false
            }
            return true
        }

        /**
         * Passes the device UUID, app version, app identifier and entitlement token to the page's
         * JavaScript. The URI is passed along to runGetDeviceInfo as well. A missing token is sent
         * as an empty string.
         */
        private fun onLoadDeviceInfo(
            uri: Uri,
            project: TWXProject,
            context: Activity,
            webView: TWXWebView?
        ): Boolean {
            when {
                uri.scheme != null && uri.scheme.equals(TWX_SCHEME_DEVICE_INFO, true) -> {
                    val deviceID = TWXDeviceKit.getUUID(context)
                    val appVersion = TWXReaderSettings.appVersion(context)
                    val appIdentifier = TWXReaderSettings.appIdentifier(context)
                    // Without a web view the values are read but not sent, and the link is still
                    // claimed.
                    webView?.apply {
                        TWXJavaScriptKit.runGetDeviceInfo(
                            uri,
                            this,
                            deviceID!!,
                            appVersion,
                            appIdentifier,
                            project.entitlementToken ?: ""
                        )
                    }
                    return true
                }
                else -> return false
            }
        }

        /**
         * Only consulted in start after the handler chain has declined the link. A match triggers
         * a deliberate crash through the crash kit.
         */
        private fun onLoadCrash(uri: Uri): Boolean {
            when {
                uri.scheme != null && uri.scheme.equals(TWX_SCHEME_CRASH, true) -> {
                    TWXCrashKit.generateMSAppCenterCrash()
                    return true
                }
                else -> return false
            }
        }

        /**
         * Records the link that undoes the one just followed and pushes it onto historyBackList.
         * The entry is the inverse of a page step, the current page for first and last page jumps,
         * a page link back to the current item's page for article jumps, and the URL itself for
         * anything else. Links with the tp-history-back scheme or a blank scheme, and any call
         * during a replay, record nothing.
         */
        @JvmStatic
        fun onSaveHistoryBack(
            uri: Uri?,
            contentItem: TWXContentItem?,
            currentPageNumber: Int
        ) {

            // historyUrl stays null, and nothing is pushed, when no case produces an entry.
            var historyUrl: String? = null
            if (!isTpHistoryBack) {
                try {
                    if (uri != null && !TextUtils.isEmpty(uri.scheme) && !uri.scheme.equals(TWX_SCHEME_HISTORY_BACK, true)) {
                        when {
                            uri.scheme.equals(TWX_SCHEME_NEXT_PAGE, true) || uri.scheme.equals(
                                TWX_FULL_NEXT_PAGE,
                                true
                            ) -> historyUrl = "$TWX_SCHEME_PREVIOUS_PAGE://"
                            uri.scheme.equals(TWX_SCHEME_PREVIOUS_PAGE, true) || uri.scheme.equals(
                                TWX_FULL_PREVIOUS_PAGE,
                                true
                            ) -> historyUrl = "$TWX_SCHEME_NEXT_PAGE://"
                            uri.scheme.equals(
                                TWX_SCHEME_GO_TO_LAST_PAGE,
                                true
                            ) || uri.scheme.equals(
                                TWX_FULL_GO_TO_LAST_PAGE,
                                true
                            ) || uri.scheme.equals(
                                TWX_SCHEME_GO_TO_FIRST_PAGE,
                                true
                            ) || uri.scheme.equals(
                                TWX_FULL_GO_TO_FIRST_PAGE,
                                true
                            ) -> historyUrl = "$TWX_PAGE_NUMBER://$currentPageNumber"
                            (uri.scheme.equals(TWX_SCHEME_NEXT_ARTICLE, true) || uri.scheme.equals(
                                TWX_SCHEME_PREVIOUS_ARTICLE,
                                true
                            )) && contentItem != null -> historyUrl =
                                "$TWX_SCHEME_TP_PAGELINK://${contentItem.name}/${currentPageNumber + 1}"
                            // With a null content item, this case records nothing. A next or
                            // previous article link without a content item skips its own case
                            // above and lands in the else branch, which stores the link itself.
                            uri.scheme.equals(TWX_SCHEME_TP_PAGELINK, true) || uri.scheme.equals(
                                TWX_SCHEME_TP_COLLECTION,
                                true
                            ) -> if (contentItem != null) {
                                // Target in the current article: go back by page number, otherwise link back to this article's page
                                historyUrl =
                                    if (uri.host!!.split("/".toRegex()).toTypedArray()[0].equals(
                                            contentItem.name,
                                            true
                                        ) ||
                                        uri.host!!.split("/".toRegex()).toTypedArray()[0].equals(
                                            contentItem.id,
                                            true
                                        )
                                    )
                                        "$TWX_PAGE_NUMBER://$currentPageNumber"
                                    else {
                                        "$TWX_SCHEME_TP_PAGELINK://${contentItem.name}/${currentPageNumber + 1}"
                                    }

                                if (uri.scheme.equals(TWX_SCHEME_TP_COLLECTION, true)) {
                                    historyUrl += TWX_NEW_PARENT
                                }
                            }
                            else -> historyUrl = uri.toString()
                        }
                    } else if (uri == null) {
                        contentItem?.let { historyUrl = "$TWX_SCHEME_TP_PAGELINK://${contentItem.name}/${currentPageNumber + 1}" }
                    }

                } catch (exec: NullPointerException) {
                }
                // NullPointerExceptions inside the branch are swallowed, such as one from a page
                // link without a host. Nothing is pushed in that case, because historyUrl is still
                // null.
                if (historyUrl != null) {
                    historyBackList.add(historyUrl!!)
                }
            }
            // Resetting this flag here means only the first save after a replay is skipped.
            isTpHistoryBack = false
        }

        private fun onLoadHistoryBack(
            uri: Uri,
            project: TWXProject,
            collection: TWXCollection?,
            contentItem: TWXContentItem?,
            context: Activity,
            currentPageNumber: Int,
            lastPageNumber: Int,
            urlCallback: UrlCallback?,
            tpCollectionCallback: TpCollectionCallback?
        ): Boolean {
            when {
                uri.scheme != null && uri.scheme.equals(TWX_SCHEME_HISTORY_BACK, true) -> {
                    // The flag keeps the replayed link from being recorded as a new entry. The
                    // nested start skips its save because of it and then clears it. The outer
                    // start does try to save afterwards, but onSaveHistoryBack ignores the
                    // tp-history-back scheme.
                    isTpHistoryBack = true
                    trackAnalytics = false
                    val newUri = if (historyBackList.size > 0) {
                        val newUri = Uri.parse(historyBackList[historyBackList.size - 1])
                        historyBackList.removeAt(historyBackList.size - 1)
                        newUri
                    } else {
                        Uri.parse("$TWX_SCHEME_TP_COLLECTION://$TWX_HOST_PARENT")
                    }
                    if (newUri.toString().contains(TWX_NEW_PARENT)) {
                        context.onBackPressed()
                    } else {
                        if (newUri != null
                            && newUri.scheme.equals(
                                TWX_PAGE_NUMBER,
                                true
                            ) && tpCollectionCallback != null
                        ) {
                            tpCollectionCallback.onUrlLoadIsSameContentItem(
                                Integer.parseInt(
                                    newUri.host!!
                                )
                            )
                        } else {
                            // The replay gets the same context, project, collection, item and page
                            // numbers but no web view, so a replayed device-info link sends
                            // nothing. extern is false.
                            TWXUrlNavigator(
                                newUri.toString(),
                                context,
                                project,
                                collection,
                                contentItem,
                                null,
                                currentPageNumber,
                                lastPageNumber,
                                false
                            ).start(
                                urlCallback,
                                tpCollectionCallback
                            )
                        }
                    }

                }
                else                                   -> return false
            }
            return true
        }

        /**
         * Replaces the list instead of clearing it, so any list reference obtained earlier keeps
         * its old entries. The method always returns true.
         */
        @JvmStatic
        fun cleanHistoryBack(): Boolean {
            historyBackList = mutableListOf()
            return true
        }

        /**
         * Moves an existing page view directly: next, previous, first, last, article top or
         * article bottom. It returns the view when it acted and null when it did not. Unlike
         * onLoadPageArticle, the goto_* forms are matched against the whole URL string.
         */
        @JvmStatic
        fun onLoadArticlePageOrLocation(uri: Uri,
                                        pagesView: IPageViewHolder?): IPageViewHolder? {
            // A null view returns null before any matching, and nothing is recorded.
            if (pagesView == null) {
                return pagesView
            }

            when {
                // - Article Integration -
                ((uri.scheme != null) && uri.scheme.equals(
                    TWX_SCHEME_NEXT_PAGE,
                    true
                ) || uri.toString().equals(
                    TWX_FULL_NEXT_PAGE,
                    true
                )) && pagesView.getCurrentPage() + 1 <= pagesView.getPagesCount() - 1 -> {
                    // The guard keeps the move inside the view. With 5 pages on index 4, 5 <= 4
                    // fails, and the link falls to the else branch and returns null.
                    pagesView.showNextPage(false)
                }
                (uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_PREVIOUS_PAGE,
                    true
                ) || uri.toString().equals(
                    TWX_FULL_PREVIOUS_PAGE,
                    true
                )) && pagesView.getCurrentPage() - 1 >= 0 -> {
                    pagesView.showPreviousPage(false)
                }
                (uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_GO_TO_FIRST_PAGE,
                    true
                )) || uri.toString().equals(
                    TWX_FULL_GO_TO_FIRST_PAGE,
                    true
                )                           -> if (pagesView.getPagesCount() <= 1) {
                    // With one page or none, first page means returning to the top of that page
                    // through showPreviousPage and onReset instead of showing index 0.
                    pagesView.showPreviousPage(false)
                    pagesView.onReset(false, null)
                } else {
                    pagesView.showPage(0, true)
                }
                (uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_GO_TO_LAST_PAGE,
                    true
                )) || uri.toString().equals(
                    TWX_FULL_GO_TO_LAST_PAGE,
                    true
                )                           -> pagesView.showPage(pagesView.getPagesCount() - 1, true)
                // Article top resets the view, and article bottom scrolls to the bottom of the
                // current page.
                uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_ARTICLE_TOP,
                    true
                )                           -> pagesView.onReset(false, null)
                uri.scheme != null && uri.scheme.equals(
                    TWX_SCHEME_ARTICLE_BOTTOM,
                    true
                )                           -> pagesView.goToBottomOfPage(false)
                else                        -> return null
            }

            // Check if it could be pushed to the back stack
            onSaveHistoryBack(uri, null, pagesView.getCurrentPage())
            // Only actions that matched reach this point and are recorded, with no content item
            // and the page index read from the view after the move.
            return pagesView
        }
    }
}
