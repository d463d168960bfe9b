/*
 * Drives the share flow through ReaderHost. A copy of the platform data gets an articleUrl on item
 * img1, the demo project is launched, the item is opened and its Share menu entry is selected. The
 * chooser intent the app sends out is captured in host.outside. The test then plays the system's
 * report of the chosen app by firing the chooser's IntentSender with EXTRA_CHOSEN_COMPONENT, and
 * polls the analytics table until a social-share event appears. host.stop runs after each test.
 */
package com.allalin.articlelibrary.ui

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.host.ReaderHost
import java.nio.file.Files
import java.util.concurrent.Executors
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * Share: the share button of an item's page opens the share sheet, which reports the app
 * the reader picks to ApplicationSelectorReceiver, and that share is tracked for the item.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApplicationSelectorReceiverTest {

    private val host = ReaderHost()

    @After
    fun stop() = host.stop()

    @Test
    fun shareSheetReportsTheChosenAppWhichIsTracked() {
        // The fixture is edited in this copy, and startPlatform is then pointed at the copy.
        val data = host.copyOfPlatformData()
        val item = data.resolve("demo/items/img1/item.json")
        // replaceFirst on the first "{" puts articleUrl in as the first key of the item's
        // top-level JSON object.
        Files.writeString(item, Files.readString(item).replaceFirst("{", "{ \"articleUrl\": \"https://example.org/lighthouse\","))
        host.startPlatform(data.toString())
        host.launch(mapOf("project-id" to "demo"))
        val page = host.tap("The lighthouse")
        // host.describe() is the failure message, so a wrong screen reports what is on top.
        assertTrue(host.describe(), page is TWXDetailCollectionActivity)

        val menu = shadowOf(page).optionsMenu
        // The Share entry is found by its title among all menu items; single fails if no entry or
        // several carry that title.
        page.onOptionsItemSelected((0 until menu.size()).map { menu.getItem(it) }.single { it.title == "Share" })
        host.settle()
        val chooser = host.outside.single { it.action == Intent.ACTION_CHOOSER }
        // The SEND intent wrapped in the chooser must end its text with the item's article URL.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://example.org/lighthouse"))

        // The reader picks an installed mail app; the system reports it through the sheet's sender.
        val mail = PackageInfo().apply {
            packageName = "org.example.mail"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.mail"; nonLocalizedLabel = "Mail" }
        }
        // The package is installed with the label "Mail", which must come back as the share
        // medium, so the receiver resolves the label from the chosen component's package.
        shadowOf(host.context.packageManager).installPackage(mail)
        // The sheet's sender sits under the key that the SDK version uses.
        val sender = chooser.extras!!.keySet().map { chooser.extras!!.get(it) }.filterIsInstance<IntentSender>().single()
        // The fill-in intent carries the chosen component, just as the system adds it when the
        // reader picks an app.
        sender.sendIntent(host.context, 0,
            Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("org.example.mail", "org.example.mail.Compose")), null, null)
        host.settle()

        // The event is not stored at once, so the check polls every 100 ms for up to 15 seconds
        // and stops as soon as a social-share row exists.
        val end = System.currentTimeMillis() + 15_000
        var shares: List<JSONObject>
        // The database is read off the main thread, on one worker for all the tries.
        val worker = Executors.newSingleThreadExecutor()
        do {
            Thread.sleep(100)
            shares = worker.submit<List<JSONObject>> {
                TWXDatabaseHelper.getDatabase(host.context)!!.analytics()!!.getAllAnalytics().map { JSONObject(it.json!!) }
                    .filter { it.getString("event_type") == "social-share" }
            }.get()
        } while (shares.isEmpty() && System.currentTimeMillis() < end)
        worker.shutdown()
        // Exactly one share is tracked, with the chosen app's label as share_medium and the item
        // id as owner_uuid.
        assertEquals(listOf("Mail"), shares.map { it.getString("share_medium") })
        assertEquals("img1", shares.single().getString("owner_uuid"))
    }
}
