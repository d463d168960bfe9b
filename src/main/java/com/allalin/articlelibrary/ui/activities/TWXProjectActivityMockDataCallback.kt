/*
 * Room job that replaces the stored content with the given project, items, collections and styles.
 * It clears the item style, collection style, item and collection tables, inserts the project,
 * then inserts each list in order. Any exception ends the job with false after logging. The
 * Boolean result is not used afterwards.
 */
package com.allalin.articlelibrary.ui.activities

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.dao.TWXCollectionStyleDao
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao
import com.allalin.articlelibrary.data.room.dao.TWXContentItemDao
import com.allalin.articlelibrary.data.room.dao.TWXNewItemStyleDao
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.core.TWXLogger

class TWXProjectActivityMockDataCallback(
        private val twxProject: TWXProject,
        private val twxContentItemList: List<TWXContentItem>,
        private val twxCollectionList: List<TWXCollection>,
        private val twxCollectionStyleList: List<TWXCollectionStyle>,
        private val twxItemStyleList: List<TWXItemStyle>
) : RoomCallback<Boolean> {

    /**
     * Returns true only when every clear and insert call completes without throwing.
     */
    override fun executeQuery(database: TWXDatabase): Boolean {
        return try {
            val itemStyleDao: TWXNewItemStyleDao = database.itemStyleDao()
            // The four tables are cleared before any insert, so only the rows passed into this
            // callback remain in them afterwards.
            itemStyleDao.clearAll()
            val collectionStyleDao: TWXCollectionStyleDao = database.collectionStyleDao()
            collectionStyleDao.clearAll()
            val itemDao: TWXContentItemDao = database.itemDao()
            itemDao.clearAll()
            val collectionDao: TWXCollectionsDao = database.collectionsDao()
            collectionDao.clearAll()

            val projectsDao: TWXProjectsDao = database.projectsDao()
            // The projects table is the only one of the five that is not cleared first; how a row
            // with an existing id is handled depends on the DAO's insert.
            projectsDao.insert(twxProject)

            // With an empty list, lastItemIndex is -1, so 0..-1 is empty and nothing is inserted.
            val lastItemIndex = twxContentItemList.size - 1
            for (i in 0..lastItemIndex) {
                itemDao.insert(twxContentItemList[i])
            }

            // The same size-minus-one bound is used for each remaining list, so an empty list
            // skips its loop.
            val lastCollectionIndex = twxCollectionList.size - 1
            for (i in 0..lastCollectionIndex) {
                collectionDao.insert(twxCollectionList[i])
            }

            val lastCollectionStyleIndex = twxCollectionStyleList.size - 1
            for (i in 0..lastCollectionStyleIndex) {
                collectionStyleDao.insert(twxCollectionStyleList[i])
            }

            val lastItemStyleIndex = twxItemStyleList.size - 1
            for (i in 0..lastItemStyleIndex) {
                itemStyleDao.insert(twxItemStyleList[i])
            }

            true
        } catch (e: Exception) {
            TWXLogger.error(e)
            false
        }
    }

    /**
     * The Boolean from executeQuery arrives here unused, so a failed load shows up only in the
     * log.
     */
    override fun onResult(result: Any?) {
        // Do nothing.
    }

}
