/*
 * The draw and measure passes apply the same typeface, so measured width and drawn text match. The
 * family name goes to TypefaceSpan, but the stored typeface replaces what that name would select.
 */
package com.allalin.articlelibrary.ui.base

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

/**
 * A TypefaceSpan that draws with the given typeface (such as a project's custom font) instead of a
 * font family name.
 */
class TWXCustomTypefaceSpan(family: String, private val typeface: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(paint: TextPaint) {
        applyCustomTypeface(paint)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeface(paint)
    }

    private fun applyCustomTypeface(paint: Paint) {
        // Keep a bold or italic style of the text that the typeface itself does not have.
        val oldStyle = paint.typeface?.style ?: 0
        // The styles the old typeface had and the new one lacks: old bold-italic (3) over a plain
        // typeface (0) gives 3, so fake bold and a −0.25 skew both apply.
        val fake = oldStyle and typeface.style.inv()
        if (fake and Typeface.BOLD != 0) paint.isFakeBoldText = true
        if (fake and Typeface.ITALIC != 0) paint.textSkewX = -0.25f
        paint.typeface = typeface
    }
}
