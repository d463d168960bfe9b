/*
 * Adds show_unpublished to projects as a nullable integer; existing projects read 0 from its
 * default.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal class TWXMigration21To22 : Migration(21, 22) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `projects` ADD COLUMN `show_unpublished` INTEGER DEFAULT 0")
    }
}
