/*
 * Resolves the collection that a content item points to. When that collection holds content for
 * the holder's project, it shows a checkmark or a download arrow in an icon view and wires the
 * view's clicks to the holder's listener. The lookup happens in executeQuery, and every view
 * change is posted to Dispatchers.Main. onResult ignores the result, so all visible effects come
 * from that posted block.
 */
package com.allalin.articlelibrary.ui.collection.base.viewholders.itemstyle

import android.graphics.Bitmap
import android.graphics.drawable.VectorDrawable
import android.widget.ImageView

import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DownloadStatusIconCallback(
    private val item: TWXContentItem?,
    private val holder: TWXItemStyleViewHolder,
    private val iconView: ImageView?,
    private val size: Int?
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
            // A null or zero size skips the icon entirely and leaves the view as it was. A size of
            // 3, for example, goes on to pick the icon from isOffline.
            if (exists != null && exists != 0L) {
                val isDownloaded = it.isOffline
                CoroutineScope(Dispatchers.Main).launch {
                    val resource = if (isDownloaded) R.drawable.ic_checkmark_square else R.drawable.ic_square_and_arrow_down
                    // The tag holds the resource id last drawn. When it matches, the existing
                    // bitmap is kept and the holder is told not to clean its icon views.
                    if (iconView!!.tag != null && iconView.tag.toString().equals(resource.toString(), ignoreCase = true)) { holder.shouldCleanIconViews = false } else {
                        var drawable = holder.context.resources.getDrawable(resource, null) as VectorDrawable
                        var bitmap = holder.getBitmap(drawable)
                        // A size of 48 gives a 48 by 48 bitmap, while a null size keeps the
                        // bitmap's own dimensions.
                        size?.let { bitmap = Bitmap.createScaledBitmap(bitmap!!, it, it, true) }
                        iconView.setImageBitmap(bitmap)
                    }
                    iconView.tag = resource
                    iconView.setOnClickListener { holder.listener?.onContentItemDownloadIconClicked(item ?: return@setOnClickListener) }
                    iconView.setOnLongClickListener {
                        // Returns true even when there is no item, so the long press is always
                        // consumed.
                        holder.listener?.onContentItemLongClicked(item ?: return@setOnLongClickListener true)
                        true
                    }
                }
            }
        }

        return collection
    }
}
