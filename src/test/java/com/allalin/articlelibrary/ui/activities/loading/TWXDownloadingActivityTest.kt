/*
 * Edits an item title in a copy of the platform data after the library has loaded, then presses
 * Reload. It checks that one more application request reached the platform, that the downloading
 * screen finished with OK and a reload message, and that the library shows the new title.
 */
package com.allalin.articlelibrary.ui.activities.loading

import android.app.Application
import android.app.Activity
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.host.ReaderHost
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * Reload: the reload button asks the platform again behind the downloading screen, which
 * hands its result back, and the library then shows what the platform holds now.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXDownloadingActivityTest {

    private val host = ReaderHost()

    @After
    fun stop() = host.stop()

    @Test
    fun reloadReturnsItsResultAndTheLibraryShowsTheRefreshedItems() {
        // The platform serves a copy of its data, so the edit below does not change what other
        // tests read.
        val data = host.copyOfPlatformData()
        val platform = host.startPlatform(data.toString())
        val library = host.launch(mapOf("project-id" to "demo"))
        // Counts application requests for demo each time it is called.
        val calls = { platform.log().count { it.startsWith("application demo") } }
        val before = calls()

        val item = data.resolve("demo/items/img1/item.json")
        // The title changes only after the first load, so the new title can only come from the
        // reload.
        Files.writeString(item, Files.readString(item).replace("\"The lighthouse\"", "\"The lighthouse at night\""))
        val menu = shadowOf(library).optionsMenu
        // The Reload item is found by its title; single fails if there is none or more than one.
        library.onOptionsItemSelected((0 until menu.size()).map { menu.getItem(it) }.single { it.title == "Reload" })
        // Once the downloading screen has finished, the library is back on top.
        assertTrue(host.settle() === library)

        // The reload made exactly one more application request.
        assertEquals(before + 1, calls())
        // The downloading screen's recorded result must be unique, with OK as the code and
        // MESSAGE_RELOAD_DATA in its data.
        val (_, code, result) = host.results.single { it.first == TWXDownloadingActivity::class.java.name }
        assertEquals(Activity.RESULT_OK, code)
        assertEquals(TWXActivityKit.MESSAGE_RELOAD_DATA, result!!.getIntExtra(TWXActivityKit.MESSAGE_TAG, 0))
        assertTrue(host.describe(), host.describe().contains("The lighthouse at night"))
    }
}
