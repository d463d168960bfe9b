/*
 * Builds a version 12 SQLite file by hand at the path TWXDatabaseHelper opens, then opens it
 * through the helper so Room runs its migrations. The test checks that the seeded project,
 * collection, item and collection style come through with their values and that the file ends at
 * version 25. createVersion12 writes through the platform SQLiteDatabase and closes the file
 * before getDatabase is called, because Room reads the stored version when it opens the file. The
 * reads run on a single-thread executor, and tearDown closes the Room database afterwards.
 */
package com.allalin.articlelibrary.data.room

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXMigrationTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Closes what getDatabase opened, even when an assertion failed.
        TWXDatabaseHelper.closeDatabase()
    }

    /**
     * A version 12 database as the migrations expect it: projects with allow_collection_download,
     * content_items with the columns 12 to 16 drops, cell_styles and the two old analytics tables,
     * collections before is_atomic, published_on, created_on and is_hamburger_menu.
     */
    private fun createVersion12(path: String) {
        // openOrCreateDatabase creates the file if it is absent. The CREATE statements below have
        // no IF NOT EXISTS, so they throw if these tables already exist at this path.
        val db = SQLiteDatabase.openOrCreateDatabase(path, null)
        // The projects schema includes allow_collection_download, which a version 12 file has.
        // Only some of its columns are seeded later.
        db.execSQL("CREATE TABLE projects (id TEXT NOT NULL, title_font_id TEXT, is_favourite INTEGER NOT NULL, last_visit INTEGER, qrCodeUri TEXT, name TEXT, mode TEXT, json_etag TEXT, resource_etag TEXT, title TEXT, subscription_type TEXT, summary TEXT, logo_url TEXT, nav_bar_foreground_color TEXT, nav_bar_background_color TEXT, nav_bar_tint_color TEXT, app_tint_color TEXT, support_email TEXT, prompt_for_app_store_rating INTEGER NOT NULL, allow_social_sharing INTEGER NOT NULL, google_analytics_key TEXT, next_full_reload INTEGER, supported_orientations TEXT, entitlements_url TEXT, entitlements_url_style TEXT, entitlements_auto_logout INTEGER NOT NULL, entitlements_login_title TEXT, entitlements_logout_title TEXT, entitlement_token TEXT, title_font_size REAL NOT NULL, offline_mode INTEGER NOT NULL, allow_collection_download INTEGER NOT NULL, privacy_policy_button_title TEXT, privacy_policy_url TEXT, keep_all_data_offline INTEGER NOT NULL, entitlements_login_description TEXT, entitlements_logout_description TEXT, search_cell_style_id TEXT, search_collection_style_id TEXT, use_hamburger_menu INTEGER NOT NULL, hamburger_menu_width REAL NOT NULL, hamburger_menu_height REAL NOT NULL, owner TEXT, PRIMARY KEY(id))")
        db.execSQL("CREATE TABLE collections (id TEXT NOT NULL, collection_style_id TEXT, project_id TEXT, name TEXT, title TEXT, is_free INTEGER, is_most_recent INTEGER NOT NULL, is_root INTEGER NOT NULL, requires_entitlements INTEGER NOT NULL, product_identifier TEXT, sort_mode TEXT, open_collection_as TEXT, previous_open_collection_as TEXT, sort_order INTEGER NOT NULL, purchase_title TEXT, purchase_info TEXT, is_offline INTEGER NOT NULL, PRIMARY KEY(id))")
        db.execSQL("CREATE TABLE content_items (id TEXT NOT NULL, project_id TEXT, collection_id TEXT, cell_style_id TEXT, target_content_item_id TEXT, target_collection_id TEXT, name TEXT, title TEXT, article_url TEXT, sharing_text TEXT, is_free INTEGER NOT NULL, is_most_recent INTEGER NOT NULL, product_identifier TEXT, content_size INTEGER NOT NULL, content_version INTEGER NOT NULL, last_visit INTEGER, show_in_toc INTEGER NOT NULL, show_in_browse INTEGER NOT NULL, show_in_detail INTEGER NOT NULL, has_content INTEGER NOT NULL, content_data TEXT, content_url_string TEXT, content_type TEXT, content_template TEXT, text_library TEXT, image_library TEXT, disk_usage INTEGER NOT NULL, sort_order INTEGER NOT NULL, purchase_title TEXT, purchase_info TEXT, author TEXT, published_on INTEGER, status TEXT, PRIMARY KEY(id))")
        // The index on collection_id belongs to the version 12 schema that the migrations start
        // from.
        db.execSQL("CREATE INDEX collection_item ON content_items(collection_id)")
        // cell_styles and the two analytics tables hold no rows; they exist only so that the
        // migrations find the tables a version 12 file has.
        db.execSQL("CREATE TABLE cell_styles (id TEXT NOT NULL, PRIMARY KEY(id))")
        db.execSQL("CREATE TABLE analytics_views (id INTEGER PRIMARY KEY)")
        db.execSQL("CREATE TABLE analytics_sessions (id INTEGER PRIMARY KEY)")
        // collection_styles uses camelCase column names, unlike the snake_case tables above.
        db.execSQL("CREATE TABLE collection_styles (id TEXT NOT NULL, projectId TEXT, numberOfColumns INTEGER NOT NULL, allowSwipingInDetailView INTEGER NOT NULL, showScrollbars INTEGER NOT NULL, paddingTop REAL NOT NULL, paddingRight REAL NOT NULL, paddingBottom REAL NOT NULL, paddingLeft REAL NOT NULL, spacingHorizontal INTEGER NOT NULL, spacingVertical INTEGER NOT NULL, scrollDirection TEXT, backgroundColor TEXT, textColor TEXT, PRIMARY KEY(id))")
        db.execSQL("CREATE TABLE fonts (id TEXT NOT NULL, fontType TEXT, checksum TEXT, projectId TEXT, PRIMARY KEY(id))")
        db.execSQL("CREATE TABLE durations (id TEXT NOT NULL, projectId TEXT, title TEXT, summary TEXT, productIdentifier TEXT, PRIMARY KEY(id))")

        // Only the NOT NULL columns and the values asserted later are given; every other column
        // stays null. last_visit 1000 must come back as Date(1000), so the column holds epoch
        // milliseconds.
        db.execSQL("INSERT INTO projects (id, is_favourite, last_visit, title, prompt_for_app_store_rating, allow_social_sharing, entitlements_auto_logout, entitlement_token, title_font_size, offline_mode, allow_collection_download, keep_all_data_offline, use_hamburger_menu, hamburger_menu_width, hamburger_menu_height, owner) VALUES ('demo', 1, 1000, 'Demo', 0, 0, 0, 'token', 1.0, 0, 1, 0, 0, 0, 0, 'me')")
        // The root collection is seeded with is_offline 1, which must survive. is_hamburger_menu
        // does not exist yet and must come back false.
        db.execSQL("INSERT INTO collections (id, project_id, title, is_free, is_most_recent, is_root, requires_entitlements, sort_order, is_offline) VALUES ('demo-root', 'demo', 'Home', 1, 0, 1, 0, 0, 1)")
        // content_url_string '/local/art1' and content_version 3 are asserted after migration.
        // show_in_browse 1 keeps the row in what getItemss returns for demo-root.
        db.execSQL("INSERT INTO content_items (id, project_id, collection_id, is_free, is_most_recent, content_size, content_version, last_visit, show_in_toc, show_in_browse, show_in_detail, has_content, content_url_string, content_type, text_library, image_library, disk_usage, sort_order, author, status) VALUES ('art1', 'demo', 'demo-root', 1, 0, 10, 3, 2000, 1, 1, 1, 1, '/local/art1', 'pdf', '{}', '{}', 0, 1, 'someone', 'live')")
        // The values fill all fourteen columns by position; the third, numberOfColumns, is 2.
        db.execSQL("INSERT INTO collection_styles VALUES ('cs1', 'demo', 2, 1, 1, 0, 0, 0, 0, 8, 8, 'vertical', 'FFFFFF', '000000')")
        // This sets SQLite's user_version, which Room compares with its own version to pick the
        // migrations from 12 up to 25 rather than treat the file as new.
        db.version = 12
        db.close()
    }

    @Test
    fun version12DatabaseMigratesTo25AndKeepsItsRows() {
        // getDatabasePath gives the file that Room will open, so the hand-built file is the one
        // that gets migrated.
        createVersion12(TWXDatabaseHelper.getDatabasePath(context))

        // Room refuses queries on the main thread, so all checks run on a worker. get() rethrows
        // any assertion failure wrapped in an ExecutionException, which fails the test.
        Executors.newSingleThreadExecutor().submit {
            val database = TWXDatabaseHelper.getDatabase(context)!!

            val project = database.projectsDao()!!.getProjectById("demo")!!
            assertEquals("token", project.entitlementToken)
            assertEquals(Date(1000), project.lastVisit)
            assertTrue(project.isFavourite)
            // showUnpublished has no column at version 12, so its false comes from what the
            // migrations give the new column.
            assertFalse(project.showUnpublished)
            val root = database.collectionsDao()!!.getRoot("demo")!!
            assertTrue(root.isOffline)
            assertFalse(root.isHamburgerMenu)
            val item = database.browseDao()!!.getItemss("demo-root").single().item!!
            assertEquals("/local/art1", item.contentUrlString)
            // contentVersion is a Long, hence 3L.
            assertEquals(3L, item.contentVersion)
            assertEquals(2, database.collectionStyleDao()!!.getFromCollectionStyleId("demo", "cs1")!!.numberOfColumns)
            // The file Room manages reports version 25 once every migration has run.
            assertEquals(25, database.openHelper.readableDatabase.version)
        }.get()
    }
}
