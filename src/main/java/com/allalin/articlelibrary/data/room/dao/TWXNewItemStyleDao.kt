/*
 * Room DAO for item styles, each keyed by project id and style id, with per-project and full
 * listing and deletion.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXItemStyle

@Dao
public interface TWXNewItemStyleDao {

    /**
     * A null projectId or id makes the comparison never true, so it returns null.
     */
    @Query("SELECT * FROM item_styles WHERE project_id=:projectId AND id=:id")
    fun getById(projectId: String?, id : String?) : TWXItemStyle?

    @Query("SELECT * FROM item_styles")
    fun getAll(): List<TWXItemStyle>
    /**
     * Same as getAll() but limited to one project.
     */
    @Query("SELECT * FROM item_styles WHERE project_id=:projectId")
    fun getAll(projectId: String): List<TWXItemStyle>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: TWXItemStyle)

    /**
     * Clears one project's styles; clearAll below empties the table.
     */
    @Query("DELETE FROM item_styles WHERE project_id=:projectId")
    fun deleteAllByProjectId(projectId: String)

    @Query("DELETE FROM item_styles")
    fun clearAll()
}
