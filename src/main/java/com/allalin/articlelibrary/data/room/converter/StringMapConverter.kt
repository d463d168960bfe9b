/*
 * Room type converter that stores a string-to-string map as a JSON object string using org.json,
 * and reads it back into a HashMap.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import com.allalin.articlelibrary.kits.core.TWXLogger
import org.json.JSONException
import org.json.JSONObject

public object StringMapConverter {

    @JvmStatic
    @TypeConverter
    public fun toMap(value: String): Map<String, String> {
        // A HashMap keeps no key order, so the order of keys in the stored JSON is not kept.
        val map = HashMap<String, String>()

        try {
            val jsonObject = JSONObject(value)
            jsonObject.keys()?.forEach { key ->
                map[key] = jsonObject.getString(key)
            }
        } catch (e: JSONException) {
            TWXLogger.error(e)
        }
        return map
    }

    @JvmStatic
    @TypeConverter
    public fun toString(value: Map<String, String>?): String {
        // A null map is stored as "{}", which toMap reads back as an empty map.
        return if (value == null) JSONObject().toString() else JSONObject(value).toString()
    }
}
