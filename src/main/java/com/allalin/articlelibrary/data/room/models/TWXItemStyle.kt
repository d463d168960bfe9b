/*
 * Describes one styled variant of an item, stored by Room in the item_styles table and read from
 * JSON through its @Expose and @SerializedName fields. Grid sizing comes from the TWXIStyle spans
 * and row height, while the look comes from optional layer lists, a background color and a
 * table-of-contents style. transformString applies one text-transform constant to a string and
 * reads no field of the style. equals and hashCode work on the same subset of fields.
 */
package com.allalin.articlelibrary.data.room.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.style.TWXColor
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.data.room.models.style.TWXStyleConstants
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import com.allalin.articlelibrary.util.categories.TWXString

import java.io.Serializable
import java.util.Locale
import java.util.Objects

/**
 *  An Item (article) style separates layout and style for the same item.
 *  With this feature you can have multiple styled variants of the same
 *  item.
 */
@Entity(tableName = "item_styles")
class TWXItemStyle : TWXIStyle, Serializable {
    @PrimaryKey
    @Expose
    @SerializedName("id")
    var id: String = ""

    @Expose
    @SerializedName("colSpan")
    override var colSpan: Double = 0.0

    @Expose
    @SerializedName("rowSpan")
    override var rowSpan: Double = 0.0

    @Expose
    @SerializedName("rowHeight")
    override var rowHeight: Double = 0.0

    @Expose
    @SerializedName("tocStyle")
    var tocStyle: TWXTocStyle? = null

    @Expose
    @SerializedName("backgroundColor")
    var backgroundColor: TWXColor? = null

    @Expose
    @SerializedName("imageLayers")
    var imageLayers: List<TWXImageLayer>? = null

    @Expose
    @SerializedName("textLayers")
    var textLayers: List<TWXTextLayer>? = null

    @Expose
    @SerializedName("statusLayers")
    var statusLayers: List<TWXTextLayer>? = null

    @Expose
    @SerializedName("lineLayers")
    var lineLayers: List<TWXLineLayer>? = null

    var projectId: String? = null

    /**
     * Returns the input unchanged when textTransform is null or matches none of the three
     * constants, so the default "none" of TWXTextStyle passes text through as is.
     */
    fun transformString(remapString: String, textTransform: String?): String {
        var out = remapString
        when (textTransform) {
            TWXStyleConstants.TEXT_TRANSFORM_TITLE_CASE -> out =
                TWXString.toTitleCase(remapString)
            // Case changes follow the device's default locale, so the same input can give
            // different output on different devices, for example a lowercase i under a Turkish
            // locale.
            TWXStyleConstants.TEXT_TRANSFORM_LOWER_CASE -> out =
                remapString.lowercase(Locale.getDefault())
            TWXStyleConstants.TEXT_TRANSFORM_UPPER_CASE -> out =
                remapString.uppercase(Locale.getDefault())
        }
        return out
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as TWXItemStyle
        // Double.compare treats two NaN values as equal and 0.0 and -0.0 as different; tocStyle
        // and statusLayers are not part of the comparison.
        return java.lang.Double.compare(that.colSpan, colSpan) == 0 &&
                java.lang.Double.compare(that.rowSpan, rowSpan) == 0 &&
                java.lang.Double.compare(that.rowHeight, rowHeight) == 0 &&
                id == that.id && projectId == that.projectId &&
                backgroundColor == that.backgroundColor &&
                imageLayers == that.imageLayers &&
                textLayers == that.textLayers &&
                lineLayers == that.lineLayers
    }

    /**
     * Hashes exactly the fields equals compares, so equal styles give equal hashes; boxed Double
     * hashing agrees with Double.compare on NaN and signed zero.
     */
    override fun hashCode(): Int {
        return Objects.hash(
            id,
            colSpan,
            projectId,
            rowSpan,
            rowHeight,
            backgroundColor,
            imageLayers,
            textLayers,
            lineLayers
        )
    }
}
