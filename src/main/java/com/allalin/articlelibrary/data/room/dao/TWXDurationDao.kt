/*
 * Room DAO for durations, looked up by product identifier or project id and removed per project.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXDuration

@Dao
public interface TWXDurationDao {

    /**
     * LIKE makes this match ignore ASCII case and treat % and _ as wildcards.
     */
    @Query("SELECT * FROM durations WHERE productIdentifier LIKE :productIdentifier")
    fun getByProductIdentifier(productIdentifier: String): TWXDuration?

    @Query("SELECT * FROM durations")
    fun getAll(): List<TWXDuration>

    @Query("SELECT * FROM durations WHERE  projectId LIKE  :projectId")
    fun getByProjectId(projectId: String): List<TWXDuration>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: TWXDuration)

    /**
     * Uses exact equality, so it can miss rows that getByProjectId finds through case-insensitive
     * LIKE.
     */
    @Query("DELETE FROM durations WHERE projectId = :projectId")
    fun deleteAllByProjectId(projectId: String)
}
