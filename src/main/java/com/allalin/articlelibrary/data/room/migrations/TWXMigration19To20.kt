/*
 * Adds published_on to collections and content_items, background_image to collection_styles, and
 * two downloads style id columns to projects.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal class TWXMigration19To20 : Migration(19, 20) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Without NOT NULL this column stays nullable, but rows present now read 0 from the
        // default.
        database.execSQL("ALTER TABLE `collections` ADD COLUMN `published_on` INTEGER DEFAULT 0")
        database.execSQL("ALTER TABLE `content_items` ADD COLUMN `published_on` INTEGER DEFAULT 0")
        database.execSQL("ALTER TABLE `collection_styles` ADD COLUMN `background_image` TEXT")
        database.execSQL("ALTER TABLE `projects` ADD COLUMN `downloads_cell_style_id` TEXT DEFAULT NULL")
        database.execSQL("ALTER TABLE `projects` ADD COLUMN `downloads_collection_style_id` TEXT DEFAULT NULL")
    }
}
