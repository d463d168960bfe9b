/*
 * Room DAO for the analytics table, with session tagging done in SQL. A row that still has no
 * session_id is tagged by updateSessionId. Readers then take the oldest rows of a session in
 * batches of MAX, or the newest 100 of one event. clearSessionId turns a session's rows back into
 * untagged rows, so the next updateSessionId claims them again. deleteBySessionId removes a
 * session's rows once they are handled.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXAnalytics

@Dao
public interface TWXAnalyticsDao
{
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public fun insert(vararg data: TWXAnalytics)

    // Newest first and capped at 100, so older events of the same name are not returned.
    @Query("SELECT * FROM analytics " +
            "WHERE event = :event " +
            "ORDER BY timestamp DESC LIMIT 100")
    public fun getAnalyticsByEvent(event: String): List<TWXAnalytics>

    @Query("SELECT * FROM analytics " +
            "WHERE event = :event AND session_id = :sessionId " +
            "ORDER BY timestamp DESC LIMIT 100")
    public fun getAnalyticsByEvent(event: String, sessionId: String): List<TWXAnalytics>

    // Uses a literal 250 rather than MAX, so changing MAX does not change this limit.
    @Query("SELECT * FROM analytics ORDER BY timestamp ASC LIMIT 250")
    public fun getAllAnalytics(): List<TWXAnalytics>

    // MAX is spliced into the SQL at compile time, so each call returns at most MAX rows, oldest
    // first.
    @Query("SELECT * FROM analytics WHERE session_id = :sessionId ORDER BY timestamp ASC LIMIT " +  "$MAX")
    public fun getAllAnalyticsBySessionId(sessionId: String): List<TWXAnalytics>

    // Tags every untagged row with one session id, including rows inserted since the last call.
    @Query("UPDATE analytics SET session_id = :sessionId WHERE session_id is NULL")
    public fun updateSessionId(sessionId: String)

    @Query("Select Distinct event FROM analytics")
    public fun getEventKeys(): List<String>

    @Query("UPDATE analytics SET session_id = NULL WHERE session_id  = :sessionId")
    public fun clearSessionId(sessionId: String)

    // Counting distinct session_id values with the filter on that one id gives 1 if any row
    // carries it and 0 otherwise, so this works as an existence check.
    @Query("Select Count(Distinct session_id) From analytics WHERE session_Id = :sessionId")
    public fun getCountForSessionID(sessionId: String): Int

    @Query("Select Count(*) From analytics WHERE session_Id IS NULL")
    public fun getCountWithoutSessionID(): Int

    @Query("DELETE FROM analytics WHERE session_id = :sessionId")
    public fun deleteBySessionId(sessionId: String)

    public companion object
    {
        // Must stay a const val so it can be inlined into the @Query string above.
        public const val MAX: Int = 250
    }
}
