/*
 * Builds the address of the entitlements web page for a project, with the requested action, an
 * optional extra parameter and a set of device, app and colour parameters. The shorter overload
 * passes empty strings for the extra parameter, so the full overload skips it. The full overload
 * first settles the URL style, then places the action in the path or in a "do" parameter, and then
 * appends the remaining parameters one by one with TWXString.addQueryParameter.
 */
package com.allalin.articlelibrary.ui.entitlements

import android.content.Context
import android.text.TextUtils
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXColorKit
import com.allalin.articlelibrary.kits.TWXDateKit
import com.allalin.articlelibrary.kits.TWXDeviceKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.util.categories.TWXString

// This class contains a centralized place to make our URL schemes / buttons /
// action for the entitlements website.
object TWXEntitlementsUtil {

    fun urlForAction(
        project: TWXProject,
        collection: TWXCollection?,
        action: String?,
        context: Context?
    ): String {
        // Both extra values are empty, so the non-empty check in the full overload skips the extra
        // parameter.
        return urlForAction(project, collection, action, "", "", context)
    }

    // Entitlements can be configured either in query style or in path style.
    //   Query style: the mode of operation needs to be put in the 'do' param.
    //   Path style: the mode of operation is part of the path.
    // Depending on the availability of a context we can add extra parameters
    @JvmStatic
    fun urlForAction(
        project: TWXProject,
        collection: TWXCollection?,
        action: String?,
        paramName: String?,
        paramValue: String?,
        context: Context?
    ): String {
        val entitlementsUrl = project.entitlementsUrl
        var entitlementsUrlStyle = project.entitlementsUrlStyle
        val navBarBackgroundColor = project.navBarBackgroundColor
        val navBarForegroundColor = project.navBarForegroundColor
        val navBarTintColor = project.navBarTintColor

        // Default to the query style url
        if (TextUtils.isEmpty(entitlementsUrlStyle)) { entitlementsUrlStyle = "query" }

        var paywallUrl: String
        // entitlementsUrl must be non-null in both branches. In query style, action must also be
        // non-null.
        if (entitlementsUrlStyle == "path") {
            // Path style
            paywallUrl = entitlementsUrl!!
            if (!paywallUrl.endsWith("/")) { paywallUrl += "/" }
            paywallUrl += action
        } else {
            // Query style
            paywallUrl = TWXString.addQueryParameter(entitlementsUrl!!, "do", action!!)
        }
        // The extra parameter is added only when both its name and its value are non-empty.
        if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(paramValue)) {
            paywallUrl = TWXString.addQueryParameter(paywallUrl, paramName!!, paramValue!!)
        }

        // If any !! below throws, the remaining parameters are skipped and the URL built up to
        // that point is still returned.
        try {
            // uuid, app_id, app_version and language come only with a context. The parameters
            // after this block are added either way.
            if (context != null) {
                val uuid = TWXDeviceKit.getUUID(context)
                paywallUrl = TWXString.addQueryParameter(paywallUrl, "uuid", uuid!!)
                val app_id = TWXReaderSettings.appIdentifier(context)
                paywallUrl = TWXString.addQueryParameter(paywallUrl, "app_id", app_id)
                val app_version = TWXReaderSettings.appVersion(context)
                paywallUrl = TWXString.addQueryParameter(paywallUrl, "app_version", app_version)
                val language = TWXTranslationKit.translate(context, R.string.app_language)
                paywallUrl = TWXString.addQueryParameter(paywallUrl, "language", language)
            }
            paywallUrl = TWXString.addQueryParameter(paywallUrl, "deviceModel", TWXDeviceKit.twxDeviceModel())
            // The background colour is sent twice: raw here as "color", and through
            // parseCleanColor as navBarBackgroundColor.
            paywallUrl = TWXString.addQueryParameter(paywallUrl, "color", navBarBackgroundColor!!)
            paywallUrl = TWXString.addQueryParameter(paywallUrl, "twixl_version", TWXReaderSettings.twixlVersionAsInt().toString())
            paywallUrl = TWXString.addQueryParameter(paywallUrl, "ts", TWXDateKit.unixTimestamp.toString())
            paywallUrl = TWXString.addQueryParameter(paywallUrl, "platform", "android")
            paywallUrl = TWXString.addQueryParameter(paywallUrl, "navBarForegroundColor", TWXColorKit.parseCleanColor(navBarForegroundColor!!))
            paywallUrl = TWXString.addQueryParameter(paywallUrl, "navBarBackgroundColor", TWXColorKit.parseCleanColor(navBarBackgroundColor))
            paywallUrl = TWXString.addQueryParameter(paywallUrl, "navBarTintColor", TWXColorKit.parseCleanColor(navBarTintColor!!))

            // collection_id is added only when a collection is given.
            if (collection != null) {
                paywallUrl = TWXString.addQueryParameter(paywallUrl, "collection_id", collection.id)
            }
            // hide_toolbar=1 is added on every path that gets this far, as the last parameter.
            paywallUrl = TWXString.addQueryParameter(paywallUrl, "hide_toolbar", "1")
        } catch (e: NullPointerException) { TWXLogger.error(e) }

        return paywallUrl
    }

}
