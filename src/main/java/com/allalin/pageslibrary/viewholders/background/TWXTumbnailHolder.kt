package com.allalin.pageslibrary.viewholders.background

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.os.Build
import android.widget.ImageView
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.background.TWXTumb
import com.allalin.pageslibrary.viewholders.base.TWXBaseArticleViewHolder
import java.io.File
import java.io.IOException
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows a cropped slice of a thumbnail image file, decoding it on the IO dispatcher and setting
 * the bitmap on the main thread.
 */
class TWXTumbnailHolder(context: Context) : TWXBaseArticleViewHolder<ImageView, TWXTumb>(context, ImageView(context)) {

    /**
     * RGB_565 stores two bytes per pixel, and inSampleSize 2 halves each side of the decoded
     * region, so a 400 by 600 region becomes 200 by 300.
     */
    private val bitmapOptions = BitmapFactory.Options().apply {
        inPreferredConfig = Bitmap.Config.RGB_565
        inSampleSize = 2
        inJustDecodeBounds = false
    }

    override fun onDestroy() {
        baseView!!.setImageDrawable(null)
    }

    override fun getId(): String = "thumb"

    override fun onBind(element: TWXTumb?, adapter: TWXArticleRecyclerPageAdapter?, showDebugInfo: Boolean) {
        super.onBind(element, adapter, showDebugInfo)

        // Decoding runs off the main thread; each view update switches back to Main.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A null file from the listener ends the work and leaves the image unchanged.
                adapter!!.listener.getTumbUrl(element)?.let { file ->
                    if(adapter.scale > 0 && file.exists() ) {
                        val decoder: BitmapRegionDecoder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) BitmapRegionDecoder.newInstance(file.absolutePath) else BitmapRegionDecoder.newInstance(file.absolutePath, true)
                        // The ratio maps layout units at the adapter's scale to file pixels: a
                        // 2000 px file with a parent height of 1000 gives 2.0, so an element 300
                        // high starting at 450 maps to rows 900 to 1500.
                        val ratio = (decoder.height.toDouble()/element!!.parent!!.getHeight(adapter.scale))
                        val bitmapHeight = element.getHeight(adapter.scale) * ratio
                        val bitmapWidth = element.getWidth(adapter.scale) * ratio
                        val bitmapY = element.getStartY(adapter.scale) * ratio
                        val bitmapX = 0.0 * ratio
                        // An empty or negative region is not decoded.
                        if (bitmapWidth > 0 && bitmapHeight > 0) {
                            // Left and top are truncated and right and bottom rounded up, so the
                            // region is never smaller than the mapped area.
                            val bitmap = decoder.decodeRegion(Rect(bitmapX.toInt(), bitmapY.toInt(), ceil(bitmapWidth + bitmapX).toInt(), ceil(bitmapHeight + bitmapY).toInt()), bitmapOptions)
                            withContext(Dispatchers.Main) {
                                baseView!!.setImageBitmap(bitmap)
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                // Only IOException is caught, and it is passed to the listener on the main thread.
                withContext(Dispatchers.Main) {
                    adapter!!.listener.onArticlePageException(e)
                }
            }
        }
    }

    override fun onUnBind() {
        baseView!!.setImageBitmap(null)

    }

    override fun onPause() { }
    override fun onResume() { }
    override fun onReset(animated: Boolean, sender: Any?) { }
    override fun onStartRescale() { }
    override fun onEndRescale() { }
    override fun onBackgroundIsLoaded() { }

    init {
        baseView!!.apply {
            // FIT_XY stretches the bitmap to the view bounds, and the negative elevation draws it
            // beneath views with higher elevation.
            scaleType = ImageView.ScaleType.FIT_XY
            elevation = -10f
        }
    }

    interface Listener {
        /**
         * Returns the image file for a thumbnail, or null when there is none.
         */
        fun getTumbUrl(tumb: TWXTumb?): File?
    }
}
