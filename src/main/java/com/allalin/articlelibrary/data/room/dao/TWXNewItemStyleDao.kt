package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXItemStyle

@Dao
public interface TWXNewItemStyleDao {

    /**
     * Style ids are looked up within a project.
     */
    @Query("SELECT * FROM style WHERE projectId = :projectId AND id = :id LIMIT 1")
    fun getById(projectId: String, id : String) : TWXItemStyle?

    @Query("SELECT * FROM style")
    fun getAll(): List<TWXItemStyle>
    /**
     * Styles of one project only.
     */
    @Query("SELECT * FROM style WHERE projectId = :projectId")
    fun getAll(projectId: String): List<TWXItemStyle>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: TWXItemStyle)

    /**
     * Deletes one project's styles; clearAll removes every project's.
     */
    @Query("DELETE FROM style WHERE projectId = :projectId")
    fun deleteAllByProjectId(projectId: String)

    @Query("DELETE FROM style")
    fun clearAll()
}
