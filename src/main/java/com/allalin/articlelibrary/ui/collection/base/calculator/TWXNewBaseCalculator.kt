/*
 * Computes absolute positions for a collection's items on a background coroutine and hands the
 * finished list to a TWXFreeFlowLayoutManager on the main thread. start checks the manager's size
 * and launches layout, which places items by style-derived sizes. Placement keeps a "skyline" of
 * the lowest placed items and drops each item into the first gap that is wide enough. Subclasses
 * provide each position's style and keep-on-screen flag. The manager, numberOfColumns and spacing
 * must be set before start.
 */
package com.allalin.articlelibrary.ui.collection.base.calculator

import android.content.Context
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.layoutManager.TWXLayoutData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.floor

abstract class TWXNewBaseCalculator(
    val context: Context,
) {

    /**
     * Must be set and already measured (non-zero width and height) before start, or start returns
     * false; layout reads its spacings and current layoutData.
     */
    var manager: TWXFreeFlowLayoutManager? = null

    /**
     * Divides the section's cross extent to give the width of one column, so it must be above zero
     * before layout runs.
     */
    var numberOfColumns = 0
    /**
     * Gap in pixels that is added to each item's row height: half of it on the first row, all of
     * it on later rows.
     */
    var spacing = 0

    /**
     * Set on the caller's thread and cleared on the main thread only after the new layoutData is
     * published, so start calls made in the meantime launch nothing.
     */
    private var isRenewDataHappening = false

    fun start(size: Int): Boolean {

        if (size <= 0) return false

        val tempManager = manager ?: return false
        if (tempManager.height == 0 || manager!!.width == 0) return false

        // When a layout is already running, this call launches nothing but still returns true.
        if (!isRenewDataHappening) {
            isRenewDataHappening = true

            CoroutineScope(Dispatchers.IO).launch {
                layout(manager!!.height, manager!!.width, size)
            }
        }

        return true
    }

    /**
     * Both are called with item positions 0 until size-1; a null style makes the item zero-sized,
     * so it is skipped and gets no layout entry.
     */
    protected abstract fun getItemStyle(position: Int): TWXIStyle?
    protected abstract fun keepOnScreen(position: Int): Boolean

    /**
     * Returns the first positive value that is smaller than the last value, or else the last
     * value. With (colSpan*width, height) an item is capped at the full section: width 100, height
     * 400, colSpan 5 gives 500, which is not below 400, so 400 is used.
     */
    private fun getColumnValue(vararg items: Double): Double {
        for (i in items.indices) {
            if (items[i] > 0.0 && items[i] < items[items.size - 1]) {
                return items[i]
            }
        }
        return items[items.size - 1]
    }

    /**
     * Returns the first value above the threshold: spacing/2 (integer division) on the first row,
     * spacing on later rows. It returns 0 if no value passes. With spacing 10, rowHeight 0 gives
     * 0+5 on row 0, which fails 5 > 5, so rowSpan*width is used instead.
     */
    private fun getRowValue(isFirstRow: Boolean, vararg items: Double): Double {
        for (i in items.indices) {
            if (isFirstRow) {
                if (items[i] > spacing / 2) return items[i]
            } else {
                if (items[i] > spacing) return items[i]
            }
        }
        return 0.0
    }

    private fun layout(viewHeight: Int, viewWidth: Int, collectionSize: Int) {

        val dataList = mutableListOf<TWXLayoutData>()
        val lastHeightData = mutableListOf<TWXLayoutData>()

        val tempManager = manager!!
        val canScrollHorizontally = tempManager.canScrollHorizontally()
        var top: Double
        val startLeft: Double
        val height: Double
        // With horizontal scrolling the axes are swapped: "top" runs along the scroll direction
        // and starts at spacingLeft, while the cross axis starts at spacingTop.
        if (canScrollHorizontally) {
            top = tempManager.spacingLeft.toDouble()
            startLeft = tempManager.spacingTop.toDouble()
            height = viewHeight - startLeft - tempManager.spacingBottom
        } else {
            top = tempManager.spacingTop.toDouble()
            startLeft = tempManager.spacingLeft.toDouble()
            height = viewWidth - startLeft - tempManager.spacingRight
        }
        // width is one column's size along the cross axis; sectionUpperBound is where the cross
        // axis ends, and no item's right edge may pass it.
        val width = height / numberOfColumns
        val sectionUpperBound = height + startLeft

        var left = startLeft
        // -1.0 means unset; otherwise it holds the smallest bottom among items placed in the
        // current pass, and the next row starts there.
        var heightToWrapAt = -1.0
        var row = 0
        var i = 0

        while (i < collectionSize) {

            // Fill the current row as long as items fit next to each other
            do {
                var calculatedWidth: Double
                var calculatedHeight: Double
                var isHorizontalSpaceAvailable: Boolean
                if (getItemStyle(i) != null) {
                    val item = getItemStyle(i)
                    if (row == 0) {
                        calculatedHeight =
                            (TWXPixelKit.scaledPixel(item!!.rowHeight.toFloat(), context) + spacing / 2).toDouble()
                    } else {
                        calculatedHeight =
                            (TWXPixelKit.scaledPixel(item!!.rowHeight.toFloat(), context) + spacing).toDouble()
                    }
                    calculatedWidth = getColumnValue(
                        item.colSpan * width, height
                    )
                    calculatedHeight = getRowValue(
                        row == 0,
                        calculatedHeight, item.rowSpan * width
                    )
                } else {
                    calculatedHeight = 0.0
                    calculatedWidth = 0.0
                }

                if (calculatedWidth != 0.0 && calculatedHeight != 0.0) {
                    // For the first item, top is taken from the manager's stored first-item values
                    // when its floored size matches the previous first entry.
                    if (i == 0) {
                        val layoutData = tempManager.layoutData
                        if (layoutData != null && layoutData.isNotEmpty()) {
                            if (floor(calculatedHeight) == floor(layoutData[0].height) && floor(
                                    calculatedWidth
                                ) == floor(layoutData[0].width)
                            ) {
                                top = tempManager.firstHeightItemTop.toDouble()
                                left = tempManager.firstWidthItemLeft.toDouble()
                            }
                        }
                    }

                    // Find a free slot in the last row for adding the item
                    var lowestItem = 0
                    // lastHeightData holds the items that form the current lower edge, ordered
                    // left to right. Each gap between neighbours, starting from startLeft, is
                    // tried before appending after the rightmost item.
                    if (lastHeightData.size > 0) {
                        isHorizontalSpaceAvailable = false
                        for (k in lastHeightData.indices) {
                            val prevLastItem = lastHeightData[k]

                            val leftPrevLastItem = if (k > 0) {
                                lastHeightData[k - 1].right
                            } else {
                                startLeft
                            }

                            // Example: the neighbours end at 0 and 200, the next item starts at
                            // 350, and calculatedWidth is 150. Then 200+150 <= 350, so the item
                            // goes at left 200 and is inserted at index k to keep the order.
                            if (floor(leftPrevLastItem + calculatedWidth) <= floor(prevLastItem.left)) {
                                lowestItem = k
                                left = leftPrevLastItem

                                // Great we have room!
                                isHorizontalSpaceAvailable = true
                                break
                            }
                        }
                        val prevRight = lastHeightData[lastHeightData.size - 1]
                        if (!isHorizontalSpaceAvailable) {
                            if (floor(prevRight.right + calculatedWidth) <= floor(sectionUpperBound)) {
                                lowestItem = lastHeightData.size
                                left = prevRight.right
                                isHorizontalSpaceAvailable = true
                            }
                        }
                    } else {
                        left = startLeft
                        isHorizontalSpaceAvailable = true
                    }

                    if (isHorizontalSpaceAvailable) {
                        val right = left + calculatedWidth

                        val data: TWXLayoutData
                        // An item whose right edge would pass the bound is pulled back to
                        // startLeft instead of being clipped.
                        if (floor(right) > floor(sectionUpperBound)) {
                            data = TWXLayoutData(
                                i.toString(),
                                top,
                                top + calculatedHeight,
                                startLeft,
                                startLeft + calculatedWidth,
                                keepOnScreen(i)
                            )
                        } else {
                            data = TWXLayoutData(
                                i.toString(),
                                top,
                                top + calculatedHeight,
                                left,
                                right,
                                keepOnScreen(i)
                            )
                        }
                        if (floor(heightToWrapAt) == -1.0 || floor(heightToWrapAt) > floor(data.bottom)) {
                            heightToWrapAt = data.bottom
                        }
                        dataList.add(data)
                        lastHeightData.add(lowestItem, data)
                        i++
                    }
                } else {
                    // Zero-sized items are skipped without a layout entry, and left is reset.
                    i++
                    left = startLeft
                    isHorizontalSpaceAvailable = true
                }
            } while (floor(left + calculatedWidth) <= floor(sectionUpperBound) && i < collectionSize && isHorizontalSpaceAvailable)

            // Als het niet op de huidige lijn past een [row] lager een nieuwe onderste grens berekenen
            row++
            // Calculate the next height to wrap at
            var nextHeightToWrapAt = -1.0
            // Closing a row removes every skyline item that ends at or above heightToWrapAt and
            // moves top to that bottom, which frees its span. The smallest remaining bottom
            // becomes the next wrap height.
            for (k in lastHeightData.indices.reversed()) {
                val item = lastHeightData[k]
                if (floor(item.bottom) <= floor(heightToWrapAt)) {
                    top = item.bottom
                    lastHeightData.removeAt(k)
                } else {
                    if (floor(nextHeightToWrapAt) == -1.0 || floor(nextHeightToWrapAt) > floor(
                            item.bottom
                        )
                    ) {
                        nextHeightToWrapAt = item.bottom
                    }
                }
            }
            heightToWrapAt = nextHeightToWrapAt
        }

        // After every item is placed, the largest bottom left on the skyline marks the end of the
        // content.
        var lastHeightItem = 0.0
        for (item in lastHeightData) {
            if (floor(item.bottom) > floor(lastHeightItem)) {
                lastHeightItem = item.bottom
            }
        }
        for (i in lastHeightData.indices.reversed()) {
            val item = lastHeightData[i]
            val index = dataList.indexOf(item)
            val styles = getItemStyle(i)

            if (styles == null || !(floor(item.bottom) >= floor(lastHeightItem))) continue

            // Each last-row item that has a row height is shortened by spacing/2 so no trailing
            // gap is left. For example, top 100 and height 60 with spacing 10 give a new bottom of
            // 155.
            if (styles.rowHeight > 0.0) {
                val fix = spacing.toDouble() / 2
                val newTop = item.height - fix
                val slice = TWXLayoutData(
                    item.id,
                    item.top,
                    item.top + newTop,
                    item.left,
                    item.left + item.width,
                    item.isKeepOnScreen
                )

                // The slice is inserted at the old item's index before the old item is removed, so
                // the order of dataList stays the same.
                dataList.add(index, slice)
                dataList.remove(item)

            }
        }

        if (!canScrollHorizontally) {
            CoroutineScope(Dispatchers.Main).launch {
                manager!!.layoutData = dataList
                isRenewDataHappening = false
            }
        } else {
            // In horizontal mode, coordinates were measured with the axes swapped, so reverse() is
            // called on each entry before it is published.
            for (list in dataList) {
                list.reverse()
            }
            CoroutineScope(Dispatchers.Main).launch {
                manager!!.layoutData = dataList
                isRenewDataHappening = false
            }
        }
    }
}
