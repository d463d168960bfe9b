/*
 * Locates, opens and runs work against two kinds of storage: one cached Room database for app
 * data, and a per-project SQLite full-text index opened directly for each search. Paths for both
 * depend on debug mode, and the app database path also depends on reviewer mode and the
 * application id. getDatabase builds and caches the Room instance, and closeDatabase closes it so
 * that the next call rebuilds it. Both executeTask overloads fetch the database on an IO coroutine
 * and report failures on the main thread to a context that implements RoomExceptionListener.
 */
package com.allalin.articlelibrary.data.room

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import androidx.room.Room
import androidx.room.migration.Migration

import com.allalin.articlelibrary.data.room.migrations.TWXMigration12To16
import com.allalin.articlelibrary.data.room.migrations.TWXMigration16To17
import com.allalin.articlelibrary.data.room.migrations.TWXMigration17To18
import com.allalin.articlelibrary.data.room.migrations.TWXMigration18To19
import com.allalin.articlelibrary.data.room.migrations.TWXMigration19To20
import com.allalin.articlelibrary.data.room.migrations.TWXMigration20To21
import com.allalin.articlelibrary.data.room.migrations.TWXMigration21To22
import com.allalin.articlelibrary.data.room.migrations.TWXMigration22To23
import com.allalin.articlelibrary.data.room.migrations.TWXMigration23To24
import com.allalin.articlelibrary.data.room.migrations.TWXMigration24To25
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXDebugKit
import com.allalin.articlelibrary.kits.TWXFileKit
import com.allalin.articlelibrary.kits.core.TWXLogger

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Helper around [androidx.room.Room] that provides some extra convenience and execution functions
 * for the app database and the search databases.
 */
object TWXDatabaseHelper {

    // region Search Database

    const val EXTENSION = ".sqlite"

    /**
     * Gives each project its own index file in the database directory; for example, project id 42
     * in a release build gives databasePath + "release.search.42.sqlite". The file is not created
     * here, and a null context throws a NullPointerException.
     */
    @JvmStatic
    fun getSearchDBPath(context: Context?, projectId: String): File {
        return File(if (TWXDebugKit.isDebugMode()) {
            TWXFileKit.databasePath(context!!) + "debug.search." + projectId + EXTENSION
        } else {
            TWXFileKit.databasePath(context!!) + "release.search." + projectId + EXTENSION
        })
    }

    /**
     * Creates the database directory before returning a file path inside it, so the caller can
     * open the file without making the directory itself.
     */
    @JvmStatic
    fun getDatabasePath(context: Context?): String {
        TWXFileKit.createDirectory(TWXFileKit.databasePath(context!!))
        // Debug builds and reviewer mode each get their own file, so switching either mode opens a
        // different database rather than migrating the current one.
        return if (TWXDebugKit.isDebugMode()) {
            if (TWXReaderSettings.isReviewerMode()) {
                TWXFileKit.databasePath(context) + "debug.reviewer" + EXTENSION
            } else {
                TWXFileKit.databasePath(context) + "debug." + TWXReaderSettings.applicationId() + EXTENSION
            }
        } else if (TWXReaderSettings.isReviewerMode()) {
            TWXFileKit.databasePath(context) + "release.reviewer" + "com.allalin.articlelibrary" + EXTENSION
        } else {
            // For example, a release build outside reviewer mode with application id X gives
            // databasePath + "release.X" + "com.allalin.articlelibrary.sqlite".
            TWXFileKit
                .databasePath(context) + "release." + TWXReaderSettings.applicationId() + "com.allalin.articlelibrary" + EXTENSION
        }
    }

    /**
     * Only closes the cached instance; db keeps the reference, and getDatabase replaces it on its
     * next call because isOpen is then false.
     */
    @JvmStatic
    fun closeDatabase() {
        if (db != null && db!!.isOpen) {
            db!!.close()
        }
    }

    /**
     * Only checks that the project's index file exists; it does not open the file or inspect its
     * contents.
     */
    @JvmStatic
    fun canSearch(context: Context?, project: TWXProject): Boolean {
        return getSearchDBPath(context, project.id).exists()
    }

