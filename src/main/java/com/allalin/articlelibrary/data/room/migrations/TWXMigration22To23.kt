/*
 * Rebuilds projects by creating projectsnew, copying rows into it, dropping projects and renaming
 * the copy, now keeping the downloads_cell_style_id and downloads_collection_style_id columns.
 * show_unpublished is left out of the copy and added back afterwards as NOT NULL with default 0,
 * so values stored before this step are not carried over and every row reads 0.
 */
package com.allalin.articlelibrary.data.room.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal class TWXMigration22To23 : Migration(22, 23) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `projectsnew`  (`id` TEXT NOT NULL, `title_font_id` TEXT, `is_favourite` INTEGER NOT NULL, `last_visit` INTEGER, `qrCodeUri` TEXT, `name` TEXT, `mode` TEXT, `json_etag` TEXT, `resource_etag` TEXT, `title` TEXT, `subscription_type` TEXT, `summary` TEXT, `logo_url` TEXT, `nav_bar_foreground_color` TEXT, `nav_bar_background_color` TEXT, `nav_bar_tint_color` TEXT, `app_tint_color` TEXT, `support_email` TEXT, `prompt_for_app_store_rating` INTEGER NOT NULL, `allow_social_sharing` INTEGER NOT NULL, `google_analytics_key` TEXT, `next_full_reload` INTEGER, `supported_orientations` TEXT, `entitlements_url` TEXT, `entitlements_url_style` TEXT, `entitlements_auto_logout` INTEGER NOT NULL, `entitlements_login_title` TEXT, `entitlements_logout_title` TEXT, `entitlement_token` TEXT, `title_font_size` REAL NOT NULL, `offline_mode` INTEGER NOT NULL, `privacy_policy_button_title` TEXT, `privacy_policy_url` TEXT, `keep_all_data_offline` INTEGER NOT NULL, `entitlements_login_description` TEXT, `entitlements_logout_description` TEXT, `search_cell_style_id` TEXT, `search_collection_style_id` TEXT, `downloads_cell_style_id` TEXT, `downloads_collection_style_id` TEXT, `use_hamburger_menu` INTEGER NOT NULL, `hamburger_menu_width` REAL NOT NULL, `hamburger_menu_height` REAL NOT NULL, `owner` TEXT, PRIMARY KEY(`id`))\n")
        // The SELECT list maps to the CREATE columns by position and must keep the same order; it
        // cannot name show_unpublished, because projectsnew has no such column yet.
        database.execSQL("INSERT INTO `projectsnew` select `id`, `title_font_id`, `is_favourite`, `last_visit`, `qrCodeUri`, `name`, `mode`, `json_etag`, `resource_etag`, `title`, `subscription_type`, `summary`, `logo_url`, `nav_bar_foreground_color`, `nav_bar_background_color`, `nav_bar_tint_color`, `app_tint_color`, `support_email`, `prompt_for_app_store_rating`, `allow_social_sharing`, `google_analytics_key`, `next_full_reload`, `supported_orientations`, `entitlements_url`, `entitlements_url_style`, `entitlements_auto_logout` , `entitlements_login_title`, `entitlements_logout_title`, `entitlement_token`, `title_font_size`, `offline_mode`, `privacy_policy_button_title`, `privacy_policy_url`, `keep_all_data_offline`, `entitlements_login_description`, `entitlements_logout_description`, `search_cell_style_id`, `search_collection_style_id`, `downloads_cell_style_id`, `downloads_collection_style_id`, `use_hamburger_menu`, `hamburger_menu_width`, `hamburger_menu_height`, `owner` FROM `projects`")
        // Enforcement is switched off only around dropping projects, since content_items holds a
        // foreign key to projects(id).
        database.execSQL("PRAGMA foreign_keys=off")
        database.execSQL("DROP TABLE projects")
        database.execSQL("PRAGMA foreign_keys=on")
        database.execSQL("ALTER TABLE `projectsnew` RENAME TO `projects`")
        // This is added after the rename so the copy above needs no value for it; SQLite requires
        // the non-null default for a NOT NULL added column.
        database.execSQL("ALTER TABLE `projects` ADD COLUMN `show_unpublished` INTEGER NOT NULL DEFAULT 0")
    }
}
