/*
 * Room type converter that stores a list of TWXImageLayer as one Gson JSON array string; a null
 * list is written as "null" and read back as an empty list.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.allalin.articlelibrary.data.room.models.style.TWXImageLayer
import com.allalin.articlelibrary.kits.TWXGsonKit

public object ImageListLayerConverter {
    @JvmStatic
    @TypeConverter
    public fun toJsonString(imageLayers: List<TWXImageLayer>?): String {
        return TWXGsonKit.gson.toJson(imageLayers)
    }


    @JvmStatic
    @TypeConverter
    public fun toList(json: String?): List<TWXImageLayer> {
        // The TypeToken keeps the element type, so Gson builds TWXImageLayer objects instead of
        // generic maps.
        val type = object: TypeToken<List<TWXImageLayer>>() {}.type
        // Gson writes a null list as the text "null", so this check turns what toJsonString stored
        // for null into an empty list.
        return if (json == null || json == "null")
            listOf()
        else
            TWXGsonKit.gson.fromJson(json, type)
    }
}
