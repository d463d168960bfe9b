/*
 * Fetches one content item's id and content_type by id as a raw Cursor holding at most one row.
 */
package com.allalin.articlelibrary.data.room.dao.items

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Query

@Dao
interface TWXDetailDao {

    @Query("SELECT id, content_type FROM content_items WHERE id = :collectionId LIMIT 1")
    fun getIdAndContentType(collectionId: String): Cursor?

}
