package com.allalin.host
import android.app.Application
import org.junit.Test
import org.robolectric.annotation.Config
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DbgLaunchTest {
    @Test fun launch() {
        ShadowLog.stream = System.out
        val host = ReaderHost(); host.startPlatform()
        host.launch(mapOf("project-id" to "demo"))
        println("==== " + host.describe())
        host.stop()
    }
}
