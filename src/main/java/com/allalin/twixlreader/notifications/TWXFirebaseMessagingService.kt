/*
 * Receives Firebase push messages and turns them into system notifications, and registers
 * refreshed tokens with the backend. For each message a Notification is built, messages without a
 * title are dropped, and a builder is filled from the message's fields. An attachment is shown as
 * a big picture, and a long description is shown as big text. A tap opens TWXProjectActivity with
 * the link and message id. All notifications share one channel and a companion Random that
 * supplies ids.
 */
package com.allalin.twixlreader.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity

import java.util.Random

class TWXFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        TWXLogger.info("Registering Firebase token:$token")
        // Called when Firebase issues or rotates this device's token. The result goes to a plain
        // TWXRetroCallback, so the outcome is not checked here.
        RegisterCalls.register(applicationContext, TWXReaderSettings.applicationId(), token, TWXRetroCallback())
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        TWXLogger.info("Handling Firebase notification: $data")
        // Firebase calls this on a background thread, which is what allows the blocking attachment
        // download further down.
        val notification = Notification(message)

        // We don't want notifications that don't have a title
        if (TextUtils.isEmpty(notification.title)) return

        // Get attributes
        val title: String = notification.title
        val description: String = notification.description
        val attachmentURL: String = notification.attachmentURL
        val linkURL: String = notification.linkURL

        // Create notification
        val ctx = applicationContext
        try {
            // The channel is created with default importance; on API 26+ an existing
            // channel keeps its first importance.
            val manager: NotificationManager = getManager(NotificationManagerCompat.IMPORTANCE_DEFAULT)
            val builder = NotificationCompat.Builder(ctx, CHANNEL_ID)
            builder.setSmallIcon(R.drawable.notification)
            builder.setContentTitle(title)
            builder.setContentText(getString(R.string.app_name))
            builder.setSubText(description)
            builder.setAutoCancel(true)

            // Has attachment
            if (!TextUtils.isEmpty(attachmentURL)) {
                try {
                    // A failed download or decode is only logged, and the notification is still
                    // posted without a picture.
                    val bitmap: Bitmap = notification.getAttachment(ctx)
                    val bigPictureStyle = NotificationCompat.BigPictureStyle()
                    bigPictureStyle.bigPicture(bitmap)
                    // Hides the large icon while the notification is expanded, so the picture is
                    // not shown twice.
                    bigPictureStyle.bigLargeIcon(null as Bitmap?)
                    builder.setLargeIcon(bitmap)
                    builder.setStyle(bigPictureStyle)
                } catch (e: Exception) {
                    TWXLogger.error(e)
                }
            } else {
                // Example: with no attachment, a 200-character description gets BigTextStyle and
                // an empty sub text, so it appears once in full when expanded. A 150-character
                // description stays in the sub text.
                if (description.length > 150) {
                    val style = NotificationCompat.BigTextStyle()
                    style.bigText(description)
                    builder.setStyle(style)
                    builder.setSubText("")
                }
            }

            // Add intent with or without url
            val intent = Intent(this, TWXProjectActivity::class.java)
            intent.putExtra("project-id", TWXReaderSettings.applicationId())
            intent.putExtra("notification-link", linkURL)
            // Tapping hands the activity a missing uuid as a null extra.
            intent.putExtra("notification-id", message.data["uuid"])
            // Each notification uses its own id as request code, so every pending intent keeps
            // its own extras and link.
            val notificationId = rnd.nextInt()
            builder.setContentIntent(
                    PendingIntent.getActivity(this, notificationId, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            // Reusing an id would replace the earlier notification. Random ids normally keep each
            // message visible separately.
            manager.notify(notificationId, builder.build())
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }

    /**
     * Channel creation runs on every message. On API 26+, re-creating an existing channel id does
     * not make a duplicate channel.
     */
    private fun getManager(importance: Int): NotificationManager {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
            manager.createNotificationChannel(channel)
        }
        return manager
    }

    companion object {
        private const val CHANNEL_ID = "notification"
        private const val CHANNEL_NAME = "Notifications"
        /**
         * One Random is shared by all messages handled by the service.
         */
        private val rnd = Random()
    }
}
