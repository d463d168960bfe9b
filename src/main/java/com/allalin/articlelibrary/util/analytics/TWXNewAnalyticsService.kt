/*
 * Fans each tracked reader event out to every registered provider on one background thread, and
 * runs a daemon timer that has each provider dispatch what it stored. Events reach the providers
 * only while analytics is allowed, and that check runs on every call. The service keeps some
 * navigation state between calls: whether a session runs, how the current content item was reached
 * and which item was viewed last. Share and element events use that state, so callers don't pass
 * it again. Get the instance first, then add providers. An event reaches only the providers
 * registered by the time its coroutine runs.
 */
package com.allalin.articlelibrary.util.analytics

import android.content.Context
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.analytics.providers.TWXNewAnalyticsProvider
import java.io.ByteArrayOutputStream
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Service for the event based analytics: every tracked event goes to each registered provider,
 * which stores it; a timer has the providers dispatch what they stored.
 */
class TWXNewAnalyticsService private constructor(private val context: Context) {

    companion object {
        /**
         * One instance per process, created lazily under the companion's lock.
         */
        private var instance: TWXNewAnalyticsService? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TWXNewAnalyticsService? {
            if (instance == null) {
                // Only the first caller's context is used, and only as its application context;
                // the context passed on later calls is ignored.
                instance = TWXNewAnalyticsService(context.applicationContext)
            }
            return instance
        }

        /**
         * The UTF-8 bytes of the text, gzip-compressed: the body of a dispatch.
         */
        @JvmStatic
        fun compressStringToGzip(string: String): ByteArray {
            val bytes = ByteArrayOutputStream()
            // use closes the gzip stream, which writes the trailer; reading the bytes before the
            // close would give an incomplete stream. An empty string still yields a complete gzip
            // stream with no data.
            GZIPOutputStream(bytes).use { it.write(string.toByteArray(Charsets.UTF_8)) }
            return bytes.toByteArray()
        }
    }

    /**
     * Iteration on the analytics thread and on the timer thread walks a snapshot, so adding a
     * provider meanwhile never throws ConcurrentModificationException.
     */
    private val analyticsProviders = CopyOnWriteArrayList<TWXNewAnalyticsProvider>()

    // Providers write to the database, so events are handed on off the caller's thread; a single
    // thread keeps them in the order they were tracked.
    private val scope = CoroutineScope(Executors.newSingleThreadExecutor { Thread(it, "analytics").apply { isDaemon = true } }
        .asCoroutineDispatcher())

    // Period in milliseconds between dispatches, also the delay before the first one.
    private val maxAnalyticsTimeMs: Long = 30000
    /**
     * Null while collection is off; replaced on every call to setAnalyticsCollectionEnabled.
     */
    private var analyticsTimer: Timer? = null

    /**
     * Set by a start and cleared by a stop, so a stop without a running session sends nothing.
     */
    private var sessionRunning = false

    // The content item last viewed, which a social share refers to.
    private var currentProject: TWXProject? = null
    private var currentCollection: TWXCollection? = null
    private var currentContentItem: TWXContentItem? = null

    // How the current content item was reached: "search" when it was opened from the search
    // results, else the mode of the last collection view ("browse" or "detail").
    private var searchSourceId: String? = null
    private var viewMode = "browse"
    /**
     * The source computed by the last content item view; element events carry it, so they report
     * how the item they happen in was reached.
     */
    private var source = "browse"

    fun addAnalyticsProvider(provider: TWXNewAnalyticsProvider) {
        // The context is set before the provider joins the list, so no event can reach it without
        // one.
        provider.setContext(context)
        analyticsProviders.add(provider)
    }

    /**
     * Checked on every call, so the settings toggle takes effect with the next event.
     */
    private fun isNotAllowedToSendAnalytics(): Boolean {
        // Reviewer mode blocks analytics whatever the user preference says.
        return TWXReaderSettings.isReviewerMode() || !TWXPreferences.sendAnalyticsData(context)
    }

    private fun send(event: (TWXNewAnalyticsProvider) -> Unit) {
        // The check runs on the caller's thread at call time, so an event tracked while allowed is
        // still handed on if the setting is turned off before its coroutine runs.
        if (isNotAllowedToSendAnalytics()) return
        scope.launch {
            analyticsProviders.forEach {
                // Each provider gets its own try, so one failing provider neither keeps the event
                // from the others nor lets the exception escape the coroutine.
                try {
                    event(it)
                } catch (e: Exception) {
                    TWXLogger.error("[TwixlAnalytics] Provider error: ${e.message}")
                }
            }
        }
    }

