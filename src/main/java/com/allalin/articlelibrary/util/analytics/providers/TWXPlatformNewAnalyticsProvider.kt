/*
 * Stores analytics events as JSON rows in a Room-backed table and later uploads them in one
 * gzip-compressed batch. Each event method records the project, builds a base bundle of device and
 * app fields through createPayloadBundle, adds event-specific owner fields, and passes the bundle
 * to logEvent, which turns it into JSON and inserts a TWXAnalytics row. dispatch runs on the IO
 * dispatcher and does several things in turn. It tags pending rows with a fresh session id and
 * gathers their JSON. It sends the joined text through AnalyticsCalls. Then it either deletes that
 * session's rows or clears the session id from them, depending on the callback. setContext should
 * be called before any event, because the base bundle reads device data from the stored context.
 */
package com.allalin.articlelibrary.util.analytics.providers

import android.content.Context
import android.database.sqlite.SQLiteDatabaseLockedException
import android.os.Bundle

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.AnalyticsCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXAnalytics
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.allalin.articlelibrary.util.categories.TWXUUID

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps no event list in memory. Every event goes straight to the analytics table of the given
 * database, and dispatch reads it back from there.
 */
class TWXPlatformNewAnalyticsProvider(private val database: TWXDatabase) : TWXNewAnalyticsProvider {
    /**
     * Replaced under the object's lock with the bundle of each event that logEvent handles.
     */
    private var lastViewBundle: Bundle? = null

    /**
     * Runs on the caller's thread and inserts immediately. If the database is locked, the
     * exception is swallowed and this one event is dropped without a retry.
     */
    private fun logEvent(event: String, bundle: Bundle) {
        synchronized(this) {
            lastViewBundle = bundle
        }
        val json = JSONObject()
        // Keys are copied one at a time. A value that JSONObject rejects costs only that key,
        // which is logged, and the rest of the event is still stored.
        for (key in bundle.keySet()) {
            try {
                json.put(key, bundle[key])
            } catch (e: JSONException) {
                TWXLogger.info("TWXANALYTICS LOG EVENT ERROR", e)
            }
        }

        try {
            // The event name is stored in its own column next to the JSON, so dispatch can fetch
            // rows per event name with getAnalyticsByEvent.
            val dto = TWXAnalytics().apply {
                this.json = json.toString()
                this.event = event
            }
            database.analytics()!!.insert(dto)
            TWXLogger.info("[TwixlAnalytics] Twixl: included in database $event: ${dto.json}")
        } catch (e: SQLiteDatabaseLockedException) {}
    }

    /**
     * Returns at once. All reading, sending and cleanup happens in coroutines on Dispatchers.IO,
     * so callers get no result or error from the upload.
     */
    override fun dispatch() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The distinct event names are read first and used below to fetch this session's
                // rows one name at a time.
                val eventsNames = database.analytics()!!.getEventKeys()
                // A new id for each dispatch tags this batch. The later delete or clear is passed
                // the same id, so it targets only this batch's rows.
                val sessionId = TWXUUID.toUUIDString()
                database.analytics()!!.updateSessionId(sessionId)
                // If no row carries the new id, nothing is sent and neither callback runs.
                if (database.analytics()!!.getCountForSessionID(sessionId) == 0) {
                    return@launch
                }

                val eventPayloads = mutableListOf<String>()
                // Any exception while collecting ends the loop early. Payloads already collected
                // are still sent, and the catch is silent.
                try {
                    eventsNames!!.forEach { name ->
                        val events = database.analytics()!!.getAnalyticsByEvent(name, sessionId)!!
                        events.filter { it?.json != null }
                            .forEach {
                                // Each stored JSON gets a sort_order equal to its row id. For
                                // example, row 42 holding {"event_type":"search"} becomes
                                // {"event_type":"search","sort_order":42}. Only the in-memory
                                // entity is changed; nothing here writes it back.
                                val jsonPayload = JSONObject(it!!.json.toString())
                                jsonPayload.put("sort_order", it.id)
                                it.json = jsonPayload.toString()
                                eventPayloads.add(it.json!!)
                            }
                    }
                } catch (throwable: Exception) {}

