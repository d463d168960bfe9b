/*
 * Stores, looks up and deletes item style rows in the item_styles table of a Room database. Each
 * item style has three text or key columns, three numeric columns and six columns of JSON text.
 * The JSON columns are filled from the style's colour, layer lists and toc style through the
 * converter singletons, and read back through the matching converters. Inserts run through one
 * insertion adapter, and the two deletes reuse shared prepared statements. The three queries each
 * map every column of every matching row into a new TWXItemStyle. Every write runs inside its own
 * database transaction, and every cursor and pooled statement is released in a finally block.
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

import com.allalin.articlelibrary.data.room.converter.ColorStyleConverter;
import com.allalin.articlelibrary.data.room.converter.ImageListLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListLineLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListTextLayerConverter;
import com.allalin.articlelibrary.data.room.converter.TocStyleConverter;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TWXNewItemStyleDao_Impl implements TWXNewItemStyleDao {
  /**
   * The database that every statement and query here runs against; it also owns the transactions
   * opened by the write methods.
   */
  private final RoomDatabase __db;

  /**
   * Binds a TWXItemStyle into the INSERT OR REPLACE statement; it is used only by insert, which
   * opens the surrounding transaction.
   */
  private final EntityInsertionAdapter<TWXItemStyle> __insertionAdapterOfTWXItemStyle;

  /**
   * Compiled DELETE that takes a single project id, reused between calls through acquire and
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllByProjectId;

  /**
   * Compiled DELETE with no arguments that empties the whole table.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  /**
   * Builds the adapter and both shared statements against the same database; none of them compiles
   * SQL until it is first used.
   */
  public TWXNewItemStyleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTWXItemStyle = new EntityInsertionAdapter<TWXItemStyle>(__db) {
      @Override
      public String createQuery() {
        // Uses OR REPLACE, so a new row that clashes with an existing row on a unique or primary
        // key replaces that row instead of failing. The eleven placeholders are bound by position
        // in bind, in the order the columns are listed here.
        return "INSERT OR REPLACE INTO `item_styles` (`id`,`coll_span`,`project_id`,`row_span`,`row_height`,`background_color`,`image_layers`,`text_layers`,`line_layers`,`status_layers`,`toc_style`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXItemStyle value) {
        // Nullable strings get an explicit bindNull, because bindString is only called with a
        // non-null value.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        // colSpan goes into the column spelled coll_span, and the readers below use that same
        // spelling; renaming one side alone breaks the mapping.
        stmt.bindDouble(2, value.getColSpan());
        if (value.getProjectId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProjectId());
        }
        stmt.bindDouble(4, value.getRowSpan());
        stmt.bindDouble(5, value.getRowHeight());
        final String _tmp;
        // Every object-valued field is stored as JSON text from its converter, and a null JSON
        // result is stored as SQL NULL.
        _tmp = ColorStyleConverter.INSTANCE.toJsonString(value.getBackgroundColor());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = ImageListLayerConverter.INSTANCE.toJsonString(value.getImageLayers());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = ListTextLayerConverter.INSTANCE.toJsonString(value.getTextLayers());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = ListLineLayerConverter.INSTANCE.toJsonString(value.getLineLayers());
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_3);
        }
        final String _tmp_4;
        // Status layers are encoded with the same converter as text layers, so both columns hold
        // the same JSON format.
        _tmp_4 = ListTextLayerConverter.INSTANCE.toJsonString(value.getStatusLayers());
        if (_tmp_4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_4);
        }
        final String _tmp_5;
        // Last placeholder; the indexes 1 to 11 must stay in step with the column list in
        // createQuery.
        _tmp_5 = TocStyleConverter.INSTANCE.toJsonString(value.getTocStyle());
        if (_tmp_5 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_5);
        }
      }
    };
    this.__preparedStmtOfDeleteAllByProjectId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM item_styles WHERE project_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM item_styles";
        return _query;
      }
    };
  }

  @Override
  public void insert(final TWXItemStyle... itemStyles) {
    // Room throws here if the call comes from inside a coroutine-suspending transaction, because
    // this blocking call would run outside that transaction's thread.
    __db.assertNotSuspendingTransaction();
    // Wrapping the adapter call in one transaction makes all the given styles commit together: if
    // one row fails, none of the earlier rows in the same call are kept.
    __db.beginTransaction();
    try {
      // Binds and executes the statement once per element of the varargs array, so an empty call
      // writes nothing.
      __insertionAdapterOfTWXItemStyle.insert(itemStyles);
      __db.setTransactionSuccessful();
    } finally {
      // Without setTransactionSuccessful having run, endTransaction rolls the writes back, so an
      // exception from the insert undoes the whole batch.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllByProjectId(final String projectId) {
    __db.assertNotSuspendingTransaction();
    // acquire returns the shared compiled statement, or a fresh one if another caller is using it,
    // so every acquire must be matched by the release in the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllByProjectId.acquire();
    int _argIndex = 1;
    // A null projectId binds SQL NULL, and project_id=NULL is never true. For example,
    // deleteAllByProjectId(null) removes no rows, including rows whose project_id is NULL.
    if (projectId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, projectId);
    }
    __db.beginTransaction();
    try {
      // The number of deleted rows that executeUpdateDelete returns is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after the transaction ends so the statement is returned even when the delete
      // throws.
      __preparedStmtOfDeleteAllByProjectId.release(_stmt);
    }
  }

  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // Same acquire, transaction and release pattern as the project delete, but it removes every
    // row of every project.
    SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  @Override
  public List<TWXItemStyle> getAll() {
    // Unfiltered read of the whole table; the result can mix styles from different projects.
    final String _sql = "SELECT * FROM item_styles";
    // Takes a pooled query object with zero arguments; the finally block returns it to the pool
    // through release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The query is not copied into memory and runs without a cancellation signal, so the cursor
    // must be closed by this method.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // immediately instead of yielding wrong fields.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfColSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "coll_span");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfRowSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "row_span");
      final int _cursorIndexOfRowHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "row_height");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "background_color");
      final int _cursorIndexOfImageLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "image_layers");
      final int _cursorIndexOfTextLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "text_layers");
      final int _cursorIndexOfLineLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "line_layers");
      final int _cursorIndexOfStatusLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "status_layers");
      final int _cursorIndexOfTocStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "toc_style");
      // The list is sized from the row count up front, and an empty table returns an empty list
      // rather than null.
      final List<TWXItemStyle> _result = new ArrayList<TWXItemStyle>(_cursor.getCount());
      // Each row becomes a new TWXItemStyle filled through its setters, so TWXItemStyle needs a
      // no-argument constructor.
      while (_cursor.moveToNext()) {
        final TWXItemStyle _item;
        _item = new TWXItemStyle();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final double _tmpColSpan;
        // Numeric columns are read with getDouble and no null check, unlike the string columns.
        _tmpColSpan = _cursor.getDouble(_cursorIndexOfColSpan);
        _item.setColSpan(_tmpColSpan);
        final String _tmpProjectId;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProjectId = null;
        } else {
          _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        }
        _item.setProjectId(_tmpProjectId);
        final double _tmpRowSpan;
        _tmpRowSpan = _cursor.getDouble(_cursorIndexOfRowSpan);
        _item.setRowSpan(_tmpRowSpan);
        final double _tmpRowHeight;
        _tmpRowHeight = _cursor.getDouble(_cursorIndexOfRowHeight);
        _item.setRowHeight(_tmpRowHeight);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfBackgroundColor)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfBackgroundColor);
        }
        // A NULL column reaches the converter as a null string, so whatever the converter returns
        // for null is what the field holds.
        _item.setBackgroundColor(ColorStyleConverter.INSTANCE.toTWXColor(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfImageLayers)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfImageLayers);
        }
        _item.setImageLayers(ImageListLayerConverter.INSTANCE.toList(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTextLayers)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfTextLayers);
        }
        _item.setTextLayers(ListTextLayerConverter.INSTANCE.toList(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLineLayers)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfLineLayers);
        }
        _item.setLineLayers(ListLineLayerConverter.INSTANCE.toList(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfStatusLayers)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfStatusLayers);
        }
        // Status layers are decoded with the text-layer converter, matching how bind encoded them.
        _item.setStatusLayers(ListTextLayerConverter.INSTANCE.toList(_tmp_4));
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfTocStyle)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfTocStyle);
        }
        _item.setTocStyle(TocStyleConverter.INSTANCE.toTocStyle(_tmp_5));
        _result.add(_item);
      }
      // The cursor and the statement are still closed in finally after the list is returned.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TWXItemStyle> getAll(final String projectId) {
    // Same row mapping as the unfiltered getAll, restricted to one project by a bound argument.
    final String _sql = "SELECT * FROM item_styles WHERE project_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding NULL here makes the WHERE clause match nothing, so getAll(null) returns an empty
    // list rather than the rows with a NULL project.
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfColSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "coll_span");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfRowSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "row_span");
      final int _cursorIndexOfRowHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "row_height");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "background_color");
      final int _cursorIndexOfImageLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "image_layers");
      final int _cursorIndexOfTextLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "text_layers");
      final int _cursorIndexOfLineLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "line_layers");
      final int _cursorIndexOfStatusLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "status_layers");
      final int _cursorIndexOfTocStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "toc_style");
      // With no matching rows the result is an empty list, never null.
      final List<TWXItemStyle> _result = new ArrayList<TWXItemStyle>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TWXItemStyle _item;
        _item = new TWXItemStyle();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final double _tmpColSpan;
        _tmpColSpan = _cursor.getDouble(_cursorIndexOfColSpan);
        _item.setColSpan(_tmpColSpan);
        final String _tmpProjectId;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProjectId = null;
        } else {
          _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        }
        _item.setProjectId(_tmpProjectId);
        final double _tmpRowSpan;
        _tmpRowSpan = _cursor.getDouble(_cursorIndexOfRowSpan);
        _item.setRowSpan(_tmpRowSpan);
        final double _tmpRowHeight;
        _tmpRowHeight = _cursor.getDouble(_cursorIndexOfRowHeight);
        _item.setRowHeight(_tmpRowHeight);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfBackgroundColor)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfBackgroundColor);
        }
        _item.setBackgroundColor(ColorStyleConverter.INSTANCE.toTWXColor(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfImageLayers)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfImageLayers);
        }
        _item.setImageLayers(ImageListLayerConverter.INSTANCE.toList(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTextLayers)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfTextLayers);
        }
        _item.setTextLayers(ListTextLayerConverter.INSTANCE.toList(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLineLayers)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfLineLayers);
        }
        _item.setLineLayers(ListLineLayerConverter.INSTANCE.toList(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfStatusLayers)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfStatusLayers);
        }
        _item.setStatusLayers(ListTextLayerConverter.INSTANCE.toList(_tmp_4));
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfTocStyle)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfTocStyle);
        }
        _item.setTocStyle(TocStyleConverter.INSTANCE.toTocStyle(_tmp_5));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TWXItemStyle getById(final String projectId, final String id) {
    // Both conditions must hold, so the same id under another project is not found.
    final String _sql = "SELECT * FROM item_styles WHERE project_id=? AND id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    // The argument index is reset by hand for the second placeholder; a null id, like a null
    // projectId, matches no row.
    _argIndex = 2;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfColSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "coll_span");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfRowSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "row_span");
      final int _cursorIndexOfRowHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "row_height");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "background_color");
      final int _cursorIndexOfImageLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "image_layers");
      final int _cursorIndexOfTextLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "text_layers");
      final int _cursorIndexOfLineLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "line_layers");
      final int _cursorIndexOfStatusLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "status_layers");
      final int _cursorIndexOfTocStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "toc_style");
      final TWXItemStyle _result;
      // Only the first matching row is mapped; if several rows share this projectId and id, the
      // others are ignored.
      if(_cursor.moveToFirst()) {
        _result = new TWXItemStyle();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final double _tmpColSpan;
        _tmpColSpan = _cursor.getDouble(_cursorIndexOfColSpan);
        _result.setColSpan(_tmpColSpan);
        final String _tmpProjectId;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProjectId = null;
        } else {
          _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        }
        _result.setProjectId(_tmpProjectId);
        final double _tmpRowSpan;
        _tmpRowSpan = _cursor.getDouble(_cursorIndexOfRowSpan);
        _result.setRowSpan(_tmpRowSpan);
        final double _tmpRowHeight;
        _tmpRowHeight = _cursor.getDouble(_cursorIndexOfRowHeight);
        _result.setRowHeight(_tmpRowHeight);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfBackgroundColor)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfBackgroundColor);
        }
        _result.setBackgroundColor(ColorStyleConverter.INSTANCE.toTWXColor(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfImageLayers)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfImageLayers);
        }
        _result.setImageLayers(ImageListLayerConverter.INSTANCE.toList(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfTextLayers)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfTextLayers);
        }
        _result.setTextLayers(ListTextLayerConverter.INSTANCE.toList(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLineLayers)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfLineLayers);
        }
        _result.setLineLayers(ListLineLayerConverter.INSTANCE.toList(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfStatusLayers)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfStatusLayers);
        }
        _result.setStatusLayers(ListTextLayerConverter.INSTANCE.toList(_tmp_4));
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfTocStyle)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfTocStyle);
        }
        _result.setTocStyle(TocStyleConverter.INSTANCE.toTocStyle(_tmp_5));
      } else {
        // No matching row gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both the found and the not-found path, and when a converter throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports no converter classes for the database to supply; the converters used here are reached
   * directly through their INSTANCE singletons.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
