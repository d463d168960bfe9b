/*
 * Shared base of image, line and text layers: an optional position and a relativeSize of 1.0
 * unless JSON sets it.
 */
package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class TWXBaseLayer {
    @Expose
    @SerializedName("position")
    var position: String? = null

    @Expose
    @SerializedName("relativeSize")
    var relativeSize = 1.0
}
