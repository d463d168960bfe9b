package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 *  The text layer describes the appearance of a
 *  full text field.
 */
class TWXTextLayer : TWXBaseLayer() {

    /**
     * Each line carries its own style and layout, so one layer can mix several looks.
     */
    @Expose
    @SerializedName("textLines")
    var textLines: List<TWXTextLine>? = null

    /**
     * Separate from per-line padding in TWXTextLayout.
     */
    @Expose
    @SerializedName("padding")
    var padding: TWXInsets? = null

    @Expose
    @SerializedName("backgroundColor")
    var backgroundColor: TWXColor? = null
}
