/*
 * Gson model of four optional insets keyed left, right, top and bottom. Each is a nullable Double,
 * so a side that is missing can be told apart from one set to zero.
 */
package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Padding or margins of a layer in layout units; a side the JSON omits stays null.
 */
class TWXInsets {
    @Expose
    @SerializedName("left")
    var left: Double? = null

    @Expose
    @SerializedName("right")
    var right: Double? = null

    @Expose
    @SerializedName("top")
    var top: Double? = null

    @Expose
    @SerializedName("bottom")
    var bottom: Double? = null
}
