/*
 * Room entity of the analyticsData table; with no ColumnInfo, every column keeps its property
 * name, sessionId included.
 */
package com.allalin.articlelibrary.data.room.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A stored analytics event of the `analyticsData` table, read by TWXAnalyticsDataDao in the same
 * way as TWXAnalytics: sessionId is null until a dispatch claims the row.
 */
@Entity(tableName = "analyticsData")
class TWXAnalyticsData {
    /**
     * An id of 0 makes SQLite assign the next key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var json: String? = null

    var event: String? = null

    var sessionId: String? = null

    // Milliseconds since the epoch when the event was created.
    var timestamp: Long = System.currentTimeMillis()
}
