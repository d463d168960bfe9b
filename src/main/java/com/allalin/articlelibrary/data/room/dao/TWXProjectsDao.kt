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
        // Substring match on title, summary or id; a null search term makes the whole condition
        // NULL, so no rows match.
        public const val SEARCHQUERY: String = "(title LIKE '%' || :searchquery || '%' OR summary LIKE '%' || :searchquery || '%' OR id LIKE '%' || :searchquery || '%') "
    }
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg items: TWXProject)

    @Query("SELECT * FROM projects;")
    fun getDatasource(): DataSource.Factory<Int, TWXProject>

    @Query("SELECT * FROM projects")
    fun getAll(): List<TWXProject>

    @Query("SELECT * FROM projects WHERE id = :id LIMIT 1")
    fun getProjectById(id: String): TWXProject?

    @Query("SELECT * FROM projects  WHERE $SEARCHQUERY ORDER by lastVisited DESC")
    fun searchDatasource(searchquery : String?) : DataSource.Factory<Int, TWXProject>

    /**
     * Adds an owner filter to the shared search clause, most recently visited first.
     */
    @Query("SELECT * FROM projects  WHERE $SEARCHQUERY AND owner = :owner ORDER by lastVisited DESC")
    fun searchDatasource(owner: String, searchquery : String?) : DataSource.Factory<Int, TWXProject>

    /**
     * Restricts to the owner and the favorite flag, which is stored as 0 or 1.
     */
    @Query("SELECT * FROM projects  WHERE $SEARCHQUERY AND owner = :owner AND isFavorite = :isFavorite ORDER by lastVisited DESC")
    fun searchDatasource(owner: String, isFavorite: Boolean, searchquery : String?) : DataSource.Factory<Int, TWXProject>

    @Delete
    fun remove(project: TWXProject)

    @Query("DELETE FROM projects")
    fun clearAll()

    /**
     * Skips projects whose lastUpdateCheck is 0 and picks the lowest lastVisited value.
     */
    @Query("SELECT * FROM projects WHERE lastUpdateCheck != 0 ORDER BY lastVisited LIMIT 1 ")
    fun getLastVisitedProject(): TWXProject?

    @Query("SELECT * FROM projects WHERE lastUpdateCheck != 0 ORDER BY lastVisited LIMIT 1 ")
    fun getLastVisitedLiveData(): LiveData<TWXProject?>
}