                // The payload is newline-delimited: three events give three JSON lines joined by
                // two line breaks. It is sent even if collection stopped early or found nothing
                // usable.
                val content = eventPayloads.joinToString("\n")
                TWXLogger.info("[TwixlAnalytics] Twixl: Dispatching New Analytics: ${eventPayloads.size} events ($sessionId)")

                // The stored context is passed as it is. The newline-joined text is
                // gzip-compressed before the call.
                AnalyticsCalls.newAnalyticsCall(context, TWXNewAnalyticsService.compressStringToGzip(content), object : TWXRetroCallback<Any>() {
                    // Bounds the retry loops in both callbacks when a delete or clear hits a
                    // locked database.
                    val MAX_RETRY_DB_LOCKED = 3

                    // The rows of this session are deleted for whatever response code this
                    // callback receives. The code value is not inspected.
                    override fun onResponse(responseCode: Int, objectT: Any?) {
                        var retriesDbLocked = 0
                        var deleted = false

                        // Counts failures. The loop runs while retriesDbLocked is at most 3 and
                        // the delete has not succeeded, so there are at most four attempts:
                        // failures push the counter to 1, 2, 3, 4, and it exits at 4. An error is
                        // logged on the third and fourth failures. Retries follow immediately with
                        // no delay, and exceptions other than a locked database end the coroutine.
                        CoroutineScope(Dispatchers.IO).launch {
                            do {
                                try {
                                    database.analytics()!!.deleteBySessionId(sessionId)
                                    deleted = true
                                } catch (ex: SQLiteDatabaseLockedException) {
                                    retriesDbLocked++
                                    if (retriesDbLocked >= MAX_RETRY_DB_LOCKED) {
                                        TWXLogger.error("[TwixlAnalytics] Dispatch Error: ${ex.message} ($sessionId)")
                                    }
                                }
                            } while (retriesDbLocked <= MAX_RETRY_DB_LOCKED && !deleted)
                        }
                    }

                    // On a failed upload the rows are kept. Only their session id is cleared, with
                    // the same bounded retry as in onResponse.
                    override fun onFailure(t: Throwable?) {
                        TWXLogger.error("[TwixlAnalytics] Dispatch Error: ${t!!.message} ($sessionId)")

                        var retriesDbLocked = 0
                        var cleared = false

                        // Same trace as the delete loop: up to four attempts, an error logged once
                        // the counter reaches 3, and no pause between attempts.
                        CoroutineScope(Dispatchers.IO).launch {
                            do {
                                try {
                                    database.analytics()!!.clearSessionId(sessionId)
                                    cleared = true
                                } catch (ex: SQLiteDatabaseLockedException) {
                                    retriesDbLocked++
                                    if (retriesDbLocked >= MAX_RETRY_DB_LOCKED) {
                                        TWXLogger.error("[TwixlAnalytics] Dispatch Error: ${ex.message} ($sessionId)")
                                    }
                                }
                            } while (retriesDbLocked <= MAX_RETRY_DB_LOCKED && !cleared)
                        }
                    }
                })
            } catch (e: SQLiteDatabaseLockedException) {}
        }
    }

    /**
     * Must be set before events are logged. Otherwise createPayloadBundle stops at its first
     * statement and events carry only their own fields.
     */
    override fun setContext(context: Context?) {
        this.context = context
    }

    private var context: Context? = null
    /**
     * Overwritten by every event method that takes a project. sessionEnd relies on it because it
     * receives none itself.
     */
    private var project: TWXProject? = null

    // Fires when the app is started.
    override fun sessionStart(project: TWXProject?) {
        // The field is assigned before the null check, so a null project also clears the stored
        // one. The NullPointerException from project!! is caught, and no event is logged.
        this.project = project
        try {
            val bundle = createPayloadBundle("session-start", project!!.entitlementToken)
            logEvent("session-start", bundle)
        } catch (e: java.lang.NullPointerException) {}
    }

    // Fires when the current session ends.
    override fun sessionEnd() {
        // Uses the project from the most recent event call. If none was ever set, the
        // NullPointerException is caught and no session-end event is stored.
        try {
            logEvent("session-end", createPayloadBundle("session-end", project!!.entitlementToken))
        } catch (e: NullPointerException) {}
    }

    override fun appInstall(project: TWXProject) {
        this.project = project
        // Has no local catch. The base bundle swallows its own errors, and logEvent swallows only
        // a locked database.
        logEvent("app-install", createPayloadBundle("app-install", project.entitlementToken))
    }

    override fun search(project: TWXProject, searchQuery: String) {
        this.project = project
        val bundle = createPayloadBundle("search", project.entitlementToken)
        // The query text is sent as given, under search_query.
        bundle.putString("search_query", searchQuery)
        logEvent("search", bundle)
    }

    override fun viewCollection(project: TWXProject, collection: TWXCollection, viewMode: String) {
        this.project = project
        // The catch keeps any failure in building or storing the event from reaching the caller.
        try {
            val bundle = createPayloadBundle("view-collection", project.entitlementToken)
            // The collection itself is the owner here. There is no parent, page or source.
            bundle.putString("owner_uuid", collection.id)
            bundle.putString("owner_name", collection.name)
            bundle.putString("owner_type", "collection")
            bundle.putString("view_mode", viewMode)
            logEvent("view-collection", bundle)
        } catch (e: Exception) {}
    }

    /**
     * The content item is the owner and the collection its parent. Page and source locate where
     * the view happened.
     */
    override fun viewContentItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, source: String) {
        this.project = project
        try {
            val bundle = createPayloadBundle("view-content-item", project.entitlementToken)
            bundle.putString("owner_uuid", contentItem.id)
            bundle.putString("owner_name", contentItem.name)
            bundle.putString("owner_type", "content-item")
            bundle.putString("owner_parent_uuid", collection.id)
            bundle.putString("owner_parent_name", collection.name)
            bundle.putString("owner_parent_type", "collection")
            bundle.putInt("page", page)
            bundle.putString("source", source)
            logEvent("view-content-item", bundle)
        } catch (e: Exception) {}
    }

    /**
     * Same fields as viewContentItem, plus analytics_name set to the pagelink string.
     */
    override fun viewPageLink(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, pagelink: String, source: String) {
        this.project = project
        try {
            val bundle = createPayloadBundle("view-pagelink", project.entitlementToken)
            bundle.putString("owner_uuid", contentItem.id)
            bundle.putString("owner_name", contentItem.name)
            bundle.putString("owner_type", "content-item")
            bundle.putString("owner_parent_uuid", collection.id)
            bundle.putString("owner_parent_name", collection.name)
            bundle.putString("owner_parent_type", "collection")
            bundle.putString("analytics_name", pagelink)
            bundle.putInt("page", page)
            bundle.putString("source", source)
            logEvent("view-pagelink", bundle)
        } catch (e: Exception) {}
    }

    /**
     * Same layout as viewPageLink, with the weblink string as analytics_name.
     */
    override fun viewWebLink(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, weblink: String, source: String) {
        this.project = project
        try {
            val bundle = createPayloadBundle("view-weblink", project.entitlementToken)
            bundle.putString("owner_uuid", contentItem.id)
            bundle.putString("owner_name", contentItem.name)
            bundle.putString("owner_type", "content-item")
            bundle.putString("owner_parent_uuid", collection.id)
            bundle.putString("owner_parent_name", collection.name)
            bundle.putString("owner_parent_type", "collection")
            bundle.putString("analytics_name", weblink)
            bundle.putInt("page", page)
            bundle.putString("source", source)
            logEvent("view-weblink", bundle)
        } catch (e: Exception) {}
    }

    /**
     * The next several view methods share one shape. Only the event name differs: content item as
     * owner, collection as parent, then analytics_name, page and source.
     */
    override fun viewMovie(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String) {
        this.project = project
        try {
            val bundle = createPayloadBundle("view-movie", project.entitlementToken)
            bundle.putString("owner_uuid", contentItem.id)
            bundle.putString("owner_name", contentItem.name)
            bundle.putString("owner_type", "content-item")
            bundle.putString("owner_parent_uuid", collection.id)
            bundle.putString("owner_parent_name", collection.name)
            bundle.putString("owner_parent_type", "collection")
            bundle.putString("analytics_name", analyticsName)
            bundle.putInt("page", page)
            bundle.putString("source", source)
            logEvent("view-movie", bundle)
        } catch (e: Exception) {}
    }

    /**
     * The event name view-sound is used both as event_type in the payload and as the stored event
     * column.
     */
    override fun viewSound(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String) {
        this.project = project
        try {
            val bundle = createPayloadBundle("view-sound", project.entitlementToken)
            bundle.putString("owner_uuid", contentItem.id)
            bundle.putString("owner_name", contentItem.name)
            bundle.putString("owner_type", "content-item")
            bundle.putString("owner_parent_uuid", collection.id)
            bundle.putString("owner_parent_name", collection.name)
            bundle.putString("owner_parent_type", "collection")
            bundle.putString("analytics_name", analyticsName)
            bundle.putInt("page", page)
            bundle.putString("source", source)
            logEvent("view-sound", bundle)
        } catch (e: Exception) {}
    }

    /**
     * Reports a slideshow slide with the same owner, parent, page and source fields as the other
     * element views.
     */
    override fun viewSlideshowSlide(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String) { // slideshow element
        this.project = project
        try {
            val bundle = createPayloadBundle("view-slideshow-slide", project.entitlementToken)
            bundle.putString("owner_uuid", contentItem.id)
            bundle.putString("owner_name", contentItem.name)
            bundle.putString("owner_type", "content-item")
            bundle.putString("owner_parent_uuid", collection.id)
            bundle.putString("owner_parent_name", collection.name)
            bundle.putString("owner_parent_type", "collection")
            bundle.putString("analytics_name", analyticsName)
            bundle.putInt("page", page)
            bundle.putString("source", source)
            logEvent("view-slideshow-slide", bundle)
        } catch (e: Exception) {}
    }

    /**
     * Image sequence views use the shared element layout under view-image-sequence.
     */
    override fun viewImageSequence(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String) {
        this.project = project
        try {
            val bundle = createPayloadBundle("view-image-sequence", project.entitlementToken)
            bundle.putString("owner_uuid", contentItem.id)
            bundle.putString("owner_name", contentItem.name)
            bundle.putString("owner_type", "content-item")
            bundle.putString("owner_parent_uuid", collection.id)
            bundle.putString("owner_parent_name", collection.name)
            bundle.putString("owner_parent_type", "collection")
            bundle.putString("analytics_name", analyticsName)
            bundle.putInt("page", page)
            bundle.putString("source", source)
            logEvent("view-image-sequence", bundle)
        } catch (e: Exception) {}
    }

    override fun viewOverlayButton(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String) {
        this.project = project
        try {
            // The event name here is view-web-overlay-button, which is longer than the method
            // name. Any consumer grouping by event name must use this string.
            val bundle = createPayloadBundle("view-web-overlay-button", project.entitlementToken)
            bundle.putString("owner_uuid", contentItem.id)
            bundle.putString("owner_name", contentItem.name)
            bundle.putString("owner_type", "content-item")
            bundle.putString("owner_parent_uuid", collection.id)
            bundle.putString("owner_parent_name", collection.name)
            bundle.putString("owner_parent_type", "collection")
            bundle.putString("analytics_name", analyticsName)
            bundle.putInt("page", page)
            bundle.putString("source", source)
            logEvent("view-web-overlay-button", bundle)
        } catch (e: Exception) {}
    }

    /**
     * Scrollable content views use the shared element layout under view-scrollable-content.
     */
    override fun viewScrollableContent(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String) {
        this.project = project
        try {
            val bundle = createPayloadBundle("view-scrollable-content", project.entitlementToken)
            bundle.putString("owner_uuid", contentItem.id)
            bundle.putString("owner_name", contentItem.name)
            bundle.putString("owner_type", "content-item")
            bundle.putString("owner_parent_uuid", collection.id)
            bundle.putString("owner_parent_name", collection.name)
            bundle.putString("owner_parent_type", "collection")
            bundle.putString("analytics_name", analyticsName)
            bundle.putInt("page", page)
            bundle.putString("source", source)
            logEvent("view-scrollable-content", bundle)
        } catch (e: Exception) {}
    }

    /**
     * Only the collection is reported, with a source and no page, because this view has no content
     * item.
     */
    override fun viewPaywall(project: TWXProject, collection: TWXCollection, source: String) {
        this.project = project
        try {
            val bundle = createPayloadBundle("view-paywall", project.entitlementToken)
            bundle.putString("owner_uuid", collection.id)
            bundle.putString("owner_name", collection.name)
            bundle.putString("owner_type", "collection")
            bundle.putString("source", source)
            logEvent("view-paywall", bundle)
        } catch (e: Exception) {}
    }

    /**
     * source may be null. Bundle.putString stores a null value, and JSONObject.put with null
     * removes the key, so the uploaded JSON then has no source field.
     */
    override fun viewButton(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, page: Int, analyticsName: String, source: String?) {
        this.project = project
        try {
            val bundle = createPayloadBundle("view-button", project.entitlementToken)
            bundle.putString("owner_uuid", contentItem.id)
            bundle.putString("owner_name", contentItem.name)
            bundle.putString("owner_type", "content-item")
            bundle.putString("owner_parent_uuid", collection.id)
            bundle.putString("owner_parent_name", collection.name)
            bundle.putString("owner_parent_type", "collection")
            bundle.putString("analytics_name", analyticsName)
            bundle.putInt("page", page)
            bundle.putString("source", source)
            logEvent("view-button", bundle)
        } catch (e: Exception) {}
    }

    // Fires when the user successfully logs in.
    override fun entitlementLogin(project: TWXProject) {
        // Carries only the base fields. The project's entitlement token, when present, is the only
        // account-related value.
        this.project = project
        logEvent("entitlement-login", createPayloadBundle("entitlement-login", project.entitlementToken))
    }

    // Fires when the user logs out.
    override fun entitlementLogout(project: TWXProject) {
        this.project = project
        logEvent("entitlement-logout", createPayloadBundle("entitlement-logout", project.entitlementToken))
    }

    // Fires when the app gets opened by a notification.
    override fun notificationOpen(project: TWXProject, notificationId: String) {
        this.project = project
        // The notification id becomes owner_uuid. No owner_name is set because only the id is
        // passed in.
        val bundle = createPayloadBundle("notification-open", project.entitlementToken)
        bundle.putString("owner_uuid", notificationId)
        bundle.putString("owner_type", "notification")
        logEvent("notification-open", bundle)
    }

    // PDF content items are reported as the owner, anything else as the collection.
    override fun purchaseItem(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?) {
        this.project = project
        try {
            // owner_uuid is always the collection id, even when the owner name and type describe a
            // PDF content item.
            val bundle = createPayloadBundle("purchase-item", project.entitlementToken)
            bundle.putString("owner_uuid", collection.id)
            // A null contentItem gives a null contentType, and null.equals("pdf", ignoreCase =
            // true) is false, so the collection branch is taken.
            if (contentItem?.contentType.equals("pdf", ignoreCase = true)) {
                bundle.putString("owner_name", contentItem?.name)
                bundle.putString("owner_type", "content-item")
            } else {
                bundle.putString("owner_name", collection.name)
                bundle.putString("owner_type", "collection")
            }
            logEvent("purchase-item", bundle)
        } catch (e: Exception) {}
    }

    // Fires when a users starts a subscription.
    override fun purchaseSubscription(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem?, productIdSubscriptionDuration: String) {
        this.project = project
        try {
            val bundle = createPayloadBundle("purchase-subscription", project.entitlementToken)
            // The owner is the subscription duration string. The collection or PDF item moves to
            // the parent fields, chosen by the same pdf test as purchaseItem.
            bundle.putString("owner_name", productIdSubscriptionDuration)
            bundle.putString("owner_type", "subscription-duration")
            bundle.putString("owner_parent_uuid", collection.id)
            if (contentItem?.contentType.equals("pdf", ignoreCase = true)) {
                bundle.putString("owner_parent_name", contentItem?.name)
                bundle.putString("owner_parent_type", "content-item")
            } else {
                bundle.putString("owner_parent_name", collection.name)
                bundle.putString("owner_parent_type", "collection")
            }
            logEvent("purchase-subscription", bundle)
        } catch (e: Exception) {}
    }

    override fun purchaseRestore(project: TWXProject, source: String) {
        this.project = project
        // Only a source is added. There is no owner, since a restore is not tied to one item.
        val bundle = createPayloadBundle("purchase-restore", project.entitlementToken)
        bundle.putString("source", source)
        logEvent("purchase-restore", bundle)
    }

    // Fires when a user chooses to share a content item.
    override fun socialShare(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, shareMedium: String) {
        this.project = project
        try {
            // Shares the content item and collection owner layout. share_medium records the
            // channel the caller passes.
            val bundle = createPayloadBundle("social-share", project.entitlementToken)
            bundle.putString("owner_uuid", contentItem.id)
            bundle.putString("owner_name", contentItem.name)
            bundle.putString("owner_type", "content-item")
            bundle.putString("owner_parent_uuid", collection.id)
            bundle.putString("owner_parent_name", collection.name)
            bundle.putString("owner_parent_type", "collection")
            bundle.putString("share_medium", shareMedium)
            logEvent("social-share", bundle)
        } catch (e: Exception) {}
    }

    // Builds the device and app fields shared by every event.
    private fun createPayloadBundle(eventType: String, entitlementToken: String?): Bundle {
        // Every field goes into one try. A failure stops the remaining fields but keeps those
        // already set. A null context fails at the first statement, so the bundle comes back
        // empty.
        val bundle = Bundle()
        try {
            val context: Context = context!!
            val uniqueDeviceId = TWXDeviceKit.getUUID(context)
            // Milliseconds are turned into whole seconds by integer division: 12345678 ms becomes
            // "12345".
            val timestamp = (Date().time / 1000).toString()
            bundle.putString("time", timestamp)
            bundle.putString("app_key", TWXReaderSettings.applicationId())
            bundle.putString("event_type", eventType)
            bundle.putString("device_uuid", uniqueDeviceId)
            bundle.putString("device_model", TWXDeviceKit.deviceModel(context))
            bundle.putString("device_type", TWXDeviceKit.twxDeviceType(context))
            bundle.putString("device_app_version", TWXReaderSettings.appVersion(context))
            bundle.putString("device_twixl_version", TWXReaderSettings.twixlVersion())
            bundle.putString("device_os_version", TWXReaderSettings.androidApiVersion())
            bundle.putInt("device_screen_width", TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context))
            bundle.putInt("device_screen_height", TWXDeviceKit.getScreenHeightPortraitAsScaledPixels(context))
            // The token key is left out entirely when the project has no token.
            if (entitlementToken != null) {
                bundle.putString("entitlement_token", entitlementToken)
            }
            bundle.putString("orientation", TWXDeviceKit.deviceOrientation(context))
            bundle.putBoolean("is_internal", TWXDebugKit.isDebugMode())
            // A missing country code is sent as an empty string, so the country key is always
            // present.
            if (TWXReaderSettings.countryCode == null) {
                bundle.putString("country", "")
            } else {
                bundle.putString("country", TWXReaderSettings.countryCode)
            }
            bundle.putBoolean("push_notifications_allowed", TWXDeviceKit.isNotificationEnabled(context))
            bundle.putString("ui_style", TWXDeviceKit.twixlUiStyle(context))
        } catch (e: java.lang.Exception) {}
        return bundle
    }

    override fun viewSettings(project: TWXProject) {
        this.project = project
        // Like the login events, this carries only the base fields for the given project.
        logEvent("view-settings", createPayloadBundle("view-settings", project.entitlementToken))
    }
}
