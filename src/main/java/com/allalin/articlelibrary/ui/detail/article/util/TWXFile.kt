/*
 * Maps a webresource URL to a URL for the matching local file under WebResources in the given root
 * folder; other URLs are returned unchanged.
 */
package com.allalin.articlelibrary.ui.detail.article.util

import android.net.Uri
import java.io.File
import kotlin.jvm.JvmStatic

object TWXFile {
    @JvmStatic
    fun getWebviewUrl(url: String, rootFolder: File?): String {
        var url = url
        val uri = Uri.parse(url)

        // Check if URL is a webresource
        if (uri.scheme != null && uri.scheme.equals("webresource", ignoreCase = true)) {
            val urlParts = url.split("://".toRegex()).toTypedArray()
            // A URL with nothing after the separator is returned as is.
            if (urlParts.size > 1) {
                val localFile = TWXFileLocator.getPathForUrl("WebResources/" + urlParts[1], rootFolder)
                url = Uri.fromFile(localFile).scheme + "://" + localFile!!.absolutePath
            }
        }
        return url
    }
}
