/*
 * setFrame recomputes the image matrix on every layout from the padded content size; without a
 * drawable, or with a zero intrinsic size, the matrix stays as it was.
 */
package com.allalin.articlelibrary.ui.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that scales its image to fill the view and crops what is left over at the bottom
 * (and evenly at the sides), so the top of the image always shows.
 */
class TWXTopCropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        val drawable = drawable
        if (drawable != null && drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            val viewWidth = (r - l - paddingLeft - paddingRight).toFloat()
            val viewHeight = (b - t - paddingTop - paddingBottom).toFloat()
            // The larger factor makes the image cover both axes. A 100×200 image in a 300×300 view
            // scales by 3 to 300×600 and shifts x by (300−300)/2 = 0, cropping 300 px at the
            // bottom.
            val scale = maxOf(viewWidth / drawable.intrinsicWidth, viewHeight / drawable.intrinsicHeight)
            val matrix = imageMatrix
            matrix.setScale(scale, scale)
            matrix.postTranslate((viewWidth - drawable.intrinsicWidth * scale) / 2f, 0f)
            imageMatrix = matrix
        }
        return changed
    }
}
