/*
 * Drives the app under Robolectric from a test. startPlatform resets the process-wide singletons
 * and points the app at a fresh PlatformServer. launch installs the manifest's content providers,
 * starts the launcher activity and then calls settle. The host keeps its own back stack of
 * activity controllers with their intents. Each settle tick starts the activities the top one
 * asked for, records intents for other apps, draws a frame, grants permission requests and pops
 * finished activities, passing their results to the one below. tap, drag and linkTapped act on the
 * top screen and settle again, and stop tears everything down.
 */
package com.allalin.host

import android.app.Activity
import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.allalin.articlelibrary.data.download.TWXDownloadManager
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.kits.core.TWXTasks
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService
import com.squareup.picasso.Picasso
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowView
import org.robolectric.shadows.ShadowWebView
import stubs.platform.PlatformServer
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.time.Duration
import java.util.Collections
import java.util.IdentityHashMap

/**
 * The host's part of running the app under Robolectric, as the Android system would do it: starts
 * the platform stand-in and points the app's platform setting at it, starts the launcher activity
 * that the manifest names, starts each activity that the app asks for, hands finished activities'
 * results back to their callers, and runs the main looper until the screen settles. While it does,
 * it plays the device's and its user's part: it draws a frame of the screen every tick, at the
 * current time, with the views' own animations (Robolectric's real view animations, which end as on
 * a device), and answers each permission request as a user who taps "Allow"; page loads come from
 * ReaderWebView. The app's own classes are created by the app's own code. Runs that use it set the
 * plain Application: the app's TWXReaderApplication.onTerminate, which Robolectric calls at the end
 * and devices never do, needs the PDF SDK's licence, which the stand-in refuses.
 */
class ReaderHost {

    /**
     * Back stack, bottom to top: each started activity's controller with the intent that started
     * it. top is its last entry.
     */
    private val stack = ArrayList<Pair<ActivityController<out Activity>, Intent>>()
    val context: Context get() = RuntimeEnvironment.getApplication()
    var platform: PlatformServer? = null
    /** Intents the app started for other apps (share sheet, mail, dialler, device browser), oldest first. */
    val outside = ArrayList<Intent>()
    /** Each finished activity with the result it handed back: class name, result code and data. */
    val results = ArrayList<Triple<String, Int, Intent?>>()

    init {
        // The flag is static for the whole run, so stop sets it back to false.
        ShadowView.setUseRealViewAnimations(true)
    }

    fun startPlatform(dataDir: String = "stubs/platform-data"): PlatformServer {
        // A process runs one application; Robolectric runs several in one, so the app's
        // process-wide database, download manager, image loader and file provider are let go of the
        // previous one's files.
        TWXDatabaseHelper.closeDatabase()
        // Nulling these static fields makes the next use build a new job manager and image loader
        // for the current application.
        TWXDownloadManager::class.java.getDeclaredField("jobManager").apply { isAccessible = true }.set(null, null)
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // The file provider keeps the roots it resolved in the previous application's folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // The start-up tasks run again, so that new analytics services store into this run's database.
        TWXNewAnalyticsService.getInstance(context)!!.setAnalyticsCollectionEnabled(false)
        TWXAnalyticsService.getInstance(context).setAnalyticsCollectionEnabled(false)
        // The startup guard and both service instances are cleared only after collection is
        // switched off on the old services; getInstance then builds new ones on next use.
        for ((type, field, value) in listOf(Triple(TWXTasks::class.java, "hasAlreadyRunned", false),
                Triple(TWXNewAnalyticsService::class.java, "instance", null), Triple(TWXAnalyticsService::class.java, "instance", null))) {
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        }
        val server = PlatformServer(0, Paths.get(dataDir))
        server.start()
        // The app reads its platform address from this preference; commit writes it synchronously,
        // so it is in place before launch.
        context.getSharedPreferences("platform", Context.MODE_PRIVATE).edit().putString("url", server.origin()).commit()
        platform = server
        return server
    }

