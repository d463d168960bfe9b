/*
 * Converts between density-independent units and device pixels by multiplying or dividing by the
 * display density, rounding to the nearest int. It also picks a power-of-two sample size for
 * decoding bitmaps. The margin and padding helpers pass each side through scaledPixel and do
 * nothing for a null target.
 */
package com.allalin.articlelibrary.kits

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import kotlin.math.roundToInt

object TWXPixelKit {
    /**
     * Zero means the density has not been read yet; once read it is kept for the object's
     * lifetime, so later density changes are not seen.
     */
    private var density: Float = 0f

    /**
     * converts a os/business independency pixel to a device/graphic pixel
     * @return returns a device/graphic pixel width
     */
    fun scaledPixel(width: Int, context: Context) : Int {
        // For example, 10 at density 2.625 is 26.25, which rounds to 26.
        return (width * getDensity(context)).roundToInt()
    }

    /**
     * converts a os/business independency pixel to a device/graphic pixel
     * @return returns a device/graphic pixel width
     */
    @JvmStatic
    fun scaledPixel(width: Float, context: Context) : Int {
        return (width * getDensity(context)).roundToInt()
    }

    /**
     * set margins using os/business independency pixels
     */
    @JvmStatic
    fun setScaledMargins(params: ViewGroup.MarginLayoutParams?, left: Float, top: Float, right: Float, bottom: Float, context: Context) {
        params?.setMargins(scaledPixel(left, context), scaledPixel(top, context), scaledPixel(right, context), scaledPixel(bottom, context))
    }

    /**
     * set padding using os/business independency pixels
     */
    @JvmStatic
    fun setScaledPadding(view: View?, left: Float, top: Float, right: Float, bottom: Float, context: Context) {
        view?.setPadding(scaledPixel(left, context), scaledPixel(top, context), scaledPixel(right, context), scaledPixel(bottom, context))

    }

    /**
     * converts a device/graphic pixel to os/business independency pixel
     * @return returns an os/business independency width
     */
    @JvmStatic
    fun deviceToScaledPixel(value: Float, context: Context) : Int {
        // For example, 100 device pixels at density 2.625 is about 38.1, which rounds to 38.
        return (value / getDensity(context)).roundToInt()
    }

    @JvmStatic
    fun getDensity(context: Context) : Float {
        if (density == 0f) {
            density = context.resources.displayMetrics.density
        }
        return density
    }

    // Power of 2 sample size for decoding a bitmap of at least the requested size
    @JvmStatic
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        // Stays 1 when the image already fits within the requested size.
        var inSampleSize = 1

        // Needs options to already hold the source size in outWidth and outHeight.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
}
