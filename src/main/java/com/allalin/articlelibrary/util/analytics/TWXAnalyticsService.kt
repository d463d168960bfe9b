package com.allalin.articlelibrary.util.analytics

import android.content.Context
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.analytics.providers.TWXAnalyticsProvider
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Service for sending analytics data.
 */

class TWXAnalyticsService private constructor(private val context: Context) {

    private var mAnalyticsTimer: Timer? = null
    private var mAnalyticsTimerTask: TimerTask? = null

    private var currentSessionStartDate: Date? = null

    companion object {
        private var instance: TWXAnalyticsService? = null

        @JvmStatic
        fun getInstance(context: Context): TWXAnalyticsService
        {
            // The first caller's context is kept for the life of the service; later contexts only
            // reach the providers, not isNotAllowedToSendAnalytics.
            if (instance == null) {
                instance = TWXAnalyticsService(context)
            }
            // Every call pushes the given context to all registered providers, replacing the one
            // set earlier.
            instance!!.analyticsProviders.forEach {
                it.setContext(context)
            }
            return instance!!
        }
    }

    internal val analyticsProviders = ArrayList<TWXAnalyticsProvider>()
    /**
     * Period in milliseconds between dispatches, also used as the initial delay, so the first
     * dispatch comes 30 s after the timer starts.
     */
    private val maxAnalyticsTimeMs: Long = 30000

    /**
     * Providers are never removed and duplicates are not checked, so adding the same provider
     * twice makes it receive every event twice.
     */
    fun addAnalyticsProvider(provider: TWXAnalyticsProvider) {
        analyticsProviders.add(provider)
        provider.setContext(context)
    }

    /**
     * Applies entitlement Token and sends user signin  analytics information to all providers,
     * then restarts the session for the project.
     *
     * @param entitlementToken entitlementToken generated or received by the app.
     * @param project the with which the user signed in.
     */
    fun signinWithEntitlementToken(entitlementToken: String, project: TWXProject) {
        if (isNotAllowedToSendAnalytics()) return
        CoroutineScope(Dispatchers.IO).launch {
            TWXLogger.info("[TwixlAnalytics] User Signin project: ${project.id}")
            instance!!.analyticsProviders.forEach {
                it.signinWithEntitlementToken(entitlementToken, project)
            }
            // Stop and start run in sequence inside this coroutine, so the old session is closed
            // before the new start date is set; the stop captures the old start date before it
            // launches its own coroutine.
            stopSessionForProject()
            startSessionForProject(project)
        }
    }

    /**
     * Send user signout  analytics information to all providers.
     *
     * @param project the with which the user signed out.
     */
    fun signoutFromProject(project: TWXProject) {
        if (isNotAllowedToSendAnalytics()) return
        CoroutineScope(Dispatchers.IO).launch {
            TWXLogger.info("[TwixlAnalytics] User Signout: $project")
            analyticsProviders.forEach {
                it.signoutFromProject(project)
            }
        }
    }

    /**
     * Send collectionId view analytics information to all providers.
     *
     * @param collection the collection user viewed.
     * @param project the project for which the collection belong to.
     * @param viewMode the currently viewing page mode of a collection.
     */
    fun trackCollectionIdView(collection: TWXCollection?, project: TWXProject?, viewMode: String) {
        if (isNotAllowedToSendAnalytics()) return

        if (collection != null && project != null) {
            CoroutineScope(Dispatchers.IO).launch {
                TWXLogger.info("[TwixlAnalytics] Track Collection Id: ${collection.id} project: ${project.id} movie: $viewMode")
                analyticsProviders.forEach {
                    it.trackCollectionIdView(collection, project, viewMode)
                }
            }
        }
    }

