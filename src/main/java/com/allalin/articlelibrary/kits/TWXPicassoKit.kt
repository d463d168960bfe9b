/*
 * Installs the app-wide Picasso singleton at startup, using an OkHttp client from TWXHttpKit with
 * caching on and logging off. TWXPicassoHandler is registered as a request handler and is also
 * given the same downloader, so both fetch through one client. The method must run before Picasso
 * is first used. Any exception, including a null context, is logged and swallowed.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.pdflibrary.handler.TWXPicassoHandler

object TWXPicassoKit {
    /**
     * Perform all necessary startup tasks for TWXPicassoKit
     */
    @JvmStatic
    fun performStartupTasks(context: Context?) {
        // Set up the Picasso singleton with an OkHttp based downloader and the PDF request handler
        try {
            // A null context throws here, and the generic catch below logs it.
            val builder = TWXHttpKit.getOkHttpClient(context!!, shouldLog = false, useCache = true)
            val downloader = OkHttp3Downloader(builder.build())
            val twxBuilder = Picasso.Builder(context).downloader(downloader)
            twxBuilder.addRequestHandler(TWXPicassoHandler.getInstance(context)!!)
            TWXPicassoHandler.getInstance(context)!!.setDownloader(downloader)
            if (TWXDebugKit.isDebugMode()) {
                // Sets a boolean for whether to visually indicate when an image is displayed from the network or from a local cache.
                twxBuilder.indicatorsEnabled(false)
            }
            // Picasso rejects a second singleton with IllegalStateException, so calling this twice
            // only logs an error.
            Picasso.setSingletonInstance(twxBuilder.build())
        } catch (ex: IllegalStateException) {
            TWXLogger.error(ex)
        } catch (ex: Exception) {
            TWXLogger.error(ex)
        }
    }
}
