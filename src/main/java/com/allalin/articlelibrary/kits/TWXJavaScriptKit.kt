/*
 * Answers WebView bridge requests by building a self-invoking script that calls a page function
 * with the requested data. The host of the intercepted Uri names that function, and a fixed
 * default name is used when the host is null or empty. Each script is passed to evaluateJavascript
 * with no result callback, so whatever the page returns is ignored. The values are written
 * straight into the script text as literals.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import org.json.JSONObject

object TWXJavaScriptKit {
    /**
     * Evaluates JavaScript to return an entitlementToken
     * @param uri The uri that was intercepted
     * @param entitlementToken The entitlementToken for the user
     */
    @JvmStatic
    fun runGetEntitlementToken(uri: Uri, webView: WebView, entitlementToken: String) {
        val callback = uri.host
        // For example, host "myCallback" with token "abc" gives "(function() { myCallback('abc');
        // return false;})()".
        val js = "(function() { ${if (TextUtils.isEmpty(callback)) "twixlKioskOnGetEntitlementToken" else callback}('$entitlementToken'); return false;})()"
        webView.evaluateJavascript(js, null)
    }

    /**
     * Evaluates JavaScript to return all custom vars
     * @param uri The uri that was intercepted
     * @param project Project
     */
    @JvmStatic
    fun runGetCustomVars(ctx: Context, uri: Uri, webView: WebView, project: TWXProject) {
        val callback = uri.host
        // The custom vars for project.id are turned into a JSON object and passed as an object
        // literal rather than a quoted string.
        val js = "(function() { %s(%s); return false;})()".format(
                if (TextUtils.isEmpty(callback)) "twixlOnGetCustomVars" else callback,
                JSONObject(TWXCustomVars.getInstance().all(ctx, project.id)).toString()
        )
        webView.evaluateJavascript(js, null)
    }

    /**
     * Evaluates JavaScript to return device info
     * @param uri The uri that was intercepted
     * @param deviceUUID Device UUID
     * @param appVersion App version
     * @param appIdentifier App identifier
     * @param entitlementToken Entitlement token
     */
    @JvmStatic
    fun runGetDeviceInfo(uri: Uri, webView: WebView, deviceUUID: String, appVersion: String, appIdentifier: String, entitlementToken: String) {
        val callback = uri.host
        // Fills the four values in order, each as its own single-quoted string argument after the
        // callback name.
        val js = "(function() { %s('%s','%s','%s','%s'); return false;})()".format(
                if (TextUtils.isEmpty(callback)) "twixlOnGetDeviceInfo" else callback,
                deviceUUID,
                appVersion,
                appIdentifier,
                entitlementToken
        )
        webView.evaluateJavascript(js, null)
    }
}
