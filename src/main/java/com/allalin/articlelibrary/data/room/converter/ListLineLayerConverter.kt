/*
 * Room type converter for a list of TWXLineLayer, kept in one column as a Gson JSON array; writing
 * null and reading it back gives an empty list, not null.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.allalin.articlelibrary.data.room.models.style.TWXLineLayer
import com.allalin.articlelibrary.kits.TWXGsonKit

public object ListLineLayerConverter
{
    @JvmStatic
    @TypeConverter
    public fun toJsonString(imageLayers: List<TWXLineLayer>?): String
    {
        return TWXGsonKit.gson.toJson(imageLayers)
    }


    @JvmStatic
    @TypeConverter
    public fun toList(json: String?): List<TWXLineLayer> {
        // Captures List<TWXLineLayer> as the target type so each array element is built as a
        // TWXLineLayer.
        val type =
            object: TypeToken<List<TWXLineLayer>>() {}.type
        // A null column and the "null" text Gson writes for a null list both give an empty list.
        return if (json == null || json == 
                "null"
        ) listOf() else TWXGsonKit.gson.fromJson(
            json,
            type
        )
    }
}
