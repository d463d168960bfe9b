/*
 * Adds blur_when_in_background to projects as NOT NULL; SQLite needs the default 0 for that, and
 * existing rows get 0.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal class TWXMigration24To25 : Migration(24, 25) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("ALTER TABLE `projects` ADD COLUMN `blur_when_in_background` INTEGER NOT NULL DEFAULT 0")
    }
}