    /**
     * Returns up to 100 distinct content item UUIDs matched by the query as a prefix. Any failure
     * is logged and returns the rows gathered so far, which is an empty list unless reading failed
     * partway through the cursor.
     */
    @JvmStatic
    fun search(context: Context?, query: String, project: TWXProject): ArrayList<String>? {
        var database: SQLiteDatabase? = null
        var cursor: Cursor? = null
        val items = ArrayList<String>()
        try {
            // Opens the file fresh on every call; if the file is missing, the open throws and the
            // search returns an empty list.
            database = SQLiteDatabase.openDatabase(getSearchDBPath(context, project.id).path, null, SQLiteDatabase.OPEN_READWRITE)
            // The query is bound as a parameter with * appended, so "alp" becomes the full-text
            // prefix query "alp*", matching terms that start with alp.
            cursor = database.rawQuery(
                "SELECT DISTINCT ContentItemUUID\n" +
                        "FROM search_index \n" +
                        "WHERE search_index MATCH ?\n" +
                        "LIMIT 100", arrayOf("$query*")
            )
            // The database handle is closed here when there are rows, and in the finally block
            // otherwise.
            if (cursor.count > 0) {
                // Reads the first row here and then each remaining row through moveToNext, so
                // every row is read exactly once.
                cursor.moveToFirst()
                items.add(cursor.getString(cursor.getColumnIndex("ContentItemUUID")))
                while (cursor.moveToNext()) {
                    items.add(cursor.getString(cursor.getColumnIndex("ContentItemUUID")))
                }
                cursor.close()
                database.close()
            }
        } catch (e: java.lang.Exception) {
            TWXLogger.error(e)
        } finally {
            // Releases the cursor on the empty-result and exception paths, which skip the close
            // inside the rows branch.
            cursor?.close()
            if (database != null && database.isOpen) {
                database.close()
            }
        }
        return items
    }

    // endregion

    // region Room Database

    private var db: TWXDatabase? = null

    /**
     * Builds a new array of migration instances on each access; Room chains them to bring an older
     * file up to the version declared on TWXDatabase.
     */
    @JvmStatic
    val migrations: Array<Migration>
        get() = arrayOf(
            TWXMigration12To16(),
            TWXMigration16To17(),
            TWXMigration17To18(),
            TWXMigration18To19(),
            TWXMigration19To20(),
            TWXMigration20To21(),
            TWXMigration21To22(),
            TWXMigration22To23(),
            TWXMigration23To24(),
            TWXMigration24To25()
        )

    /**
     * Returns the cached instance while it is open. Otherwise it builds a new one at
     * getDatabasePath and caches it, so a closed database is reopened on the next call.
     */
    @JvmStatic
    fun getDatabase(context: Context?): TWXDatabase? {
        if (db != null && db!!.isOpen) {
            return db
        }
        return Room.databaseBuilder(context!!, TWXDatabase::class.java, getDatabasePath(context))
            .addMigrations(*migrations)
            .apply {
                // Only release builds drop and recreate the database when no migration path
                // exists; debug builds throw instead, which exposes a missing migration.
                if (!TWXDebugKit.isDebugMode()) {
                    fallbackToDestructiveMigration()
                }
            }
            .build()
            .also { db = it }
    }

    /** General purpose execution of custom tasks */
    @JvmStatic
    fun executeTask(context: Context?, callback: RoomExecutor) {
        // walk the stack trace up to the first app class outside this helper
        val stackTraceElements: Array<StackTraceElement> = Thread.currentThread().stackTrace
        for (stackTraceElement in stackTraceElements) {
            if (stackTraceElement.className.contains("com.allalin.articlelibrary.")
                && !stackTraceElement.className.contains("TWXDatabaseHelper")
            ) {
                break
            }
        }

        // Each call starts a new scope that is not tied to any lifecycle, so the task keeps
        // running after the caller is gone. The executor must deliver its own results, because
        // nothing is posted back to the main thread on success.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Errors from building the database and errors from the executor both reach the
                // catch below.
                val database = getDatabase(context)
                callback.execute(database)
            } catch (e: Exception) {
                // Logging and the listener run on the main thread, so a listener can update the
                // UI. The listener is used only when the context itself implements
                // RoomExceptionListener.
                withContext(Dispatchers.Main) {
                    TWXLogger.error("ROOM ERROR", e)
                    if (context is RoomExceptionListener) {
                        context.onDatabaseError(e)
                    }
                }
            }
        }
    }

    /**
     * Runs executeQuery on an IO thread and passes its result, which may be null, to onResult on
     * the main thread. If the query throws, onResult is not called and the error is reported as in
     * the other overload.
     */
    @JvmStatic
    fun <T> executeTask(context: Context?, callback: RoomCallback<T>) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val database = getDatabase(context)
                val res = callback.executeQuery(database!!)

                withContext(Dispatchers.Main) {
                    // onResult runs inside the try, so an exception it throws is also logged and
                    // passed to the listener.
                    callback.onResult(res)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    TWXLogger.error("ROOM ERROR", e)
                    if (context is RoomExceptionListener) {
                        context.onDatabaseError(e)
                    }
                }
            }
        }
    }

    // endregion
}
