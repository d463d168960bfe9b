/*
 * Layout options of one text line: vertical and horizontal centering flags, padding and margins as
 * TWXInsets, and a numberOfLines value that defaults to 0.
 */
package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TWXTextLayout {

    @Expose
    @SerializedName("centerVertically")
    var centerVertically : Boolean = false

    @Expose
    @SerializedName("centerHorizontally")
    var centerHorizontally : Boolean = false

    @Expose
    @SerializedName("padding")
    var padding:TWXInsets? = null

    @Expose
    @SerializedName("margins")
    var margins:TWXInsets? = null

    @Expose
    @SerializedName("numberOfLines")
    var numberOfLines : Int = 0
}
