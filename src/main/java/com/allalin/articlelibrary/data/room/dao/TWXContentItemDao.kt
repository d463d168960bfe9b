package com.allalin.articlelibrary.data.room.dao

import android.database.Cursor
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import java.util.Date

@Dao
public interface TWXContentItemDao {

    @Query("SELECT * FROM content_items WHERE projectId =:projectId")
    fun getAllFromProjectId(projectId: String): List<TWXContentItem>

    @Query("SELECT EXISTS(SELECT 1 FROM content_items WHERE id = :itemId LIMIT 1)")
    fun hasContentItem(itemId: String): Boolean

    @Query("SELECT * FROM content_items")
    fun getAll(): List<TWXContentItem>

    /**
     * COUNT always yields a row, so this returns 0, never null, when nothing matches.
     */
    @Query("SELECT COUNT(*) FROM content_items WHERE targetCollectionId = :targetId ")
    fun getByCountOfTarget(targetId : String): Int?

    @Query("SELECT * FROM content_items  WHERE id = :id")
    fun getById(id: String): TWXContentItem?

    @Query("SELECT * FROM content_items WHERE projectId = :projectId AND name = :contentItemName LIMIT 1")
    fun findbyProject(projectId: String, contentItemName: String,origialCollection : String): TWXContentItem?

    @Query("SELECT * FROM content_items WHERE projectId = :projectId AND targetCollectionId = :collectionId AND name = :contentItemName LIMIT 1")
    fun findByCollection(projectId: String, collectionId: String, contentItemName: String): TWXContentItem?

    @Query(
        "SELECT * FROM content_items " +
                "WHERE projectId = :projectId AND targetCollectionId = :collectionId " +
                "ORDER BY first DESC "
    )
    /**
     * Newest first by the first column, with no row limit.
     */
    fun getAll(projectId: String, collectionId: String): List<TWXContentItem>

    @Query(
        "SELECT COUNT(id) FROM content " +
                "WHERE projectId = :projectId AND targetCollectionId = :collectionId"
    )
    fun getCount(projectId: String, collectionId: String): Int

    @Query(
        "SELECT * FROM content_items AS item " +
                "WHERE item.NotTOC = 0 AND projectId = :projectId AND targetCollectionId = :collectionId " +
                "ORDER BY item.first DESC LIMIT 400"
    )

    /**
     * Only items with NotTOC = 0, newest first, capped at 400.
     */
    fun getListOfHaveContent(projectId: String, collectionId: String) : List<TWXContentItem>
    @Query(
        "SELECT * FROM content_items AS item " +
                "WHERE projectId = :projectId AND targetCollectionId = :collectionId " +
                "ORDER BY item.first DESC LIMIT 400"
    )
    /**
     * Paged source of items with their relations, capped at 400 rows.
     */
    fun getTocItemsDatasourceFromCollection(projectId: String, collectionId: String):  DataSource.Factory<Int, TWXContentItemWithRelation>


    /**
     * COUNT returns a single row, so ORDER BY and LIMIT 3 do not cap the count.
     */
    @Query("SELECT COUNT(id) FROM content AS item WHERE item.NotTOC = 0 AND projectId = :projectId AND targetCollectionId = :collectionId ORDER BY item.first DESC LIMIT 3")
    fun getCountToc(projectId: String?, collectionId : String?): Int

    @Query("SELECT * FROM content_items  WHERE targetCollectionId = :targetCollectionId AND projectId = :projectId ORDER BY first DESC")
    public fun getByTargetCollectionId(projectId: String, targetCollectionId : String): List<TWXContentItem>


    /**
     * Returns at most one item, the one with the highest visited value.
     */
    @Query("SELECT * FROM content_items  WHERE projectId = :projectId AND targetCollectionId = :collectionId ORDER BY visited DESC LIMIT 1")
    public fun getAllFromCollectionId(projectId: String, collectionId : String): List<TWXContentItem>

    @Query("SELECT * FROM content_items WHERE projectId = :projectId")
    public fun getCursorAllByProjectId(projectId: String): Cursor?

    @Query("SELECT last_visited FROM content_items AS item WHERE item.id = :id")
    fun getLastUpdateVisit(id: String): Date?

    @Query("DELETE FROM content_items")
    fun clearAll()
    /**
     * REPLACE overwrites any existing row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: TWXContentItem)

    @Delete
    fun delete(vararg item: TWXContentItem)

    @Query( "SELECT * FROM content_items WHERE id = :productId")
    fun findByProductIdentifier(productId : String): TWXContentItem?

    @Query("DELETE FROM content_items WHERE id = :itemId")
    fun delete(itemId: String)

    /**
     * SUM of text length for a single id; the non-null Long assumes a match.
     */
    @Query("SELECT SUM(LENGTH(text)) FROM content_items WHERE id = :id")
    fun getContentSize(id : String): Long

    @Query("DELETE FROM content_items where projectId = :id")
    fun deleteByProjectId(id: String?)

    /**
     * Up to 50 items in the visited-library collection, most recent visit first.
     */
    @Query("SELECT * FROM content_items WHERE targetCollectionId = 'VISITED_LIBRARY_ITEMS' ORDER BY last_visited DESC LIMIT 50")
    fun getItemsByLastVisited(): Cursor?
}
