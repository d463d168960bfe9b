package com.allalin.articlelibrary.ui.activities

import android.app.Application
import android.view.View
import android.widget.TextView
import com.allalin.articlelibrary.R
import com.allalin.host.ReaderHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start of the app (J1): with the platform refusing the project, the launcher shows its error
 * popup with the settings and close buttons.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXProjectActivityTest {

    private val host = ReaderHost()

    @After
    fun stop() = host.stop()

    @Test
    fun refusedProjectShowsThePopupWithSettingsAndClose() {
        host.startPlatform()
        val screen = host.launch(mapOf("project-id" to "no-such-project")) { it.findViewById<View>(R.id.button) != null }

        assertTrue(host.describe(), screen is TWXProjectActivity)
        assertTrue(screen.findViewById<TextView>(R.id.loading_content)!!.text.contains("Invalid app key"))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_settings)!!.visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btn_close)!!.visibility)
    }
}
