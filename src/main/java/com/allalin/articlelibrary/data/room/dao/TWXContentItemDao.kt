/*
 * Room DAO for content items. It offers lookups by id, name, product identifier, collection and
 * target, and counts used for sizing and the table of contents. A paged source feeds the table of
 * contents, and raw cursors serve offline and last-visit bookkeeping. Many queries join
 * collections and projects, so their results depend on those tables holding the referenced rows.
 */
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

    /**
     * SQLite sorts NULL as the smallest value, so items with no cell_style_id come last in this
     * descending order.
     */
    @Query("SELECT * FROM content_items WHERE project_id=:projectId ORDER BY cell_style_id DESC")
    fun getAllFromProjectId(projectId: String): List<TWXContentItem>

    /**
     * count(id)>0 returns 1 or 0, which Room maps to a Boolean.
     */
    @Query("SELECT count(id)>0 FROM content_items WHERE  id=:itemId")
    fun hasContentItem(itemId: String): Boolean

    @Query("SELECT * FROM content_items")
    fun getAll(): List<TWXContentItem>

    /**
     * Counts only items in collections flagged offline that point at the target; for example, two
     * offline items and one online item targeting it give 2.
     */
    @Query("SELECT count(ci.id) FROM content_items ci JOIN collections c ON ci.collection_id=c.id AND c.is_offline=1 WHERE ci.target_content_item_id=:targetId")
    fun getByCountOfTarget(targetId : String): Int?

    @Query("SELECT * FROM content_items WHERE id=:id")
    fun getById(id: String?): TWXContentItem?

    @Query("SELECT * FROM content_items WHERE project_id=:projectId AND lower(name)=trim(lower(:contentItemName)) ORDER BY collection_id=:origialCollection DESC")
    fun findbyProject(projectId: String, contentItemName: String?,origialCollection : String): TWXContentItem?

    @Query("SELECT * FROM content_items WHERE project_id=:projectId AND collection_id=:collectionId AND (id=:contentItemName OR lower(name)=trim(lower(:contentItemName)) OR lower(title)=trim(lower(:contentItemName)))")
    fun findByCollection(projectId: String, collectionId: String, contentItemName: String?): TWXContentItem?

    @Query("SELECT * FROM content_items WHERE project_id=:projectId AND collection_id=:collectionId")
    fun getAll(projectId: String, collectionId: String): List<TWXContentItem>

    /**
     * Counts all items of the collection, whether or not they show in the table of contents.
     */
    @Query("SELECT count(id) FROM content_items WHERE project_id=:projectId AND collection_id=:collectionId")
    fun getCount(projectId: String, collectionId: String): Int

    /**
     * The annotation sits above the doc comment but still applies to getListOfHaveContent; it
     * selects the same rows as getAll(projectId, collectionId).
     */
    @Query("SELECT * FROM content_items WHERE project_id=:projectId AND collection_id=:collectionId")

    /**
     * All items of the collection, in no set order.
     */
    fun getListOfHaveContent(projectId: String, collectionId: String) : List<TWXContentItem>
    /**
     * The annotation applies to the function below. Only items with show_in_toc=1 are paged, and
     * Room invalidates the source when content_items changes.
     */
    @Query("SELECT * FROM content_items WHERE project_id=:projectId AND collection_id=:collectionId AND show_in_toc=1 ORDER BY sort_order ASC")
    /**
     * Paged source of the collection's table-of-contents items with their relations, in sort order.
     */
    fun getTocItemsDatasourceFromCollection(projectId: String, collectionId: String):  DataSource.Factory<Int, TWXContentItemWithRelation>


    /**
     * COUNT returns a single row, so the ORDER BY does not change the count.
     */
    @Query("SELECT count(id) FROM content_items WHERE project_id=:projectId AND collection_id=:collectionId AND show_in_toc=1 ORDER BY sort_order ASC")
    fun getCountToc(projectId: String?, collectionId : String?): Int

    /**
     * A null targetCollectionId never equals a column value, so it returns an empty list.
     */
    @Query("SELECT * FROM content_items WHERE project_id=:projectId AND target_collection_id=:targetCollectionId")
    public fun getByTargetCollectionId(projectId: String, targetCollectionId : String?): List<TWXContentItem>


    /**
     * All items of the collection, in no set order.
     */
    @Query("SELECT * FROM content_items WHERE project_id=:projectId AND collection_id=:collectionId")
    public fun getAllFromCollectionId(projectId: String, collectionId : String): List<TWXContentItem>

    /**
     * The caller owns this four-column Cursor and must close it.
     */
    @Query("SELECT id,content_url_string,last_visit,is_free FROM content_items WHERE project_id=:projectId")
    public fun getCursorAllByProjectId(projectId: String): Cursor?

    @Query("SELECT last_visit FROM content_items WHERE id=:id")
    fun getLastUpdateVisit(id: String): Date?

    @Query("DELETE FROM content_items")
    fun clearAll()
    /**
     * REPLACE overwrites the whole stored row of any item whose key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: TWXContentItem)

    /**
     * Deletes by each object's primary key; objects with no stored row are ignored.
     */
    @Delete
    fun delete(vararg item: TWXContentItem)

    /**
     * When several items share the identifier, Room returns the first row the query yields.
     */
    @Query("SELECT * FROM content_items WHERE product_identifier=:productId")
    fun findByProductIdentifier(productId : String): TWXContentItem?

    @Query("DELETE FROM content_items WHERE id=:itemId")
    fun delete(itemId: String)

    /**
     * The stored content size of one item; the non-null Long assumes a match.
     */
    @Query("SELECT content_size FROM content_items WHERE id=:id")
    fun getContentSize(id : String): Long

    /**
     * A null id matches no rows, so nothing is deleted.
     */
    @Query("DELETE FROM content_items WHERE project_id=:id")
    fun deleteByProjectId(id: String?)

    /**
     * Every visited item with its collection's and project's offline flags, least recent visit
     * first.
     */
    @Query("SELECT ci.id,ci.last_visit,ci.title,ci.disk_usage,c.is_offline as is_collection_offline,(p.keep_all_data_offline OR p.offline_mode) as is_project_offline FROM content_items ci INNER JOIN collections c ON ci.collection_id=c.id INNER JOIN projects p ON ci.project_id=p.id WHERE ci.last_visit NOT NULL ORDER BY ci.last_visit ASC")
    fun getItemsByLastVisited(): Cursor?
}
