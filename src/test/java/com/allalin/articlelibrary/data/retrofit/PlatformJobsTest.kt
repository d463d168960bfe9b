/*
 * Integration tests that run the app's network calls, database writes and download jobs against a
 * local PlatformServer serving a folder of project data. setUp points the saved server URL at it,
 * reports Wi-Fi so that requests may go out, and drops the process-wide database and job manager.
 * Callbacks from other threads are collected in blocking queues or awaited by idling the main
 * looper, and Room is always reached through onDatabase on a worker thread. Every wait ends after
 * 30 seconds.
 */
package com.allalin.articlelibrary.data.retrofit

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.download.TWXDownloadSubscribe
import com.allalin.articlelibrary.data.download.models.IProjectResourcesDownloadListener
import com.allalin.articlelibrary.data.download.models.TWXArticleUpdate
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.base.TWXRetrofitBase
import com.allalin.articlelibrary.data.retrofit.calls.ApplicationCalls
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXFileKit
import java.io.File
import java.nio.file.Paths
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.platform.PlatformServer

/** The app's server calls and download jobs, against the platform stand-in on a free port. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PlatformJobsTest {

    private lateinit var server: PlatformServer
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        // Port 0 asks for any free port, and origin() gives the resulting address once the server
        // has started.
        server = PlatformServer(0, Paths.get("stubs/platform-data")).also { it.start() }
        // commit writes synchronously, so the URL is stored before the first call reads it.
        context.getSharedPreferences(TWXRetrofitBase.SETTINGS, Context.MODE_PRIVATE).edit()
            .putString(TWXRetrofitBase.SETTING_URL, server.origin()).commit()
        // The HTTP logger lets requests out only on Wi-Fi or cellular.
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Attaching Wi-Fi capabilities to the active network makes the device appear online over
        // Wi-Fi.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        // The database and the download manager are process-wide; start each test on this
        // test's files.
        TWXDatabaseHelper.closeDatabase()
        // Nulling the private static field by reflection drops the manager an earlier test left
        // behind.
        TWXDownloadManager::class.java.getDeclaredField("jobManager").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        // Stopping the server frees its port; the database is closed at the next setUp instead.
        server.stop()
    }

    @Test
    fun applicationCallStoresTheProjectAndLeavesItAloneWhenUnchanged() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // first holds the response code; 200 means the project was sent and stored.
        assertEquals(200, loadApplication(activity, "demo").first)
        onDatabase { db ->
            assertEquals("Demo Library", db.projectsDao()!!.getProjectById("demo")!!.title)
            assertEquals("demo-home", db.collectionsDao()!!.getRoot("demo")!!.id)
            assertNotNull(db.itemDao()!!.getById("web1"))
            // Deleting a row makes the next step observable, as rewriting the stored rows would
            // bring web1 back.
            db.itemDao()!!.delete("web1")
        }
        assertTrue(File(TWXFileKit.backgroundImagesPath(context), "bg.png").isFile)

        // Unchanged on the server: 304, and the stored rows are not rewritten.
        assertEquals(304, loadApplication(activity, "demo").first)
        onDatabase { db -> assertNull(db.itemDao()!!.getById("web1")) }
    }

    @Test
    fun unknownProjectFailsWithTheInvalidAppKeyError() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // second holds the Throwable given to onFailure, and the code is null in that case.
        val failure = loadApplication(activity, "no-such-project").second

        // The failure message is also the assertion's message, so a mismatch shows what came back.
        assertTrue(failure?.message, failure!!.message!!.contains("Invalid app key", ignoreCase = true))
    }

    @Test
    fun articleDownloadEndsUnzippedInTheItemFolder() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The application call stores the project, collection and item that the download needs.
        loadApplication(activity, "demo")
        val (project, collection, item) = onDatabase { db ->
            Triple(db.projectsDao()!!.getProjectById("demo")!!, db.collectionsDao()!!.getById("demo-home"), db.itemDao()!!.getById("art1")!!)
        }
        val updates = LinkedBlockingQueue<TWXArticleUpdate>()
        val subscriber = object : TWXDownloadSubscribe.TWXDownloaderSubscriber {
            override fun onDownloadOfflineComplete(downloadId: String) {}
            override fun onDownloadArticleUpdate(update: TWXArticleUpdate) {
                // Only final stages are queued, so the poll below sees the first finished or
                // failed outcome and no intermediate progress.
                if (update.stage == TWXArticleUpdate.STAGE_ARTICLE_COMPLETED || update.stage == TWXArticleUpdate.STAGE_ARTICLE_ERROR) updates.add(update)
            }
            override fun onDownloadFailed(update: TWXArticleUpdate) {
                updates.add(update)
            }
        }
        TWXDownloadSubscribe.subscribe(subscriber)
        try {
            TWXDownloadManager.getJobManager(context).downloadArticle("art1", project, collection, item, false)

            // poll returns null after 30 seconds, which then fails the stage check instead of
            // hanging.
            val update = updates.poll(30, TimeUnit.SECONDS)
            assertEquals(TWXArticleUpdate.STAGE_ARTICLE_COMPLETED, update?.stage)
        } finally {
            // Removing the subscriber in finally keeps it from getting updates during later tests.
            TWXDownloadSubscribe.remove(subscriber)
        }
        val folder = File(TWXFileKit.localPath(context), "art1/v1")
        // Files from the archive in the item's folder show that it was unpacked and not only
        // saved.
        assertTrue(File(folder, "publication.xml").isFile)
        assertTrue(File(folder, "page2.jpg").isFile)
    }

    @Test
    fun searchDatabaseDownloadsThenReportsNothingChanged() {
        val events = LinkedBlockingQueue<String>()
        val listener = object : IProjectResourcesDownloadListener {
            override fun onError(responseCode: Int, e: Throwable?) { events.add("error $responseCode $e") }
            override fun onProgress(progress: Int) { if (progress == 100) events.add("done") }
            override fun onNothingChanged() { events.add("unchanged") }
        }
        val jobs = TWXDownloadManager.getJobManager(context)

        jobs.addSearchDatabaseJob("demo", listener)
        // The first run downloads the search database and reports progress 100.
        assertEquals("done", events.poll(30, TimeUnit.SECONDS))
        // The search returns item ids, compared as a set so that their order does not matter.
        assertEquals(setOf("art1", "img1"), TWXDatabaseHelper.search(context, "lighthouse", TWXProject("demo"))!!.toSet())

        jobs.addSearchDatabaseJob("demo", listener)
        // A second run against the same data ends in onNothingChanged.
        assertEquals("unchanged", events.poll(30, TimeUnit.SECONDS))
    }

    /** Runs ApplicationCalls.application and waits for its callback: (code, failure). */
    private fun loadApplication(activity: Activity, projectId: String): Pair<Int?, Throwable?> {
        // Set by the callback and read by the loop below on the same thread.
        var result: Pair<Int?, Throwable?>? = null
        ApplicationCalls.application(activity, projectId, null, true, object : TWXRetroCallback<Void>() {
            override fun onResponse(code: Int, value: Void?) { result = Pair(code, null) }
            override fun onFailure(t: Throwable?) { result = Pair(null, t) }
        })
        val end = System.currentTimeMillis() + 30_000
        while (result == null) {
            // check throws IllegalStateException with this message once 30 seconds have passed.
            check(System.currentTimeMillis() < end) { "no answer from the application call" }
            // Idling the main looper runs callbacks posted to it; the sleep gives the network
            // thread time.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return result!!
    }

    /** Room refuses the main thread, which is the test's. */
    private fun <T> onDatabase(block: (TWXDatabase) -> T): T {
        val worker = Executors.newSingleThreadExecutor()
        try {
            // get waits up to 30 seconds and rethrows a failure of the block wrapped in an
            // ExecutionException.
            return worker.submit<T> { block(TWXDatabaseHelper.getDatabase(context)!!) }.get(30, TimeUnit.SECONDS)
        } finally {
            // shutdown lets the single worker thread end, so no executor outlives the call.
            worker.shutdown()
        }
    }
}