    /** A copy of a stand-in data folder in a temporary folder, for a test that changes the platform's data. */
    fun copyOfPlatformData(dataDir: String = "stubs/platform-data"): Path {
        val from = Paths.get(dataDir)
        val to = Files.createTempDirectory("platform-data")
        // Files.walk yields the root first and each directory before its contents, so folders
        // exist before their files are copied in. The root maps onto the new empty temp folder,
        // which REPLACE_EXISTING allows.
        Files.walk(from).use { paths -> paths.forEach { Files.copy(it, to.resolve(from.relativize(it).toString()), StandardCopyOption.REPLACE_EXISTING) } }
        return to
    }

    /** Starts the activity that the manifest registers for MAIN/LAUNCHER, with the given extras. */
    fun launch(extras: Map<String, String> = emptyMap(), quietMillis: Long = 3_000, until: (Activity) -> Boolean = { true }): Activity {
        val query = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // Only activities in the app's own package are considered; first() throws if none is
        // registered for the launcher, and with several the first one returned is used.
        val info = context.packageManager.queryIntentActivities(query, 0).first().activityInfo
        val intent = Intent(query).setClassName(context, info.name)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        // Providers are created before the first activity, as a process starts them before any
        // activity runs.
        installProviders()
        start(intent)
        return settle(quietMillis = quietMillis, until = until)
    }

    private var providersInstalled = false

