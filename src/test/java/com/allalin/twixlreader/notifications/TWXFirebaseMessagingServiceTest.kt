/*
 * Exercises TWXFirebaseMessagingService in-process. Robolectric creates the service, and the tests
 * call onMessageReceived and onNewToken directly. Results come from the shadow
 * NotificationManager, the notification's PendingIntent, the screen ReaderHost opens from it and
 * the platform's request log. The message data keys alert, description, attachment-url, link-url
 * and uuid become the title, sub text, picture, tap link and notification id.
 */
package com.allalin.twixlreader.notifications

import android.app.Application
import android.app.NotificationManager
import android.os.Looper
import android.webkit.WebView
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity
import com.allalin.articlelibrary.ui.activities.webbrowser.TWXWebBrowserViewController
import com.allalin.host.ReaderHost
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * Push: a message posts a notification, on a channel that lets it show, whose tap opens the
 * launcher on the message's link, which the launcher follows, also after a later message; a new
 * token is registered with the platform.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXFirebaseMessagingServiceTest {

    private val host = ReaderHost()

    @After
    fun stop() = host.stop()

    @Test
    fun messagePostsANotificationWhoseTapOpensTheLauncherOnItsLink() {
        val platform = host.startPlatform()
        // The link and the picture are built on the platform's origin, so both are served by the
        // same host the reader talks to.
        val link = platform.origin() + "files/demo/pages/privacy.html"
        val message = RemoteMessage.Builder("reader@fcm.googleapis.com")
            .addData("alert", "Ferry times changed")
            .addData("description", "The summer timetable starts on Monday.")
            .addData("attachment-url", platform.origin() + "files/demo/items/img1/cover.jpg")
            .addData("link-url", link)
            .addData("uuid", "n-1")
            .build()
        val service = Robolectric.setupService(TWXFirebaseMessagingService::class.java)
        // The messaging library hands messages over off the main thread (the picture is fetched there).
        thread { service.onMessageReceived(message) }.join()

        val manager = host.context.getSystemService(NotificationManager::class.java)!!
        // single() fails unless exactly one notification was posted.
        val posted = shadowOf(manager).allNotifications.single()
        // Its channel lets it show: a message's priority is no channel importance.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.notificationChannels.single().importance)
        assertEquals("Ferry times changed", posted.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertEquals("The summer timetable starts on Monday.", posted.extras.getString(android.app.Notification.EXTRA_SUB_TEXT))
        // The picture comes from attachment-url and is fetched during onMessageReceived.
        assertNotNull(posted.extras.get(android.app.Notification.EXTRA_PICTURE))
        // A later message keeps this one's tap.
        thread { service.onMessageReceived(RemoteMessage.Builder("reader@fcm.googleapis.com").addData("alert", "Later").build()) }.join()
        assertFalse(shadowOf(posted.contentIntent).isCanceled)
        val tap = shadowOf(posted.contentIntent).savedIntent
        // The tap targets TWXProjectActivity and carries link-url and uuid as notification-link
        // and notification-id.
        assertEquals(TWXProjectActivity::class.java.name, tap.component!!.className)
        assertEquals(link, tap.getStringExtra("notification-link"))
        assertEquals("n-1", tap.getStringExtra("notification-id"))

        // The tap, on the stand-in's project: the launcher opens the library, then the link.
        val screen = host.launch(mapOf("project-id" to "demo", "notification-link" to tap.getStringExtra("notification-link")!!)) {
            it is TWXWebBrowserViewController
        }
        assertTrue(host.describe() + "\nfinished: ${host.results}\noutside: ${host.outside}", screen is TWXWebBrowserViewController)
        // Exactly one WebView should be shown, and its URL must be the message's link.
        assertEquals(link, host.views(WebView::class.java).single().url)
    }

    @Test
    fun newTokenIsRegisteredWithThePlatform() {
        val platform = host.startPlatform()
        Robolectric.setupService(TWXFirebaseMessagingService::class.java).onNewToken("token-1")

        // Registration completes asynchronously. The loop polls for up to 15 s, advancing the main
        // looper in 50 ms steps, until the stored token matches.
        val end = System.currentTimeMillis() + 15_000
        while (TWXPreferences.pushNotificationToken(host.context) != "token-1" && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertEquals("token-1", TWXPreferences.pushNotificationToken(host.context))
        // The platform logs each registration as "push token <token> for ..."; the full log is the
        // failure message.
        assertTrue(platform.log().toString(), platform.log().any { it.startsWith("push token token-1 for ") })
    }
}
