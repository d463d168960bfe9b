package com.allalin.articlelibrary.kits

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXCustomVars
import org.json.JSONObject

object TWXJavaScriptKit {
    // The page names its callback in the host of the URI; only a (dotted) JavaScript name is
    // called, anything else calls the default callback.
    private val FUNCTION_NAME = Regex("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*")

    private fun isFunctionName(callback: String?) = callback != null && FUNCTION_NAME.matches(callback)

    // A value goes into a single-quoted JavaScript string.
    private fun quoted(value: String) = value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")

    /**
     * Evaluates JavaScript to return an entitlementToken
     * @param uri The uri that was intercepted
     * @param entitlementToken The entitlementToken for the user
     */
    @JvmStatic
    fun runGetEntitlementToken(uri: Uri, webView: WebView, entitlementToken: String) {
        val callback = uri.host
        val js = "(function() { ${if (!isFunctionName(callback)) "twixlKioskOnGetEntitlementToken" else callback}('${quoted(entitlementToken)}'); return false;})()"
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
        val js = "(function() { %s(%s); return false;})()".format(
                if (!isFunctionName(callback)) "twixlOnGetCustomVars" else callback,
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
        val js = "(function() { %s('%s','%s','%s','%s'); return false;})()".format(
                if (!isFunctionName(callback)) "twixlOnGetDeviceInfo" else callback,
                quoted(deviceUUID),
                quoted(appVersion),
                quoted(appIdentifier),
                quoted(entitlementToken)
        )
        webView.evaluateJavascript(js, null)
    }
}
