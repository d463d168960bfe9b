/*
 * Declares what the analytics service calls on each provider. setContext is called once, when the
 * provider is added. Each event method records one event, and dispatch sends what was recorded.
 * The service calls the event methods from its single analytics thread and dispatch from its timer
 * thread, so an implementation can see both at the same time.
 */
package com.allalin.articlelibrary.util.analytics.providers

import android.content.Context
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * A receiver of the events of TWXNewAnalyticsService: each method records one event type, and
 * dispatch sends what was recorded.
 */
interface TWXNewAnalyticsProvider
{
    // The service passes its application context.
    fun setContext(context: Context?)
    fun dispatch()

    // Nullable because the service passes on whatever project its session start was given.
    fun sessionStart(project: TWXProject?)
    fun sessionEnd()
    fun appInstall(project: TWXProject)
    fun search(project: TWXProject, searchQuery: String)

    fun viewCollection(project: TWXProject, collection: TWXCollection, viewMode: String)
    // The source is "search", "browse" or the view mode passed with the last collection view.
    fun viewContentItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, source: String)
    fun viewPageLink(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, pagelink: String, source: String)
    fun viewWebLink(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, weblink: String, source: String)
    fun viewMovie(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String)
    fun viewSound(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String)
    fun viewSlideshowSlide(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String)
    fun viewImageSequence(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String)
    fun viewOverlayButton(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String)
    fun viewScrollableContent(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String)
    fun viewPaywall(project: TWXProject, collection: TWXCollection, source: String)
    // Unlike the other element methods, source is nullable here, though the service always passes
    // a string.
    fun viewButton(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String?)
    fun viewSettings(project: TWXProject)

    fun entitlementLogin(project: TWXProject)
    fun entitlementLogout(project: TWXProject)
    fun notificationOpen(project: TWXProject, notificationId: String)

    fun purchaseItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?)
    fun purchaseSubscription(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?, productIdSubscriptionDuration: String)
    // The source is "content-item" or "collection".
    fun purchaseRestore(project: TWXProject, source: String)
    fun socialShare(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, shareMedium: String)
}
