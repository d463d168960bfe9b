/*
 * Room DAO for the analyticsData table, with the same session flow as the analytics DAO.
 * updateSessionId tags untagged rows, readers take oldest-first batches of MAX per session, and
 * clearSessionId or deleteBySessionId release or remove them. Here the session column is
 * sessionId, and clear, count and delete match it with LIKE rather than equality.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXAnalyticsData

@Dao
public interface TWXAnalyticsDataDao
{
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public fun insert(vararg data: TWXAnalyticsData)

    @Query("SELECT * FROM analyticsData " +
            "WHERE event = :event " +
            "ORDER BY timestamp DESC LIMIT 100")
    public fun getAnalyticsDataByEvent(event: String): List<TWXAnalyticsData>


    @Query("SELECT * FROM analyticsData " +
            "WHERE event = :event AND sessionId = :sessionId " +
            "ORDER BY timestamp DESC LIMIT 100")
    // Newest first, capped at 100 rows.
    public fun getAnalyticsDataByEvent(event: String,sessionId :String): List<TWXAnalyticsData>

    @Query("SELECT * FROM analyticsData ORDER BY timestamp ASC LIMIT 250")
    public fun getAllAnalytics(): List<TWXAnalyticsData>

    // Uses equality on sessionId, unlike the LIKE matching of the clear, count and delete queries
    // below.
    @Query("SELECT * FROM analyticsData WHERE sessionId = :sessionId ORDER BY timestamp ASC LIMIT " +  "$MAX")
    public fun getAllAnalyticsBySessionId(sessionId: String): List<TWXAnalyticsData>

    @Query("UPDATE analyticsData SET sessionId = :sessionId WHERE sessionId is NULL")
    public fun updateSessionId(sessionId: String)

    @Query("Select Distinct event FROM analyticsData")
    public fun getEventKeys(): List<String>

    // LIKE treats % and _ as wildcards and ignores ASCII case in SQLite, so an id such as "ab_1"
    // also matches "AB91".
    @Query("UPDATE analyticsData SET sessionId = NULL WHERE sessionId LIKE :sessionId")
    public fun clearSessionId(sessionId: String)

    // Gives 1 when one stored id matches, but can exceed 1 if the argument matches several ids
    // through LIKE wildcards.
    @Query("Select Count(Distinct sessionId) From analyticsData WHERE sessionId LIKE :sessionId")
    public fun getCountTHatHaveSessionId(sessionId: String): Int

    @Query("Select Count(*) From analyticsData WHERE sessionId IS NULL")
    public fun getCountThatHaveNoSessionId(): Int

    // Deletes every row whose sessionId matches by LIKE, so wildcard characters in the argument
    // widen the deletion.
    @Query("DELETE FROM analyticsData WHERE sessionId LIKE :sessionId")
    public fun deleteBySessionId(sessionId: String)

    public companion object
    {
        // Const so it can be inlined into the LIMIT clause of getAllAnalyticsBySessionId.
        public const val MAX: Int = 250
    }
}
