/*
 * Stores and loads collection style settings, fifteen columns per row, in the collection_styles
 * table of the Room database passed to the constructor. The constructor prepares one insertion
 * adapter and two shared delete statements tied to that database. insert and the two deletes run
 * through these statements, each inside a transaction of its own, so every call commits fully or
 * not at all. The two reads acquire a pooled query, look up each column index by name once, and
 * copy every row into a new TWXCollectionStyle in constructor order. They close the cursor and
 * release the query in a finally block. Each method first calls assertNotSuspendingTransaction, so
 * Room can reject these blocking calls when they come from a suspending transaction context.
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

import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room data access for the `collection_styles` table, one TWXCollectionStyle per row. The
 * background image column is `background_image`, as TWXMigration19To20 added it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXCollectionStyleDao_Impl implements TWXCollectionStyleDao {
  // The database that every statement and query here runs on, and whose transactions insert and
  // the deletes open.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE used by insert; the statement is compiled once and
  // reused for every item in a call.
  private final EntityInsertionAdapter<TWXCollectionStyle> __insertionAdapterOfTWXCollectionStyle;

  // Compiled once and reused across calls to deleteAllByProjectId; each acquire must pair with a
  // release so the cached statement is free for the next caller.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByProjectId;

  // Follows the same acquire-and-release rule as the statement above, for clearAll.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  // Only stores the database and builds the statement holders; no SQL runs here, and each
  // statement is compiled when it is first acquired.
  public TWXCollectionStyleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTWXCollectionStyle = new EntityInsertionAdapter<TWXCollectionStyle>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a new row that clashes with a stored row on a primary key or unique
        // constraint deletes that row first, so inserting a style under an existing key overwrites
        // it instead of failing. The column order here fixes bind positions 1 to 15 below, so
        // adding or moving a column means renumbering every bind call.
        return "INSERT OR REPLACE INTO `collection_styles` (`id`,`projectId`,`numberOfColumns`,`allowSwipingInDetailView`,`showScrollbars`,`paddingTop`,`paddingRight`,`paddingBottom`,`paddingLeft`,`spacingHorizontal`,`spacingVertical`,`scrollDirection`,`backgroundColor`,`textColor`,`background_image`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXCollectionStyle value) {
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
        // Primitive fields need no null check; numberOfColumns and the two spacing values are
        // stored as integers.
        stmt.bindLong(3, value.getNumberOfColumns());
        // Booleans are stored as 1 or 0, and the readers turn any nonzero value back into true.
        stmt.bindLong(4, value.getAllowSwipingInDetailView() ? 1 : 0);
        stmt.bindLong(5, value.getShowScrollbars() ? 1 : 0);
        // Padding is a float widened to double for binding, and getFloat narrows it back on read,
        // so a value such as 12.5f comes back unchanged.
        stmt.bindDouble(6, value.getPaddingTop());
        stmt.bindDouble(7, value.getPaddingRight());
        stmt.bindDouble(8, value.getPaddingBottom());
        stmt.bindDouble(9, value.getPaddingLeft());
        stmt.bindLong(10, value.getSpacingHorizontal());
        stmt.bindLong(11, value.getSpacingVertical());
        if (value.getScrollDirection() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getScrollDirection());
        }
        if (value.getBackgroundColor() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBackgroundColor());
        }
        if (value.getTextColor() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTextColor());
        }
        if (value.getBackgroundImage() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getBackgroundImage());
        }
      }
    };
    this.__preparedStmtOfDeleteAllByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL projectId makes the comparison NULL, so such a call deletes no rows.
        final String _query = "DELETE FROM collection_styles WHERE projectId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every style of every project.
        final String _query = "DELETE FROM collection_styles";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TWXCollectionStyle... items) {
    // Lets Room reject this blocking call when it is made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The whole varargs batch shares one transaction: if any item fails, setTransactionSuccessful
    // is skipped and endTransaction rolls back the earlier items too. An empty array opens and
    // commits a transaction that writes nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTWXCollectionStyle.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TWXCollectionStyle> getAll() {
    // Returns every row with no filter by project and no ORDER BY, so the order is whatever SQLite
    // yields.
    final String _sql = "SELECT * FROM collection_styles";
    // A pooled query with zero argument slots; it must go back to the pool through release in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks for the cursor as returned rather than a copy, and null means the
    // query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, before the loop. A missing column, such as
      // background_image in a table without it, throws IllegalArgumentException here rather than
      // yielding partial rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfNumberOfColumns = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfColumns");
      final int _cursorIndexOfAllowSwipingInDetailView = CursorUtil.getColumnIndexOrThrow(_cursor, "allowSwipingInDetailView");
      final int _cursorIndexOfShowScrollbars = CursorUtil.getColumnIndexOrThrow(_cursor, "showScrollbars");
      final int _cursorIndexOfPaddingTop = CursorUtil.getColumnIndexOrThrow(_cursor, "paddingTop");
      final int _cursorIndexOfPaddingRight = CursorUtil.getColumnIndexOrThrow(_cursor, "paddingRight");
      final int _cursorIndexOfPaddingBottom = CursorUtil.getColumnIndexOrThrow(_cursor, "paddingBottom");
      final int _cursorIndexOfPaddingLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "paddingLeft");
      final int _cursorIndexOfSpacingHorizontal = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingHorizontal");
      final int _cursorIndexOfSpacingVertical = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingVertical");
      final int _cursorIndexOfScrollDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "scrollDirection");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
      final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "textColor");
      final int _cursorIndexOfBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "background_image");
      // Sized to the row count so the list does not grow while filling; an empty table yields an
      // empty list, never null.
      final List<TWXCollectionStyle> _result = new ArrayList<TWXCollectionStyle>(_cursor.getCount());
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
        // Numeric columns are read straight into primitives, with no NULL check.
        final int _tmpNumberOfColumns = _cursor.getInt(_cursorIndexOfNumberOfColumns);
        final boolean _tmpAllowSwipingInDetailView = _cursor.getInt(_cursorIndexOfAllowSwipingInDetailView) != 0;
        final boolean _tmpShowScrollbars = _cursor.getInt(_cursorIndexOfShowScrollbars) != 0;
        final float _tmpPaddingTop = _cursor.getFloat(_cursorIndexOfPaddingTop);
        final float _tmpPaddingRight = _cursor.getFloat(_cursorIndexOfPaddingRight);
        final float _tmpPaddingBottom = _cursor.getFloat(_cursorIndexOfPaddingBottom);
        final float _tmpPaddingLeft = _cursor.getFloat(_cursorIndexOfPaddingLeft);
        final int _tmpSpacingHorizontal = _cursor.getInt(_cursorIndexOfSpacingHorizontal);
        final int _tmpSpacingVertical = _cursor.getInt(_cursorIndexOfSpacingVertical);
        final String _tmpScrollDirection;
        if (_cursor.isNull(_cursorIndexOfScrollDirection)) {
          _tmpScrollDirection = null;
        } else {
          _tmpScrollDirection = _cursor.getString(_cursorIndexOfScrollDirection);
        }
        final String _tmpBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfBackgroundColor)) {
          _tmpBackgroundColor = null;
        } else {
          _tmpBackgroundColor = _cursor.getString(_cursorIndexOfBackgroundColor);
        }
        final String _tmpTextColor;
        if (_cursor.isNull(_cursorIndexOfTextColor)) {
          _tmpTextColor = null;
        } else {
          _tmpTextColor = _cursor.getString(_cursorIndexOfTextColor);
        }
        final String _tmpBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfBackgroundImage)) {
          _tmpBackgroundImage = null;
        } else {
          _tmpBackgroundImage = _cursor.getString(_cursorIndexOfBackgroundImage);
        }
        // The argument order must follow the TWXCollectionStyle constructor; the same list appears
        // in getFromCollectionStyleId, and both calls must change with the entity.
        final TWXCollectionStyle _item = new TWXCollectionStyle(_tmpId,_tmpProjectId,_tmpNumberOfColumns,_tmpAllowSwipingInDetailView,_tmpShowScrollbars,_tmpPaddingTop,_tmpPaddingRight,_tmpPaddingBottom,_tmpPaddingLeft,_tmpSpacingHorizontal,_tmpSpacingVertical,_tmpScrollDirection,_tmpBackgroundColor,_tmpTextColor,_tmpBackgroundImage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both steps run even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TWXCollectionStyle getFromCollectionStyleId(final String projectId, final String styleId) {
    // Both keys must match. If projectId or styleId is null, the comparison is NULL, no row is
    // found and the method returns null.
    final String _sql = "SELECT * FROM collection_styles WHERE projectId = ? AND id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Placeholders are numbered from 1 in the order they appear in the SQL: projectId first, then
    // styleId.
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (styleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, styleId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfNumberOfColumns = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfColumns");
      final int _cursorIndexOfAllowSwipingInDetailView = CursorUtil.getColumnIndexOrThrow(_cursor, "allowSwipingInDetailView");
      final int _cursorIndexOfShowScrollbars = CursorUtil.getColumnIndexOrThrow(_cursor, "showScrollbars");
      final int _cursorIndexOfPaddingTop = CursorUtil.getColumnIndexOrThrow(_cursor, "paddingTop");
      final int _cursorIndexOfPaddingRight = CursorUtil.getColumnIndexOrThrow(_cursor, "paddingRight");
      final int _cursorIndexOfPaddingBottom = CursorUtil.getColumnIndexOrThrow(_cursor, "paddingBottom");
      final int _cursorIndexOfPaddingLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "paddingLeft");
      final int _cursorIndexOfSpacingHorizontal = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingHorizontal");
      final int _cursorIndexOfSpacingVertical = CursorUtil.getColumnIndexOrThrow(_cursor, "spacingVertical");
      final int _cursorIndexOfScrollDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "scrollDirection");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
      final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "textColor");
      final int _cursorIndexOfBackgroundImage = CursorUtil.getColumnIndexOrThrow(_cursor, "background_image");
      final TWXCollectionStyle _result;
      // Only the first row is read; if several rows match, the rest are ignored.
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
        final int _tmpNumberOfColumns = _cursor.getInt(_cursorIndexOfNumberOfColumns);
        final boolean _tmpAllowSwipingInDetailView = _cursor.getInt(_cursorIndexOfAllowSwipingInDetailView) != 0;
        final boolean _tmpShowScrollbars = _cursor.getInt(_cursorIndexOfShowScrollbars) != 0;
        final float _tmpPaddingTop = _cursor.getFloat(_cursorIndexOfPaddingTop);
        final float _tmpPaddingRight = _cursor.getFloat(_cursorIndexOfPaddingRight);
        final float _tmpPaddingBottom = _cursor.getFloat(_cursorIndexOfPaddingBottom);
        final float _tmpPaddingLeft = _cursor.getFloat(_cursorIndexOfPaddingLeft);
        final int _tmpSpacingHorizontal = _cursor.getInt(_cursorIndexOfSpacingHorizontal);
        final int _tmpSpacingVertical = _cursor.getInt(_cursorIndexOfSpacingVertical);
        final String _tmpScrollDirection;
        if (_cursor.isNull(_cursorIndexOfScrollDirection)) {
          _tmpScrollDirection = null;
        } else {
          _tmpScrollDirection = _cursor.getString(_cursorIndexOfScrollDirection);
        }
        final String _tmpBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfBackgroundColor)) {
          _tmpBackgroundColor = null;
        } else {
          _tmpBackgroundColor = _cursor.getString(_cursorIndexOfBackgroundColor);
        }
        final String _tmpTextColor;
        if (_cursor.isNull(_cursorIndexOfTextColor)) {
          _tmpTextColor = null;
        } else {
          _tmpTextColor = _cursor.getString(_cursorIndexOfTextColor);
        }
        final String _tmpBackgroundImage;
        if (_cursor.isNull(_cursorIndexOfBackgroundImage)) {
          _tmpBackgroundImage = null;
        } else {
          _tmpBackgroundImage = _cursor.getString(_cursorIndexOfBackgroundImage);
        }
        _result = new TWXCollectionStyle(_tmpId,_tmpProjectId,_tmpNumberOfColumns,_tmpAllowSwipingInDetailView,_tmpShowScrollbars,_tmpPaddingTop,_tmpPaddingRight,_tmpPaddingBottom,_tmpPaddingLeft,_tmpSpacingHorizontal,_tmpSpacingVertical,_tmpScrollDirection,_tmpBackgroundColor,_tmpTextColor,_tmpBackgroundImage);
      } else {
        // A missing row yields null, so callers need a null check.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Deletes every style of one project; executeUpdateDelete returns a count of removed rows, which
  // this method discards.
  @Override
  public void deleteAllByProjectId(final String projectId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before binding and released in the finally block after the
    // transaction ends, so a failed delete still frees it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByProjectId.acquire();
    int _argIndex = 1;
    if (projectId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, projectId);
    }
    // The delete runs in its own transaction; on failure setTransactionSuccessful is skipped and
    // endTransaction rolls it back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllByProjectId.release(_stmt);
    }
  }

  // Empties the table in one transaction, for all projects at once, using the same
  // acquire-and-release pattern.
  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  // Returns an empty list because every column maps to a string, int, float or boolean that the
  // binding code handles directly, with no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
