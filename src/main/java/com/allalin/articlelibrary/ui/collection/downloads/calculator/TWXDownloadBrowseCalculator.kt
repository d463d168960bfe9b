/*
 * Lays out a downloads browse list for the base calculator, giving every position the one cell
 * style passed in and flagging positions to keep on screen.
 */
package com.allalin.articlelibrary.ui.collection.downloads.calculator

import android.content.Context

import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.ui.collection.base.calculator.TWXNewBaseCalculator

import java.util.Locale

class TWXDownloadBrowseCalculator(context: Context, private val cellStyle: TWXIStyle?) : TWXNewBaseCalculator(context) {

    var items: List<TWXContentItemWithRelation>? = null

    override fun getItemStyle(position: Int): TWXIStyle? {
        return cellStyle
    }

    override fun keepOnScreen(position: Int): Boolean {
        // True only for an in-range position whose content type, lowercased, contains "webviewer";
        // items must be set first.
        return position >= 0 && position < items!!.size && items!![position].item!!.contentType!!.lowercase(Locale.getDefault()).contains("webviewer")
    }
}
