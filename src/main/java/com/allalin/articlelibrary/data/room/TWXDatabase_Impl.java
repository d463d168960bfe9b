/*
 * Room's implementation of TWXDatabase. createOpenHelper gives Room a delegate whose hooks create,
 * drop, open and validate the nine tables, and wraps that delegate in the SQLite helper from the
 * configured factory. On every open the delegate turns on foreign keys and starts invalidation
 * tracking before any user callback runs. Each DAO getter builds its implementation once, under a
 * lock on this database, and returns that same instance afterwards. clearAllTables empties every
 * table in one transaction with foreign key checks put off until commit, then checkpoints and
 * vacuums. Table names, columns and indices must agree across createAllTables, onValidateSchema,
 * dropAllTables, clearAllTables and the invalidation tracker, or a step that uses the odd one out
 * fails.
 */
package com.allalin.articlelibrary.data.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDao;
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDataDao;
import com.allalin.articlelibrary.data.room.dao.TWXAnalyticsDataDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao;
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao;
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao;
import com.allalin.articlelibrary.data.room.dao.TWXDurationDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao;
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao;
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao_Impl;
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao;
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao_Impl;
import com.allalin.articlelibrary.data.room.dao.items.TWXBrowseDao;
import com.allalin.articlelibrary.data.room.dao.items.TWXBrowseDao_Impl;
import com.allalin.articlelibrary.data.room.dao.items.TWXDetailDao;
import com.allalin.articlelibrary.data.room.dao.items.TWXDetailDao_Impl;
import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao;
import com.allalin.articlelibrary.data.room.dao.items.TWXSearchDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database behind TWXDatabase, version 25: createAllTables makes the schema that the DAO
 * implementations read, and onValidateSchema checks that a migrated database (12 to 25 through
 * TWXDatabaseHelper.migrations) ended up with that same schema.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXDatabase_Impl extends TWXDatabase {
  // The DAO fields start null and are set once by their getters. volatile lets the unlocked first
  // check in each getter see a fully built instance even when another thread wrote it.
  private volatile TWXBrowseDao _tWXBrowseDao;

  private volatile TWXDetailDao _tWXDetailDao;

  private volatile TWXSearchDao _tWXSearchDao;

  // Backs itemStyleDao(); the getter's name differs from the type's.
  private volatile TWXNewItemStyleDao _tWXNewItemStyleDao;

  private volatile TWXCollectionStyleDao _tWXCollectionStyleDao;

  // Backs itemDao().
  private volatile TWXContentItemDao _tWXContentItemDao;

  private volatile TWXFontsDao _tWXFontsDao;

  // Backs analyticsData(), while analytics() returns _tWXAnalyticsDao; the getters follow neither
  // field's name.
  private volatile TWXAnalyticsDataDao _tWXAnalyticsDataDao;

  private volatile TWXProjectsDao _tWXProjectsDao;

  private volatile TWXDurationDao _tWXDurationDao;

  private volatile TWXCollectionsDao _tWXCollectionsDao;

  private volatile TWXAnalyticsDao _tWXAnalyticsDao;

  // Room calls this once while it sets up the database object. The returned helper opens the file
  // only when a database is first asked for, and the hooks below run through its callback.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 25 is the schema version that RoomOpenHelper compares with the file's user version to choose
    // between create, migrate and a plain open. The two hash strings passed after this delegate
    // are the same string that createAllTables inserts. On open Room accepts a stored hash equal
    // to either of them and otherwise throws IllegalStateException.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(25) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only when the file has no schema yet. Each column's type and NOT NULL flag here
        // must match its TableInfo.Column in onValidateSchema, or a database that was migrated to
        // this version fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collection_styles` (`id` TEXT NOT NULL, `projectId` TEXT, `numberOfColumns` INTEGER NOT NULL, `allowSwipingInDetailView` INTEGER NOT NULL, `showScrollbars` INTEGER NOT NULL, `paddingTop` REAL NOT NULL, `paddingRight` REAL NOT NULL, `paddingBottom` REAL NOT NULL, `paddingLeft` REAL NOT NULL, `spacingHorizontal` INTEGER NOT NULL, `spacingVertical` INTEGER NOT NULL, `scrollDirection` TEXT, `backgroundColor` TEXT, `textColor` TEXT, `background_image` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `fonts` (`id` TEXT NOT NULL, `fontType` TEXT, `checksum` TEXT, `projectId` TEXT, PRIMARY KEY(`id`))");
        // analytics and analyticsData have the same shape except for the session column,
        // session_id here and sessionId there. AUTOINCREMENT keeps SQLite from reusing the id of a
        // deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `analytics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `event` TEXT, `session_id` TEXT, `timestamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `analyticsData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `json` TEXT, `event` TEXT, `sessionId` TEXT, `timestamp` INTEGER NOT NULL)");
        // 46 columns, the capacity of _columnsProjects; last_visit and next_full_reload are its
        // only nullable INTEGER columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `projects` (`id` TEXT NOT NULL, `title_font_id` TEXT, `is_favourite` INTEGER NOT NULL, `last_visit` INTEGER, `qrCodeUri` TEXT, `name` TEXT, `mode` TEXT, `json_etag` TEXT, `resource_etag` TEXT, `title` TEXT, `subscription_type` TEXT, `summary` TEXT, `logo_url` TEXT, `nav_bar_foreground_color` TEXT, `nav_bar_background_color` TEXT, `nav_bar_tint_color` TEXT, `app_tint_color` TEXT, `support_email` TEXT, `prompt_for_app_store_rating` INTEGER NOT NULL, `allow_social_sharing` INTEGER NOT NULL, `google_analytics_key` TEXT, `next_full_reload` INTEGER, `supported_orientations` TEXT, `entitlements_url` TEXT, `entitlements_url_style` TEXT, `entitlements_auto_logout` INTEGER NOT NULL, `entitlements_login_title` TEXT, `entitlements_logout_title` TEXT, `entitlement_token` TEXT, `title_font_size` REAL NOT NULL, `offline_mode` INTEGER NOT NULL, `privacy_policy_button_title` TEXT, `privacy_policy_url` TEXT, `keep_all_data_offline` INTEGER NOT NULL, `entitlements_login_description` TEXT, `entitlements_logout_description` TEXT, `search_cell_style_id` TEXT, `search_collection_style_id` TEXT, `downloads_cell_style_id` TEXT, `downloads_collection_style_id` TEXT, `use_hamburger_menu` INTEGER NOT NULL, `hamburger_menu_width` REAL NOT NULL, `hamburger_menu_height` REAL NOT NULL, `owner` TEXT, `show_unpublished` INTEGER NOT NULL, `blur_when_in_background` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `durations` (`id` TEXT NOT NULL, `projectId` TEXT, `title` TEXT, `summary` TEXT, `productIdentifier` TEXT, PRIMARY KEY(`id`))");
        // 21 columns. is_free is nullable here, while content_items declares its is_free NOT NULL;
        // project_id has no foreign key here.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collections` (`id` TEXT NOT NULL, `collection_style_id` TEXT, `project_id` TEXT, `name` TEXT, `title` TEXT, `is_free` INTEGER, `is_most_recent` INTEGER NOT NULL, `is_root` INTEGER NOT NULL, `requires_entitlements` INTEGER NOT NULL, `product_identifier` TEXT, `sort_mode` TEXT, `open_collection_as` TEXT, `previous_open_collection_as` TEXT, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, `purchase_info` TEXT, `is_offline` INTEGER NOT NULL, `is_atomic` INTEGER NOT NULL, `published_on` INTEGER, `created_on` INTEGER, `is_hamburger_menu` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_styles` (`id` TEXT NOT NULL, `coll_span` REAL NOT NULL, `project_id` TEXT, `row_span` REAL NOT NULL, `row_height` REAL NOT NULL, `background_color` TEXT, `image_layers` TEXT, `text_layers` TEXT, `line_layers` TEXT, `status_layers` TEXT, `toc_style` TEXT, PRIMARY KEY(`id`))");
        // The only table with a foreign key: a non-null project_id must name an existing projects
        // row, so an item can only be inserted after its project. A NULL project_id passes the
        // check because the column is nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `content_items` (`id` TEXT NOT NULL, `project_id` TEXT, `collection_id` TEXT, `cell_style_id` TEXT, `target_content_item_id` TEXT, `target_collection_id` TEXT, `name` TEXT, `title` TEXT, `article_url` TEXT, `sharing_text` TEXT, `is_free` INTEGER NOT NULL, `is_most_recent` INTEGER NOT NULL, `product_identifier` TEXT, `content_size` INTEGER NOT NULL, `content_version` INTEGER NOT NULL, `last_visit` INTEGER, `show_in_toc` INTEGER NOT NULL, `show_in_browse` INTEGER NOT NULL, `show_in_detail` INTEGER NOT NULL, `has_content` INTEGER NOT NULL, `content_data` TEXT, `content_url_string` TEXT, `content_type` TEXT, `content_template` TEXT, `text_library` TEXT, `image_library` TEXT, `disk_usage` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `purchase_title` TEXT, `purchase_info` TEXT, `published_on` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`project_id`) REFERENCES `projects`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // onValidateSchema checks these three indices by name and column, so a migration must
        // create them with exactly these names.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `collection_item` ON `content_items` (`collection_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `project_item` ON `content_items` (`project_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `cell_style_item` ON `content_items` (`cell_style_id`)");
        // room_master_table is not one of the entity tables. dropAllTables never drops it and
        // clearAllTables never empties it, and Room reads its stored identity hash back on every
        // later open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE lets this run again after a destructive migration, because dropAllTables left
        // the old row in place.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7e21b30be8e1f033296e43892fb1e719')");
      }

      // Room calls this for a destructive migration and then calls createAllTables. The callbacks
      // hear of it only after all nine tables are gone.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `collection_styles`");
        _db.execSQL("DROP TABLE IF EXISTS `fonts`");
        _db.execSQL("DROP TABLE IF EXISTS `analytics`");
        _db.execSQL("DROP TABLE IF EXISTS `analyticsData`");
        _db.execSQL("DROP TABLE IF EXISTS `projects`");
        _db.execSQL("DROP TABLE IF EXISTS `durations`");
        _db.execSQL("DROP TABLE IF EXISTS `collections`");
        _db.execSQL("DROP TABLE IF EXISTS `item_styles`");
        _db.execSQL("DROP TABLE IF EXISTS `content_items`");
        // mCallbacks holds the callbacks added on the database builder and may be null, so every
        // loop over it is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks can seed data there; a plain open
      // or a migration does not reach it.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // content_items refers to projects, so a project can only be removed after its items.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection; it needs mDatabase set and runs
        // before the user callbacks.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before any migration step runs;
        // createInvalidationTracker lists no FTS shadow tables for this schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Room calls this after onValidateSchema accepts the migrated schema; this schema has
      // nothing to add at that point.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      /**
       * Compares each table with what createAllTables makes: column names, types, NOT NULL,
       * primary key, foreign keys and indices. Default values are not compared, so a column that
       * a migration added with a DEFAULT still matches.
       */
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column is built from its name, type, NOT NULL flag, position in the primary key (1
        // for the single-column key id, 0 elsewhere), default value and origin. Each map's
        // capacity equals its table's column count, 15 here.
        final HashMap<String, TableInfo.Column> _columnsCollectionStyles = new HashMap<String, TableInfo.Column>(15);
        _columnsCollectionStyles.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("projectId", new TableInfo.Column("projectId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("numberOfColumns", new TableInfo.Column("numberOfColumns", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("allowSwipingInDetailView", new TableInfo.Column("allowSwipingInDetailView", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("showScrollbars", new TableInfo.Column("showScrollbars", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("paddingTop", new TableInfo.Column("paddingTop", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("paddingRight", new TableInfo.Column("paddingRight", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("paddingBottom", new TableInfo.Column("paddingBottom", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("paddingLeft", new TableInfo.Column("paddingLeft", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("spacingHorizontal", new TableInfo.Column("spacingHorizontal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("spacingVertical", new TableInfo.Column("spacingVertical", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("scrollDirection", new TableInfo.Column("scrollDirection", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("backgroundColor", new TableInfo.Column("backgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("textColor", new TableInfo.Column("textColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionStyles.put("background_image", new TableInfo.Column("background_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices: TableInfo.equals compares both sets, so the existing table
        // must have none either.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollectionStyles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollectionStyles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCollectionStyles = new TableInfo("collection_styles", _columnsCollectionStyles, _foreignKeysCollectionStyles, _indicesCollectionStyles);
        final TableInfo _existingCollectionStyles = TableInfo.read(_db, "collection_styles");
        // Returns at the first mismatch, so one failure hides any differences in the tables that
        // are checked later.
        if (! _infoCollectionStyles.equals(_existingCollectionStyles)) {
          // The message is the table name and "(", then the expected and the found TableInfo.
          // RoomOpenHelper turns a false result into an IllegalStateException, so the database
          // does not open.
          return new RoomOpenHelper.ValidationResult(false, "collection_styles(" + "\n"
                  + " Expected:\n" + _infoCollectionStyles + "\n"
                  + " Found:\n" + _existingCollectionStyles);
        }
        // projectId is camelCase here, as in collection_styles and durations, while collections,
        // item_styles and content_items use project_id; each name must match its created column
        // exactly.
        final HashMap<String, TableInfo.Column> _columnsFonts = new HashMap<String, TableInfo.Column>(4);
        _columnsFonts.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFonts.put("fontType", new TableInfo.Column("fontType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFonts.put("checksum", new TableInfo.Column("checksum", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFonts.put("projectId", new TableInfo.Column("projectId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFonts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFonts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFonts = new TableInfo("fonts", _columnsFonts, _foreignKeysFonts, _indicesFonts);
        final TableInfo _existingFonts = TableInfo.read(_db, "fonts");
        if (! _infoFonts.equals(_existingFonts)) {
          return new RoomOpenHelper.ValidationResult(false, "fonts(" + "\n"
                  + " Expected:\n" + _infoFonts + "\n"
                  + " Found:\n" + _existingFonts);
        }
        final HashMap<String, TableInfo.Column> _columnsAnalytics = new HashMap<String, TableInfo.Column>(5);
        // As in the TEXT-keyed tables, id is primary key position 1 and NOT NULL; timestamp is the
        // only other required column.
        _columnsAnalytics.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalytics.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalytics.put("event", new TableInfo.Column("event", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalytics.put("session_id", new TableInfo.Column("session_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalytics.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnalytics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnalytics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnalytics = new TableInfo("analytics", _columnsAnalytics, _foreignKeysAnalytics, _indicesAnalytics);
        final TableInfo _existingAnalytics = TableInfo.read(_db, "analytics");
        if (! _infoAnalytics.equals(_existingAnalytics)) {
          return new RoomOpenHelper.ValidationResult(false, "analytics(" + "\n"
                  + " Expected:\n" + _infoAnalytics + "\n"
                  + " Found:\n" + _existingAnalytics);
        }
        final HashMap<String, TableInfo.Column> _columnsAnalyticsData = new HashMap<String, TableInfo.Column>(5);
        _columnsAnalyticsData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsData.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsData.put("event", new TableInfo.Column("event", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // sessionId, not the session_id of analytics; names are compared exactly, so the two
        // tables cannot share one column list.
        _columnsAnalyticsData.put("sessionId", new TableInfo.Column("sessionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnalyticsData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnalyticsData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnalyticsData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnalyticsData = new TableInfo("analyticsData", _columnsAnalyticsData, _foreignKeysAnalyticsData, _indicesAnalyticsData);
        final TableInfo _existingAnalyticsData = TableInfo.read(_db, "analyticsData");
        if (! _infoAnalyticsData.equals(_existingAnalyticsData)) {
          return new RoomOpenHelper.ValidationResult(false, "analyticsData(" + "\n"
                  + " Expected:\n" + _infoAnalyticsData + "\n"
                  + " Found:\n" + _existingAnalyticsData);
        }
        // The longest check, with one entry for each of the 46 columns in the CREATE TABLE
        // statement. A column added there needs its entry here too, and the other way round.
        final HashMap<String, TableInfo.Column> _columnsProjects = new HashMap<String, TableInfo.Column>(46);
        _columnsProjects.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("title_font_id", new TableInfo.Column("title_font_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("is_favourite", new TableInfo.Column("is_favourite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("last_visit", new TableInfo.Column("last_visit", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("qrCodeUri", new TableInfo.Column("qrCodeUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("mode", new TableInfo.Column("mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("json_etag", new TableInfo.Column("json_etag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("resource_etag", new TableInfo.Column("resource_etag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("subscription_type", new TableInfo.Column("subscription_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("logo_url", new TableInfo.Column("logo_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("nav_bar_foreground_color", new TableInfo.Column("nav_bar_foreground_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("nav_bar_background_color", new TableInfo.Column("nav_bar_background_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("nav_bar_tint_color", new TableInfo.Column("nav_bar_tint_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("app_tint_color", new TableInfo.Column("app_tint_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("support_email", new TableInfo.Column("support_email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("prompt_for_app_store_rating", new TableInfo.Column("prompt_for_app_store_rating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("allow_social_sharing", new TableInfo.Column("allow_social_sharing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("google_analytics_key", new TableInfo.Column("google_analytics_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("next_full_reload", new TableInfo.Column("next_full_reload", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("supported_orientations", new TableInfo.Column("supported_orientations", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_url", new TableInfo.Column("entitlements_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_url_style", new TableInfo.Column("entitlements_url_style", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_auto_logout", new TableInfo.Column("entitlements_auto_logout", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_login_title", new TableInfo.Column("entitlements_login_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_logout_title", new TableInfo.Column("entitlements_logout_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlement_token", new TableInfo.Column("entitlement_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // title_font_size and the two hamburger menu sizes are REAL NOT NULL, so SQLite requires a
        // migration that adds them to give a non-null DEFAULT for the rows already there.
        _columnsProjects.put("title_font_size", new TableInfo.Column("title_font_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("offline_mode", new TableInfo.Column("offline_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("privacy_policy_button_title", new TableInfo.Column("privacy_policy_button_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("privacy_policy_url", new TableInfo.Column("privacy_policy_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("keep_all_data_offline", new TableInfo.Column("keep_all_data_offline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_login_description", new TableInfo.Column("entitlements_login_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("entitlements_logout_description", new TableInfo.Column("entitlements_logout_description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("search_cell_style_id", new TableInfo.Column("search_cell_style_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("search_collection_style_id", new TableInfo.Column("search_collection_style_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("downloads_cell_style_id", new TableInfo.Column("downloads_cell_style_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("downloads_collection_style_id", new TableInfo.Column("downloads_collection_style_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("use_hamburger_menu", new TableInfo.Column("use_hamburger_menu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("hamburger_menu_width", new TableInfo.Column("hamburger_menu_width", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("hamburger_menu_height", new TableInfo.Column("hamburger_menu_height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("owner", new TableInfo.Column("owner", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("show_unpublished", new TableInfo.Column("show_unpublished", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProjects.put("blur_when_in_background", new TableInfo.Column("blur_when_in_background", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProjects = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProjects = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProjects = new TableInfo("projects", _columnsProjects, _foreignKeysProjects, _indicesProjects);
        final TableInfo _existingProjects = TableInfo.read(_db, "projects");
        if (! _infoProjects.equals(_existingProjects)) {
          return new RoomOpenHelper.ValidationResult(false, "projects(" + "\n"
                  + " Expected:\n" + _infoProjects + "\n"
                  + " Found:\n" + _existingProjects);
        }
        // durations keeps productIdentifier in camelCase; every column but id may be null.
        final HashMap<String, TableInfo.Column> _columnsDurations = new HashMap<String, TableInfo.Column>(5);
        _columnsDurations.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDurations.put("projectId", new TableInfo.Column("projectId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDurations.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDurations.put("summary", new TableInfo.Column("summary", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDurations.put("productIdentifier", new TableInfo.Column("productIdentifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDurations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDurations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDurations = new TableInfo("durations", _columnsDurations, _foreignKeysDurations, _indicesDurations);
        final TableInfo _existingDurations = TableInfo.read(_db, "durations");
        if (! _infoDurations.equals(_existingDurations)) {
          return new RoomOpenHelper.ValidationResult(false, "durations(" + "\n"
                  + " Expected:\n" + _infoDurations + "\n"
                  + " Found:\n" + _existingDurations);
        }
        final HashMap<String, TableInfo.Column> _columnsCollections = new HashMap<String, TableInfo.Column>(21);
        _columnsCollections.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("collection_style_id", new TableInfo.Column("collection_style_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("project_id", new TableInfo.Column("project_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Nullable here, while is_free in content_items is NOT NULL; each table is checked against
        // its own flag.
        _columnsCollections.put("is_free", new TableInfo.Column("is_free", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("is_most_recent", new TableInfo.Column("is_most_recent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("is_root", new TableInfo.Column("is_root", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("requires_entitlements", new TableInfo.Column("requires_entitlements", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("product_identifier", new TableInfo.Column("product_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("sort_mode", new TableInfo.Column("sort_mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("open_collection_as", new TableInfo.Column("open_collection_as", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("previous_open_collection_as", new TableInfo.Column("previous_open_collection_as", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("purchase_title", new TableInfo.Column("purchase_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("purchase_info", new TableInfo.Column("purchase_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("is_offline", new TableInfo.Column("is_offline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("is_atomic", new TableInfo.Column("is_atomic", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("published_on", new TableInfo.Column("published_on", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("created_on", new TableInfo.Column("created_on", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollections.put("is_hamburger_menu", new TableInfo.Column("is_hamburger_menu", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollections = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollections = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCollections = new TableInfo("collections", _columnsCollections, _foreignKeysCollections, _indicesCollections);
        final TableInfo _existingCollections = TableInfo.read(_db, "collections");
        if (! _infoCollections.equals(_existingCollections)) {
          return new RoomOpenHelper.ValidationResult(false, "collections(" + "\n"
                  + " Expected:\n" + _infoCollections + "\n"
                  + " Found:\n" + _existingCollections);
        }
        final HashMap<String, TableInfo.Column> _columnsItemStyles = new HashMap<String, TableInfo.Column>(11);
        _columnsItemStyles.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // coll_span, row_span and row_height are REAL NOT NULL; the columns after them are
        // nullable TEXT.
        _columnsItemStyles.put("coll_span", new TableInfo.Column("coll_span", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("project_id", new TableInfo.Column("project_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("row_span", new TableInfo.Column("row_span", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("row_height", new TableInfo.Column("row_height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("background_color", new TableInfo.Column("background_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("image_layers", new TableInfo.Column("image_layers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("text_layers", new TableInfo.Column("text_layers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("line_layers", new TableInfo.Column("line_layers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("status_layers", new TableInfo.Column("status_layers", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsItemStyles.put("toc_style", new TableInfo.Column("toc_style", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemStyles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemStyles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemStyles = new TableInfo("item_styles", _columnsItemStyles, _foreignKeysItemStyles, _indicesItemStyles);
        final TableInfo _existingItemStyles = TableInfo.read(_db, "item_styles");
        if (! _infoItemStyles.equals(_existingItemStyles)) {
          return new RoomOpenHelper.ValidationResult(false, "item_styles(" + "\n"
                  + " Expected:\n" + _infoItemStyles + "\n"
                  + " Found:\n" + _existingItemStyles);
        }
        // 31 columns; this is the only table whose check also holds a foreign key and indices.
        final HashMap<String, TableInfo.Column> _columnsContentItems = new HashMap<String, TableInfo.Column>(31);
        _columnsContentItems.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("project_id", new TableInfo.Column("project_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("collection_id", new TableInfo.Column("collection_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("cell_style_id", new TableInfo.Column("cell_style_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("target_content_item_id", new TableInfo.Column("target_content_item_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("target_collection_id", new TableInfo.Column("target_collection_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("article_url", new TableInfo.Column("article_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("sharing_text", new TableInfo.Column("sharing_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("is_free", new TableInfo.Column("is_free", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("is_most_recent", new TableInfo.Column("is_most_recent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("product_identifier", new TableInfo.Column("product_identifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("content_size", new TableInfo.Column("content_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("content_version", new TableInfo.Column("content_version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("last_visit", new TableInfo.Column("last_visit", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("show_in_toc", new TableInfo.Column("show_in_toc", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("show_in_browse", new TableInfo.Column("show_in_browse", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("show_in_detail", new TableInfo.Column("show_in_detail", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("has_content", new TableInfo.Column("has_content", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("content_data", new TableInfo.Column("content_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("content_url_string", new TableInfo.Column("content_url_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("content_type", new TableInfo.Column("content_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("content_template", new TableInfo.Column("content_template", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("text_library", new TableInfo.Column("text_library", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("image_library", new TableInfo.Column("image_library", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("disk_usage", new TableInfo.Column("disk_usage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("purchase_title", new TableInfo.Column("purchase_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("purchase_info", new TableInfo.Column("purchase_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContentItems.put("published_on", new TableInfo.Column("published_on", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContentItems = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the parent table, ON DELETE, ON UPDATE, the child columns and the
        // parent columns; both actions are NO ACTION, as in the CREATE TABLE clause.
        _foreignKeysContentItems.add(new TableInfo.ForeignKey("projects", "NO ACTION", "NO ACTION",Arrays.asList("project_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesContentItems = new HashSet<TableInfo.Index>(3);
        // Non-unique, single-column and ascending, each under the name that createAllTables gives
        // it.
        _indicesContentItems.add(new TableInfo.Index("collection_item", false, Arrays.asList("collection_id"), Arrays.asList("ASC")));
        _indicesContentItems.add(new TableInfo.Index("project_item", false, Arrays.asList("project_id"), Arrays.asList("ASC")));
        _indicesContentItems.add(new TableInfo.Index("cell_style_item", false, Arrays.asList("cell_style_id"), Arrays.asList("ASC")));
        final TableInfo _infoContentItems = new TableInfo("content_items", _columnsContentItems, _foreignKeysContentItems, _indicesContentItems);
        final TableInfo _existingContentItems = TableInfo.read(_db, "content_items");
        if (! _infoContentItems.equals(_existingContentItems)) {
          return new RoomOpenHelper.ValidationResult(false, "content_items(" + "\n"
                  + " Expected:\n" + _infoContentItems + "\n"
                  + " Found:\n" + _existingContentItems);
        }
        // Reached only when all nine tables match; after this Room records the identity hash and
        // the new version.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7e21b30be8e1f033296e43892fb1e719", "7e21b30be8e1f033296e43892fb1e719");
    // The file name comes from the builder configuration; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory is the one set on the builder, or Room's framework SQLite factory when none was
    // set.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views. The nine names
    // listed are the tables whose writes notify observers, and they must match the tables that are
    // created.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "collection_styles","fonts","analytics","analyticsData","projects","durations","collections","item_styles","content_items");
  }

  @Override
  public void clearAllTables() {
    // Throws IllegalStateException on the main thread unless the builder allowed main-thread
    // queries.
    super.assertNotMainThread();
    // The deletes run directly on this database, but the transaction goes through the RoomDatabase
    // methods; when the outermost transaction ends, they let the invalidation tracker tell
    // observers of the emptied tables.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // The order relies on that deferral: projects is emptied while content_items rows still
      // refer to it, and the foreign key is only tested at commit, when both tables are empty.
      _db.execSQL("DELETE FROM `collection_styles`");
      _db.execSQL("DELETE FROM `fonts`");
      _db.execSQL("DELETE FROM `analytics`");
      _db.execSQL("DELETE FROM `analyticsData`");
      _db.execSQL("DELETE FROM `projects`");
      _db.execSQL("DELETE FROM `durations`");
      _db.execSQL("DELETE FROM `collections`");
      _db.execSQL("DELETE FROM `item_styles`");
      _db.execSQL("DELETE FROM `content_items`");
      // Without this mark, endTransaction rolls back every delete.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws. It then rolls back, and on old devices it turns foreign
      // key checks back on.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Copies the write-ahead log back into the database file; the cursor is closed at once, as
      // only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller already had
      // one open around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO implementation lists the converter classes it needs. Room checks these lists
    // against the converters given to the builder and fails when one is missing.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TWXBrowseDao.class, TWXBrowseDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TWXDetailDao.class, TWXDetailDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TWXSearchDao.class, TWXSearchDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TWXNewItemStyleDao.class, TWXNewItemStyleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TWXCollectionStyleDao.class, TWXCollectionStyleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TWXContentItemDao.class, TWXContentItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TWXFontsDao.class, TWXFontsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TWXAnalyticsDataDao.class, TWXAnalyticsDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TWXProjectsDao.class, TWXProjectsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TWXDurationDao.class, TWXDurationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TWXCollectionsDao.class, TWXCollectionsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TWXAnalyticsDao.class, TWXAnalyticsDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty: this schema uses no auto-migrations, so every step between versions comes from
    // migrations given to the builder.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public TWXBrowseDao browseDao() {
    // Double-checked locking: the unlocked read returns an existing DAO without blocking, and the
    // check is repeated under the lock on this, so two threads arriving together still create only
    // one TWXBrowseDao_Impl.
    if (_tWXBrowseDao != null) {
      return _tWXBrowseDao;
    } else {
      synchronized(this) {
        if(_tWXBrowseDao == null) {
          _tWXBrowseDao = new TWXBrowseDao_Impl(this);
        }
        return _tWXBrowseDao;
      }
    }
  }

  // Same pattern as browseDao. The lock is the database object, shared with every other getter
  // here, so first calls to different DAOs briefly wait on one another.
  @Override
  public TWXDetailDao detailDao() {
    if (_tWXDetailDao != null) {
      return _tWXDetailDao;
    } else {
      synchronized(this) {
        if(_tWXDetailDao == null) {
          _tWXDetailDao = new TWXDetailDao_Impl(this);
        }
        return _tWXDetailDao;
      }
    }
  }

  @Override
  public TWXSearchDao searchDao() {
    if (_tWXSearchDao != null) {
      return _tWXSearchDao;
    } else {
      synchronized(this) {
        if(_tWXSearchDao == null) {
          _tWXSearchDao = new TWXSearchDao_Impl(this);
        }
        return _tWXSearchDao;
      }
    }
  }

  @Override
  public TWXNewItemStyleDao itemStyleDao() {
    if (_tWXNewItemStyleDao != null) {
      return _tWXNewItemStyleDao;
    } else {
      synchronized(this) {
        if(_tWXNewItemStyleDao == null) {
          _tWXNewItemStyleDao = new TWXNewItemStyleDao_Impl(this);
        }
        return _tWXNewItemStyleDao;
      }
    }
  }

  @Override
  public TWXCollectionStyleDao collectionStyleDao() {
    if (_tWXCollectionStyleDao != null) {
      return _tWXCollectionStyleDao;
    } else {
      synchronized(this) {
        if(_tWXCollectionStyleDao == null) {
          _tWXCollectionStyleDao = new TWXCollectionStyleDao_Impl(this);
        }
        return _tWXCollectionStyleDao;
      }
    }
  }

  @Override
  public TWXContentItemDao itemDao() {
    if (_tWXContentItemDao != null) {
      return _tWXContentItemDao;
    } else {
      synchronized(this) {
        if(_tWXContentItemDao == null) {
          _tWXContentItemDao = new TWXContentItemDao_Impl(this);
        }
        return _tWXContentItemDao;
      }
    }
  }

  @Override
  public TWXFontsDao fontsDao() {
    if (_tWXFontsDao != null) {
      return _tWXFontsDao;
    } else {
      synchronized(this) {
        if(_tWXFontsDao == null) {
          _tWXFontsDao = new TWXFontsDao_Impl(this);
        }
        return _tWXFontsDao;
      }
    }
  }

  // Returns _tWXAnalyticsDataDao; analytics() further down returns the other analytics DAO.
  @Override
  public TWXAnalyticsDataDao analyticsData() {
    if (_tWXAnalyticsDataDao != null) {
      return _tWXAnalyticsDataDao;
    } else {
      synchronized(this) {
        if(_tWXAnalyticsDataDao == null) {
          _tWXAnalyticsDataDao = new TWXAnalyticsDataDao_Impl(this);
        }
        return _tWXAnalyticsDataDao;
      }
    }
  }

  @Override
  public TWXProjectsDao projectsDao() {
    if (_tWXProjectsDao != null) {
      return _tWXProjectsDao;
    } else {
      synchronized(this) {
        if(_tWXProjectsDao == null) {
          _tWXProjectsDao = new TWXProjectsDao_Impl(this);
        }
        return _tWXProjectsDao;
      }
    }
  }

  @Override
  public TWXDurationDao durationDao() {
    if (_tWXDurationDao != null) {
      return _tWXDurationDao;
    } else {
      synchronized(this) {
        if(_tWXDurationDao == null) {
          _tWXDurationDao = new TWXDurationDao_Impl(this);
        }
        return _tWXDurationDao;
      }
    }
  }

  @Override
  public TWXCollectionsDao collectionsDao() {
    if (_tWXCollectionsDao != null) {
      return _tWXCollectionsDao;
    } else {
      synchronized(this) {
        if(_tWXCollectionsDao == null) {
          _tWXCollectionsDao = new TWXCollectionsDao_Impl(this);
        }
        return _tWXCollectionsDao;
      }
    }
  }

  @Override
  public TWXAnalyticsDao analytics() {
    // Like every getter here, this passes the database to the DAO's constructor, and the field
    // keeps that one DAO for as long as this database object exists.
    if (_tWXAnalyticsDao != null) {
      return _tWXAnalyticsDao;
    } else {
      synchronized(this) {
        if(_tWXAnalyticsDao == null) {
          _tWXAnalyticsDao = new TWXAnalyticsDao_Impl(this);
        }
        return _tWXAnalyticsDao;
      }
    }
  }
}
