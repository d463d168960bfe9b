/*
 * Converts between java.util.Date and the Long millisecond value Room stores, in both directions,
 * so that a null on either side stays null.
 */
package com.allalin.articlelibrary.data.room.converter

import androidx.room.TypeConverter
import java.util.Date

public object DateTypeConverter {

    @JvmStatic
    @TypeConverter
    public fun toDate(value: Long?): Date? {
        // A NULL column stays null rather than becoming the epoch.
        return if (value == null) null else Date(value)
    }

    @JvmStatic
    @TypeConverter
    public fun toLong(value: Date?): Long? {
        return value?.time
    }
}
