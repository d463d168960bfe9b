package com.allalin.articlelibrary.ui.activities.dialog

import android.app.Application
import androidx.recyclerview.widget.RecyclerView
import com.allalin.host.ReaderHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w400dp-h1600dp")
class PaywallProbeTest {
    @Test
    fun probe() {
        val host = ReaderHost()
        host.startPlatform()
        host.launch(mapOf("project-id" to "demo")) { host.describe(it).contains("Tide tables") }
        host.views(RecyclerView::class.java).forEach { println("RV " + it.adapter?.itemCount + " " + it.height) }
        host.settle()
        println("==== home ====\n" + host.describe())
        host.tap("Tide atlas")
        println("==== after tap ====\n" + host.describe())
        host.settle(quietMillis = 5000)
        println("==== later ====\n" + host.describe())
        println(host.results)
        println(host.platform!!.log().joinToString("\n"))
        host.stop()
    }
}
