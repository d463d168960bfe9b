/*
 * Stores each event as one row, made of an event name and a JSON string, and sends the stored rows
 * in batches. Dispatch gives the rows a new session id and groups them by event name into one JSON
 * object, such as {"sessions":[…],"collectionViews":[…]}, then posts it. The rows with that id are
 * deleted on a response, or their id is cleared on failure so a later dispatch picks them up
 * again. The project from the last session start, sign-in or view is remembered so that a session
 * end can name it. A locked database drops the event, or postpones the dispatch, instead of
 * throwing.
 */
package com.allalin.articlelibrary.util.analytics.providers

import android.content.Context
import android.database.sqlite.SQLiteDatabaseLockedException

import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.AnalyticsCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.categories.TWXUUID

import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

/**
 * The provider of TWXAnalyticsService: stores each event as a row of the analyticsData table and
 * sends the stored rows to the platform's analytics-submit, as one JSON object whose keys are the
 * event names, each holding the list of its events.
 */
class TWXPlatformAnalyticsProvider(private val database: TWXDatabase) : TWXAnalyticsProvider {
    /**
     * Passed to the network call; null until setContext.
     */
    private var context: Context? = null
    /**
     * Needed because a session end does not receive a project.
     */
    private var project: TWXProject? = null

    override fun setContext(context: Context) {
        this.context = context
    }

    private fun logEvent(event: String, json: JSONObject) {
        try {
            database.analyticsData()!!.insert(TWXAnalyticsData().apply {
                this.event = event
                this.json = json.toString()
            })
        } catch (e: SQLiteDatabaseLockedException) {
            TWXLogger.info("[TwixlAnalytics] Event not stored: $event", e)
        }
    }

    /**
     * Truncates to whole seconds, so 1999 ms gives 1.
     */
    private fun seconds(date: Date) = date.time / 1000

    override fun startSessionForProject(date: Date?, project: TWXProject?) {
        this.project = project
    }

    override fun stopSessionForProject(startDate: Date?, endDate: Date) {
        val project = project ?: return
        // Without a start date, no session row is written.
        if (startDate == null) return
        // The duration comes from the truncated seconds: a start at 10.9 s and an end at 12.1 s
        // give 10, 12 and a duration of 2.
        logEvent("sessions", JSONObject()
            .put("projectId", project.id)
            .put("start", seconds(startDate))
            .put("end", seconds(endDate))
            .put("duration", seconds(endDate) - seconds(startDate)))
    }

    override fun signinWithEntitlementToken(token: String, project: TWXProject) {
        this.project = project
        logEvent("signins", JSONObject()
            .put("projectId", project.id)
            .put("entitlementToken", token)
            .put("time", seconds(Date())))
    }

    override fun signoutFromProject(project: TWXProject) {
        logEvent("signouts", JSONObject()
            .put("projectId", project.id)
            .put("time", seconds(Date())))
    }

    override fun trackCollectionIdView(collection: TWXCollection, project: TWXProject, mode: String) {
        this.project = project
        logEvent("collectionViews", JSONObject()
            .put("projectId", project.id)
            .put("collectionId", collection.id)
            .put("mode", mode)
            .put("time", seconds(Date())))
    }

    override fun trackContentItemIdView(project: TWXProject, collection: TWXCollection, contentItem: TWXContentItem, index: Int) {
        this.project = project
        logEvent("contentItemViews", JSONObject()
            .put("projectId", project.id)
            .put("collectionId", collection.id)
            .put("contentItemId", contentItem.id)
            .put("index", index)
            .put("time", seconds(Date())))
    }

    /**
     * Claims the rows not yet sent with a new session id and posts them; they are deleted once
     * the platform accepts them, and released for the next dispatch when it does not.
     */
    override fun dispatch() {
        try {
            val dao = database.analyticsData()!!
            // A new id for each dispatch keeps each attempt's rows apart, so the callback deletes
            // or releases only the rows it sent.
            val sessionId = TWXUUID.toUUIDString()
            dao.updateSessionId(sessionId)
            // Returns early so that an empty dispatch never calls the network.
            if (dao.getCountTHatHaveSessionId(sessionId) == 0) return

            val data = JSONObject()
            // Rows with null json are skipped. An event name with no rows in this session is left
            // out, so no empty array is sent.
            dao.getEventKeys().forEach { event ->
                val events = JSONArray()
                dao.getAnalyticsDataByEvent(event, sessionId).forEach { row ->
                    row.json?.let { events.put(JSONObject(it)) }
                }
                if (events.length() > 0) data.put(event, events)
            }

            // The callback runs later; it uses the captured dao and sessionId to settle exactly
            // this batch.
            AnalyticsCalls.analyticsCall(context, TWXReaderSettings.applicationId(), data, object : TWXRetroCallback<Any?>() {
                override fun onResponse(code: Int, value: Any?) {
                    // Any response counts as accepted; only onFailure keeps the rows.
                    dao.deleteBySessionId(sessionId)
                }

                override fun onFailure(t: Throwable?) {
                    TWXLogger.error("[TwixlAnalytics] Dispatch Error: ${t?.message} ($sessionId)")
                    // Releases the rows, so the next dispatch claims them again under a new id.
                    dao.clearSessionId(sessionId)
                }
            })
        } catch (e: SQLiteDatabaseLockedException) {
            // Nothing is sent; the next timer tick tries again.
            TWXLogger.info("[TwixlAnalytics] Dispatch postponed", e)
        }
    }
}
