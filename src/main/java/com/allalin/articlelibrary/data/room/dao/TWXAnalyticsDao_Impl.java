/*
 * Reads and writes the analytics table through Room, binding each SQL statement by hand. A row
 * whose session_id is NULL counts as unclaimed. updateSessionId stamps every such row with one id.
 * The session reads then return that batch oldest first, and deleteBySessionId drops the batch
 * while clearSessionId sets it back to NULL. Every write runs in its own transaction. Reads take a
 * pooled RoomSQLiteQuery and the three fixed writes reuse a SharedSQLiteStatement, and each is
 * released in a finally block. Reads copy each cursor row into a new TWXAnalytics and map SQL NULL
 * to null in the text columns.
 */
package com.allalin.articlelibrary.data.room.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.allalin.articlelibrary.data.room.models.TWXAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data access for the `analytics` table, the events that TWXPlatformNewAnalyticsProvider
 * stores until a dispatch claims them with a session id and sends them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXAnalyticsDao_Impl implements TWXAnalyticsDao {
  // Database that every statement here runs against; its transactions wrap each write, and
  // DBUtil.query opens each read cursor on it.
  private final RoomDatabase __db;

  // Used only by insert; it binds one TWXAnalytics at a time to the statement below and runs it
  // once per element.
  private final EntityInsertionAdapter<TWXAnalytics> __insertionAdapterOfTWXAnalytics;

  // Claim statement; like the two fields below, it is compiled on first acquire and reused across
  // calls.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSessionId;

  // Statement that turns one given session id back into NULL.
  private final SharedSQLiteStatement __preparedStmtOfClearSessionId;

  // Statement that removes every row carrying one given session id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBySessionId;

  public TWXAnalyticsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE overwrites a row whose nonzero id already exists, session_id included: inserting
    // an item with id 7 over stored row 7 leaves only the new values.
    this.__insertionAdapterOfTWXAnalytics = new EntityInsertionAdapter<TWXAnalytics>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets SQLite pick the id of a new event, whose id is still 0.
        return "INSERT OR REPLACE INTO `analytics` (`id`,`json`,`event`,`session_id`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXAnalytics value) {
        // Placeholders are 1-based and follow the column list in createQuery, so id, json, event,
        // session_id and timestamp must stay in this order.
        stmt.bindLong(1, value.getId());
        if (value.getJson() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getJson());
        }
        if (value.getEvent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEvent());
        }
        // Binding an explicit NULL here is what lets updateSessionId treat the row as unclaimed
        // later.
        if (value.getSessionId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSessionId());
        }
        // timestamp is a primitive long, so this path always binds a number and the timestamp
        // ordering of the reads meets no NULL from it.
        stmt.bindLong(5, value.getTimestamp());
      }
    };
    // Claims every unclaimed row in one statement with no limit, so rows inserted after the call
    // stay NULL until the next claim.
    this.__preparedStmtOfUpdateSessionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE analytics SET session_id = ? WHERE session_id is NULL";
        return _query;
      }
    };
    // Reverses a claim: rows holding the given id go back to NULL and updateSessionId can claim
    // them again.
    this.__preparedStmtOfClearSessionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // "= ?" with a NULL argument matches no row, so clearSessionId(null) changes nothing.
        final String _query = "UPDATE analytics SET session_id = NULL WHERE session_id  = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBySessionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by exact id. NULL never equals the argument, so unclaimed rows are never deleted
        // here.
        final String _query = "DELETE FROM analytics WHERE session_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TWXAnalytics... data) {
    // Room check that this blocking call is not made inside a coroutine-based transaction; it
    // throws if it is.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole vararg array. If any element fails, none is kept; an empty
    // array commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTWXAnalytics.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even if an insert throws. It commits only when setTransactionSuccessful was reached
      // and otherwise rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public List<TWXAnalytics> getAnalyticsByEvent(final String event) {
    // Newest first, capped at 100: with 150 rows for one event stamped 1 to 150, the list holds
    // 150 down to 51.
    final String _sql = "SELECT * FROM analytics WHERE event = ? ORDER BY timestamp DESC LIMIT 100";
    // Takes a pooled query with room for one argument; the finally block below hands it back
    // through release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null event binds NULL. Because event = NULL matches nothing in SQL, the result is an empty
    // list, not the rows whose event is NULL.
    if (event == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, event);
    }
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as it is, with no in-memory copy, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so their order in SELECT * does not matter; a column that is
      // missing makes this throw.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      // Presized to the row count, which the LIMIT keeps at 100 or fewer.
      final List<TWXAnalytics> _result = new ArrayList<TWXAnalytics>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpEvent;
        if (_cursor.isNull(_cursorIndexOfEvent)) {
          _tmpEvent = null;
        } else {
          _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        }
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        // Each row becomes a new object filled through setters, so changes to the returned items
        // reach the table only through another insert.
        final TWXAnalytics _item = new TWXAnalytics();
        _item.setId(_tmpId);
        _item.setJson(_tmpJson);
        _item.setEvent(_tmpEvent);
        _item.setSessionId(_tmpSessionId);
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both steps run even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TWXAnalytics> getAnalyticsByEvent(final String event, final String sessionId) {
    // Both conditions must hold, so a null sessionId yields an empty list, and unclaimed rows
    // cannot be fetched through this overload.
    final String _sql = "SELECT * FROM analytics WHERE event = ? AND session_id = ? ORDER BY timestamp DESC LIMIT 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (event == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, event);
    }
    // The second placeholder takes sessionId, matching the order of ? in the SQL.
    _argIndex = 2;
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<TWXAnalytics> _result = new ArrayList<TWXAnalytics>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpEvent;
        if (_cursor.isNull(_cursorIndexOfEvent)) {
          _tmpEvent = null;
        } else {
          _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        }
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final TWXAnalytics _item = new TWXAnalytics();
        _item.setId(_tmpId);
        _item.setJson(_tmpJson);
        _item.setEvent(_tmpEvent);
        _item.setSessionId(_tmpSessionId);
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TWXAnalytics> getAllAnalytics() {
    // Oldest first, capped at 250, across claimed and unclaimed rows alike: of 400 rows stamped 1
    // to 400 it returns 1 to 250.
    final String _sql = "SELECT * FROM analytics ORDER BY timestamp ASC LIMIT 250";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<TWXAnalytics> _result = new ArrayList<TWXAnalytics>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpEvent;
        if (_cursor.isNull(_cursorIndexOfEvent)) {
          _tmpEvent = null;
        } else {
          _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        }
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final TWXAnalytics _item = new TWXAnalytics();
        _item.setId(_tmpId);
        _item.setJson(_tmpJson);
        _item.setEvent(_tmpEvent);
        _item.setSessionId(_tmpSessionId);
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TWXAnalytics> getAllAnalyticsBySessionId(final String sessionId) {
    // Reads one claimed batch, oldest first, by exact id: a batch of 300 rows yields only its 250
    // oldest.
    final String _sql = "SELECT * FROM analytics WHERE session_id = ? ORDER BY timestamp ASC LIMIT 250";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final List<TWXAnalytics> _result = new ArrayList<TWXAnalytics>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpJson;
        if (_cursor.isNull(_cursorIndexOfJson)) {
          _tmpJson = null;
        } else {
          _tmpJson = _cursor.getString(_cursorIndexOfJson);
        }
        final String _tmpEvent;
        if (_cursor.isNull(_cursorIndexOfEvent)) {
          _tmpEvent = null;
        } else {
          _tmpEvent = _cursor.getString(_cursorIndexOfEvent);
        }
        final String _tmpSessionId;
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _tmpSessionId = null;
        } else {
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final TWXAnalytics _item = new TWXAnalytics();
        _item.setId(_tmpId);
        _item.setJson(_tmpJson);
        _item.setEvent(_tmpEvent);
        _item.setSessionId(_tmpSessionId);
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateSessionId(final String sessionId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement; if another call is using it, SharedSQLiteStatement
    // hands out a separate one instead.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSessionId.acquire();
    int _argIndex = 1;
    if (sessionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionId);
    }
    // Binding happens before the transaction starts; the UPDATE itself runs inside it and is
    // rolled back if it throws.
    __db.beginTransaction();
    try {
      // Example: with rows A and B unclaimed and row C on s1, updateSessionId("s2") gives A and B
      // s2 and leaves C on s1. A null argument writes NULL over NULL and changes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement goes back to its shared slot whether or not
      // the update succeeded.
      __preparedStmtOfUpdateSessionId.release(_stmt);
    }
  }

  @Override
  public List<String> getEventKeys() {
    // Event names in no set order, since there is no ORDER BY; rows with a NULL event add a single
    // null entry.
    final String _sql = "Select Distinct event FROM analytics";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only column selected; a NULL event becomes a null element.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clearSessionId(final String sessionId) {
    __db.assertNotSuspendingTransaction();
    // Follows the same acquire, bind, transaction and release sequence as updateSessionId, using
    // the statement that resets the id.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSessionId.acquire();
    int _argIndex = 1;
    if (sessionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSessionId.release(_stmt);
    }
  }

  @Override
  public int getCountForSessionID(final String sessionId) {
    // COUNT(DISTINCT) over rows already filtered to one id gives 1 if any row has that id and 0
    // otherwise, not a row count. session_Id resolves to session_id because SQLite column names
    // ignore case.
    final String _sql = "Select Count(Distinct session_id) From analytics WHERE session_Id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (sessionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sessionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A COUNT query returns one row, so the 0 fallback covers only an empty cursor; a null
      // sessionId already yields 0 from the query.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCountWithoutSessionID() {
    // Number of unclaimed rows: 3 after inserting three events with a null session id and before
    // any updateSessionId.
    final String _sql = "Select Count(*) From analytics WHERE session_Id IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteBySessionId(final String sessionId) {
    __db.assertNotSuspendingTransaction();
    // Follows the same sequence as the other writes.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySessionId.acquire();
    int _argIndex = 1;
    if (sessionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sessionId);
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows that this returns is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBySessionId.release(_stmt);
    }
  }

  // Room reads this list to learn which type converters the DAO needs; none are needed, since
  // every column maps to long or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
