/*
 * Replaces the stored content with a supplied mock project in a single database task. The task
 * clears the item-style, collection-style, item and collection tables, then inserts the project
 * followed by each content item, collection, collection style and item style. Any exception inside
 * the task is logged and makes the task return false, and onResult logs OK or NOK from that
 * Boolean.
 */
package com.allalin.articlelibrary.idlingResource

import android.content.Context

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger

class DatabaseResource {

    companion object {

        fun setProjectMockData(context: Context, twxProject: TWXProject, twxCollectionStyleList: List<TWXCollectionStyle>,
                               twxCollectionList: List<TWXCollection>, twxItemStyleList: List<TWXItemStyle>, twxContentItemList: List<TWXContentItem>) {
            TWXDatabaseHelper.executeTask(context, object : RoomCallback <Boolean> {
                override fun executeQuery(database: TWXDatabase): Boolean {
                    return try {

                        // The four clears run before any insert so rows left from an earlier run
                        // do not mix with the new lists; the projects table is not cleared here,
                        // only inserted into.
                        database.itemStyleDao()!!.clearAll()
                        database.collectionStyleDao()!!.clearAll()
                        database.itemDao()!!.clearAll()
                        database.collectionsDao()!!.clearAll()
                        database.projectsDao()!!.insert(twxProject)
                        // Rows are inserted one at a time in this table order, and an empty list
                        // inserts nothing for its table.
                        twxContentItemList.forEach { database.itemDao()!!.insert(it) }
                        twxCollectionList.forEach { database.collectionsDao()!!.insert(it) }
                        twxCollectionStyleList.forEach { database.collectionStyleDao()!!.insert(it) }
                        twxItemStyleList.forEach { database.itemStyleDao()!!.insert(it) }

                        true

                    } catch (error: Exception) {
                        TWXLogger.error(error)
                        false
                    }
                }

                override fun onResult(result: Any?) {
                    // The cast expects the Boolean from executeQuery; a null or non-Boolean result
                    // makes the cast throw.
                    if (result as Boolean) {
                        TWXLogger.debug("OK")
                    } else {
                        TWXLogger.error("NOK")
                    }
                }
            })
        }

    }
}
