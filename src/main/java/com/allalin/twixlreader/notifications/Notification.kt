/*
 * Wraps an incoming Firebase message by copying four keys from its data map into string properties
 * during init, with absent keys becoming empty strings; getAttachment later downloads and decodes
 * the image at attachmentURL on the calling thread.
 */
package com.allalin.twixlreader.notifications

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.firebase.messaging.RemoteMessage
import com.allalin.articlelibrary.kits.TWXHttpKit

import java.io.IOException
import java.io.InputStream

import okhttp3.Request
import okhttp3.Response

class Notification(message: RemoteMessage) {
    private val data: Map<String, String>

    val title: String
    val description: String
    val attachmentURL: String
    val linkURL: String

    @Throws(IOException::class)
    fun getAttachment(ctx: Context?): Bitmap {
        // Runs a synchronous OkHttp call that blocks until the body arrives, so callers must stay
        // off the main thread; a null ctx throws at the !!.
        val client = TWXHttpKit.getOkHttpClient(ctx!!, true, true).build()
        val request: Request = Request.Builder().url(attachmentURL).build()
        val response: Response = client.newCall(request).execute()
        val `is`: InputStream = response.body()!!.byteStream()
        val bitmap: Bitmap = BitmapFactory.decodeStream(`is`)
        response.body()!!.close()
        return bitmap
    }

    /**
     * Returns the entry for name, or an empty string when the key is absent, so every property is
     * always non-null.
     */
    private fun getStringWithName(name: String): String {
        if (data != null && data.containsKey(name)) {
            return data[name]!!
        }
        return ""
    }

    init {
        data = message.data
        title = getStringWithName("alert")
        description = getStringWithName("description")
        attachmentURL = getStringWithName("attachment-url")
        linkURL = getStringWithName("link-url")
    }
}
