/*
 * Stores and loads TWXDuration rows, five string columns each, in the durations table of the Room
 * database given to the constructor. Writes go through a prepared INSERT OR REPLACE and a shared
 * delete statement, each wrapped in its own transaction. Reads bind their argument into a pooled
 * query, map every row to a new TWXDuration by column name, and close the cursor and release the
 * query in a finally block. The lookups by product identifier and by project use LIKE, while the
 * delete by project uses =, so the same argument can select different rows for reading and for
 * deleting.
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

import com.allalin.articlelibrary.data.room.models.TWXDuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data access for the `durations` table, one TWXDuration per row: the subscription
 * durations of a project's paywall. Writes run in their own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXDurationDao_Impl implements TWXDurationDao {
  // The database that all statements run on, and whose transactions insert and
  // deleteAllByProjectId open.
  private final RoomDatabase __db;

  // Prepared insert, reused for every item of an insert call.
  private final EntityInsertionAdapter<TWXDuration> __insertionAdapterOfTWXDuration;

  // Compiled once and shared; each use must release it so the next caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByProjectId;

  public TWXDurationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTWXDuration = new EntityInsertionAdapter<TWXDuration>(__db) {
      @Override
      public String createQuery() {
        // A new duration that clashes with a stored row on a primary key or unique constraint
        // replaces that row rather than failing. The five columns fix bind positions 1 to 5 below.
        return "INSERT OR REPLACE INTO `durations` (`id`,`projectId`,`title`,`summary`,`productIdentifier`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXDuration value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProjectId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSummary());
        }
        if (value.getProductIdentifier() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProductIdentifier());
        }
      }
    };
    this.__preparedStmtOfDeleteAllByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Exact match; a null projectId compares as NULL and deletes nothing.
        final String _query = "DELETE FROM durations WHERE projectId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TWXDuration... items) {
    // Lets Room reject this blocking call when it comes from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // All items commit together: a failure on any of them skips setTransactionSuccessful, and
    // endTransaction rolls the whole batch back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTWXDuration.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The first row whose identifier matches, or null when none does.
   */
  @Override
  public TWXDuration getByProductIdentifier(final String productIdentifier) {
    // LIKE makes this a pattern match that ignores ASCII case, with % and _ as wildcards, so the
    // argument "pro_1" matches a stored "PRO-1" as well as "pro_1". A null argument matches no
    // row. With no ORDER BY, SQLite decides which of several matches comes first.
    final String _sql = "SELECT * FROM durations WHERE productIdentifier LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (productIdentifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, productIdentifier);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is used as returned, with no copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing column throws here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "productIdentifier");
      final TWXDuration _result;
      // Only the first row is mapped, and any further matches are dropped.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpProjectId;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProjectId = null;
        } else {
          _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpSummary;
        if (_cursor.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null;
        } else {
          _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        }
        final String _tmpProductIdentifier;
        if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
          _tmpProductIdentifier = null;
        } else {
          _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        }
        // The argument order is id, projectId, title, summary, productIdentifier, the same order
        // that getAll and getByProjectId use.
        _result = new TWXDuration(_tmpId,_tmpProjectId,_tmpTitle,_tmpSummary,_tmpProductIdentifier);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every duration of every project; an empty table gives an empty list.
  @Override
  public List<TWXDuration> getAll() {
    final String _sql = "SELECT * FROM durations";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "productIdentifier");
      // Capacity comes from the row count so the list does not grow while filling.
      final List<TWXDuration> _result = new ArrayList<TWXDuration>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpProjectId;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProjectId = null;
        } else {
          _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpSummary;
        if (_cursor.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null;
        } else {
          _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        }
        final String _tmpProductIdentifier;
        if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
          _tmpProductIdentifier = null;
        } else {
          _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        }
        final TWXDuration _item = new TWXDuration(_tmpId,_tmpProjectId,_tmpTitle,_tmpSummary,_tmpProductIdentifier);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one project's durations as a list, empty when nothing matches.
  @Override
  public List<TWXDuration> getByProjectId(final String projectId) {
    // Uses LIKE rather than =, so "Demo" also matches a stored "demo", and any % or _ in projectId
    // acts as a wildcard; deleteAllByProjectId matches with = instead. A null projectId returns an
    // empty list.
    final String _sql = "SELECT * FROM durations WHERE  projectId LIKE  ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "productIdentifier");
      final List<TWXDuration> _result = new ArrayList<TWXDuration>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpProjectId;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProjectId = null;
        } else {
          _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpSummary;
        if (_cursor.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null;
        } else {
          _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        }
        final String _tmpProductIdentifier;
        if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
          _tmpProductIdentifier = null;
        } else {
          _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        }
        final TWXDuration _item = new TWXDuration(_tmpId,_tmpProjectId,_tmpTitle,_tmpSummary,_tmpProductIdentifier);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs even if mapping a row throws: first the cursor, then the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  // Removes one project's durations inside a transaction; the count of removed rows is not
  // returned.
  @Override
  public void deleteAllByProjectId(final String projectId) {
    __db.assertNotSuspendingTransaction();
    // Acquired before binding and released only after endTransaction, so the shared statement is
    // freed even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByProjectId.acquire();
    int _argIndex = 1;
    if (projectId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, projectId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllByProjectId.release(_stmt);
    }
  }

  // No type converters are needed because every column is a plain string.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
