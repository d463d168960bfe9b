/*
 * Stores and loads TWXCustomFont rows, four string columns each, in the fonts table of the Room
 * database passed to the constructor. insert and deleteAllByProjectId write through prepared
 * statements, each inside its own transaction that rolls back on failure. getById and getAll bind
 * into a pooled query and map rows to new TWXCustomFont objects by column name. They close the
 * cursor and release the query in a finally block.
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

import com.allalin.articlelibrary.data.room.models.TWXCustomFont;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data access for the `fonts` table, one TWXCustomFont per row. The font files themselves
 * live on disk (TWXFileKit.fontsPath); a row only names them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXFontsDao_Impl implements TWXFontsDao {
  // The database for every statement and transaction here.
  private final RoomDatabase __db;

  // Prepared insert, compiled once and reused for each item.
  private final EntityInsertionAdapter<TWXCustomFont> __insertionAdapterOfTWXCustomFont;

  // Shared delete statement; each acquire needs a matching release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByProjectId;

  public TWXFontsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTWXCustomFont = new EntityInsertionAdapter<TWXCustomFont>(__db) {
      @Override
      public String createQuery() {
        // A font that clashes with a stored row on a primary key or unique constraint replaces it,
        // so inserting the same font again with a new checksum overwrites the old entry. The
        // column order fixes bind positions 1 to 4.
        return "INSERT OR REPLACE INTO `fonts` (`id`,`fontType`,`checksum`,`projectId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXCustomFont value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getFontType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFontType());
        }
        if (value.getChecksum() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChecksum());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProjectId());
        }
      }
    };
    this.__preparedStmtOfDeleteAllByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Exact match; a null projectId deletes nothing.
        final String _query = "DELETE FROM fonts WHERE projectId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TWXCustomFont... items) {
    // Lets Room reject this blocking call when it comes from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // All items commit together, or none do if any insert fails.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTWXCustomFont.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TWXCustomFont getById(final String id) {
    // Matches with = rather than LIKE, and LIMIT 1 stops after the first hit. A null id finds
    // nothing, so the method returns null.
    final String _sql = "SELECT * FROM fonts WHERE id = ? LIMIT 1";
    // One argument slot; the query returns to the pool in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name, and a missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFontType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontType");
      final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final TWXCustomFont _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpFontType;
        if (_cursor.isNull(_cursorIndexOfFontType)) {
          _tmpFontType = null;
        } else {
          _tmpFontType = _cursor.getString(_cursorIndexOfFontType);
        }
        final String _tmpChecksum;
        if (_cursor.isNull(_cursorIndexOfChecksum)) {
          _tmpChecksum = null;
        } else {
          _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
        }
        final String _tmpProjectId;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProjectId = null;
        } else {
          _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        }
        // The argument order must follow the TWXCustomFont constructor, the same order getAll
        // uses.
        _result = new TWXCustomFont(_tmpId,_tmpFontType,_tmpChecksum,_tmpProjectId);
      } else {
        // A missing row yields null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns all fonts of all projects; an empty table gives an empty list.
  @Override
  public List<TWXCustomFont> getAll() {
    final String _sql = "SELECT * FROM fonts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFontType = CursorUtil.getColumnIndexOrThrow(_cursor, "fontType");
      final int _cursorIndexOfChecksum = CursorUtil.getColumnIndexOrThrow(_cursor, "checksum");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      // Sized to the row count so the list does not grow while filling.
      final List<TWXCustomFont> _result = new ArrayList<TWXCustomFont>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpFontType;
        if (_cursor.isNull(_cursorIndexOfFontType)) {
          _tmpFontType = null;
        } else {
          _tmpFontType = _cursor.getString(_cursorIndexOfFontType);
        }
        final String _tmpChecksum;
        if (_cursor.isNull(_cursorIndexOfChecksum)) {
          _tmpChecksum = null;
        } else {
          _tmpChecksum = _cursor.getString(_cursorIndexOfChecksum);
        }
        final String _tmpProjectId;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProjectId = null;
        } else {
          _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        }
        final TWXCustomFont _item = new TWXCustomFont(_tmpId,_tmpFontType,_tmpChecksum,_tmpProjectId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes only rows; this method touches no font files.
  @Override
  public void deleteAllByProjectId(final String projectId) {
    __db.assertNotSuspendingTransaction();
    // Acquired before binding and released after endTransaction, so a failed delete still frees
    // the shared statement.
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

  // Returns an empty list because all four columns are plain strings and no type converter is
  // needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
