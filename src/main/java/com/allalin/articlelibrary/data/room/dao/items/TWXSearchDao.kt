/*
 * Loads content items with their relations for a list of ids, ordered by sort_order; ids without a
 * row are simply absent.
 */
package com.allalin.articlelibrary.data.room.dao.items

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation

@Dao
interface TWXSearchDao {

    @Transaction
    @Query("SELECT * FROM content_items WHERE id IN (:queryItems) ORDER BY sort_order ASC")
    fun getItemss(
        queryItems: List<String>
    ): List<TWXContentItemWithRelation>

}