    /**
     * Send contentItemId view analytics information to all providers.
     *
     * @param collection the collection of the contentItem.
     * @param contentItem the contentItem user viewed.
     * @param page the currently viewing page of a collection.
     * @param project the project for which the collection belong to.
     */
    fun trackContentItemIdView(project: TWXProject, collection: TWXCollection?, contentItem: TWXContentItem?, page: Int) {
        if (isNotAllowedToSendAnalytics()) return

        if (collection != null && contentItem != null)
        {
            CoroutineScope(Dispatchers.IO).launch {
                TWXLogger.info("[TwixlAnalytics] Track Content Item Id:  project: ${project.id} collection id${collection.id} content item:" +
                        "${contentItem.id} page: $page")
                analyticsProviders.forEach {
                    it.trackContentItemIdView(project, collection, contentItem, page)
                }
            }
        }
    }

    /**
     * Checked on every call, so changing the preference or reviewer mode takes effect for the next
     * event without restarting the service.
     */
    private fun isNotAllowedToSendAnalytics(): Boolean
    {
        return TWXReaderSettings.isReviewerMode() || !TWXPreferences.sendAnalyticsData(context)
    }

    /**
     * Send start session analytics information to all providers.
     *
     * @param project the project to for starting the session.
     */
    fun startSessionForProject(project: TWXProject?)
    {
        if (isNotAllowedToSendAnalytics()) return
        TWXLogger.info("[TwixlAnalytics] Start Session For project")
        // Set synchronously before the launch, so a stop issued right after this call sees the new
        // start date.
        currentSessionStartDate = Date()
        CoroutineScope(Dispatchers.IO).launch {
            analyticsProviders.forEach {
                it.startSessionForProject(currentSessionStartDate, project)
            }
        }
    }

    /**
     * Send stop session analytics information to all providers.
     *
     */
    fun stopSessionForProject()
    {
        if (isNotAllowedToSendAnalytics()) return
        TWXLogger.info("[TwixlAnalytics] Stop Session For project")
        val startDate = currentSessionStartDate
        CoroutineScope(Dispatchers.IO).launch {
            val endDate = Date()
            // The start date is read when stopSessionForProject is called, so a
            // startSessionForProject before the coroutine runs does not replace it; a start equal
            // to the end to the millisecond counts as no session and is not sent.
            if (startDate == null || startDate.time == endDate.time) {
                TWXLogger.info("[TwixlAnalytics] No session start date")
            }
            else {

                analyticsProviders.forEach {
                    it.stopSessionForProject(startDate, endDate)
                }
                // Cleared only after a stop was sent, so a second stop without a new start is
                // logged and skipped.
                if (currentSessionStartDate === startDate) currentSessionStartDate = null
            }
        }
    }



    /**
     * Starts or stops the periodic dispatch of analytics data.
     *
     * @param enable if set to false the periodic dispatch is stopped.
     */
    fun setAnalyticsCollectionEnabled(enable: Boolean) {
        // Only the timer is affected; tracking calls still go to providers when disabled here.
        if (enable) {
            startTimer()
        } else {
            stopTimer()
        }
    }

    /**
     * Schedules a periodic dispatch of the analytics data on all providers.
     */
    private fun startTimer() {
        TWXLogger.info("[TwixlAnalytics] Start Timer")
        // A new Timer is made each call without cancelling the previous one, so enabling twice
        // leaves two timers dispatching.
        mAnalyticsTimer = Timer()

        mAnalyticsTimerTask = object : TimerTask() {
            override fun run() {
                // Runs on the Timer thread, not a coroutine, so providers' dispatch must tolerate
                // running alongside the IO coroutines.
                analyticsProviders.forEach {
                    it.dispatch()
                }
            }
        }
        mAnalyticsTimer!!.schedule(mAnalyticsTimerTask, maxAnalyticsTimeMs, maxAnalyticsTimeMs)
    }

    private fun stopTimer() {
        TWXLogger.info("[TwixlAnalytics] Stop Timer")
        // Cancelled timers cannot be rescheduled; startTimer creates fresh ones for that reason.
        mAnalyticsTimerTask?.cancel()
        mAnalyticsTimer?.cancel()
    }
}
