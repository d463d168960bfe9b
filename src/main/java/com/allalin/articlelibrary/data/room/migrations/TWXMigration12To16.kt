/*
 * Moves the schema from version 12 straight to 16: it creates item_styles, drops cell_styles,
 * rebuilds content_items through TWXSQLiteHelper.alterTable, and then recreates the three indexes
 * on content_items. The steps run in this order so that the indexes are built against the rebuilt
 * table.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.allalin.articlelibrary.data.room.migrations.helper.TWXSQLiteHelper

internal class TWXMigration12To16 : Migration(12, 16) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `item_styles` (`id` TEXT NOT NULL, `coll_span` REAL NOT NULL, `project_id` TEXT, `row_span` REAL NOT NULL, `row_height` REAL NOT NULL, `background_color` TEXT, `image_layers` TEXT, `text_layers` TEXT, `line_layers` TEXT, `status_layers` TEXT, `toc_style` TEXT, PRIMARY KEY(`id`))")
        // This method copies no rows from cell_styles into item_styles, and a plain DROP TABLE
        // fails if cell_styles is absent, which aborts the migration.
        database.execSQL("DROP TABLE cell_styles")
        // The target definition keeps collection_id, project_id and cell_style_id, which the
        // indexes below need, and declares a foreign key only to projects.
        TWXSQLiteHelper.alterTable(
            database, "content_items",
            "CREATE TABLE IF NOT EXISTS `content_items` (`id` TEXT NOT NULL, `project_id` TEXT, `collection_id` TEXT, `cell_style_id` TEXT, `target_content_item_id` TEXT, `target_collection_id` TEXT, `name` TEXT, `title` TEXT, `article_url` TEXT, `sharing_text` TEXT, `is_free` INTEGER NOT NULL, `is_most_recent` INTEGER NOT NULL, `product_identifier` TEXT, `content_size` INTEGER NOT NULL, `content_version` INTEGER NOT NULL, `last_visit` INTEGER, `show_in_toc` INTEGER NOT NULL, `show_in_browse` INTEGER NOT NULL, `show_in_detail` INTEGER NOT NULL, `has_content` INTEGER NOT NULL, `content_data` TEXT, `content_url_string` TEXT, `content_type` TEXT, `content_template` TEXT, `text_library` TEXT, `image_library` TEXT, `disk_usage` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, `purchase_info` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
            arrayOf(
                "author", "category", "tagline", "cover_image_url", "toc_image_url", "created_on",
                "published_on", "title_text", "subtitle_text", "toc_title_text", "toc_subtitle_text",
                "cover_image_url_offine", "search_title_text", "search_subitle_text", "status"
            )
        )
        // Dropping with IF EXISTS first lets the CREATE INDEX statements below, which have no IF
        // NOT EXISTS, succeed whether or not the old indexes survived the rebuild.
        database.execSQL("DROP INDEX IF EXISTS collection_item")
        database.execSQL("DROP INDEX IF EXISTS cell_style_item")
        database.execSQL("DROP INDEX IF EXISTS project_item")
        database.execSQL("CREATE INDEX collection_item ON content_items('collection_id');")
        database.execSQL("CREATE INDEX project_item ON content_items('project_id');")
        database.execSQL("CREATE INDEX cell_style_item ON content_items('cell_style_id');")
    }
}