    /**
     * Creates the content providers that the manifest declares, highest initOrder first, as the
     * system does when the app's process starts (Robolectric leaves them out); the libraries set
     * themselves up in theirs.
     */
    private fun installProviders() {
        // Created once per host; a later launch reuses them.
        if (providersInstalled) return
        providersInstalled = true
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
        // Example: a provider with initOrder 10 is created before one with 0; equal orders keep
        // the package manager's order, since the sort is stable.
        for (provider in info.providers.orEmpty().sortedByDescending { it.initOrder }) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent, forResult: Boolean = false) {
        val caller = stack.lastOrNull()?.first
        // The current top is paused before the new activity is set up, as the caller leaves the
        // foreground first on a device.
        caller?.pause()
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent)
        // An activity started for a result knows its caller, as on a device.
        if (forResult && caller != null) shadowOf(controller.get()).setCallingActivity(caller.get().componentName)
        // setup() takes the activity through create, start, post-create, resume and visible before
        // it joins the stack.
        stack.add(controller.setup() to intent)
    }

    val top: Activity get() = stack.last().first.get()

    /**
     * Runs the main looper (and lets the app's worker threads run) until the screen satisfies until
     * and no activity has been started or finished for a while, or until the time is up.
     */
    fun settle(maxMillis: Long = 60_000, quietMillis: Long = 3_000, until: (Activity) -> Boolean = { true }): Activity {
        val application = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + maxMillis
        var quietSince = System.currentTimeMillis()
        // Each tick advances the main looper by 50 ms of its own clock and then sleeps 20 ms of
        // real time so worker threads can run; maxMillis and quietMillis count real time.
        while (System.currentTimeMillis() < end && stack.isNotEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            var changed = false
            // Robolectric hands out the started intents newest first, each in two lists (with and
            // without its request code); they start in the order asked.
            val started = generateSequence { shadowOf(top).nextStartedActivityForResult }.toList().asReversed()
            // Drains the application's list, which holds the same intents, so they are not picked
            // up again on a later tick.
            while (application.nextStartedActivity != null) continue
            for (each in started) {
                val intent = each.intent
                // Explicit intents for this package start inside the host; anything else,
                // including implicit intents with no component, goes to outside.
                if (intent.component != null && intent.component!!.packageName == context.packageName) {
                    // A request code of 0 or more marks startActivityForResult, so the new
                    // activity is given its caller; a plain startActivity carries a negative code.
                    start(intent, each.requestCode >= 0)
                    changed = true
                } else outside.add(intent)
            }
            drawFrame(top)
            if (answerPermissionRequest(top)) changed = true
            if (top.isFinishing) {
                finishTop()
                changed = true
            }
            // Any start, permission answer or finish restarts the quiet timer. Example: with
            // quietMillis 3000, an activity finishing at 1 s keeps the loop going until at least 4
            // s, and longer while until is false.
            if (changed) quietSince = System.currentTimeMillis()
            else if (System.currentTimeMillis() - quietSince > quietMillis && until(top)) break
            Thread.sleep(20)
        }
        return top
    }

    /**
     * Reused while the decor view keeps its size, otherwise replaced by a new bitmap of the new
     * size.
     */
    private var frame: Bitmap? = null

    /**
     * Reflection handles into View.mAttachInfo and its mDrawingTime, looked up once per host;
     * attachInfo.type is the AttachInfo class.
     */
    private val attachInfo = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }
    private val drawingTime = attachInfo.type.getDeclaredField("mDrawingTime").apply { isAccessible = true }

    /**
     * One frame of the display: the pre-draw pass, then the window drawn (into a bitmap) at the
     * current time, which runs the views' computeScroll and advances (and ends) their animations as
     * a device's drawing does. Robolectric itself never draws.
     */
    private fun drawFrame(activity: Activity) {
        val root = activity.window.decorView
        // A window not yet laid out has zero size, which cannot back a bitmap, so no frame is
        // drawn until layout happens.
        if (root.width <= 0 || root.height <= 0) return
        root.viewTreeObserver.dispatchOnPreDraw()
        // Views read this drawing time when advancing animations, so setting it to uptimeMillis
        // makes them step to the looper's current time.
        attachInfo.get(root)?.let { drawingTime.setLong(it, SystemClock.uptimeMillis()) }
        val bitmap = frame?.takeIf { it.width == root.width && it.height == root.height }
            ?: Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { frame = it }
        root.draw(Canvas(bitmap))
    }

    /**
     * Identity set, because lastRequestedPermission keeps returning the same request object until
     * the activity makes a new request; without it each tick would answer it again.
     */
    private val answered = Collections.newSetFromMap(IdentityHashMap<ShadowActivity.PermissionsRequest, Boolean>())

    /** The user taps "Allow" on the activity's latest permission request: granted, then handed back. */
    private fun answerPermissionRequest(activity: Activity): Boolean {
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        if (!answered.add(request)) return false
        // Permissions are granted in the application before the callback, so a permission check
        // made inside onRequestPermissionsResult sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        val granted = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)
        return true
    }

    private fun finishTop() {
        // The finished activity is popped and destroyed before its result reaches the caller. The
        // result is recorded even when no caller remains, and the caller is resumed last.
        val (controller, intent) = stack.removeAt(stack.size - 1)
        val finished = shadowOf(controller.get())
        controller.pause().stop().destroy()
        results.add(Triple(intent.component!!.className, finished.resultCode, finished.resultIntent))
        val caller = stack.lastOrNull() ?: return
        // The result is matched to the caller's request through the intent that started the
        // finished activity.
        shadowOf(caller.first.get()).receiveResult(intent, finished.resultCode, finished.resultIntent)
        caller.first.resume()
    }

    /** Taps the view that shows the given text (or its nearest clickable parent) and lets the screen settle. */
    fun tap(text: String, activity: Activity = top): Activity {
        val views = ArrayList<View>()
        collectViews(activity.window.decorView, views)
        // Matches the whole text exactly; the TextView itself counts when it has a click listener,
        // otherwise its nearest ancestor with one is used.
        val shown = views.filter { it is TextView && it.text?.toString() == text }
        if (shown.isEmpty()) throw AssertionError("No view shows \"$text\" in\n" + describe(activity))
        // The first that can be tapped: a title bar may show the same text.
        val view = shown.firstNotNullOfOrNull { generateSequence(it) { v -> v.parent as? View }.firstOrNull(View::hasOnClickListeners) }
        (view ?: throw AssertionError("Nothing to tap around \"$text\"")).performClick()
        return settle()
    }

    /** A finger drawn across the view, from its centre by dx and dy pixels, and the screen settled. */
    fun drag(view: View, dx: Float, dy: Float): Activity {
        // Twelve events 10 ms apart, positioned relative to the view: DOWN at the centre, ten
        // MOVEs, then UP at the end point. Example: dx = 100 moves x by 10 px per step and ends
        // 100 px right of centre. Events go straight to the view, not through the window.
        val start = SystemClock.uptimeMillis()
        fun touch(action: Int, step: Int) {
            val event = MotionEvent.obtain(start, start + step * 10L, action, view.width / 2f + dx * step / 10, view.height / 2f + dy * step / 10, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, step)
        touch(MotionEvent.ACTION_UP, 10)
        return settle()
    }

    /**
     * A tap on a link in a web view, as the view asks its client; true when the client handled it.
     * A link that the client lets through loads in that view.
     */
    fun linkTapped(webView: WebView, url: String): Boolean {
        // A main-frame GET with a user gesture, the shape of request that a tap on a link
        // produces.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The client set on the web view decides. When it declines, the shadow loads the URL
        // itself, which requires ReaderWebView to be the active WebView shadow for the cast to
        // succeed.
        val handled = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request)
        if (!handled) (shadowOf(webView) as ReaderWebView).follow(url)
        return handled
    }

    /** The visible views of the given type on the screen, in layout order. */
    fun <T : View> views(type: Class<T>, activity: Activity = top): List<T> =
        ArrayList<View>().also { collectViews(activity.window.decorView, it) }.filterIsInstance(type)

    private fun collectViews(view: View, into: MutableList<View>) {
        // Hidden views and everything under them are skipped; isShown also requires every ancestor
        // to be visible and the view to be attached.
        if (!view.isShown) return
        into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) collectViews(view.getChildAt(i), into)
    }

    /** The screen as a person sees it: activity, title and the texts of the visible views. */
    fun describe(activity: Activity = top): String {
        // Uses the support action bar's title, falling back to the activity title when there is no
        // support bar or its title is null.
        val title = (activity as? AppCompatActivity)?.supportActionBar?.title ?: activity.title
        val texts = ArrayList<String>()
        collectTexts(activity.window.decorView, texts)
        return "activity: ${activity.javaClass.name}\ntitle: $title\ntexts:\n" + texts.joinToString("\n") { "  $it" }
    }

    private fun collectTexts(view: View, into: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && !view.text.isNullOrBlank()) into.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), into)
    }

    fun stop() {
        // Activities are destroyed top first without delivering results; then the server stops and
        // the database closes.
        while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).first.pause().stop().destroy()
        platform?.stop()
        TWXDatabaseHelper.closeDatabase()
        ShadowView.setUseRealViewAnimations(false)
    }
}