    /**
     * Starts or stops the periodic dispatch of the stored events.
     */
    @Synchronized
    fun setAnalyticsCollectionEnabled(enable: Boolean) {
        // The old timer is cancelled first, so enabling twice never leaves two timers dispatching.
        analyticsTimer?.cancel()
        analyticsTimer = null
        if (enable) {
            TWXLogger.info("[TwixlAnalytics] Start Timer")
            // A daemon Timer runs dispatch on its own thread, not on the analytics thread, so a
            // dispatch can overlap the storing of new events.
            analyticsTimer = Timer(true)
            // With 30000 as both delay and period, the first dispatch comes 30 s after enabling
            // and then one comes every 30 s.
            analyticsTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    analyticsProviders.forEach { it.dispatch() }
                }
            }, maxAnalyticsTimeMs, maxAnalyticsTimeMs)
        }
    }

    /**
     * A start while a session runs ends that session first, so each session-start has its
     * session-end.
     */
    fun startSessionForProject(project: TWXProject?) {
        // When analytics isn't allowed, this returns before sessionRunning is set, so the matching
        // stop later sends nothing either.
        if (isNotAllowedToSendAnalytics()) return
        TWXLogger.info("[TwixlAnalytics] Start Session For project")
        // The end goes to the single analytics thread before the new start, so providers see them
        // in that order.
        if (sessionRunning) stopSessionForProject()
        sessionRunning = true
        send { it.sessionStart(project) }
    }

    fun stopSessionForProject() {
        if (!sessionRunning) return
        sessionRunning = false
        TWXLogger.info("[TwixlAnalytics] Stop Session For project")
        send { it.sessionEnd() }
    }

    /**
     * Marks the content item about to be opened from the search results.
     */
    fun setSearchSource(contentItemId: String) {
        // Cleared by the next content item view, whether that view matches this id or not.
        searchSourceId = contentItemId
    }

    fun trackSearch(project: TWXProject, searchQuery: String) {
        send { it.search(project, searchQuery) }
    }

    fun trackCollectionIdView(collection: TWXCollection?, project: TWXProject?, viewMode: String) {
        // When either value is null, viewMode stays as it was and nothing is sent.
        if (collection == null || project == null) return
        this.viewMode = viewMode
        send { it.viewCollection(project, collection, viewMode) }
    }

    fun trackContentItemIdView(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int) {
        if (collection == null || contentItem == null) return
        // For example, after setSearchSource("a"), viewing item "a" gives "search". Viewing item
        // "b" after a collection view in "detail" mode gives "detail".
        source = if (contentItem.id == searchSourceId) "search" else viewMode
        // Cleared so that only the very next view can count as coming from search.
        searchSourceId = null
        currentProject = project
        currentCollection = collection
        currentContentItem = contentItem
        // The local copy is captured now; the field could be changed by a later view before the
        // coroutine reads it.
        val source = source
        send { it.viewContentItem(project, collection, contentItem, page, source) }
    }

    /**
     * Sends an event about an element on a page of a content item; nothing without the collection
     * and the item.
     */
    private fun trackElement(collection: TWXCollection?, contentItem: TWXContentItem?,
                             event: (TWXNewAnalyticsProvider, TWXCollection, TWXContentItem, String) -> Unit) {
        if (collection == null || contentItem == null) return
        // Same reason: the source is fixed when the event is tracked, not when the analytics
        // thread runs it.
        val source = source
        send { event(it, collection, contentItem, source) }
    }

    /**
     * The element methods below differ only in the provider method they call; project, page and
     * the link or name are captured by the lambda.
     */
    fun trackPageLink(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, pageLink: String) =
        trackElement(collection, contentItem) { p, c, i, s -> p.viewPageLink(project, c, i, page, pageLink, s) }

    fun trackWebLinkLink(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, webLink: String) =
        trackElement(collection, contentItem) { p, c, i, s -> p.viewWebLink(project, c, i, page, webLink, s) }

    fun trackWebOverlayButton(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticsName: String) =
        trackElement(collection, contentItem) { p, c, i, s -> p.viewOverlayButton(project, c, i, page, analyticsName, s) }

    fun trackViewButton(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticsName: String) =
        trackElement(collection, contentItem) { p, c, i, s -> p.viewButton(project, c, i, page, analyticsName, s) }

    fun trackViewImageSequence(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticsName: String) =
        trackElement(collection, contentItem) { p, c, i, s -> p.viewImageSequence(project, c, i, page, analyticsName, s) }

    fun trackScrollableContent(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticsName: String) =
        trackElement(collection, contentItem) { p, c, i, s -> p.viewScrollableContent(project, c, i, page, analyticsName, s) }

    fun trackViewSlideshowSlide(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticsName: String) =
        trackElement(collection, contentItem) { p, c, i, s -> p.viewSlideshowSlide(project, c, i, page, analyticsName, s) }

    fun trackViewMovie(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticsName: String) =
        trackElement(collection, contentItem) { p, c, i, s -> p.viewMovie(project, c, i, page, analyticsName, s) }

    fun trackViewSound(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int, analyticsName: String) =
        trackElement(collection, contentItem) { p, c, i, s -> p.viewSound(project, c, i, page, analyticsName, s) }

    fun trackEntitlementLogin(project: TWXProject) {
        send { it.entitlementLogin(project) }
    }

    fun trackEntitlementLogout(project: TWXProject) {
        send { it.entitlementLogout(project) }
    }

    fun trackPurchaseItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?) {
        send { it.purchaseItem(project, collection, contentItem) }
    }

    fun trackPurchaseSubscription(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?, productIdSubscriptionDuration: String) {
        send { it.purchaseSubscription(project, collection, contentItem, productIdSubscriptionDuration) }
    }

    /**
     * The source is what the paywall of the restore was shown for: a content item or a collection.
     */
    fun trackPurchaseRestore(project: TWXProject, contentItem: TWXContentItem?) {
        // For example, a restore with a content item gives "content-item", and one with a null
        // item gives "collection".
        val source = if (contentItem != null) "content-item" else "collection"
        send { it.purchaseRestore(project, source) }
    }

    /**
     * The shared item is the content item last viewed; the medium is the app chosen to share it.
     */
    fun trackSocialShare(shareMedium: String) {
        // Nothing is sent until a content item has been viewed. These fields are only ever
        // replaced, never cleared, so a share always refers to the last item viewed.
        val project = currentProject ?: return
        val collection = currentCollection ?: return
        val contentItem = currentContentItem ?: return
        send { it.socialShare(project, collection, contentItem, shareMedium) }
    }
}
