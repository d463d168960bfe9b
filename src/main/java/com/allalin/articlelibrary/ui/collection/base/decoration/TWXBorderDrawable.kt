/*
 * Draws a rectangle filled with one colour, with optional stroked lines along any of its four
 * sides. The constructor builds a fill Paint and, for a non-zero width, a stroke Paint, then keeps
 * the requested sides only when both a positive width and a stroke Paint exist. draw() and the
 * four border-width getters both read those side flags and the stroke Paint's width, so the widths
 * they report match the lines that get drawn.
 */
package com.allalin.articlelibrary.ui.collection.base.decoration

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.annotation.ColorInt

class TWXBorderDrawable(backgroundColor: Int, borderColor: Int, borderWidth: Float, hasLeft: Boolean, hasRight: Boolean, hasTop: Boolean, hasBottom: Boolean) : Drawable() {

	private val backgroundColor = setFillColor(color = backgroundColor)
	/**
	 * Null when borderWidth is exactly 0, and every later use of the stroke is guarded by that
	 * null check or by the side flags.
	 */
	private val borderColor = setStrokeColor(color = borderColor, strokeWidth = borderWidth)
	var isInnerBorder: Boolean = false

	private var hasLeft: Boolean = false
	private var hasRight: Boolean = false
	private var hasTop: Boolean = false
	private var hasBottom: Boolean = false

	/**
	 * The stroke width is truncated to an Int, so a 2.7f border reports 2. A disabled side reports
	 * 0.
	 */
	val leftBorderWidth: Int
		get() {
			return if (hasLeft) (borderColor!!.strokeWidth).toInt() else 0
		}

	val rightBorderWidth: Int
		get() {
			return if (hasRight) (borderColor!!.strokeWidth).toInt() else 0
		}

	val topBorderWidth: Int
		get() {
			return if (hasTop) (borderColor!!.strokeWidth).toInt() else 0
		}

	val bottomBorderWidth: Int
		get() {
			return if (hasBottom) (borderColor!!.strokeWidth).toInt() else 0
		}

	init {
		// A negative or zero width switches every side off even though a Paint may exist. For
		// example, -1f creates a Paint but fails the > 0 test.
		if (borderWidth > 0 && this.borderColor != null) {
			this.hasLeft = hasLeft
			this.hasRight = hasRight
			this.hasTop = hasTop
			this.hasBottom = hasBottom
		} else {
			this.hasLeft = false
			this.hasRight = false
			this.hasTop = false
			this.hasBottom = false
		}
	}

	/**
	 * Returns a Paint with STROKE style, so the lines in draw() use this width and colour. A zero
	 * width returns null instead.
	 */
	private fun setStrokeColor(@ColorInt color: Int, strokeWidth: Float): Paint? {
		if (strokeWidth == 0f) {
			return null
		}
		val paint = Paint()
		paint.color = color
		paint.strokeWidth = strokeWidth
		paint.style = Paint.Style.STROKE
		return paint
	}

	private fun setFillColor(@ColorInt color: Int): Paint {
		val paint = Paint()
		paint.color = color
		paint.style = Paint.Style.FILL
		return paint
	}

	override fun draw(canvas: Canvas) {
		val w: Int = bounds.width()
		val h: Int = bounds.height()

		// draw background
		canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), backgroundColor)

		// set border to the outer dimensions.

		borderColor?.let {
			// Each line is centred half a stroke in from its edge, so the whole stroke lies inside
			// the rectangle. With width 4f, the left line sits at x = 2 and covers 0 to 4.
			val stroke = it.strokeWidth / 2

			// draw border
			if (hasLeft) {
				canvas.drawLine(stroke, 0f, stroke, h.toFloat(), it)
			}
			if (hasRight) {
				canvas.drawLine(w - stroke, 0f, w - stroke, h.toFloat(), it)
			}
			if (hasTop) {
				canvas.drawLine(0f, stroke, w.toFloat(), stroke, it)
			}
			if (hasBottom) {
				canvas.drawLine(0f, h - stroke, w.toFloat(), h - stroke, it)
			}
		}
	}

	override fun setAlpha(alpha: Int) {
		// Has no effect
	}

	override fun setColorFilter(colorFilter: ColorFilter?) {
		// Has no effect
	}

	/**
	 * Reports UNKNOWN above API level R and TRANSLUCENT on R and below.
	 */
	override fun getOpacity(): Int {
		return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
			PixelFormat.UNKNOWN
		} else {
			PixelFormat.TRANSLUCENT
		}
	}
}
