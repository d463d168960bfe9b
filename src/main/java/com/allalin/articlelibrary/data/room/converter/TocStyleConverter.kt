package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import com.google.gson.reflect.TypeToken
import com.allalin.articlelibrary.data.room.models.style.TWXTocStyle
import com.allalin.articlelibrary.kits.TWXGsonKit

public object TocStyleConverter
{
    @JvmStatic
    @TypeConverter
    public fun toJsonString(tocStyle: TWXTocStyle?): String {
        return TWXGsonKit.gson.toJson(tocStyle)
    }

    @JvmStatic
    @TypeConverter
    public fun toTocStyle(json: String?): TWXTocStyle? {
        val type = object: TypeToken<TWXTocStyle>() {}.type
        // A null or "null" column gives no TOC style; the readers check for null.
        return TWXGsonKit.gson.fromJson(json, type)
    }
}
