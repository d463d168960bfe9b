/*
 * Table-of-contents texts for an item style, where the title and the subtitle each have their own
 * transform string of the kind TWXItemStyle.transformString takes.
 */
package com.allalin.articlelibrary.data.room.models.style

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TWXTocStyle {
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("tocTitleText")
    var tocTitleText: String? = null

    @Expose
    @SerializedName("tocSubtitleText")
    var tocSubtitleText: String? = null

    @Expose
    @SerializedName("tocTitleTextTransform")
    var tocTitleTextTransform: String? = null

    @Expose
    @SerializedName("tocSubtitleTextTransform")
    var tocSubtitleTextTransform: String? = null
}
