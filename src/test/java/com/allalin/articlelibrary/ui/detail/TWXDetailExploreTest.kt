package com.allalin.articlelibrary.ui.detail

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allalin.host.ReaderHost
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = android.app.Application::class)
class TWXDetailExploreTest {
    private val host = ReaderHost()
    @After fun stop() = host.stop()

    private fun find(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        println("PICASSO CTX " + com.squareup.picasso.PicassoProvider::class.java.getDeclaredField("context").apply { isAccessible = true }.get(null))
        println("PROVIDERS " + host.context.packageManager.getPackageInfo(host.context.packageName, android.content.pm.PackageManager.GET_PROVIDERS).providers?.map { it.name })
        val pl = host.startPlatform()
        pl.javaClass.getDeclaredField("echoRequests").apply { isAccessible = true }.set(pl, true)
        host.launch(mapOf("project-id" to "demo"))
        val rv = findType(host.top.window.decorView, androidx.recyclerview.widget.RecyclerView::class.java)!!
        var v: View? = rv.getChildAt(0)
        while (v != null && !v.hasOnClickListeners()) v = (v as? ViewGroup)?.getChildAt(0)
        println("clickable: $v")
        v!!.performClick()
        val screen = host.settle()
        println("==== screen ====\n" + host.describe() + "\n================")
        dump(screen.window.decorView, "")
    }

    private fun <T> findType(v: View, c: Class<T>): T? {
        if (c.isInstance(v)) return c.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) findType(v.getChildAt(i), c)?.let { return it }
        return null
    }

    private fun dump(v: View, indent: String) {
        println("$indent${v.javaClass.simpleName} ${v.width}x${v.height} vis=${v.visibility} ${(v as? TextView)?.text ?: ""}")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }
}
