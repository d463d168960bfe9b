/*
 * Room entity of the analytics table, whose properties map to same-named columns except sessionId,
 * which is stored as session_id.
 */
package com.allalin.articlelibrary.data.room.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One analytics event waiting to be sent: the event name and its payload as JSON. sessionId stays
 * null until a dispatch claims the row; the row id gives the insert order.
 */
@Entity(tableName = "analytics")
class TWXAnalytics {
    /**
     * An id of 0 lets SQLite assign the next key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var json: String? = null

    var event: String? = null

    @ColumnInfo(name = "session_id")
    var sessionId: String? = null

    // Milliseconds since the epoch when the event was created; the queries sort on it.
    var timestamp: Long = System.currentTimeMillis()
}
