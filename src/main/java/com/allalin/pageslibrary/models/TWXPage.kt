/*
 * Models one page: its metadata, the child elements it owns, and a column of thumbnail tiles cut
 * from its area at construction. The elements getter joins tiles, backgrounds, media, scrollables,
 * multistates and buttons into one list. updateData lets the base class apply a position offset
 * and then passes it to those children. The number and url getters unwrap nullable backing fields,
 * so setNumber and full must be set before either is read.
 */
package com.allalin.pageslibrary.models

import com.allalin.pageslibrary.models.background.TWXTumb
import java.io.Serializable
import java.util.Objects
import kotlin.math.floor

class TWXPage(id: String?, top: Double, bottom: Double, left: Double, right: Double) :
    TWXMediaHolder(id, top, bottom, left, right, false), Serializable {

    var title: String? = null
    private var numberTWXPage: String? = null
    var full: String? = null
    var isLongPage: Boolean = false
    var scrollables: ArrayList<TWXScrollable> = arrayListOf()
    var multistates: ArrayList<TWXMultistate> = arrayListOf()
    private val tumbs = ArrayList<TWXTumb>()

    init {
        // Split the page height into square tiles of the page width; a remainder becomes a shorter last tile
        if (width > 0) {
            // Example: width 768 and height 2000 give a count of 2 and a mod of 464, so tiles
            // cover 0–768 and 768–1536, and a shorter last tile covers 1536–2000.
            val count = floor(height / width)
            val mod: Double = ((height / width) % 1) * width
            var i = 0
            while (i < count) {
                val startY = i * width
                val tumb =
                    TWXTumb("tumb_$id", startY, startY + width, 0.0, width)
                tumb.setStartY(startY)
                tumb.parent = this
                tumbs.add(tumb)
                i++
            }
            if (mod > 0) {
                val y = count * width
                val tumb =
                    TWXTumb(
                        "tumb_$id",
                        y,
                        y + mod,
                        0.0,
                        width
                    )
                tumb.setStartY(y - 1)
                tumb.parent = this
                tumbs.add(tumb)
            }
        }

        addBackgroundViews(width, height, false, true, false)
    }

    fun setNumber(number: String?) {
        numberTWXPage = number
    }

    override val url: String
        get() = full!!

    override val number: Int
        get() = numberTWXPage!!.toInt() - 1

    override val elements: ArrayList<TWXTwixlElement>
        get() {
            // Order follows the addAll calls, with tiles first and buttons last. Each nullable
            // list inherited from the holder is unwrapped with !!, so any list that was never set
            // throws here.
            val lists = ArrayList<TWXTwixlElement>()
            lists.addAll(tumbs)
            lists.addAll(backgroundImages)
            lists.addAll(movies!!)
            lists.addAll(sounds!!)
            lists.addAll(webviewers!!)
            lists.addAll(imagessequences!!)
            lists.addAll(scrollables)
            lists.addAll(multistates)
            lists.addAll(buttons!!)
            return lists
        }

    override fun getContentW(scale: Double): Int {
        return getWidth(scale)
    }

    override fun getContentH(scale: Double): Int {
        return getHeight(scale)
    }

    override fun updateData(dx: Double, dy: Double) {
        // The base class applies the offset first. Then each scrollable, multistate, button,
        // movie, sound, web viewer and image sequence receives the same dx and dy.
        super.updateData(dx, dy)

        for (scrollable in scrollables) {
            scrollable.updateData(dx, dy)
        }
        for (multistate in multistates) {
            multistate.updateData(dx, dy)
        }
        for (button in buttons!!) {
            button.updateData(dx, dy)
        }
        for (movie in movies!!) {
            movie.updateData(dx, dy)
        }
        for (sound in sounds!!) {
            sound.updateData(dx, dy)
        }
        for (webviewer in webviewers!!) {
            webviewer.updateData(dx, dy)
        }
        for (imagessequence in imagessequences!!) {
            imagessequence.updateData(dx, dy)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val twxPage = other as TWXPage
        // Compares title, number string, full, the long-page flag, and the scrollable and
        // multistate lists; tiles and the other child lists are not compared.
        return isLongPage == twxPage.isLongPage && (title == twxPage.title) &&
                (numberTWXPage == twxPage.numberTWXPage) && (full == twxPage.full) &&
                scrollables == twxPage.scrollables &&
                multistates == twxPage.multistates
    }

    override fun hashCode(): Int {
        return Objects.hash(
            title,
            numberTWXPage,
            full,
            isLongPage,
            scrollables,
            multistates,
            tumbs
        )
    }

    override fun getElevation(parent: TWXMediaHolder?): Int {
        return 0
    }

    fun isValid(): Boolean {
        return true
    }

}
