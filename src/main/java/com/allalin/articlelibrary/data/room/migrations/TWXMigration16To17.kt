/*
 * Replaces the analytics_views and analytics_sessions tables with a single analytics_data table
 * whose id autoincrements; no rows are carried over, and either DROP fails if its table is
 * missing.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal class TWXMigration16To17 : Migration(16, 17) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS  `analytics_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `provider` TEXT, `event` TEXT, `session_id` TEXT)")
        database.execSQL("DROP TABLE `analytics_views`")
        database.execSQL("DROP TABLE `analytics_sessions`")
    }
}
