/*
 * One line of a TWXTextLayer: its text paired with an optional TWXTextStyle and TWXTextLayout.
 */
package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TWXTextLine {
    @Expose
    @SerializedName("text")
    var text : String? = null

    @Expose
    @SerializedName("style")
    var style:TWXTextStyle? = null

    @Expose
    @SerializedName("layout")
    var layout:TWXTextLayout? = null
}
