/*
 * Holds the string values used by the style layers for image content mode, text transform, text
 * alignment and position.
 */
package com.allalin.articlelibrary.data.room.models.style

/**
 *  String values used by the style layers.
 */
object TWXStyleConstants {

    // image layer content mode
    const val IMAGE_CONTENT_MODE_SCALE_SCALE_ASPECT_FILL = "scaleAspectFill"
    const val IMAGE_CONTENT_MODE_SCALE_ASPECT_FIT = "scaleAspectFit"
    const val IMAGE_CONTENT_MODE_SCALE_TO_FILL = "scaleToFill"
    /**
     * "center" also appears among the text alignments, and "left" and "right" among the positions,
     * so a value alone does not tell which group it came from.
     */
    const val IMAGE_CONTENT_MODE_CENTER = "center"

    // text transform
    const val TEXT_TRANSFORM_UPPER_CASE = "uppercase"
    const val TEXT_TRANSFORM_LOWER_CASE = "lowercase"
    const val TEXT_TRANSFORM_TITLE_CASE = "titlecase"

    // text alignment
    const val TEXT_ALIGNEMENT_CENTER = "center"
    const val TEXT_ALIGNEMENT_LEFT = "left"
    const val TEXT_ALIGNEMENT_RIGHT = "right"
    const val TEXT_ALIGNEMENT_JUSTIFIED = "justify"

    // positions
    const val POSITION_LEFT = "left"
    const val POSITION_RIGHT = "right"
    const val POSITION_TOP = "top"
    const val POSITION_BOTTOM = "bottom"
}
