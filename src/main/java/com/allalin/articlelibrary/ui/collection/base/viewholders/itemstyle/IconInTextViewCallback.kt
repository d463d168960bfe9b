/*
 * Looks up the collection that a content item targets. If it holds content for the holder's
 * project, it places a tinted download-status icon as an ImageSpan over a range of a shared
 * SpannableStringBuilder and shows the text again. The query runs in executeQuery, while the span
 * and setText run in a block posted to Dispatchers.Main. onResult ignores the result.
 */
package com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.style.TWXTextLine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class IconInTextViewCallback(
    private val item: TWXContentItem?,
    private val holder: TWXItemStyleViewHolder,
    private val textView: TextView,
    private val line: TWXTextLine,
    private val ssb: SpannableStringBuilder,
    private val start: Int,
    private val end: Int
) : RoomCallback<TWXCollection> {
    override fun onResult(result: Any?) {
        val result = result as TWXCollection?
        // Nothing here
    }

    override fun executeQuery(database: TWXDatabase): TWXCollection? {
        val collection = item?.run {
            database.collectionsDao()!!.find(targetCollectionId)
        }

        collection?.let {
            val exists = database.collectionsDao()!!.getCollectionSize(holder.project!!.id, it.id)
            // A null or zero size leaves the text without an icon span.
            if (exists != null && exists != 0L) {
                val isDownloaded = it.isOffline
                CoroutineScope(Dispatchers.Main).launch {
                    val resource = if (isDownloaded) R.drawable.ic_checkmark_square else R.drawable.ic_square_and_arrow_down
                    val drawable = holder.context.resources.getDrawable(resource, null)
                    // Makes the icon a square as tall as one text line, so it sits inline with the
                    // text. A lineHeight of 40 gives 40 by 40 bounds.
                    drawable.setBounds(0, 0, textView.lineHeight, textView.lineHeight)
                    // The tint follows the line style's text color, with Color.BLACK passed to
                    // toColor as the default.
                    DrawableCompat.setTint(drawable, holder.toColor(line.style?.textColor, Color.BLACK))
                    // Inclusive on both ends, so text later inserted at start or end joins the
                    // span. The builder is changed in place, so any other holder of ssb sees this
                    // span too.
                    ssb.setSpan(ImageSpan(drawable), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                    // Show the text with the icon
                    textView.setText(ssb, TextView.BufferType.SPANNABLE)
                }
            }
        }

        return collection
    }
}
