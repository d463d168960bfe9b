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
    @Query("SELECT * FROM content_items WHERE collection_id = :collectionId AND show_in_browse = 1 ORDER BY sort_order ASC")
    fun getItemss(
        collectionId: String
    ): List<TWXContentItemWithRelation>

    /**
     * Runs the same query as getItemss, so both return identical lists for one collection.
     */
    @Transaction
    @Query("SELECT * FROM content_items WHERE collection_id = :collectionId AND show_in_browse = 1 ORDER BY sort_order ASC")
    fun getContentItemWithRelation(collectionId: String): List<TWXContentItemWithRelation>

    /**
     * Counts the same rows the browse queries return, so it matches their list size.
     */
    @Query("SELECT count(*) FROM content_items WHERE collection_id = :collectionId AND show_in_browse = 1")
    fun getCount(collectionId: String): Int

}
