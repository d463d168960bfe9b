package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The [TWXLineLayer] defines the style of a line: its
 * position, color, width and padding.
 */
class TWXLineLayer : TWXBaseLayer() {
    /**
     * Distinct from position inherited from TWXBaseLayer; both are kept as plain strings.
     */
    @Expose
    @SerializedName("linePosition")
    var linePosition: String? = null

    @Expose
    @SerializedName("lineColor")
    var lineColor: TWXColor? = null

    @Expose
    @SerializedName("padding")
    var padding: TWXInsets? = null

    /**
     * Defaults to 1.0 when the JSON omits it.
     */
    @Expose
    @SerializedName("lineWidth")
    var lineWidth = 1.0
}
