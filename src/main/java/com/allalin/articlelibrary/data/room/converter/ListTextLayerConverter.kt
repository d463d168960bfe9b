/*
 * Room type converter that keeps a list of TWXTextLayer as a Gson JSON array string; null or
 * "null" columns read back as an empty list.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.allalin.articlelibrary.data.room.models.style.TWXTextLayer
import com.allalin.articlelibrary.kits.TWXGsonKit

public object ListTextLayerConverter
{
    @JvmStatic
    @TypeConverter
    public fun toJsonString(imageLayers: List<TWXTextLayer>?): String {
        return TWXGsonKit.gson.toJson(imageLayers)
    }

    @JvmStatic
    @TypeConverter
    public fun toList(json: String?): List<TWXTextLayer> {
        // The TypeToken carries the generic element type so Gson builds TWXTextLayer elements.
        val type = object: TypeToken<List<TWXTextLayer>>() {}.type
        // Covers the "null" text that toJsonString produces for a null list.
        return if (json == null || json == "null")
            listOf()
        else
            TWXGsonKit.gson.fromJson(json, type)
    }
}
