/*
 * Holds the look of one text line: font, colors, alignment, line spacing, transform and borders on
 * each side.
 */
package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 *  The [TWXTextStyle] class defines the style definitions
 *  of the text elements.
 */
class TWXTextStyle {

    @Expose
    @SerializedName("font")
    var font:TWXFontStyle? = null

    @Expose
    @SerializedName("textColor")
    var textColor:TWXColor? = null

    @Expose
    @SerializedName("textTransform")
    var textTransform :String = "none"

    /**
     * The TEXT_ALIGNEMENT_ constants give justified text as "justify", not "justified".
     */
    @Expose
    @SerializedName("textAlignment")
    var textAlignment :String? = null

    @Expose
    @SerializedName("lineHeightMultiple")
    var lineHeightMultiple :Double = 1.0

    @Expose
    @SerializedName("backgroundColor")
    var backgroundColor:TWXColor? = null

    @Expose
    @SerializedName("hasBottomBorder")
    var isHasBottomBorder = false

    @Expose
    @SerializedName("hasRightBorder")
    var isHasRightBorder = false

    @Expose
    @SerializedName("hasLeftBorder")
    var isHasLeftBorder = false

    @Expose
    @SerializedName("hasTopBorder")
    var isHasTopBorder = false

    @Expose
    @SerializedName("borderColor")
    var borderColor: TWXColor? = null

    /**
     * Unlike the other numbers here it has no default and stays null when the JSON omits it.
     */
    @Expose
    @SerializedName("borderWidth")
    var borderWidth: Double? = null
}
