/*
 * Room DAO for collections. It covers lookups by name, id, product identifier and project, and
 * root or hamburger-menu collections. It also sums content size through the content_items table
 * and offers raw cursors over a project's offline and free flags. Writes use replacing insert and
 * deletion either by id or by entity.
 */
package com.allalin.articlelibrary.data.room.dao

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXCollection

@Dao
public interface TWXCollectionsDao {

    /**
     * Loads every collection of every project into memory.
     */
    @Query("SELECT * FROM collections")
    fun getAll(): List<TWXCollection>

    /**
     * Matches the name exactly, the id in lower case or the title ignoring case.
     */
    @Query("SELECT * FROM collections WHERE name=:collectionName OR id=lower(:collectionName) OR lower(title)=lower(:collectionName)")
    fun find(collectionName: String?): TWXCollection?

    @Query("SELECT * FROM collections WHERE  id=:id")
    fun getById(id: String?): TWXCollection

    /**
     * Looks up the collection sold under this product identifier.
     */
    @Query("SELECT * FROM collections WHERE  product_identifier=:productIdentifier")
    fun findByProductIdentifier(productIdentifier: String): TWXCollection?

    @Query("SELECT * FROM collections WHERE is_root=1 AND project_id=:projectId")
    fun getRoot(projectId: String):  TWXCollection?

    @Query("SELECT * FROM collections WHERE  project_id=:projectId")
    fun getByProjectId(projectId: String?): List<TWXCollection>


    /**
     * Sums content_size over the collection's items and the items they point to through
     * target_content_item_id; SUM over no rows gives null.
     */
    @Query("SELECT sum(ct.content_size) FROM content_items ci INNER JOIN content_items ct ON ci.target_content_item_id==ct.id OR ci.id==ct.id WHERE ci.project_id=:projectId AND ci.collection_id=:collectionId")
    fun getCollectionSize(projectId: String, collectionId: String): Long?

    @Query("SELECT * FROM collections WHERE is_hamburger_menu=1 AND project_id=:projectId")
    fun getHamburgerMenuCollection(projectId: String): TWXCollection?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: TWXCollection)

    /**
     * Deletes by id alone; the entity overload below deletes by each object's primary key.
     */
    @Query("DELETE FROM collections WHERE id=:collectionId")
    fun delete(collectionId: String)

    /**
     * Rows with no matching primary key are left alone without error.
     */
    @Delete
    fun delete(vararg collection: TWXCollection)

    /**
     * count(id)>0 yields 1 or 0, which Room maps to true or false.
     */
    @Query("SELECT count(id)>0 FROM collections WHERE  id=:collectionId")
    fun hasCollection(collectionId: String): Boolean

    /**
     * Returns only id, is_offline and is_free; the caller owns the Cursor and must close it. A
     * null id matches no rows.
     */
    @Query("SELECT id,is_offline,is_free FROM collections WHERE  project_id=:id")
    fun getCursorAllByProjectId(id: String?): Cursor?

    @Query("DELETE FROM collections")
    fun clearAll()
}
