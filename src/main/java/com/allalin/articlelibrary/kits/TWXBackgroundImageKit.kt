/*
 * Loads an image file as a Drawable that is scaled and centre-cropped to a requested size, and
 * caches each result in memory. getDrawableFromPath builds a key from the path, the current
 * orientation and the tag, and returns the cached Drawable if there is one. Otherwise it decodes
 * the file, converts it with drawableToBitmap, crops it with aspectFillBitmap and stores the new
 * BitmapDrawable.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils

import com.allalin.articlelibrary.kits.core.TWXLogger

import java.util.HashMap

import kotlin.jvm.JvmStatic

object TWXBackgroundImageKit {

    /**
     * Width and height are not part of the key, so a later call with the same key but a different
     * size gets the first cached image.
     */
    private val backgroundImages: HashMap <String, Drawable> = hashMapOf()

    @JvmStatic fun getDrawableFromPath(path: String, context: Context, tag: String, width: Int, height: Int): Drawable?  {

        try {
            // For example, path /a.png in portrait orientation (value 1) with tag bg gives the key
            // /a.png-1-bg.
            val key = path + "-" + context.resources.configuration.orientation + "-" + tag
            if (backgroundImages[key] != null) {
                return backgroundImages[key]
            }

            if (TWXFileKit.fileExists(path)) {
                val drawable = Drawable.createFromPath(path)

                val image = aspectFillBitmap(drawableToBitmap(drawable!!), width, height)

                val createdBitmap = BitmapDrawable(context.resources, image)
                backgroundImages[key] = createdBitmap

                return createdBitmap
            }
        } catch (error: Exception) {
            TWXLogger.error("Failed to get background image from path: $path")
        }
        return null
    }

    private fun aspectFillBitmap(source: Bitmap, width: Int, height: Int): Bitmap {
        // The source is scaled to cover width by height and then centre-cropped, so a 400x200
        // source asked for 100x100 becomes 200x100 and keeps its middle 100x100.
        return ThumbnailUtils.extractThumbnail(source, width, height)
    }

    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                return drawable.bitmap
            }
        }

        val bitmap: Bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            // Single color bitmap will be created of 1x1 pixel
        } else {
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        }
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
