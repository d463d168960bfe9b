/*
 * Opens the error screen from the library of project "demo" with a JSON error text, once with both
 * navigator flags set and once with both cleared. It checks the message as shown and where the
 * screen's button leads.
 */
package com.allalin.articlelibrary.ui.activities.error

import android.app.Application
import com.allalin.articlelibrary.ui.TWXNavigator
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.host.ReaderHost
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The error screen: a JSON error shows its message alone, and its button reports a problem. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXErrorActivityTest {

    private val host = ReaderHost()

    @After
    fun stop() = host.stop()

    @Test
    fun jsonErrorIsUnwrappedAndTheButtonOpensReportAProblem() {
        host.startPlatform()
        val library = host.launch(mapOf("project-id" to "demo"))
        // With both flags true the JSON wrapper is removed and the button reports a problem; the
        // other test clears both.
        TWXNavigator.navigateToErrorView(library, """{"error":"The library is closed for maintenance"}""", true, true)
        val screen = host.settle()

        val text = host.describe()
        assertTrue(text, screen is TWXErrorActivity)
        // The message stands alone on its own line, indented two spaces in the host's description.
        assertTrue(text, text.lines().contains("  The library is closed for maintenance"))
        // No brace is left anywhere, so none of the JSON wrapper is shown.
        assertFalse(text, text.contains("{"))

        assertTrue(host.describe(), host.tap("Report a problem") is TWXDialogActivity)
    }

    @Test
    fun withoutJsonUnwrappingTheMessageShowsAsSentAndTheButtonGoesBack() {
        host.startPlatform()
        val library = host.launch(mapOf("project-id" to "demo"))
        TWXNavigator.navigateToErrorView(library, """{"error":"Closed"}""", false, false)
        host.settle()

        assertTrue(host.describe(), host.describe().contains("""{"error":"Closed"}"""))
        // With both flags false the button goes back to the library that opened the screen.
        assertTrue(host.describe(), host.tap("Back") === library)
    }
}
