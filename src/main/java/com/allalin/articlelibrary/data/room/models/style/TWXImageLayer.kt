package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 *  This models class defines imagestyles in the style layers:
 *  the image, its background color, padding and content mode.
 */
class TWXImageLayer : TWXBaseLayer() {
    @Expose
    @SerializedName("image")
    var image: String? = null

    /**
     * Separate from any item background colour; this one applies to the image layer itself.
     */
    @Expose
    @SerializedName("backgroundColor")
    var backgroundColor: TWXColor? = null

    @Expose
    @SerializedName("padding")
    var padding: TWXInsets? = null

    /**
     * Falls back to scaleToFill when the JSON omits it, since Gson leaves the initial value in
     * place for absent keys.
     */
    @Expose
    @SerializedName("contentMode")
    var contentMode: String = TWXStyleConstants.IMAGE_CONTENT_MODE_SCALE_TO_FILL
}
