/*
 * Checks how custom vars pass between web content and the app. TWXCustomVars.process stores a set
 * URL's query parameters under a project id. TWXJavaScriptKit.runGetCustomVars hands the stored
 * map back to a WebView as a call to the function named by the get URL's host. vars is one shared
 * instance, and both tests use the same keys for p1, so the exact-map checks hold in either order.
 */
package com.allalin.articlelibrary.data.userSettings

import android.app.Application
import android.net.Uri
import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXJavaScriptKit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXCustomVarsTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    private val vars = TWXCustomVars.getInstance()

    // Web content sets vars with tp-set-custom-vars and reads them back with tp-get-custom-vars.
    @Test
    fun varsSetByUrlAreSentBackToWebContent() {
        // %20 in the query is decoded, so region is stored as "west coast".
        vars.process(context, Uri.parse("tp-set-custom-vars://?lang=nl&region=west%20coast"), "p1")

        // A WebView needs an Activity. Robolectric's shadow records the last script passed to
        // evaluateJavascript instead of running it.
        val webView = WebView(Robolectric.buildActivity(android.app.Activity::class.java).setup().get())
        // The host, onVars, becomes the callback name. The project's id p1 matches the id the vars
        // were set under.
        TWXJavaScriptKit.runGetCustomVars(context, Uri.parse("tp-get-custom-vars://onVars"), webView, TWXProject("p1"))

        val js = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("(function() { onVars({"))
        // The object literal between "onVars(" and "); return false;" is cut out and parsed as
        // JSON.
        val json = JSONObject(js.substringAfter("onVars(").substringBefore("); return false;"))
        assertEquals("nl", json.getString("lang"))
        assertEquals("west coast", json.getString("region"))
    }

    // A later URL replaces the values it names and keeps the others; each project has its own vars.
    @Test
    fun laterUrlReplacesNamedVarsPerProject() {
        vars.process(context, Uri.parse("tp-set-custom-vars://?lang=nl&region=eu"), "p1")
        vars.process(context, Uri.parse("tp-set-custom-vars://?lang=fr"), "p1")
        vars.process(context, Uri.parse("tp-set-custom-vars://?lang=de"), "p2")

        // lang=fr replaced nl, while region, absent from the second URL, kept eu. The p2 and p3
        // checks show each project's vars are separate.
        assertEquals(mapOf("lang" to "fr", "region" to "eu"), vars.all(context, "p1"))
        assertEquals(mapOf("lang" to "de"), vars.all(context, "p2"))
        assertEquals(emptyMap<String, String>(), vars.all(context, "p3"))
    }
}
