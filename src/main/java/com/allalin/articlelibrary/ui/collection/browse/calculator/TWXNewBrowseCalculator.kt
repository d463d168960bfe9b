/*
 * Supplies a browse layout calculator with data from an assignable list of content items: the
 * first style attached at a position, and whether that position holds web content to keep on
 * screen.
 */
package com.allalin.articlelibrary.ui.collection.browse.calculator

import android.content.Context

import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.ui.collection.base.calculator.TWXNewBaseCalculator

import java.util.Locale

class TWXNewBrowseCalculator(context: Context) : TWXNewBaseCalculator(context) {
    var items: List<TWXContentItemWithRelation>? = null
    override fun getItemStyle(position: Int): TWXIStyle? {
        if (items == null) return null
        return if (position in items!!.indices) {
            // A null or empty style list gives null, as does an out-of-range position; only the
            // first style is used.
            if (items!![position].itemStyle != null && items!![position].itemStyle!!.isNotEmpty()) {
                items!![position].itemStyle!![0]
            } else null
        } else {
            null
        }
    }

    override fun keepOnScreen(position: Int): Boolean {
        return if (position >= 0 && position < items!!.size) {
            // Unlike getItemStyle, this needs items to be non-null.
            items!![position].item!!.contentType!!.lowercase(Locale.getDefault()).contains("webviewer")
        } else {
            false
        }
    }
}
