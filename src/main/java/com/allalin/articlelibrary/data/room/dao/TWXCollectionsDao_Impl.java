/*
 * Keeps collection records in the `collections` table of a Room database and totals content sizes
 * from `content_items` for one collection. Writes use insertion and deletion adapters and shared
 * statements built once in the constructor. Each write runs inside a transaction that commits only
 * if the statement finishes without throwing. Reads bind their arguments into a pooled query, walk
 * the cursor and build each TWXCollection from all 21 columns read by name, turning stored 0/1
 * integers back into booleans. Single-row lookups return the first row the cursor yields, or null
 * when nothing matches. Every read closes its cursor and returns its query to the pool in a
 * finally block, except the cursor-returning lookup, which hands the open cursor to its caller.
 */
package com.allalin.articlelibrary.data.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.allalin.articlelibrary.data.room.models.TWXCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements TWXCollectionsDao against a single RoomDatabase. Every method blocks the calling
 * thread until SQLite is done. All methods but getCursorAllByProjectId first check that they are
 * not being called from inside a suspending transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXCollectionsDao_Impl implements TWXCollectionsDao {
  // The database that every adapter and shared statement below is bound to, and that owns the
  // transactions the write methods open and close.
  private final RoomDatabase __db;

  // Writes whole entities with INSERT OR REPLACE, so inserting a collection whose key already
  // exists overwrites the stored row instead of failing with a constraint error.
  private final EntityInsertionAdapter<TWXCollection> __insertionAdapterOfTWXCollection;

  // Deletes entities matched on id alone; no other field of the passed object affects which row is
  // removed.
  private final EntityDeletionOrUpdateAdapter<TWXCollection> __deletionAdapterOfTWXCollection;

  // Compiled statement for delete(String), reused across calls. acquire hands out the shared
  // instance when it is free and a fresh one when it is busy, so two callers never bind into the
  // same statement at once.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Holds the statement that empties the table, reused through the same acquire/release scheme as
  // the single-row delete.
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  // Builds all four statement holders up front from the same database; none of them touches SQLite
  // until a DAO method first uses it.
  public TWXCollectionsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column list and the placeholder count must match the bind indexes in bind() one for one:
    // 21 columns, 21 placeholders, indexes 1 to 21. A new field means changing the query, bind()
    // and every row-mapping block below together.
    this.__insertionAdapterOfTWXCollection = new EntityInsertionAdapter<TWXCollection>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `collections` (`id`,`collection_style_id`,`project_id`,`name`,`title`,`is_free`,`is_most_recent`,`is_root`,`requires_entitlements`,`product_identifier`,`sort_mode`,`open_collection_as`,`previous_open_collection_as`,`sort_order`,`purchase_title`,`purchase_info`,`is_offline`,`is_atomic`,`published_on`,`created_on`,`is_hamburger_menu`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per entity. It fills all 21 slots before each execution, so no value from a
      // previous entity can carry over into the next row.
      @Override
      public void bind(SupportSQLiteStatement stmt, TWXCollection value) {
        // Nullable text fields bind SQL NULL rather than an empty string, so the query methods
        // read a missing value back as null and not as "".
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getCollectionStyleId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCollectionStyleId());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProjectId());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        // is_free is the only three-state flag. A null Boolean binds NULL, true binds 1 and false
        // binds 0, so a reader can tell "not set" apart from "not free".
        final Integer _tmp;
        if (value.isFree() == null) {
          _tmp = null;
        } else {
          _tmp = value.isFree() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        // The primitive flags always bind 1 or 0 and have no null case; every row gets a definite
        // value for each of them.
        stmt.bindLong(7, value.isMostRecent() ? 1L : 0L);
        stmt.bindLong(8, value.isRoot() ? 1L : 0L);
        stmt.bindLong(9, value.getRequiresEntitlements() ? 1L : 0L);
        if (value.getProductIdentifier() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProductIdentifier());
        }
        if (value.getSortMode() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSortMode());
        }
        if (value.getOpenCollectionAs() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOpenCollectionAs());
        }
        if (value.getPreviousOpenCollectionAs() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPreviousOpenCollectionAs());
        }
        // sort_order is a primitive long and is bound unchanged, so this column never receives
        // NULL from this adapter.
        stmt.bindLong(14, value.getSortOrder());
        if (value.getPurchaseTitle() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPurchaseTitle());
        }
        if (value.getPurchaseInfo() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPurchaseInfo());
        }
        stmt.bindLong(17, value.isOffline() ? 1L : 0L);
        stmt.bindLong(18, value.isAtomic() ? 1L : 0L);
        // published_on and created_on are boxed. A null binds NULL; any other value is widened to
        // a long for bindLong.
        if (value.getPublishedOn() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getPublishedOn());
        }
        if (value.getCreatedOn() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getCreatedOn());
        }
        // Index 21 is the last placeholder; the count here has to agree with the 21 question marks
        // in createQuery.
        stmt.bindLong(21, value.isHamburgerMenu() ? 1L : 0L);
      }
    };
    // Only the id is bound. With a null id the WHERE clause becomes `id = NULL`, which is never
    // true in SQL, so that entity deletes nothing.
    this.__deletionAdapterOfTWXCollection = new EntityDeletionOrUpdateAdapter<TWXCollection>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `collections` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXCollection value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Uses the same WHERE clause as the deletion adapter but is bound from a bare id string, so
    // callers need not build an entity just to delete.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM collections WHERE id=?";
        return _query;
      }
    };
    // Has no placeholders, so nothing is bound before it runs. It removes every row in
    // `collections` for every project at once.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM collections";
        return _query;
      }
    };
  }

  // All items are written in one transaction. If any row throws, setTransactionSuccessful is never
  // reached and the whole batch is rolled back. An empty array opens and commits an empty
  // transaction.
  @Override
  public void insert(final TWXCollection... items) {
    // Throws if called from inside a suspending transaction, before this method opens its own
    // blocking one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter compiles the INSERT OR REPLACE statement once, then binds and executes it for
      // each item in array order; within a batch, a later item with the same key replaces the
      // earlier one.
      __insertionAdapterOfTWXCollection.insert(items);
      // Reached only if every insert returned normally; this mark is what turns the endTransaction
      // below into a commit.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is always closed: it commits when marked successful and
      // rolls back otherwise, while any exception still propagates to the caller.
      __db.endTransaction();
    }
  }

  // Deletes a batch of entities by their ids inside one transaction. An entity whose id matches no
  // row is skipped without error, and a failure part way rolls back the deletions already made.
  @Override
  public void delete(final TWXCollection... collection) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the id-based DELETE once per entity. The count of removed rows it
      // returns is dropped, so the caller cannot tell how many actually existed.
      __deletionAdapterOfTWXCollection.handleMultiple(collection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose id equals collectionId exactly. Unlike find, no lower-casing is applied,
  // and a null id deletes nothing because `id = NULL` never matches.
  @Override
  public void delete(final String collectionId) {
    __db.assertNotSuspendingTransaction();
    // The id is bound before the transaction opens. If binding or execution throws, the finally
    // block still gives the statement back to its holder.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    if (collectionId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, collectionId);
    }
    __db.beginTransaction();
    try {
      // The affected-row count is dropped, so deleting an id that isn't stored looks the same to
      // the caller as a real deletion.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement stays held while it is still part of
      // the open transaction; skipping it would leave the shared instance marked busy.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Empties the whole table in a single statement and transaction; rows in content_items are not
  // touched by this method.
  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, following the same order as
    // delete(String).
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

  // Returns every collection of every project. The SQL has no ORDER BY, so list order is whatever
  // SQLite yields and sort_order is only carried on the objects. An empty table gives an empty
  // list, never null.
  @Override
  public List<TWXCollection> getAll() {
    final String _sql = "SELECT * FROM collections";
    // The pooled query is acquired with an argument count of 0, matching the SQL, which has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument reads the cursor directly instead of first copying it into memory; null
    // means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, so later schema column order
      // does not matter. A column missing from the table throws IllegalArgumentException here,
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      // Presized to the cursor's row count, so adding rows never has to grow the backing array.
      final List<TWXCollection> _result = new ArrayList<TWXCollection>(_cursor.getCount());
      // Each pass maps one row. On an empty cursor moveToNext returns false at once and the empty
      // list is returned.
      while (_cursor.moveToNext()) {
        final TWXCollection _item;
        final String _tmpId;
        // Every text column follows this pattern: SQL NULL becomes a null String and anything else
        // its text value.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpCollection_style_id;
        if (_cursor.isNull(_cursorIndexOfCollectionStyleId)) {
          _tmpCollection_style_id = null;
        } else {
          _tmpCollection_style_id = _cursor.getString(_cursorIndexOfCollectionStyleId);
        }
        final String _tmpProject_id;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProject_id = null;
        } else {
          _tmpProject_id = _cursor.getString(_cursorIndexOfProjectId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        // Reverses the three-state bind: NULL gives null, 0 gives false, any other integer gives
        // true. A stored 2, for example, reads back as true.
        final Boolean _tmpIs_free;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFree)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        }
        if (_tmp == null) {
          _tmpIs_free = null;
        } else {
          _tmpIs_free = _tmp != 0;
        }
        // The primitive flags have no null branch; any non-zero integer becomes true.
        final boolean _tmpIs_most_recent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIs_most_recent = _tmp_1 != 0;
        final boolean _tmpIs_root;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIs_root = _tmp_2 != 0;
        final boolean _tmpRequires_entitlements;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
        _tmpRequires_entitlements = _tmp_3 != 0;
        final String _tmpProduct_identifier;
        if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
          _tmpProduct_identifier = null;
        } else {
          _tmpProduct_identifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        }
        final String _tmpSort_mode;
        if (_cursor.isNull(_cursorIndexOfSortMode)) {
          _tmpSort_mode = null;
        } else {
          _tmpSort_mode = _cursor.getString(_cursorIndexOfSortMode);
        }
        final String _tmpOpen_collection_as;
        if (_cursor.isNull(_cursorIndexOfOpenCollectionAs)) {
          _tmpOpen_collection_as = null;
        } else {
          _tmpOpen_collection_as = _cursor.getString(_cursorIndexOfOpenCollectionAs);
        }
        final String _tmpPrevious_open_collection_as;
        if (_cursor.isNull(_cursorIndexOfPreviousOpenCollectionAs)) {
          _tmpPrevious_open_collection_as = null;
        } else {
          _tmpPrevious_open_collection_as = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
        }
        final long _tmpSort_order;
        // Read with getLong, matching the bindLong used for sort_order on insert.
        _tmpSort_order = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchase_title;
        if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
          _tmpPurchase_title = null;
        } else {
          _tmpPurchase_title = _cursor.getString(_cursorIndexOfPurchaseTitle);
        }
        final String _tmpPurchase_info;
        if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
          _tmpPurchase_info = null;
        } else {
          _tmpPurchase_info = _cursor.getString(_cursorIndexOfPurchaseInfo);
        }
        final boolean _tmpIs_offline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIs_offline = _tmp_4 != 0;
        final boolean _tmpIs_atomic;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
        _tmpIs_atomic = _tmp_5 != 0;
        // Boxed so that a NULL column reads back as null instead of 0.
        final Integer _tmpPublished_on;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublished_on = null;
        } else {
          _tmpPublished_on = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        final Integer _tmpCreated_on;
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _tmpCreated_on = null;
        } else {
          _tmpCreated_on = _cursor.getInt(_cursorIndexOfCreatedOn);
        }
        final boolean _tmpIs_hamburger_menu;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
        _tmpIs_hamburger_menu = _tmp_6 != 0;
        // Constructor arguments are positional and follow the column order above. Swapping two
        // arguments of the same type, such as name and title, would still compile but would build
        // objects with those fields crossed.
        _item = new TWXCollection(_tmpId,_tmpCollection_style_id,_tmpProject_id,_tmpName,_tmpTitle,_tmpIs_free,_tmpIs_most_recent,_tmpIs_root,_tmpRequires_entitlements,_tmpProduct_identifier,_tmpSort_mode,_tmpOpen_collection_as,_tmpPrevious_open_collection_as,_tmpSort_order,_tmpPurchase_title,_tmpPurchase_info,_tmpIs_offline,_tmpIs_atomic,_tmpPublished_on,_tmpCreated_on,_tmpIs_hamburger_menu);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and the query is then returned to the pool. Both run on a
      // normal return and when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the project's collection flagged is_root = 1. If several rows carry the flag, only the
  // first one the cursor yields is returned; none gives null. A null projectId matches nothing
  // because `project_id = NULL` is never true.
  @Override
  public TWXCollection getRoot(final String projectId) {
    final String _sql = "SELECT * FROM collections WHERE is_root=1 AND project_id=?";
    // The argument count of 1 reserves one bind slot for the single placeholder; binding index 2
    // would fall outside it.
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
      // getRoot maps the same 21 columns by name as getAll, so a column rename has to be applied
      // in this block too.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      final TWXCollection _result;
      // moveToFirst returns false when no row matched, which leads to the null result in the else
      // branch; rows after the first are never read.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpCollection_style_id;
        if (_cursor.isNull(_cursorIndexOfCollectionStyleId)) {
          _tmpCollection_style_id = null;
        } else {
          _tmpCollection_style_id = _cursor.getString(_cursorIndexOfCollectionStyleId);
        }
        final String _tmpProject_id;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProject_id = null;
        } else {
          _tmpProject_id = _cursor.getString(_cursorIndexOfProjectId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        // Here too is_free keeps its null state, so a root collection stored without the flag
        // reads back as null, not false.
        final Boolean _tmpIs_free;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFree)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        }
        if (_tmp == null) {
          _tmpIs_free = null;
        } else {
          _tmpIs_free = _tmp != 0;
        }
        final boolean _tmpIs_most_recent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIs_most_recent = _tmp_1 != 0;
        final boolean _tmpIs_root;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIs_root = _tmp_2 != 0;
        final boolean _tmpRequires_entitlements;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
        _tmpRequires_entitlements = _tmp_3 != 0;
        final String _tmpProduct_identifier;
        if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
          _tmpProduct_identifier = null;
        } else {
          _tmpProduct_identifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        }
        final String _tmpSort_mode;
        if (_cursor.isNull(_cursorIndexOfSortMode)) {
          _tmpSort_mode = null;
        } else {
          _tmpSort_mode = _cursor.getString(_cursorIndexOfSortMode);
        }
        final String _tmpOpen_collection_as;
        if (_cursor.isNull(_cursorIndexOfOpenCollectionAs)) {
          _tmpOpen_collection_as = null;
        } else {
          _tmpOpen_collection_as = _cursor.getString(_cursorIndexOfOpenCollectionAs);
        }
        final String _tmpPrevious_open_collection_as;
        if (_cursor.isNull(_cursorIndexOfPreviousOpenCollectionAs)) {
          _tmpPrevious_open_collection_as = null;
        } else {
          _tmpPrevious_open_collection_as = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
        }
        final long _tmpSort_order;
        _tmpSort_order = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchase_title;
        if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
          _tmpPurchase_title = null;
        } else {
          _tmpPurchase_title = _cursor.getString(_cursorIndexOfPurchaseTitle);
        }
        final String _tmpPurchase_info;
        if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
          _tmpPurchase_info = null;
        } else {
          _tmpPurchase_info = _cursor.getString(_cursorIndexOfPurchaseInfo);
        }
        final boolean _tmpIs_offline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIs_offline = _tmp_4 != 0;
        final boolean _tmpIs_atomic;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
        _tmpIs_atomic = _tmp_5 != 0;
        final Integer _tmpPublished_on;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublished_on = null;
        } else {
          _tmpPublished_on = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        final Integer _tmpCreated_on;
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _tmpCreated_on = null;
        } else {
          _tmpCreated_on = _cursor.getInt(_cursorIndexOfCreatedOn);
        }
        final boolean _tmpIs_hamburger_menu;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
        _tmpIs_hamburger_menu = _tmp_6 != 0;
        // Built from the single row the cursor is positioned on, using the same positional order
        // as the list-returning readers.
        _result = new TWXCollection(_tmpId,_tmpCollection_style_id,_tmpProject_id,_tmpName,_tmpTitle,_tmpIs_free,_tmpIs_most_recent,_tmpIs_root,_tmpRequires_entitlements,_tmpProduct_identifier,_tmpSort_mode,_tmpOpen_collection_as,_tmpPrevious_open_collection_as,_tmpSort_order,_tmpPurchase_title,_tmpPurchase_info,_tmpIs_offline,_tmpIs_atomic,_tmpPublished_on,_tmpCreated_on,_tmpIs_hamburger_menu);
      } else {
        // No matching row: the caller receives null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Tests one string three ways: name equal to it exactly, id equal to its lower-case form, or
  // title equal to it ignoring case, with lower() on both sides. For "News" a row matches if its
  // name is "News", its id is "news", or its title is "news", "NEWS" or "News". When different
  // rows match on different fields, the first one the cursor yields wins; the query sets no order
  // among them.
  @Override
  public TWXCollection find(final String collectionName) {
    final String _sql = "SELECT * FROM collections WHERE name=? OR id=lower(?) OR lower(title)=lower(?)";
    // Three placeholders mean three bind slots. Each is filled below with the same collectionName;
    // with null, all three comparisons fail and the method returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // Slot 1 feeds the exact name comparison.
    int _argIndex = 1;
    if (collectionName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionName);
    }
    // Slot 2 feeds `id=lower(?)`. Only the argument is lower-cased here, so a stored id with
    // upper-case letters can never match through this clause.
    _argIndex = 2;
    if (collectionName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionName);
    }
    // Slot 3 feeds the case-insensitive title comparison.
    _argIndex = 3;
    if (collectionName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      final TWXCollection _result;
      // Only the first match is mapped. A name match and a title match on two different rows
      // cannot both be returned.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpCollection_style_id;
        if (_cursor.isNull(_cursorIndexOfCollectionStyleId)) {
          _tmpCollection_style_id = null;
        } else {
          _tmpCollection_style_id = _cursor.getString(_cursorIndexOfCollectionStyleId);
        }
        final String _tmpProject_id;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProject_id = null;
        } else {
          _tmpProject_id = _cursor.getString(_cursorIndexOfProjectId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final Boolean _tmpIs_free;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFree)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        }
        if (_tmp == null) {
          _tmpIs_free = null;
        } else {
          _tmpIs_free = _tmp != 0;
        }
        final boolean _tmpIs_most_recent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIs_most_recent = _tmp_1 != 0;
        final boolean _tmpIs_root;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIs_root = _tmp_2 != 0;
        final boolean _tmpRequires_entitlements;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
        _tmpRequires_entitlements = _tmp_3 != 0;
        final String _tmpProduct_identifier;
        if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
          _tmpProduct_identifier = null;
        } else {
          _tmpProduct_identifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        }
        final String _tmpSort_mode;
        if (_cursor.isNull(_cursorIndexOfSortMode)) {
          _tmpSort_mode = null;
        } else {
          _tmpSort_mode = _cursor.getString(_cursorIndexOfSortMode);
        }
        final String _tmpOpen_collection_as;
        if (_cursor.isNull(_cursorIndexOfOpenCollectionAs)) {
          _tmpOpen_collection_as = null;
        } else {
          _tmpOpen_collection_as = _cursor.getString(_cursorIndexOfOpenCollectionAs);
        }
        final String _tmpPrevious_open_collection_as;
        if (_cursor.isNull(_cursorIndexOfPreviousOpenCollectionAs)) {
          _tmpPrevious_open_collection_as = null;
        } else {
          _tmpPrevious_open_collection_as = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
        }
        final long _tmpSort_order;
        _tmpSort_order = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchase_title;
        if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
          _tmpPurchase_title = null;
        } else {
          _tmpPurchase_title = _cursor.getString(_cursorIndexOfPurchaseTitle);
        }
        final String _tmpPurchase_info;
        if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
          _tmpPurchase_info = null;
        } else {
          _tmpPurchase_info = _cursor.getString(_cursorIndexOfPurchaseInfo);
        }
        final boolean _tmpIs_offline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIs_offline = _tmp_4 != 0;
        final boolean _tmpIs_atomic;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
        _tmpIs_atomic = _tmp_5 != 0;
        final Integer _tmpPublished_on;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublished_on = null;
        } else {
          _tmpPublished_on = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        final Integer _tmpCreated_on;
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _tmpCreated_on = null;
        } else {
          _tmpCreated_on = _cursor.getInt(_cursorIndexOfCreatedOn);
        }
        final boolean _tmpIs_hamburger_menu;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
        _tmpIs_hamburger_menu = _tmp_6 != 0;
        // The collection built here may have matched through its name, id or title; the result
        // does not say which.
        _result = new TWXCollection(_tmpId,_tmpCollection_style_id,_tmpProject_id,_tmpName,_tmpTitle,_tmpIs_free,_tmpIs_most_recent,_tmpIs_root,_tmpRequires_entitlements,_tmpProduct_identifier,_tmpSort_mode,_tmpOpen_collection_as,_tmpPrevious_open_collection_as,_tmpSort_order,_tmpPurchase_title,_tmpPurchase_info,_tmpIs_offline,_tmpIs_atomic,_tmpPublished_on,_tmpCreated_on,_tmpIs_hamburger_menu);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Totals content_size over the collection's items and the items they point to. content_items is
  // joined to itself: each item ci in the given project and collection is paired with every row ct
  // whose id equals ci.target_content_item_id or ci.id. An item therefore counts its own size plus
  // its target's. Example: item A (size 10) targets B (size 5), and item C (size 3) has no target.
  // A pairs with A and B, C pairs only with C, so the sum is 18. A target that is itself in the
  // collection is counted again for each item pointing to it.
  @Override
  public Long getCollectionSize(final String projectId, final String collectionId) {
    final String _sql = "SELECT sum(ct.content_size) FROM content_items ci INNER JOIN content_items ct ON ci.target_content_item_id==ct.id OR ci.id==ct.id WHERE ci.project_id=? AND ci.collection_id=?";
    // Two placeholders: slot 1 is the project and slot 2 the collection, in the order they appear
    // in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null projectId or collectionId makes its comparison never true, so no items qualify and
    // the total comes back null.
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // An aggregate query always returns exactly one row. With no qualifying items SUM yields
      // NULL, and the isNull check turns that into a null Long rather than 0. Callers must handle
      // null.
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          // SUM over integer sizes gives an integer, read as a long, so totals beyond the int
          // range are kept whole.
          _tmp = _cursor.getLong(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released even though only column 0 of one row was
      // read.
      _cursor.close();
      _statement.release();
    }
  }

  // Same shape as getRoot, but filters on is_hamburger_menu = 1 within the project. The first
  // flagged row is returned, or null when the project has none or projectId is null.
  @Override
  public TWXCollection getHamburgerMenuCollection(final String projectId) {
    final String _sql = "SELECT * FROM collections WHERE is_hamburger_menu=1 AND project_id=?";
    // One argument, one slot; projectId is the only value bound.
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
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      final TWXCollection _result;
      // If more than one collection in the project carries the flag, the others are ignored; which
      // one comes first is not fixed by the query.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpCollection_style_id;
        if (_cursor.isNull(_cursorIndexOfCollectionStyleId)) {
          _tmpCollection_style_id = null;
        } else {
          _tmpCollection_style_id = _cursor.getString(_cursorIndexOfCollectionStyleId);
        }
        final String _tmpProject_id;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProject_id = null;
        } else {
          _tmpProject_id = _cursor.getString(_cursorIndexOfProjectId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        // Mapping is identical to getRoot's; only the filter column in the SQL differs.
        final Boolean _tmpIs_free;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFree)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        }
        if (_tmp == null) {
          _tmpIs_free = null;
        } else {
          _tmpIs_free = _tmp != 0;
        }
        final boolean _tmpIs_most_recent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIs_most_recent = _tmp_1 != 0;
        final boolean _tmpIs_root;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIs_root = _tmp_2 != 0;
        final boolean _tmpRequires_entitlements;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
        _tmpRequires_entitlements = _tmp_3 != 0;
        final String _tmpProduct_identifier;
        if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
          _tmpProduct_identifier = null;
        } else {
          _tmpProduct_identifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        }
        final String _tmpSort_mode;
        if (_cursor.isNull(_cursorIndexOfSortMode)) {
          _tmpSort_mode = null;
        } else {
          _tmpSort_mode = _cursor.getString(_cursorIndexOfSortMode);
        }
        final String _tmpOpen_collection_as;
        if (_cursor.isNull(_cursorIndexOfOpenCollectionAs)) {
          _tmpOpen_collection_as = null;
        } else {
          _tmpOpen_collection_as = _cursor.getString(_cursorIndexOfOpenCollectionAs);
        }
        final String _tmpPrevious_open_collection_as;
        if (_cursor.isNull(_cursorIndexOfPreviousOpenCollectionAs)) {
          _tmpPrevious_open_collection_as = null;
        } else {
          _tmpPrevious_open_collection_as = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
        }
        final long _tmpSort_order;
        _tmpSort_order = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchase_title;
        if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
          _tmpPurchase_title = null;
        } else {
          _tmpPurchase_title = _cursor.getString(_cursorIndexOfPurchaseTitle);
        }
        final String _tmpPurchase_info;
        if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
          _tmpPurchase_info = null;
        } else {
          _tmpPurchase_info = _cursor.getString(_cursorIndexOfPurchaseInfo);
        }
        final boolean _tmpIs_offline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIs_offline = _tmp_4 != 0;
        final boolean _tmpIs_atomic;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
        _tmpIs_atomic = _tmp_5 != 0;
        final Integer _tmpPublished_on;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublished_on = null;
        } else {
          _tmpPublished_on = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        final Integer _tmpCreated_on;
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _tmpCreated_on = null;
        } else {
          _tmpCreated_on = _cursor.getInt(_cursorIndexOfCreatedOn);
        }
        final boolean _tmpIs_hamburger_menu;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
        _tmpIs_hamburger_menu = _tmp_6 != 0;
        // The returned object has isHamburgerMenu set to true, since the WHERE clause only admits
        // rows stored with 1 in that column.
        _result = new TWXCollection(_tmpId,_tmpCollection_style_id,_tmpProject_id,_tmpName,_tmpTitle,_tmpIs_free,_tmpIs_most_recent,_tmpIs_root,_tmpRequires_entitlements,_tmpProduct_identifier,_tmpSort_mode,_tmpOpen_collection_as,_tmpPrevious_open_collection_as,_tmpSort_order,_tmpPurchase_title,_tmpPurchase_info,_tmpIs_offline,_tmpIs_atomic,_tmpPublished_on,_tmpCreated_on,_tmpIs_hamburger_menu);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one collection by exact id. Returns null when the id is absent or null; no
  // lower-casing is applied, unlike find.
  @Override
  public TWXCollection getById(final String id) {
    final String _sql = "SELECT * FROM collections WHERE  id=?";
    // A single placeholder, so the pooled query needs one bind slot.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread with no cancellation signal, like the other full-row
    // readers.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      final TWXCollection _result;
      // If several rows shared the id, only the first would be read; the others are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpCollection_style_id;
        if (_cursor.isNull(_cursorIndexOfCollectionStyleId)) {
          _tmpCollection_style_id = null;
        } else {
          _tmpCollection_style_id = _cursor.getString(_cursorIndexOfCollectionStyleId);
        }
        final String _tmpProject_id;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProject_id = null;
        } else {
          _tmpProject_id = _cursor.getString(_cursorIndexOfProjectId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final Boolean _tmpIs_free;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFree)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        }
        if (_tmp == null) {
          _tmpIs_free = null;
        } else {
          _tmpIs_free = _tmp != 0;
        }
        final boolean _tmpIs_most_recent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIs_most_recent = _tmp_1 != 0;
        final boolean _tmpIs_root;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIs_root = _tmp_2 != 0;
        final boolean _tmpRequires_entitlements;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
        _tmpRequires_entitlements = _tmp_3 != 0;
        final String _tmpProduct_identifier;
        if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
          _tmpProduct_identifier = null;
        } else {
          _tmpProduct_identifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        }
        final String _tmpSort_mode;
        if (_cursor.isNull(_cursorIndexOfSortMode)) {
          _tmpSort_mode = null;
        } else {
          _tmpSort_mode = _cursor.getString(_cursorIndexOfSortMode);
        }
        final String _tmpOpen_collection_as;
        if (_cursor.isNull(_cursorIndexOfOpenCollectionAs)) {
          _tmpOpen_collection_as = null;
        } else {
          _tmpOpen_collection_as = _cursor.getString(_cursorIndexOfOpenCollectionAs);
        }
        final String _tmpPrevious_open_collection_as;
        if (_cursor.isNull(_cursorIndexOfPreviousOpenCollectionAs)) {
          _tmpPrevious_open_collection_as = null;
        } else {
          _tmpPrevious_open_collection_as = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
        }
        final long _tmpSort_order;
        _tmpSort_order = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchase_title;
        if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
          _tmpPurchase_title = null;
        } else {
          _tmpPurchase_title = _cursor.getString(_cursorIndexOfPurchaseTitle);
        }
        final String _tmpPurchase_info;
        if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
          _tmpPurchase_info = null;
        } else {
          _tmpPurchase_info = _cursor.getString(_cursorIndexOfPurchaseInfo);
        }
        final boolean _tmpIs_offline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIs_offline = _tmp_4 != 0;
        final boolean _tmpIs_atomic;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
        _tmpIs_atomic = _tmp_5 != 0;
        final Integer _tmpPublished_on;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublished_on = null;
        } else {
          _tmpPublished_on = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        final Integer _tmpCreated_on;
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _tmpCreated_on = null;
        } else {
          _tmpCreated_on = _cursor.getInt(_cursorIndexOfCreatedOn);
        }
        final boolean _tmpIs_hamburger_menu;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
        _tmpIs_hamburger_menu = _tmp_6 != 0;
        // Built with the same positional constructor as every other reader, so all lookups return
        // objects of identical shape.
        _result = new TWXCollection(_tmpId,_tmpCollection_style_id,_tmpProject_id,_tmpName,_tmpTitle,_tmpIs_free,_tmpIs_most_recent,_tmpIs_root,_tmpRequires_entitlements,_tmpProduct_identifier,_tmpSort_mode,_tmpOpen_collection_as,_tmpPrevious_open_collection_as,_tmpSort_order,_tmpPurchase_title,_tmpPurchase_info,_tmpIs_offline,_tmpIs_atomic,_tmpPublished_on,_tmpCreated_on,_tmpIs_hamburger_menu);
      } else {
        // Absent id: null rather than an empty object, so callers must null-check before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first collection whose product_identifier equals the argument exactly, or null. A
  // null argument matches nothing, so collections stored with a NULL product identifier can never
  // be found through this method.
  @Override
  public TWXCollection findByProductIdentifier(final String productIdentifier) {
    final String _sql = "SELECT * FROM collections WHERE  product_identifier=?";
    // Again a single bind slot, filled with the product identifier or NULL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (productIdentifier == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, productIdentifier);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      final TWXCollection _result;
      // Only the first matching row is mapped; other collections with the same product identifier
      // are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpCollection_style_id;
        if (_cursor.isNull(_cursorIndexOfCollectionStyleId)) {
          _tmpCollection_style_id = null;
        } else {
          _tmpCollection_style_id = _cursor.getString(_cursorIndexOfCollectionStyleId);
        }
        final String _tmpProject_id;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProject_id = null;
        } else {
          _tmpProject_id = _cursor.getString(_cursorIndexOfProjectId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        // is_free keeps its three states here as in the other readers; a product-linked collection
        // may still read null for it.
        final Boolean _tmpIs_free;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFree)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        }
        if (_tmp == null) {
          _tmpIs_free = null;
        } else {
          _tmpIs_free = _tmp != 0;
        }
        final boolean _tmpIs_most_recent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIs_most_recent = _tmp_1 != 0;
        final boolean _tmpIs_root;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIs_root = _tmp_2 != 0;
        final boolean _tmpRequires_entitlements;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
        _tmpRequires_entitlements = _tmp_3 != 0;
        final String _tmpProduct_identifier;
        if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
          _tmpProduct_identifier = null;
        } else {
          _tmpProduct_identifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        }
        final String _tmpSort_mode;
        if (_cursor.isNull(_cursorIndexOfSortMode)) {
          _tmpSort_mode = null;
        } else {
          _tmpSort_mode = _cursor.getString(_cursorIndexOfSortMode);
        }
        final String _tmpOpen_collection_as;
        if (_cursor.isNull(_cursorIndexOfOpenCollectionAs)) {
          _tmpOpen_collection_as = null;
        } else {
          _tmpOpen_collection_as = _cursor.getString(_cursorIndexOfOpenCollectionAs);
        }
        final String _tmpPrevious_open_collection_as;
        if (_cursor.isNull(_cursorIndexOfPreviousOpenCollectionAs)) {
          _tmpPrevious_open_collection_as = null;
        } else {
          _tmpPrevious_open_collection_as = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
        }
        final long _tmpSort_order;
        _tmpSort_order = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchase_title;
        if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
          _tmpPurchase_title = null;
        } else {
          _tmpPurchase_title = _cursor.getString(_cursorIndexOfPurchaseTitle);
        }
        final String _tmpPurchase_info;
        if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
          _tmpPurchase_info = null;
        } else {
          _tmpPurchase_info = _cursor.getString(_cursorIndexOfPurchaseInfo);
        }
        final boolean _tmpIs_offline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIs_offline = _tmp_4 != 0;
        final boolean _tmpIs_atomic;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
        _tmpIs_atomic = _tmp_5 != 0;
        final Integer _tmpPublished_on;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublished_on = null;
        } else {
          _tmpPublished_on = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        final Integer _tmpCreated_on;
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _tmpCreated_on = null;
        } else {
          _tmpCreated_on = _cursor.getInt(_cursorIndexOfCreatedOn);
        }
        final boolean _tmpIs_hamburger_menu;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
        _tmpIs_hamburger_menu = _tmp_6 != 0;
        // The product_identifier on the result equals the argument, since only such rows pass the
        // WHERE clause.
        _result = new TWXCollection(_tmpId,_tmpCollection_style_id,_tmpProject_id,_tmpName,_tmpTitle,_tmpIs_free,_tmpIs_most_recent,_tmpIs_root,_tmpRequires_entitlements,_tmpProduct_identifier,_tmpSort_mode,_tmpOpen_collection_as,_tmpPrevious_open_collection_as,_tmpSort_order,_tmpPurchase_title,_tmpPurchase_info,_tmpIs_offline,_tmpIs_atomic,_tmpPublished_on,_tmpCreated_on,_tmpIs_hamburger_menu);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a raw cursor over just id, is_offline and is_free for one project. The flags stay
  // stored integers, with is_free possibly NULL, and are not turned into booleans. The caller owns
  // the cursor and must close it. Unlike the other reads, this method does not check for a
  // suspending transaction before querying.
  @Override
  public Cursor getCursorAllByProjectId(final String id) {
    final String _sql = "SELECT id,is_offline,is_free FROM collections WHERE  project_id=?";
    // The pooled query is bound here and handed straight to the database with the cursor; this
    // method never reads it again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Returned unread and positioned before the first row. It is not closed here because the
    // caller still needs to read it.
    final Cursor _result = __db.query(_statement);
    return _result;
  }

  // Returns every collection of one project as full objects. The list is empty when the project
  // has none or projectId is null, and its order is whatever SQLite yields, since there is no
  // ORDER BY.
  @Override
  public List<TWXCollection> getByProjectId(final String projectId) {
    final String _sql = "SELECT * FROM collections WHERE  project_id=?";
    // One argument slot, bound below with the project id or NULL.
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
      // Resolved once per call, before any row is read; a table lacking one of these columns fails
      // here with nothing yet added to the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
      final int _cursorIndexOfIsRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "is_root");
      final int _cursorIndexOfRequiresEntitlements = CursorUtil.getColumnIndexOrThrow(_cursor, "requires_entitlements");
      final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
      final int _cursorIndexOfSortMode = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_mode");
      final int _cursorIndexOfOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "open_collection_as");
      final int _cursorIndexOfPreviousOpenCollectionAs = CursorUtil.getColumnIndexOrThrow(_cursor, "previous_open_collection_as");
      final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
      final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
      final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
      final int _cursorIndexOfIsOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "is_offline");
      final int _cursorIndexOfIsAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      // Sized from the cursor's count, which already reflects the project filter.
      final List<TWXCollection> _result = new ArrayList<TWXCollection>(_cursor.getCount());
      // Each row becomes one element in cursor order; no row is skipped or merged, even if two
      // share a name or title.
      while (_cursor.moveToNext()) {
        final TWXCollection _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpCollection_style_id;
        if (_cursor.isNull(_cursorIndexOfCollectionStyleId)) {
          _tmpCollection_style_id = null;
        } else {
          _tmpCollection_style_id = _cursor.getString(_cursorIndexOfCollectionStyleId);
        }
        final String _tmpProject_id;
        if (_cursor.isNull(_cursorIndexOfProjectId)) {
          _tmpProject_id = null;
        } else {
          _tmpProject_id = _cursor.getString(_cursorIndexOfProjectId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        // A collection whose is_free was never set appears in the list with null, so callers that
        // sort or filter on it must treat null separately.
        final Boolean _tmpIs_free;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsFree)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsFree);
        }
        if (_tmp == null) {
          _tmpIs_free = null;
        } else {
          _tmpIs_free = _tmp != 0;
        }
        final boolean _tmpIs_most_recent;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
        _tmpIs_most_recent = _tmp_1 != 0;
        final boolean _tmpIs_root;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
        _tmpIs_root = _tmp_2 != 0;
        final boolean _tmpRequires_entitlements;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
        _tmpRequires_entitlements = _tmp_3 != 0;
        final String _tmpProduct_identifier;
        if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
          _tmpProduct_identifier = null;
        } else {
          _tmpProduct_identifier = _cursor.getString(_cursorIndexOfProductIdentifier);
        }
        final String _tmpSort_mode;
        if (_cursor.isNull(_cursorIndexOfSortMode)) {
          _tmpSort_mode = null;
        } else {
          _tmpSort_mode = _cursor.getString(_cursorIndexOfSortMode);
        }
        final String _tmpOpen_collection_as;
        if (_cursor.isNull(_cursorIndexOfOpenCollectionAs)) {
          _tmpOpen_collection_as = null;
        } else {
          _tmpOpen_collection_as = _cursor.getString(_cursorIndexOfOpenCollectionAs);
        }
        final String _tmpPrevious_open_collection_as;
        if (_cursor.isNull(_cursorIndexOfPreviousOpenCollectionAs)) {
          _tmpPrevious_open_collection_as = null;
        } else {
          _tmpPrevious_open_collection_as = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
        }
        final long _tmpSort_order;
        _tmpSort_order = _cursor.getLong(_cursorIndexOfSortOrder);
        final String _tmpPurchase_title;
        if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
          _tmpPurchase_title = null;
        } else {
          _tmpPurchase_title = _cursor.getString(_cursorIndexOfPurchaseTitle);
        }
        final String _tmpPurchase_info;
        if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
          _tmpPurchase_info = null;
        } else {
          _tmpPurchase_info = _cursor.getString(_cursorIndexOfPurchaseInfo);
        }
        final boolean _tmpIs_offline;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
        _tmpIs_offline = _tmp_4 != 0;
        final boolean _tmpIs_atomic;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
        _tmpIs_atomic = _tmp_5 != 0;
        final Integer _tmpPublished_on;
        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
          _tmpPublished_on = null;
        } else {
          _tmpPublished_on = _cursor.getInt(_cursorIndexOfPublishedOn);
        }
        final Integer _tmpCreated_on;
        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
          _tmpCreated_on = null;
        } else {
          _tmpCreated_on = _cursor.getInt(_cursorIndexOfCreatedOn);
        }
        final boolean _tmpIs_hamburger_menu;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
        _tmpIs_hamburger_menu = _tmp_6 != 0;
        // Same positional mapping as getAll; only the WHERE clause differs between the two
        // methods.
        _item = new TWXCollection(_tmpId,_tmpCollection_style_id,_tmpProject_id,_tmpName,_tmpTitle,_tmpIs_free,_tmpIs_most_recent,_tmpIs_root,_tmpRequires_entitlements,_tmpProduct_identifier,_tmpSort_mode,_tmpOpen_collection_as,_tmpPrevious_open_collection_as,_tmpSort_order,_tmpPurchase_title,_tmpPurchase_info,_tmpIs_offline,_tmpIs_atomic,_tmpPublished_on,_tmpCreated_on,_tmpIs_hamburger_menu);
        _result.add(_item);
      }
      // Returns the filled list; the finally block still closes the cursor and releases the query
      // after this return value is computed.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Checks whether any row has this exact id without loading it. count(id)>0 makes SQLite return a
  // single 0 or 1. count(id) skips NULL ids, and a null argument matches nothing, so both cases
  // give false.
  @Override
  public boolean hasCollection(final String collectionId) {
    final String _sql = "SELECT count(id)>0 FROM collections WHERE  id=?";
    // One bind slot for the id being checked.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // COUNT always produces one row, so moveToFirst succeeds and the comparison result is read
      // from column 0.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        // The value is 1 when at least one row has the id and 0 otherwise; for example, two rows
        // with the same id still give 1, not 2.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // Kept as false so the method returns a definite boolean even if the cursor held no row.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports the type converter classes this DAO relies on. The empty list means every field maps
  // straight onto a column type, with the boolean-to-0/1 mapping written inline in the methods
  // above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
