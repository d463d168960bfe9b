/*
 * Abstract container element that owns the lists of child elements placed on it.
 * addBackgroundViews cuts the holder's area into a grid of background tiles and appends them to
 * backgroundImages, each tile pointing back to this holder. elements then flattens backgrounds and
 * all children into one new list in a fixed kind order. Subclasses supply content size at a scale,
 * url and number.
 */
package com.allalin.pageslibrary.models

import com.allalin.pageslibrary.models.background.TWXBackgroundImage

abstract class TWXMediaHolder(
    id: String?,
    top: Double,
    bottom: Double,
    left: Double,
    right: Double,
    isKeepOnScreen: Boolean
) : TWXTwixlElement(id, top, bottom, left, right, isKeepOnScreen) {


    open val buttons: ArrayList<TWXButton>
    open var movies: ArrayList<TWXMovie> = ArrayList()
    open var sounds: ArrayList<TWXSound> = ArrayList()
    open var webviewers: ArrayList<TWXWebviewer> = ArrayList()
    val backgroundImages: ArrayList<TWXBackgroundImage>
    var imagessequences: ArrayList<TWXImageSequence>
    
    init {
        buttons = ArrayList()
        imagessequences = ArrayList()
        backgroundImages = ArrayList()
    }

    abstract fun getContentH(scale: Double): Int
    abstract fun getContentW(scale: Double): Int
    abstract val url: String
    abstract val number: Int

    /**
     * Call at most once with a given size: the final check compares the tile count against the
     * whole backgroundImages list, so tiles from an earlier call make it throw. A zero width or
     * height adds nothing and skips the check.
     */
    fun addBackgroundViews(width: Double, height: Double, isTransparent: Boolean, fullHorizontal: Boolean, fullVertical: Boolean) {
        if (width != 0.0 && height != 0.0) {
            // Tiles are 250 wide and 300 high unless a full flag makes one tile span that whole
            // side.
            val sliceHeight = if (fullVertical) height.toInt() else 300 // height of one slice
            val sliceWidth = if (fullHorizontal) width.toInt() else 250  // width of one slice
            // Leftover size of the last row and column; a remainder of 0 means the last tile is
            // full size, and NaN arises when the slice size is 0.
            val horizontal = height % sliceHeight
            val vertical = width % sliceWidth
            // Worked case: width 600 and height 700 give 3 columns and 3 rows, with the last
            // column 100 wide and the last row 100 high.
            val countSliceHorizontal = Math.ceil(width / sliceWidth).toInt()
            val countSliceVertical = Math.ceil(height / sliceHeight).toInt()
            val differenceHeight = if (horizontal == 0.0 || java.lang.Double.isNaN(horizontal)) sliceHeight.toDouble() else horizontal
            val differenceWidth = if (vertical == 0.0 || java.lang.Double.isNaN(vertical)) sliceWidth.toDouble() else vertical
            if (countSliceHorizontal > 0) {
                var sW = 0
                // Tiles are added column by column, top to bottom within each column.
                while (true) {
                    if (countSliceVertical > 0) {
                        var sH = 0
                        do {
                            val left = (sliceWidth * sW).toDouble()
                            val top = (sliceHeight * sH).toDouble()
                            val lastVertical = sW == countSliceHorizontal - 1
                            val lastHorizontal = sH == countSliceVertical - 1
                            // Only tiles in the last column or row are shortened to the leftover
                            // size, so the grid ends exactly at width and height.
                            val imageObject =
                                if (lastVertical && lastHorizontal) { // bottom right corner
                                    TWXBackgroundImage("back_$id",top,top + differenceHeight,left,left + differenceWidth,sW, sH, sliceWidth, sliceHeight, countSliceHorizontal, countSliceVertical)
                                } else if (lastVertical) {
                                    TWXBackgroundImage("back_$id",top,top + sliceHeight,left,left + differenceWidth,sW, sH, sliceWidth, sliceHeight, countSliceHorizontal, countSliceVertical)
                                } else if (lastHorizontal) {
                                    TWXBackgroundImage("back_$id",top,top + differenceHeight,left,left + sliceWidth,sW, sH, sliceWidth, sliceHeight, countSliceHorizontal, countSliceVertical)
                                } else {
                                    TWXBackgroundImage("back_$id",top,top + sliceHeight,left,left + sliceWidth,sW, sH, sliceWidth, sliceHeight, countSliceHorizontal, countSliceVertical)
                                }

                            imageObject.parent = this
                            imageObject.isTransparent = isTransparent
                            backgroundImages.add(imageObject)
                            sH++
                        } while (sH < countSliceVertical)
                    }
                    if (++sW >= countSliceHorizontal) {
                        break
                    }
                }
            }
            // Continuing the worked case, the last tile spans top 600 to 700 and left 500 to 600,
            // matching the holder size.
            val test = backgroundImages[backgroundImages.size - 1]
            // the last slice must end exactly at the bottom right corner
            if (height != test.bottom || width != test.right || countSliceHorizontal * countSliceVertical != backgroundImages.size) {
                throw RuntimeException("MEASUREMENTS IS NOT CORRECT:W$width" + "H" + height + "SH" + sliceHeight + "SW" + sliceWidth + "HT" + countSliceHorizontal + "VT" + countSliceVertical + "DH" + differenceHeight + "DW" + differenceWidth)
            }
        }
    }


    // add all possible elements for the item
    open val elements: ArrayList<TWXTwixlElement>
        get() {


            // Builds a new list on every read, so changing it does not change the holder; order is
            // backgrounds, movies, sounds, webviewers, image sequences, buttons.
            val elements = ArrayList<TWXTwixlElement>()
            elements.addAll(backgroundImages)
            elements.addAll(movies)
            elements.addAll(sounds)
            elements.addAll(webviewers)
            elements.addAll(imagessequences)
            elements.addAll(buttons)
            return elements
        }

    /**
     * Appends without checking for duplicates.
     */
    open fun addButtons(buttons: ArrayList<TWXButton>) {
        this.buttons.addAll(buttons)
    }

}
