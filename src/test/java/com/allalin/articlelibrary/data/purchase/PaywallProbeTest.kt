package com.allalin.articlelibrary.data.purchase

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.ui.activities.collection.browse.TWXBrowseCollectionActivity
import com.allalin.host.ReaderHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = android.app.Application::class)
class PaywallProbeTest {
    fun dump(v: View, d: Int) { println("  ".repeat(d) + v.javaClass.simpleName + " " + v.width + "x" + v.height + " vis=" + v.visibility + (if (v is TextView) " '" + v.text + "'" else "")); if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), d + 1) }
    @Test
    fun probe() {
        val host = ReaderHost()
        host.startPlatform()
        host.launch(mapOf("project-id" to "demo"))
        println("==== home ====\n" + host.describe())
        val db = TWXDatabaseHelper.getDatabase(host.context)!!
        val item = db.itemDao()!!.getById("paid1")
        println("item: " + item)
        (host.top as TWXBrowseCollectionActivity).onContentItemClicked(item)
        host.settle()
        println("==== after tap ====\n" + host.describe())
        dump(host.top.window.decorView, 0)
        host.top.onBackPressed(); host.settle()
        println("==== after back ====\n" + host.describe())
        (host.top as TWXBrowseCollectionActivity).onContentItemClicked(db.itemDao()!!.getById("archive-link"))
        host.settle()
        println("==== archive ====\n" + host.describe())
        println(host.platform!!.log().joinToString("\n"))
        host.stop()
    }
}
