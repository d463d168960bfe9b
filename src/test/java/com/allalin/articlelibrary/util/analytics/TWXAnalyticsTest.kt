/*
 * Checks the analytics services under Robolectric against a local PlatformServer. setUp points the
 * platform URL setting at the server and reports Wi-Fi on the active network. It also clears the
 * process-wide service instances, startup guard and database, so each test builds fresh services.
 * Tests track events, read what the platform providers stored in Room through onDatabase, trigger
 * dispatch, and then check both the emptied table and the server's request log. Storing and
 * sending run on other threads, so every check polls with waitFor instead of asserting once.
 */
package com.allalin.articlelibrary.util.analytics

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.core.TWXTasks
import com.allalin.articlelibrary.util.analytics.providers.TWXNewAnalyticsProvider
import com.allalin.articlelibrary.util.analytics.providers.TWXPlatformAnalyticsProvider
import com.allalin.articlelibrary.util.analytics.providers.TWXPlatformNewAnalyticsProvider
import java.nio.file.Paths
import java.util.concurrent.Executors
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.platform.PlatformServer

/** Analytics: events go from the analytics services through their platform providers to the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXAnalyticsTest {
    private lateinit var context: Context
    private lateinit var server: PlatformServer
    /**
     * Fixed identifiers that the assertions look for: "demo-home" comes back as owner_parent_uuid
     * and collectionId, "art1" as owner_uuid, and the item's name appears as owner= in the server
     * log.
     */
    private val project = TWXProject("demo")
    private val collection = TWXCollection("demo-home").apply { name = "Home" }
    private val item = TWXContentItem("art1").apply { name = "First article" }

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // Port 0 lets the server pick a free port; origin() then gives the address that the next
        // line stores as the platform URL, committed synchronously so it is in place before any
        // service reads it.
        server = PlatformServer(0, Paths.get("stubs/platform-data")).also { it.start() }
        context.getSharedPreferences(TWXRetrofitBase.SETTINGS, Context.MODE_PRIVATE).edit()
            .putString(TWXRetrofitBase.SETTING_URL, server.origin()).commit()
        // The app's start reads the platform setting here; the analytics addresses use what it read.
        TWXRetrofitBase.getUserAgent(context)
        // The old analytics call goes through the HTTP logger, which lets requests out only on a network.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // The Wi-Fi capabilities are attached to whichever network is currently active, so
        // connectivity checks made by the app see a transport.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        // The services, the startup guard and the database are process-wide: start on this test's.
        TWXDatabaseHelper.closeDatabase()
        // Nulling the static instance fields makes the next getInstance build a new service bound
        // to this test's context and database; clearing hasAlreadyRunned lets performStartupTasks
        // run again.
        reset(TWXNewAnalyticsService::class.java, "instance", null)
        reset(TWXAnalyticsService::class.java, "instance", null)
        reset(TWXTasks::class.java, "hasAlreadyRunned", false)
    }

    @After
    fun tearDown() {
        // Collection is switched off while the database is still open; only then does the server
        // stop and the database close.
        TWXNewAnalyticsService.getInstance(context)!!.setAnalyticsCollectionEnabled(false)
        TWXAnalyticsService.getInstance(context).setAnalyticsCollectionEnabled(false)
        server.stop()
        TWXDatabaseHelper.closeDatabase()
    }

    /**
     * Writes a static field by reflection; set(null, ...) works only because these fields are
     * static, and a wrong name throws NoSuchFieldException.
     */
    private fun reset(type: Class<*>, field: String, value: Any?) =
        type.getDeclaredField(field).apply { isAccessible = true }.set(null, value)

    /**
     * Runs the block on a new worker thread and blocks on get() for its result, so the query does
     * not run on the test's main thread; a failure inside the block surfaces as an
     * ExecutionException.
     */
    private fun <T> onDatabase(block: (TWXDatabase) -> T): T =
        Executors.newSingleThreadExecutor().submit<T> { block(TWXDatabaseHelper.getDatabase(context)!!) }.get()

    /**
     * Polls every 50 ms for up to 15 s and returns the last value whether or not done held, so the
     * caller's assertion shows the final state on timeout. Example: if storing takes 120 ms,
     * what() runs at about 0, 50, 100 and 150 ms, and the loop stops at 150.
     */
    private fun <T> waitFor(what: () -> T, done: (T) -> Boolean): T {
        val end = System.currentTimeMillis() + 15000
        var value = what()
        while (!done(value) && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            value = what()
        }
        return value
    }

    /**
     * Decodes each stored row's json column; the assertions rely on getAllAnalytics returning rows
     * in the order they were tracked.
     */
    private fun storedEvents() = onDatabase { db -> db.analytics()!!.getAllAnalytics().map { JSONObject(it.json!!) } }

    /**
     * A platform provider bound to the current database, for tests that skip performStartupTasks
     * and register the provider themselves.
     */
    private fun newProvider() = TWXPlatformNewAnalyticsProvider(TWXDatabaseHelper.getDatabase(context)!!)

    @Test
    fun trackedEventsAreStoredThenSentGzippedOneALineAndDeleted() {
        // The startup tasks register the providers on the new service, including the platform
        // provider that the reflection below looks up.
        TWXTasks.performStartupTasks(context, project)
        val service = TWXNewAnalyticsService.getInstance(context)!!

        service.trackSearch(project, "alps")
        service.trackContentItemIdView(project, collection, item, 3)
        // Storing is asynchronous, so the test waits until both tracked events reach the table.
        val events = waitFor(::storedEvents) { it.size == 2 }
        assertEquals(listOf("search", "view-content-item"), events.map { it.getString("event_type") })
        assertEquals("alps", events[0].getString("search_query"))
        assertEquals("art1", events[1].getString("owner_uuid"))
        assertEquals("demo-home", events[1].getString("owner_parent_uuid"))
        assertEquals(3, events[1].getInt("page"))

        // The provider list is private, so reflection reads it; single() fails if startup
        // registered no platform provider or more than one.
        @Suppress("UNCHECKED_CAST")
        val providers = TWXNewAnalyticsService::class.java.getDeclaredField("analyticsProviders")
            .apply { isAccessible = true }.get(service) as List<TWXNewAnalyticsProvider>
        providers.single { it is TWXPlatformNewAnalyticsProvider }.dispatch()

        // Only a successful submit deletes the rows. The log lines then confirm that one gzipped
        // request carried both events, each identified by type.
        assertTrue(waitFor(::storedEvents) { it.isEmpty() }.isEmpty())
        val log = server.log()
        assertTrue(log.toString(), log.contains("analytics submit 2 events gzip"))
        assertTrue(log.toString(), log.any { it.startsWith("analytics event search app_key=") })
        assertTrue(log.toString(), log.any { it.startsWith("analytics event view-content-item ") && "owner=First article" in it })
    }

    @Test
    fun nothingIsStoredWhileAnalyticsIsSwitchedOff() {
        val service = TWXNewAnalyticsService.getInstance(context)!!
        service.addAnalyticsProvider(newProvider())

        // The preference is flipped around the first search, so the setting must be read at each
        // call. The session start and the "hidden" search made while it is off store nothing; a
        // stored session-start would lack search_query and make getString throw.
        TWXPreferences.setSendAnalyticsData(false, context)
        service.startSessionForProject(project)
        service.trackSearch(project, "hidden")
        TWXPreferences.setSendAnalyticsData(true, context)
        service.trackSearch(project, "shown")

        val events = waitFor(::storedEvents) { it.isNotEmpty() }
        assertEquals(listOf("shown"), events.map { it.getString("search_query") })
    }

    @Test
    fun sessionStartsInTheForegroundAndStopsInTheBackgroundOnce() {
        TWXNewAnalyticsService.getInstance(context)!!.addAnalyticsProvider(newProvider())

        // The second background call checks that leaving the foreground twice stores only one
        // session-end.
        TWXTasks.performEnterForegroundTasks(context, project)
        TWXTasks.performEnterBackgroundTasks(context)
        TWXTasks.performEnterBackgroundTasks(context)

        waitFor(::storedEvents) { it.size >= 2 }
        // The short pause after the wait gives a late duplicate event time to land before the
        // exact-list assertion.
        Thread.sleep(200)
        assertEquals(listOf("session-start", "session-end"), storedEvents().map { it.getString("event_type") })
    }

    @Test
    fun oldServiceEventsArePostedToAnalyticsSubmitAndDeleted() {
        // The old service stores into its own table, analyticsData, rather than the analytics
        // table used by the new service.
        val provider = TWXPlatformAnalyticsProvider(TWXDatabaseHelper.getDatabase(context)!!)
        TWXAnalyticsService.getInstance(context).addAnalyticsProvider(provider)

        TWXAnalyticsService.getInstance(context).trackCollectionIdView(collection, project, "browse")
        waitFor({ onDatabase { it.analyticsData()!!.getAllAnalytics().size } }) { it == 1 }
        // dispatch runs on a worker thread, and get() waits until it has finished before the table
        // is checked.
        Executors.newSingleThreadExecutor().submit { provider.dispatch() }.get()

        assertEquals(0, waitFor({ onDatabase { it.analyticsData()!!.getAllAnalytics().size } }) { it == 0 })
        // single() also asserts that exactly one request reached the old submit endpoint; its
        // logged body must carry the collection view with the collection's id and the mode passed
        // to trackCollectionIdView.
        val line = server.log().single { it.startsWith("analytics app_key=") }
        assertTrue(line, line.contains("\"collectionViews\":[{") && line.contains("\"collectionId\":\"demo-home\"") && line.contains("\"mode\":\"browse\""))
    }
}
