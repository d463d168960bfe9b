/*
 * Runs the reader once without a device and prints what the first screen shows. It starts the
 * platform from the reader.data directory through ReaderHost and turns the reader.* system
 * properties into launcher extras. It then launches, waits until the screen settles, prints the
 * description and stops the host.
 */
package com.allalin.host

import android.app.Application
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start command's entry (android/start.sh), not part of the test run: starts the platform
 * stand-in and the app from its launcher intent, lets it settle and prints the first screen.
 * System properties: reader.projectId, reader.link (a notification link), reader.previewRoot,
 * reader.previewFile and reader.previewApp (preview mode).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReaderStart {

    @Test
    fun start() {
        val host = ReaderHost()
        host.startPlatform(System.getProperty("reader.data", "stubs/platform-data"))
        val extras = LinkedHashMap<String, String>()
        System.getProperty("reader.projectId")?.let { extras["project-id"] = it }
        System.getProperty("reader.link")?.let { extras["notification-link"] = it }
        // Preview mode is set only when reader.previewRoot is given. The file name then defaults
        // to publications.xml, and the app path defaults to that same root.
        System.getProperty("reader.previewRoot")?.let {
            extras["appType"] = "preview"
            extras["preview_root_path"] = it
            extras["preview_filename"] = System.getProperty("reader.previewFile", "publications.xml")
            extras["preview_app_path"] = System.getProperty("reader.previewApp", it)
        }
        // The settle condition accepts any other activity at once, but for TWXProjectActivity it
        // waits until a view with R.id.button exists.
        host.launch(extras) { it !is TWXProjectActivity || it.findViewById<android.view.View>(R.id.button) != null }
        println("==== screen ====\n" + host.describe() + "\n================")
        host.stop()
    }
}
