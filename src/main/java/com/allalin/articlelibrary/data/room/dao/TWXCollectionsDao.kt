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

    @Query("SELECT * FROM collections ")
    fun getAll(): List<TWXCollection>

    /**
     * LIKE makes the name match case-insensitive for ASCII, and % or _ in it act as wildcards.
     */
    @Query("SELECT * FROM collections WHERE name LIKE :collectionName LIMIT 1")
    fun find(collectionName: String): TWXCollection?

    @Query("SELECT * FROM collections WHERE id LIKE :id LIMIT 1")
    fun getById(id: String): TWXCollection

    /**
     * Looks up by collection id; the product identifier is compared with id.
     */
    @Query("SELECT * FROM collections WHERE id LIKE :productIdentifier LIMIT 1")
    fun findByProductIdentifier(productIdentifier: String): TWXCollection?

    @Query("SELECT * FROM collections WHERE id LIKE :projectId LIMIT 1")
    fun getRoot(projectId: String):  TWXCollection?

    @Query(" SELECT * FROM collections WHERE projectId = :projectId")
    fun getByProjectId(projectId: String?): List<TWXCollection>


    /**
     * Sums the byte lengths of content JSON, style images, TOC backgrounds, font ids and the
     * collection row for one collection; SUM over no rows gives null.
     */
    @Query("SELECT SUM(LENGTH(temp.jsonData)) as collectionSize " +
            "FROM (SELECT i.jsonData " +
            "      FROM content_items as i " +
            "      WHERE i.projectId = :projectId AND i.targetCollectionId = :collectionId " +
            "      UNION ALL " +
            "      SELECT image.jsonData " +
            "      FROM collections AS col " +
            "        INNER JOIN style AS sty ON col.style = sty.id " +
            "        INNER JOIN style_image AS image ON image.styleId = sty.id " +
            "      WHERE col.projectId = :projectId AND col.id = :collectionId " +
            "      UNION ALL " +
            "      SELECT tocStyle.jsonData " +
            "      FROM collections AS col " +
            "        INNER JOIN style AS sty ON col.style = sty.id " +
            "        INNER JOIN style_tocLayoutStyle_BackgroundImages AS tocStyle ON tocStyle.styleId = sty.id " +
            "      WHERE col.projectId = :projectId AND col.id = :collectionId " +
            "      UNION ALL " +
            "      SELECT textItem.fontId " +
            "      FROM collections AS col " +
            "        INNER JOIN style AS sty ON col.style = sty.id " +
            "        INNER JOIN style_tocLayoutStyle_fontItem AS textItem ON textItem.styleId = sty.id " +
            "      WHERE col.projectId = :projectId AND col.id = :collectionId " +
            "      UNION ALL " +
            "      SELECT tocStyle.jsonData " +
            "      FROM collections AS col " +
            "        INNER JOIN style AS sty ON col.style = sty.id " +
            "        INNER JOIN style_tocLayoutStyle AS tocStyle ON col.style = sty.id " +
            "      WHERE col.projectId = :projectId AND col.id = :collectionId " +
            "      UNION ALL " +
            "      SELECT * " +
            "      FROM collections AS col " +
            "      WHERE col.projectId = :projectId AND col.id = :collectionId " +
            ") as temp LIMIT 1")
    /**
     * Nullable because SQL SUM of zero rows is NULL.
     */
    fun getCollectionSize(projectId: String, collectionId: String): Long?

    @Query("Select * FROM collections WHERE parent = id limit 1")
    fun getHamburgerMenuCollection(projectId: String): TWXCollection?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: TWXCollection)

    /**
     * Deletes by id alone, across all projects.
     */
    @Query("DELETE FROM collections WHERE id = :collectionId")
    fun delete(collectionId: String)

    @Delete
    fun delete(vararg collection: TWXCollection)

    /**
     * Returns false rather than null when there is no row.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM collections WHERE id = :collectionId LIMIT 1)")
    fun hasCollection(collectionId: String): Boolean

    /**
     * The caller must close the returned cursor.
     */
    @Query("SELECT * FROM collections where projectId LIKE :id")
    fun getCursorAllByProjectId(id: String?): Cursor?

    @Query("DELETE FROM collections")
    fun clearAll()
}
