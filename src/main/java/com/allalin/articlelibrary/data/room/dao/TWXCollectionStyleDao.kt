/*
 * Room DAO for collection styles, each identified by a project id together with a style id. Rows
 * are written by replacing insert and removed per project or all at once.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle

@Dao
public interface TWXCollectionStyleDao {

    @Query("SELECT * FROM collection_styles")
    fun getAll(): List<TWXCollectionStyle>

    /**
     * If either argument is null, the comparison with NULL is never true, so the result is null.
     */
    @Query("SELECT * FROM collection_styles WHERE projectId = :projectId AND id = :styleId")
    fun getFromCollectionStyleId(projectId: String?,styleId: String?): TWXCollectionStyle?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: TWXCollectionStyle)

    /**
     * Removes only this project's styles; clearAll removes the styles of every project.
     */
    @Query("DELETE FROM collection_styles WHERE projectId = :projectId")
    fun deleteAllByProjectId(projectId: String)

    @Query("DELETE FROM collection_styles")
    fun clearAll()
}
