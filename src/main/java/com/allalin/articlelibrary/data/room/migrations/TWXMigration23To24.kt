/*
 * Takes the schema from version 23 to 24 by adding a hamburger-menu flag to collections and
 * creating the two analytics event tables.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal class TWXMigration23To24 : Migration(23, 24) {
    /**
     * SQLite adds a NOT NULL column only when it has a non-null default, hence the DEFAULT 0.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        // Existing collections are not the hamburger menu collection.
        database.execSQL("ALTER TABLE `collections` ADD COLUMN `is_hamburger_menu` INTEGER NOT NULL DEFAULT 0")
        // The event tables of TWXAnalyticsDao and TWXAnalyticsDataDao start empty; analytics_data
        // from 16 to 17 is left as it is.
        database.execSQL("CREATE TABLE IF NOT EXISTS `analytics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `event` TEXT, `session_id` TEXT, `timestamp` INTEGER NOT NULL)")
        // IF NOT EXISTS leaves a table that is already present untouched, rows and all.
        database.execSQL("CREATE TABLE IF NOT EXISTS `analyticsData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `event` TEXT, `sessionId` TEXT, `timestamp` INTEGER NOT NULL)")
    }
}
