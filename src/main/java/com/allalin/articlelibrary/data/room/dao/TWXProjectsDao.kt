/*
 * Room DAO for projects. It supports insert, lookup, paged listing and search, and finding the
 * last visited project once or as LiveData. The three search queries share the SEARCHQUERY clause
 * and add owner and favourite filters and their own ordering.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXProject

@Dao
public interface TWXProjectsDao {

    public companion object
    {
        // Substring match on title, summary or id. A null search makes '%' || NULL give NULL, so
        // nothing matches, while an empty string gives '%%' and matches every non-null value; %
        // and _ typed by the user act as wildcards.
        public const val SEARCHQUERY: String = "(title LIKE '%' || :searchquery || '%' OR summary LIKE '%' || :searchquery || '%' OR id LIKE '%' || :searchquery || '%') "
    }
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: TWXProject)

    /**
     * A paged source over all projects in no set order, invalidated by Room when the projects
     * table changes.
     */
    @Query("SELECT * FROM projects;")
    fun getDatasource(): DataSource.Factory<Int, TWXProject>

    /**
     * Loads all projects at once; use getDatasource for paging.
     */
    @Query("SELECT * FROM projects")
    fun getAll(): List<TWXProject>

    /**
     * Returns null for a null id or an unknown id.
     */
    @Query("SELECT * FROM projects WHERE id=:id")
    fun getProjectById(id: String?): TWXProject?

    @Query("SELECT * FROM projects p WHERE $SEARCHQUERY  ORDER BY  last_visit DESC")
    fun searchDatasource(searchquery : String?) : DataSource.Factory<Int, TWXProject>

    /**
     * Adds an owner filter to the shared search clause, ordered by title.
     */
    @Query("SELECT * FROM projects p WHERE owner=:owner AND $SEARCHQUERY  ORDER BY  lower(trim(title)) ASC")
    fun searchDatasource(owner: String, searchquery : String?) : DataSource.Factory<Int, TWXProject>

    /**
     * Room binds the Boolean as 1 or 0 to compare with is_favourite.
     */
    @Query("SELECT * FROM projects p WHERE owner=:owner AND $SEARCHQUERY AND is_favourite=:isFavorite ORDER BY lower(trim(title)) ASC")
    fun searchDatasource(owner: String, isFavorite: Boolean, searchquery : String?) : DataSource.Factory<Int, TWXProject>

    /**
     * Deletes by the project's primary key only.
     */
    @Delete
    fun remove(project: TWXProject)

    /**
     * Empties the projects table.
     */
    @Query("DELETE FROM projects")
    fun clearAll()

    /**
     * The most recently visited project; projects never visited (NULL last_visit) come last.
     */
    @Query("SELECT * FROM projects ORDER BY last_visit DESC LIMIT 1")
    fun getLastVisitedProject(): TWXProject?

    @Query("SELECT * FROM projects ORDER BY last_visit DESC LIMIT 1")
    fun getLastVisitedLiveData(): LiveData<TWXProject?>
}
