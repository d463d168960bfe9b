/*
 * Adds a nullable created_on column to collections; rows already stored read 0 from its default.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal class TWXMigration20To21 : Migration(20, 21) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `collections` ADD COLUMN `created_on` INTEGER DEFAULT 0")
    }
}
