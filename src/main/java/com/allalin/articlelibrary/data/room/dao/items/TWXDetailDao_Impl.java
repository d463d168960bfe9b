/*
 * Looks up one content_items row by id and returns the raw cursor holding its id and content_type,
 * so reading the columns and closing the cursor fall to the caller.
 */
package com.allalin.articlelibrary.data.room.dao.items;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.Collections;
import java.util.List;

/**
 * Room data access for the detail screen's lookups in content_items.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXDetailDao_Impl implements TWXDetailDao {
  private final RoomDatabase __db;

  public TWXDetailDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * The cursor is handed to the caller open, who must close it; the statement stays bound to it.
   */
  @Override
  public Cursor getIdAndContentType(final String collectionId) {
    // LIMIT 1 caps the result at one row, and an id with no row gives an empty cursor.
    final String _sql = "SELECT id, content_type FROM content_items WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and id = NULL is never true, so it also yields an empty
    // cursor rather than an error.
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    final Cursor _tmpResult = __db.query(_statement);
    return _tmpResult;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
