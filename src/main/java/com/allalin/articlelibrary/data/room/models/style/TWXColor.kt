package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * This models class defines colourizations in the style layers: a
 * [hex] value and an [alpha].
 */
class TWXColor {
    /**
     * Kept as a string here; any parsing happens wherever the colour is applied.
     */
    @Expose
    @SerializedName("hex")
    var hex: String? = null

    /**
     * Defaults to 1.0, fully opaque, when the JSON omits it.
     */
    @Expose
    @SerializedName("alpha")
    var alpha = 1.0
}
