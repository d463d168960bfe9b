/*
 * Room DAO for custom fonts: lookup by id, listing, replacing insert and per-project deletion.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXCustomFont

@Dao
public interface TWXFontsDao {


    /**
     * A null id matches nothing and returns null; LIMIT 1 keeps the single-row result well
     * defined.
     */
    @Query("SELECT * FROM fonts WHERE id = :id LIMIT 1")
    fun getById(id: String?): TWXCustomFont?

    @Query("SELECT * FROM fonts")
    fun getAll(): List<TWXCustomFont>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: TWXCustomFont)

    /**
     * Removes only the given project's fonts.
     */
    @Query("DELETE FROM fonts WHERE projectId = :projectId")
    fun deleteAllByProjectId(projectId: String)
}
