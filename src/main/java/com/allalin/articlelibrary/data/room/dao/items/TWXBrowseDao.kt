package com.allalin.articlelibrary.data.room.dao.items

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation

@Dao
interface TWXBrowseDao {

    /**
     * Transaction makes the item rows and their related rows load as one consistent snapshot; only
     * items with show_in_browse set appear, ordered by sort_order.
     */
    @Transaction
    @Query("SELECT i.* FROM content_items i Join collections c ON c.id=i.collection_id WHERE show_in_browse=1 AND i.collection_id=:collectionId ORDER BY i.sort_order ASC")
    fun getItemss(
        collectionId: String
    ): List<TWXContentItemWithRelation>

    /**
     * The browse items that link to the collection (target_collection_id), in no set order.
     */
    @Transaction
    @Query("SELECT * FROM content_items WHERE show_in_browse=1 AND target_collection_id=:collectionId")
    fun getContentItemWithRelation(collectionId: String): List<TWXContentItemWithRelation>

    /**
     * Counts the rows getItemss returns, less any whose collection row is missing.
     */
    @Query("SELECT count(id) FROM content_items WHERE show_in_browse=1 AND collection_id=:collectionId")
    fun getCount(collectionId: String): Int

}
