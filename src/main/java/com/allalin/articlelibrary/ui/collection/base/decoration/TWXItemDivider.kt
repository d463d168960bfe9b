/*
 * Adds spacing between RecyclerView items laid out by TWXFreeFlowLayoutManager and paints that
 * spacing. getItemOffsets reads each item's scaled position from the manager's layout data. It
 * gives an item half of value on each side that does not touch the outermost item edge, compared
 * against the manager's first and last edges. onDraw then fills those same half-strips inside each
 * child's decorated bounds. Both callbacks throw when the layout manager is of another type and
 * store it in a field that the draw helpers read.
 */
package com.allalin.articlelibrary.ui.collection.base.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager

/**
 * direction equal to VERTICAL_DIVIDER puts dividers on the left and right of items. Any other
 * value puts them on the top and bottom.
 */
class TWXItemDivider(private val direction: Int, value: Int, private val color: Int, isDraw: Boolean) : RecyclerView.ItemDecoration() {

	/**
	 * Reused for every child on each draw.
	 */
	private val mBounds = Rect()

	/**
	 * Set on every onDraw and getItemOffsets call. drawVertical and drawHorizontal dereference it
	 * with !!, so they depend on onDraw having assigned it first.
	 */
	private var manager: TWXFreeFlowLayoutManager? = null
	var value: Int = value
	var isDraw: Boolean = isDraw
	// tolerance when comparing item edges with the outermost item edges
	var maxDifference: Int = 0

	override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
		// Without a layout manager there is nothing to measure against, so no divider is drawn.
		parent.layoutManager ?: return

		if (parent.layoutManager !is TWXFreeFlowLayoutManager) {
			throw RuntimeException("I ONLY WHANT TO WORK WITH A FREE FLOW MANAGER")
		} else {
			manager = parent.layoutManager as TWXFreeFlowLayoutManager
		}

		// When isDraw is false, the insets from getItemOffsets are still applied but left
		// unpainted.
		if (isDraw) {
			if (direction == VERTICAL_DIVIDER) {
				drawVertical(canvas, parent)
			} else {
				drawHorizontal(canvas, parent)
			}
		}
	}

	private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
		canvas.save()
		val childCount = parent.childCount
		if (childCount > 0) {
			for (i in 0 until childCount) {
				// The decorated bounds include the insets set in getItemOffsets, so the strips
				// drawn below fall inside the reserved space.
				parent.getDecoratedBoundsWithMargins(parent.getChildAt(i), mBounds)
				val right = mBounds.right
				val left = mBounds.left
				// True when another column lies to the right. With lastWidthItemRight 1000 and
				// maxDifference 5, a right edge of 990 gives true and 996 gives false.
				val showInLeft = right < manager!!.lastWidthItemRight - maxDifference
				val showInRight = left > manager!!.firstWidthItemLeft + maxDifference

				if (showInRight) {
					// With value 10, this fills the 5-pixel band from left to left + 5, matching
					// the left inset.
					val leftOfDivider = left + value / 2
					val paint = Paint()
					paint.color = color
					canvas.drawRect(Rect(left, mBounds.top, leftOfDivider, mBounds.bottom), paint)
				}

				if (showInLeft) {
					val leftOfDivider = right - value / 2
					val paint = Paint()
					paint.color = 0xffffff - color
					canvas.drawRect(Rect(leftOfDivider, mBounds.top, right, mBounds.bottom), paint)
				}
			}
		}

		canvas.restore()
	}

	private fun drawHorizontal(canvas: Canvas, parent: RecyclerView) {
		canvas.save()
		val childCount = parent.childCount
		if (childCount > 0) {
			for (i in 0 until childCount) {
				parent.getDecoratedBoundsWithMargins(parent.getChildAt(i), mBounds)
				val bottom = mBounds.bottom
				val top = mBounds.top
				// The same edge tests as drawVertical, applied to vertical positions so that rows
				// get top and bottom strips.
				val showInTop = bottom < manager!!.lastHeightItemBottom - maxDifference
				val showInBottom = top > manager!!.firstHeightItemTop + maxDifference

				if (showInBottom) {
					val topOfDivider = top + value / 2
					val paint = Paint()
					paint.color = color
					canvas.drawRect(Rect(mBounds.left, top, mBounds.right, topOfDivider), paint)
				}

				if (showInTop) {
					val topOfDivider = bottom - value / 2
					val paint = Paint()
					paint.color = 0xffffff - color
					canvas.drawRect(Rect(mBounds.left, topOfDivider, mBounds.right, bottom), paint)
				}
			}
		}

		canvas.restore()
	}

	/**
	 * Decides the insets from the manager's layout data at the adapter position, scaled by the
	 * manager's scale, rather than from on-screen bounds.
	 */
	override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
		parent.layoutManager ?: return

		if (parent.layoutManager !is TWXFreeFlowLayoutManager) {
			throw RuntimeException("I ONLY WHANT TO WORK WITH A FREE FLOW MANAGER")
		} else {
			manager = parent.layoutManager as TWXFreeFlowLayoutManager
		}

		if (direction == VERTICAL_DIVIDER) {
			val position = parent.getChildAdapterPosition(view)
			// Returning here leaves outRect unchanged.
			if (position == RecyclerView.NO_POSITION) return

			val right = manager!!.layoutData!![position].getRight(manager!!.scale)
			val left = manager!!.layoutData!![position].getLeft(manager!!.scale)
			val showInLeft = right < manager!!.lastWidthItemRight - maxDifference
			val showInRight = left > manager!!.firstWidthItemLeft + maxDifference
			// An item with neighbours on both sides gets value / 2 on each side. An odd value
			// loses a pixel, so 7 gives 3 and 3. The leftmost item only gets a right inset, and a
			// lone full-width item gets none.
			if (showInLeft) {
				if (showInRight) {
					outRect.set(value / 2, 0, value / 2, 0)
				} else {
					outRect.set(0, 0, value / 2, 0)
				}
			} else {
				if (showInRight) {
					outRect.set(value / 2, 0, 0, 0)
				} else {
					outRect.set(0, 0, 0, 0)
				}
			}
		} else {
			val position = parent.getChildAdapterPosition(view)
			if (position == RecyclerView.NO_POSITION) return

			val bottom = manager!!.layoutData!![position].getBottom(manager!!.scale)
			val top = manager!!.layoutData!![position].getTop(manager!!.scale)

			val showInTop = bottom < manager!!.lastHeightItemBottom - maxDifference
			val showInBottom = top > manager!!.firstHeightItemTop + maxDifference
			// The same four cases as the vertical branch, applied to the top and bottom insets.
			if (showInTop) {
				if (showInBottom) {
					outRect.set(0, value / 2, 0, value / 2)
				} else {
					outRect.set(0, 0, 0, value / 2)
				}
			} else {
				if (showInBottom) {
					outRect.set(0, value / 2, 0, 0)
				} else {
					outRect.set(0, 0, 0, 0)
				}
			}
		}
	}

	/**
	 * These are the values accepted for direction.
	 */
	companion object {
		const val HORIZONTAL_DIVIDER = 0
		const val VERTICAL_DIVIDER = 1
	}
}
