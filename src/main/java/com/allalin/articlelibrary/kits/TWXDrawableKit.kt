/*
 * Tints a drawable in place by replacing its color filter with a Porter-Duff filter of the given
 * color.
 */
package com.allalin.articlelibrary.kits

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

object TWXDrawableKit {
    @JvmStatic
    fun setTintColor(drawable: Drawable, tintColor: Int) {
        drawable.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * SRC_IN paints the tint only where the drawable is opaque, discarding its own colors.
     */
    @JvmStatic
    fun setTintColorSrcIn(drawable: Drawable, tintColor: Int) {
        drawable.colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
    }
}
