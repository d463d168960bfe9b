/*
 * Gson model for a text line's font, read from the JSON keys id and size.
 */
package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The font of a text line: [id] names a custom font (fonts[].id) or a system weight, [size] is in
 * sp.
 */
class TWXFontStyle {
    @Expose
    @SerializedName("id")
    var id: String? = null

    /**
     * Stays 0.0 when the JSON has no size, because Gson keeps the initializer's value.
     */
    @Expose
    @SerializedName("size")
    var size: Double = 0.0
}
