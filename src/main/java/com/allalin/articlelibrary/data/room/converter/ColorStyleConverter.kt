/*
 * Room type converter that stores a TWXColor as Gson JSON text and always gives Room a non-null
 * color when reading.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import com.allalin.articlelibrary.data.room.models.style.TWXColor
import com.allalin.articlelibrary.kits.TWXGsonKit

public object ColorStyleConverter {
    @JvmStatic
    @TypeConverter
    public fun toJsonString(imageLayers: TWXColor?): String {
        return TWXGsonKit.gson.toJson(imageLayers)
    }

    @JvmStatic
    @TypeConverter
    public fun toTWXColor(json: String?): TWXColor {
        // Gson returns null for a null column or the text "null", so both read back as a default
        // TWXColor.
        return TWXGsonKit.gson.fromJson(json, TWXColor::class.java) ?: TWXColor()
    }
}