/**
 * The host's web engine (robolectric.properties makes it the shadow of WebView in every run):
 * Robolectric's web view loads nothing, so each page that the app loads is reported to the web
 * view's clients as a browser engine does, started and then finished, with the URL the app loaded.
 * As on a device, each loaded page joins the view's history, and Back, Forward and Reload report
 * the page they show the same way; Robolectric's own only move the history index.
 */
@Implements(WebView::class)
class ReaderWebView : ShadowWebView() {
    init {
        // Makes the base shadow call the client's page-started and page-finished callbacks on
        // every load.
        performSuccessfulPageLoadClientCallbacks()
    }

    @Implementation
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        // The parent records the URL and, because of the flag set in init, reports the page to the
        // client.
        super.loadUrl(url, additionalHttpHeaders)
        // A script run in the page is no page of its own.
        if (!url.startsWith("javascript:")) pushEntryToHistory(url)
    }

    /** A link that the web view's client let through: the engine loads it in this view. */
    fun follow(url: String) = loadUrl(url, null)

    @Implementation
    override fun goBack() {
        // Whether a move is possible is read before moving; at the start of the history nothing is
        // reported.
        val moves = canGoBack()
        super.goBack()
        if (moves) reportShown()
    }

    @Implementation
    override fun goForward() {
        val moves = canGoForward()
        super.goForward()
        if (moves) reportShown()
    }

    @Implementation
    override fun reload() {
        // Reports the current page even when the history has a single entry; with no page loaded
        // yet, nothing is reported.
        super.reload()
        reportShown()
    }

    /** The page now shown, reported as loaded without a new history entry. */
    private fun reportShown() {
        // Calls the parent's loadUrl directly rather than this class's, so the page is reported to
        // the client without adding a second history entry.
        url?.let { super.loadUrl(it, null) }
    }
}
