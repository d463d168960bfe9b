/*
 * Stores a trimmed application JSON the way a successful refresh does and reads it back through
 * the project, collection, browse, style, font and duration DAOs. A second test drives the
 * analytics DAO through claiming events with a session id and deleting them. Every database call
 * runs inside onDatabase, which gets the helper's database on a new single-thread executor and
 * blocks until the block returns. store only issues DAO calls, so it must be called from inside
 * such a block. tearDown closes the database after each test.
 */
package com.allalin.articlelibrary.data.room

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.allalin.articlelibrary.data.room.models.TWXAnalytics
import com.allalin.articlelibrary.data.room.models.relation.TWXProjectWithRelations
import com.allalin.articlelibrary.kits.TWXGsonKit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TWXDatabaseTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    // The application JSON of the platform (server-api §9), trimmed: a root collection with two
    // items listed out of their sort order, and an item that is not shown in browse.
    private val applicationJson = """
        {"project": {"id": "demo", "title": "Demo Project", "navBarBackgroundColor": "FFFFFF",
          "navBarForegroundColor": "000000", "navBarTintColor": "007AFF", "titleFontSize": 1.0, "owner": "me"},
         "collections": [{"id": "demo-root", "projectId": "demo", "collectionStyleId": "cs1", "title": "Home",
          "isFree": true, "isRoot": true, "openCollectionAs": "browse"}],
         "collectionStyles": [{"id": "cs1", "projectId": "demo", "numberOfColumns": 2, "backgroundImage": "bg.png"}],
         "itemStyles": [{"id": "cell1", "colSpan": 1, "rowSpan": 1.4,
          "textLayers": [{"position": "bottom", "textLines": [{"text": "{title}", "style": {"font": {"id": "f1", "size": 16}}}]}]}],
         "fonts": [{"id": "f1", "fontType": "ttf", "checksum": "abc"}],
         "durations": [{"id": "d1", "projectId": "demo", "productIdentifier": "sub.month"}],
         "items": [
          {"id": "pdf1", "projectId": "demo", "collectionId": "demo-root", "cellStyleId": "cell1", "contentType": "pdf",
           "isFree": true, "showInBrowse": true, "sortOrder": 2, "text": {"title": "A PDF"}, "image": {}},
          {"id": "art1", "projectId": "demo", "collectionId": "demo-root", "cellStyleId": "cell1", "contentType": "indesign-article",
           "isFree": true, "showInBrowse": true, "sortOrder": 1, "text": {"title": "First article"}, "image": {}},
          {"id": "toc1", "projectId": "demo", "collectionId": "demo-root", "cellStyleId": "cell1", "contentType": "article",
           "isFree": true, "showInBrowse": false, "showInToc": true, "sortOrder": 0, "text": {}, "image": {}}]}
    """.trimIndent()

    /**
     * Runs after every test, even one whose assertion failed, and closes the database that the
     * test opened through getDatabase.
     */
    @After
    fun tearDown() {
        TWXDatabaseHelper.closeDatabase()
    }

    /** Runs on a worker thread, as TWXDatabaseHelper.executeTask does; Room refuses the main thread. */
    private fun <T> onDatabase(block: (TWXDatabase) -> T): T =
        Executors.newSingleThreadExecutor().submit<T> { block(TWXDatabaseHelper.getDatabase(context)!!) }.get()

    /** The table writes of ApplicationCalls.application for a 200 response. */
    private fun store(database: TWXDatabase, json: String) {
        // Every list read below is dereferenced with !!, so the JSON must carry project,
        // durations, fonts, collectionStyles, collections, itemStyles and items, even if some are
        // empty.
        val application = TWXGsonKit.gson.fromJson(json, TWXProjectWithRelations::class.java)
        val projectId = application.project!!.id
        // All writes share one transaction, so the tables change together. For durations, fonts,
        // collection styles and item styles, the project's rows are deleted and then the new ones
        // inserted. Collections are merged, and items are only inserted.
        database.runInTransaction {
            // The project row is written before the rows that carry its id.
            database.projectsDao()!!.insert(application.project!!)
            database.durationDao()!!.deleteAllByProjectId(projectId)
            application.durations!!.forEach { database.durationDao()!!.insert(it) }
            database.fontsDao()!!.deleteAllByProjectId(projectId)
            // The JSON's fonts carry no projectId, so each one gets the project id before it is
            // inserted; the next deleteAllByProjectId for this project then covers them.
            application.fonts!!.forEach { it.projectId = projectId; database.fontsDao()!!.insert(it) }
            database.collectionStyleDao()!!.deleteAllByProjectId(projectId)
            application.collectionStyles!!.forEach { database.collectionStyleDao()!!.insert(it) }
            // A mutable copy of the incoming collections is walked against the rows already stored
            // for the project. Stored collections keep their is_offline flag, and what is left in
            // the copy is new.
            val collections = ArrayList(application.collections!!)
            database.collectionsDao()!!.getCursorAllByProjectId(projectId).use { cursor ->
                while (cursor!!.moveToNext()) {
                    // first throws NoSuchElementException if a stored collection is missing from
                    // the new JSON. On the test's second store, the stored demo-root row has
                    // is_offline 1, so true is copied onto the incoming object.
                    val collection = collections.first { it.id == cursor.getString(cursor.getColumnIndex("id")) }
                    collection.isOffline = cursor.getInt(cursor.getColumnIndex("is_offline")) == 1
                    // The incoming collection, now carrying the stored flag, overwrites the row.
                    // Removing it from the copy leaves only collections that were never stored.
                    database.collectionsDao()!!.insert(collection)
                    collections.remove(collection)
                }
            }
            // Collections not stored before go in with whatever isOffline the JSON left them.
            collections.forEach { database.collectionsDao()!!.insert(it) }
            database.itemStyleDao()!!.deleteAllByProjectId(projectId)
            // Item styles get the project id the same way fonts did, because the JSON's item
            // styles have none.
            application.itemStyles!!.forEach { it.projectId = projectId; database.itemStyleDao()!!.insert(it) }
            // Items are inserted with no delete first, so an item that drops out of the JSON stays
            // stored; the second store rewrites the same three ids.
            application.items!!.forEach { database.itemDao()!!.insert(it) }
        }
    }

    @Test
    fun storedApplicationOpensOnItsRootCollectionInSortOrder() {
        // Both stores, the offline toggle and the reads run in one worker block. The returned pair
        // carries the browse rows and a freshly read root out to the assertions on the test
        // thread.
        val (items, root) = onDatabase { database ->
            store(database, applicationJson)
            val root = database.collectionsDao()!!.getRoot("demo")!!
            // The reader takes a collection offline; a refresh of the application keeps that.
            root.isOffline = true
            database.collectionsDao()!!.insert(root)
            // This second store is the refresh under test: the root must keep isOffline true from
            // the stored row, not the value the JSON gives it.
            store(database, applicationJson)
            Pair(database.browseDao()!!.getItemss(root.id), database.collectionsDao()!!.getRoot("demo")!!)
        }

        assertTrue(root.isOffline)
        // getItemss orders by sortOrder and leaves out toc1, whose showInBrowse is false. So art1
        // (sortOrder 1) comes before pdf1 (sortOrder 2), although the JSON lists pdf1 first.
        assertEquals(listOf("art1", "pdf1"), items.map { it.item!!.id })
        // single() checks that the first item is joined to exactly one item style. Its rowSpan 1.4
        // and nested font id show that the text layers survive the round trip.
        val style = items[0].itemStyle!!.single()
        assertEquals(1.4, style.rowSpan, 0.0)
        assertEquals("f1", style.textLayers!![0].textLines!![0].style!!.font!!.id)
        // A second worker block checks that the project, collection style, font and duration rows
        // written by the same store can each be found by their key.
        onDatabase { database ->
            assertEquals("Demo Project", database.projectsDao()!!.getProjectById("demo")!!.title)
            assertEquals("bg.png", database.collectionStyleDao()!!.getFromCollectionStyleId("demo", "cs1")!!.backgroundImage)
            assertEquals("ttf", database.fontsDao()!!.getById("f1")!!.fontType)
            assertEquals("demo", database.durationDao()!!.getByProductIdentifier("sub.month")!!.projectId)
        }
    }

    /** The analytics dispatch claims the stored events with a session id and sends only those. */
    @Test
    fun analyticsDispatchSendsOnlyTheEventsItClaimed() {
        onDatabase { database ->
            val dao = database.analytics()!!
            fun event(name: String) = TWXAnalytics().apply { event = name; json = "{}" }
            dao.insert(event("view"), event("view"))
            // updateSessionId tags only the rows present when it runs: the two views get s1, and
            // the view inserted afterwards keeps a null session id.
            dao.updateSessionId("s1")
            // Logged while the upload is in flight: it waits for the next dispatch.
            dao.insert(event("view"))
            // getCountForSessionID reports 1 while two rows carry s1, so it is not a row count.
            // getAnalyticsByEvent returns both claimed views and not the unclaimed third.
            assertEquals(1, dao.getCountForSessionID("s1"))
            assertEquals(2, dao.getAnalyticsByEvent("view", "s1").size)

            // Deleting by session leaves only the unclaimed event, whose sessionId is still null,
            // and the count for s1 falls to 0.
            dao.deleteBySessionId("s1")
            assertEquals(listOf<String?>(null), dao.getAllAnalytics().map { it.sessionId })
            assertEquals(0, dao.getCountForSessionID("s1"))
        }
    }
}
