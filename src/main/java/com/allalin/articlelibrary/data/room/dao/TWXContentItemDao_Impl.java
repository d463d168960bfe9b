/*
 * Stores TWXContentItem objects in the content_items table and reads them back through Room on one
 * RoomDatabase. Writes run inside transactions, using an insertion adapter, a deletion adapter and
 * three reusable DELETE statements built in the constructor. Most reads bind their arguments to a
 * pooled query, map the cursor into TWXContentItem objects or a single value, then close the
 * cursor and release the query in a finally block. Two methods return raw cursors that the caller
 * must close. The paging factory loads content rows in pages and attaches item_styles and
 * collections rows, fetched by key through IN queries split at Room's bind-parameter limit.
 */
package com.allalin.articlelibrary.data.room.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.allalin.articlelibrary.data.room.converter.ColorStyleConverter;
import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.converter.ImageListLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListLineLayerConverter;
import com.allalin.articlelibrary.data.room.converter.ListTextLayerConverter;
import com.allalin.articlelibrary.data.room.converter.StringMapConverter;
import com.allalin.articlelibrary.data.room.converter.TocStyleConverter;
import com.allalin.articlelibrary.data.room.models.TWXCollection;
import com.allalin.articlelibrary.data.room.models.TWXContentItem;
import com.allalin.articlelibrary.data.room.models.TWXItemStyle;
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements TWXContentItemDao against one RoomDatabase. An instance keeps no row data of its own,
 * only the database and the statement helpers built once in the constructor, so every method call
 * reads or writes the database directly. The helpers are shared by all callers of the instance.
 * Any column change in content_items has to be made in the insert SQL, the bind order, every
 * column lookup and every positional constructor call below, all by hand and in the same order.
 */
@SuppressWarnings("unchecked")
public final class TWXContentItemDao_Impl implements TWXContentItemDao {
    /**
     * The database behind every method. The adapters and shared statements built in the
     * constructor are tied to it, and it supplies the transactions, the query execution and the
     * check against being called from inside a suspending transaction.
     */
    private final RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE statement and binds one TWXContentItem into it per row. Only
     * insert(...) uses it. The statement is compiled when it is first acquired and then reused for
     * later inserts.
     */
    private final EntityInsertionAdapter<TWXContentItem> __insertionAdapterOfTWXContentItem;

    /**
     * Deletes rows by id for delete(TWXContentItem...). Only the id of each passed item is bound,
     * so the other fields of those objects make no difference to which rows go.
     */
    private final EntityDeletionOrUpdateAdapter<TWXContentItem> __deletionAdapterOfTWXContentItem;

    /**
     * Reusable DELETE keyed on project_id. It is acquired, bound, executed and released around
     * each deleteByProjectId call, and it removes all of that project's rows in a single
     * statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByProjectId;

    /**
     * Reusable DELETE keyed on a single id, used by delete(String). It works like the project
     * statement above but matches the id column.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    /**
     * Reusable DELETE with no WHERE clause, used by clearAll to empty the table.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearAll;

    /**
     * Only creates the helper objects and stores the database. Each SQL string is compiled later,
     * when its adapter or statement is first acquired, so building this object does no database
     * work and cannot fail on the schema.
     */
    public TWXContentItemDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTWXContentItem = new EntityInsertionAdapter<TWXContentItem>(__db) {
            @Override
            public String createQuery() {
                // Thirty-one columns and thirty-one placeholders. Placeholder n takes the value
                // bound at index n in bind below, so adding, removing or reordering a column needs
                // the same change in both places. OR REPLACE lets a row that clashes with an
                // existing row on a unique or primary key replace it: SQLite deletes the old row
                // and inserts the new one. An item inserted twice therefore ends as one row
                // holding the newer values, not as an error.
                return "INSERT OR REPLACE INTO `content_items` (`id`,`project_id`,`collection_id`,`cell_style_id`,`target_content_item_id`,`target_collection_id`,`name`,`title`,`article_url`,`sharing_text`,`is_free`,`is_most_recent`,`product_identifier`,`content_size`,`content_version`,`last_visit`,`show_in_toc`,`show_in_browse`,`show_in_detail`,`has_content`,`content_data`,`content_url_string`,`content_type`,`content_template`,`text_library`,`image_library`,`disk_usage`,`sort_order`,`purchase_title`,`purchase_info`,`published_on`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TWXContentItem value) {
                // Index 1 is id, the key the deletion adapter and every lookup by id match on. A
                // null id is stored as NULL, and no later id=? query can find that row again,
                // since comparing with NULL is never true.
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
                if (value.getCollectionId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getCollectionId());
                }
                if (value.getCellStyleId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCellStyleId());
                }
                if (value.getTargetContentItemId() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTargetContentItemId());
                }
                if (value.getTargetCollectionId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTargetCollectionId());
                }
                if (value.getName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getName());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getTitle());
                }
                if (value.getArticleUrl() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getArticleUrl());
                }
                if (value.getSharingText() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getSharingText());
                }
                final int _tmp;
                // Booleans are stored as integers, true as 1 and false as 0. The readers turn any
                // nonzero value back into true, so the round trip keeps the flag.
                _tmp = value.isFree() ? 1 : 0;
                stmt.bindLong(11, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isMostRecent() ? 1 : 0;
                stmt.bindLong(12, _tmp_1);
                if (value.getProductIdentifier() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getProductIdentifier());
                }
                // contentSize and contentVersion are primitive longs, so these columns always
                // receive a number and never NULL, unlike the nullable text columns around them.
                stmt.bindLong(14, value.getContentSize());
                stmt.bindLong(15, value.getContentVersion());
                // lastVisit goes through DateTypeConverter.toLong. When the converter returns null
                // the column is NULL; the readers test for NULL and pass a null Long back to
                // DateTypeConverter.toDate, so both conversions see the same null.
                final Long _tmp_2 = DateTypeConverter.toLong(value.getLastVisit());
                if (_tmp_2 == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, _tmp_2);
                }
                final int _tmp_3;
                // The four show and has flags are stored as 1 or 0 in the same way as the two
                // flags above. getCountToc and the paging query select on show_in_toc=1, which
                // matches exactly the rows written here with showInToc true.
                _tmp_3 = value.getShowInToc() ? 1 : 0;
                stmt.bindLong(17, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.getShowInBrowse() ? 1 : 0;
                stmt.bindLong(18, _tmp_4);
                final int _tmp_5;
                _tmp_5 = value.getShowInDetail() ? 1 : 0;
                stmt.bindLong(19, _tmp_5);
                final int _tmp_6;
                _tmp_6 = value.getHasContent() ? 1 : 0;
                stmt.bindLong(20, _tmp_6);
                // content_data, content_url_string, content_type and content_template are plain
                // nullable strings bound as text, with the same null test as the identifiers
                // above.
                if (value.getContentData() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getContentData());
                }
                if (value.getContentUrlString() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getContentUrlString());
                }
                if (value.getContentType() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getContentType());
                }
                if (value.getContentTemplate() == null) {
                    stmt.bindNull(24);
                } else {
                    stmt.bindString(24, value.getContentTemplate());
                }
                // Each string map is turned into one text value by StringMapConverter.toString and
                // kept in a single column. A null from the converter is stored as NULL. The
                // readers hand the text, or null, to StringMapConverter.toMap to rebuild the map.
                final String _tmp_7 = StringMapConverter.toString(value.getTextLibrary());
                if (_tmp_7 == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, _tmp_7);
                }
                final String _tmp_8 = StringMapConverter.toString(value.getImageLibrary());
                if (_tmp_8 == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, _tmp_8);
                }
                // diskUsage and sortOrder are primitive longs and always bound as numbers. The
                // paging query orders rows by sort_order ascending.
                stmt.bindLong(27, value.getDiskUsage());
                stmt.bindLong(28, value.getSortOrder());
                if (value.getPurchaseTitle() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getPurchaseTitle());
                }
                if (value.getPurchaseInfo() == null) {
                    stmt.bindNull(30);
                } else {
                    stmt.bindString(30, value.getPurchaseInfo());
                }
                // publishedOn is nullable: null becomes NULL, otherwise its number is bound as a
                // long. Every reader fetches this column with getInt into an Integer.
                if (value.getPublishedOn() == null) {
                    stmt.bindNull(31);
                } else {
                    stmt.bindLong(31, value.getPublishedOn());
                }
            }
        };
        // The deletion adapter binds only the item's id. A null id binds NULL, and since id = NULL
        // is never true in SQL, such an item deletes nothing.
        this.__deletionAdapterOfTWXContentItem = new EntityDeletionOrUpdateAdapter<TWXContentItem>(__db) {
            @Override
            public String createQuery() {
                // Backquoted names match the insert statement's style. There is exactly one
                // placeholder, the id bound below.
                return "DELETE FROM `content_items` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TWXContentItem value) {
                // Index 1 is the only placeholder. The adapter reuses one compiled statement for
                // every item passed to delete(TWXContentItem...), rebinding it before each
                // execution.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        // The placeholder is bound on each deleteByProjectId call, so one compiled statement
        // serves every project id.
        this.__preparedStmtOfDeleteByProjectId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM content_items WHERE project_id=?";
                return _query;
            }
        };
        // Same shape as the project delete, keyed on id. With duplicate ids every matching row is
        // removed, not only the first.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM content_items WHERE id=?";
                return _query;
            }
        };
        // No placeholders, so clearAll binds nothing before running it.
        this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM content_items";
                return _query;
            }
        };
    }

    /**
     * Inserts every given item in one transaction, so either all rows are written or, when one
     * fails, none are. An empty array still opens and commits an empty transaction.
     */
    @Override
    public void insert(final TWXContentItem... item) {
        // Room throws here when the call comes from inside a suspending coroutine transaction,
        // where this blocking call is not allowed. Every method that runs its own query or
        // transaction starts with this check.
        __db.assertNotSuspendingTransaction();
        // endTransaction in finally commits only when setTransactionSuccessful has been reached.
        // If the adapter throws, the transaction is rolled back and the exception still reaches
        // the caller.
        __db.beginTransaction();
        try {
            // The adapter acquires its shared statement, binds and executes it once per item in
            // array order, then releases it. With two items carrying the same id, the second
            // replaces the first through OR REPLACE.
            __insertionAdapterOfTWXContentItem.insert(item);
            // Marking success after every insert has run is what makes endTransaction commit.
            // Leaving it out would roll back every insert.
            __db.setTransactionSuccessful();
        } finally {
            // Always reached, committing or rolling back. Without it the transaction would stay
            // open on this thread.
            __db.endTransaction();
        }
    }

    /**
     * Deletes each given item by id, all in one transaction. An item whose id matches no row is
     * skipped without error, since the affected-row count that handleMultiple returns is dropped
     * here.
     */
    @Override
    public void delete(final TWXContentItem... item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Binds and executes the delete once per item. A failure on one item rolls back the
            // deletes of the items before it too.
            __deletionAdapterOfTWXContentItem.handleMultiple(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes every item whose project_id equals id. A null id binds NULL and removes nothing,
     * because project_id = NULL is never true.
     */
    @Override
    public void deleteByProjectId(final String id) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement when it is free and a fresh one when
        // another call is using it, so two callers never bind into the same statement at once.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByProjectId.acquire();
        // The single placeholder is bound before the transaction starts; only the execution runs
        // inside it.
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, id);
        }
        // The transaction groups the delete with its success mark, so a failing delete is rolled
        // back and leaves the project's rows in place.
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed; the count is not used, so
            // deleting an unknown project is not reported.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // release returns the statement for reuse. It sits in finally so a failed delete still
            // frees it; otherwise later calls would keep getting fresh statements instead of the
            // shared one.
            __preparedStmtOfDeleteByProjectId.release(_stmt);
        }
    }

    /**
     * Same pattern as deleteByProjectId but keyed on id, so only rows with that exact id go. A
     * null itemId removes nothing.
     */
    @Override
    public void delete(final String itemId) {
        __db.assertNotSuspendingTransaction();
        // Acquires the id statement under the same sharing rule as above.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        if (itemId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, itemId);
        }
        __db.beginTransaction();
        try {
            // Any number of matching rows, including zero, is accepted without error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    /**
     * Empties content_items in one transaction. Nothing is bound, since the statement has no
     * placeholder.
     */
    @Override
    public void clearAll() {
        __db.assertNotSuspendingTransaction();
        // Acquired and released like the other shared statements, with the release in finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
            // Removes every row of the table in one statement; the returned count is ignored.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearAll.release(_stmt);
        }
    }

    /**
     * Reads every row of content_items into a list. The query has no ORDER BY, so the row order is
     * whatever SQLite returns. An empty table gives an empty list, never null.
     */
    @Override
    public List<TWXContentItem> getAll() {
        // A full-table SELECT *. The column names are looked up one by one below, so the mapping
        // does not depend on where each column sits in the table.
        final String _sql = "SELECT * FROM content_items";
        // Zero bind arguments. The query object comes from Room's pool and goes back with release
        // in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false leaves the cursor as SQLite returns it, without copying it into memory first, and
        // null means the query cannot be cancelled. Rows are read as moveToNext advances.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, and reused for every
            // row. A missing column throws IllegalArgumentException here, before any row is read,
            // rather than filling a field from the wrong column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
            final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
            final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
            final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
            final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
            final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
            final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
            final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
            final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
            final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
            final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
            final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
            final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
            final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
            final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
            final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
            final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
            final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
            final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
            final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
            final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
            final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
            final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
            final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
            // getCount only sets the starting capacity of the list. Rows are still added one at a
            // time in the loop.
            final List<TWXContentItem> _result = new ArrayList<TWXContentItem>(_cursor.getCount());
            // moveToNext returns false at once on an empty cursor, so the loop body never runs and
            // the empty list is returned.
            while (_cursor.moveToNext()) {
                final TWXContentItem _item;
                final String _tmpId;
                // Each nullable text column is checked with isNull before getString, so SQL NULL
                // arrives as a Java null rather than depending on how the cursor reads NULL as
                // text.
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
                final String _tmpCollectionId;
                if (_cursor.isNull(_cursorIndexOfCollectionId)) {
                    _tmpCollectionId = null;
                } else {
                    _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
                }
                final String _tmpCellStyleId;
                if (_cursor.isNull(_cursorIndexOfCellStyleId)) {
                    _tmpCellStyleId = null;
                } else {
                    _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
                }
                final String _tmpTargetContentItemId;
                if (_cursor.isNull(_cursorIndexOfTargetContentItemId)) {
                    _tmpTargetContentItemId = null;
                } else {
                    _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
                }
                final String _tmpTargetCollectionId;
                if (_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                    _tmpTargetCollectionId = null;
                } else {
                    _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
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
                final String _tmpArticleUrl;
                if (_cursor.isNull(_cursorIndexOfArticleUrl)) {
                    _tmpArticleUrl = null;
                } else {
                    _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
                }
                final String _tmpSharingText;
                if (_cursor.isNull(_cursorIndexOfSharingText)) {
                    _tmpSharingText = null;
                } else {
                    _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
                }
                final boolean _tmpIsFree;
                final int _tmp;
                // Flag columns are read with getInt and compared with 0, so 1, 2 or -1 all read as
                // true and only 0 reads as false.
                _tmp = _cursor.getInt(_cursorIndexOfIsFree);
                _tmpIsFree = _tmp != 0;
                final boolean _tmpIsMostRecent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
                _tmpIsMostRecent = _tmp_1 != 0;
                final String _tmpProductIdentifier;
                if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
                    _tmpProductIdentifier = null;
                } else {
                    _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
                }
                final long _tmpContentSize;
                // Numeric columns go straight into primitives without a NULL check. They match the
                // primitive fields the insert always binds as numbers.
                _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
                final long _tmpContentVersion;
                _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
                final Long _tmp_2;
                // last_visit is read into a Long only when it is not NULL. That Long, possibly
                // null, is the value DateTypeConverter.toDate receives.
                if (_cursor.isNull(_cursorIndexOfLastVisit)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
                }
                final Date _tmpLastVisit;
                _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
                final boolean _tmpShowInToc;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
                _tmpShowInToc = _tmp_3 != 0;
                final boolean _tmpShowInBrowse;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
                _tmpShowInBrowse = _tmp_4 != 0;
                final boolean _tmpShowInDetail;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
                _tmpShowInDetail = _tmp_5 != 0;
                final boolean _tmpHasContent;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
                _tmpHasContent = _tmp_6 != 0;
                final String _tmpContentData;
                if (_cursor.isNull(_cursorIndexOfContentData)) {
                    _tmpContentData = null;
                } else {
                    _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
                }
                final String _tmpContentUrlString;
                if (_cursor.isNull(_cursorIndexOfContentUrlString)) {
                    _tmpContentUrlString = null;
                } else {
                    _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
                }
                final String _tmpContentType;
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _tmpContentType = null;
                } else {
                    _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final String _tmpContentTemplate;
                if (_cursor.isNull(_cursorIndexOfContentTemplate)) {
                    _tmpContentTemplate = null;
                } else {
                    _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
                }
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTextLibrary)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
                }
                final Map<String, String> _tmpTextLibrary;
                // The stored text goes back through StringMapConverter.toMap. A NULL column
                // reaches the converter as null, and the converter's result is passed on as it is.
                _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
                final String _tmp_8;
                if (_cursor.isNull(_cursorIndexOfImageLibrary)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
                }
                final Map<String, String> _tmpImageLibrary;
                _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
                final long _tmpDiskUsage;
                _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
                final long _tmpSortOrder;
                _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                final String _tmpPurchaseTitle;
                if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
                    _tmpPurchaseTitle = null;
                } else {
                    _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
                }
                final String _tmpPurchaseInfo;
                if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
                    _tmpPurchaseInfo = null;
                } else {
                    _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
                }
                final Integer _tmpPublishedOn;
                if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
                    _tmpPublishedOn = null;
                } else {
                    // published_on is read with getInt into an Integer, which stays null when the
                    // column is NULL.
                    _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
                }
                // The 31 values are passed by position in column order. Neighbouring arguments of
                // the same type, such as name and title or two of the flags, would swap silently
                // if reordered, so this call has to follow the TWXContentItem constructor exactly.
                _item = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
                _result.add(_item);
            }
            // Returned before finally runs, but the list is complete by then and no longer depends
            // on the cursor.
            return _result;
        } finally {
            // The cursor is closed before the query object is released, and both run even when
            // mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the items of one collection within one project; both values must match. A null for
     * either binds NULL and the list comes back empty, since = NULL is never true.
     */
    @Override
    public List<TWXContentItem> getAll(final String projectId, final String collectionId) {
        final String _sql = "SELECT * FROM content_items WHERE project_id=? AND collection_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // Arguments are bound in placeholder order: 1 for project_id, 2 for collection_id.
        int _argIndex = 1;
        if (projectId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, projectId);
        }
        // The index is set explicitly for each argument, so the binding does not depend on how
        // many branches ran before.
        _argIndex = 2;
        if (collectionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, collectionId);
        }
        // The suspending-transaction check comes after binding but before the query runs.
        __db.assertNotSuspendingTransaction();
        // Cursor options as in getAll(): no copy and no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Same by-name column lookup as getAll(), done once per call.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
            final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
            final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
            final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
            final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
            final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
            final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
            final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
            final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
            final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
            final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
            final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
            final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
            final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
            final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
            final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
            final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
            final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
            final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
            final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
            final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
            final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
            final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
            final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
            // Capacity hint only, from the number of matching rows.
            final List<TWXContentItem> _result = new ArrayList<TWXContentItem>(_cursor.getCount());
            // Same row mapping as getAll(): NULL text becomes null, flags read as nonzero is true,
            // and the date and map columns go through their converters.
            while (_cursor.moveToNext()) {
                final TWXContentItem _item;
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
                final String _tmpCollectionId;
                if (_cursor.isNull(_cursorIndexOfCollectionId)) {
                    _tmpCollectionId = null;
                } else {
                    _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
                }
                final String _tmpCellStyleId;
                if (_cursor.isNull(_cursorIndexOfCellStyleId)) {
                    _tmpCellStyleId = null;
                } else {
                    _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
                }
                final String _tmpTargetContentItemId;
                if (_cursor.isNull(_cursorIndexOfTargetContentItemId)) {
                    _tmpTargetContentItemId = null;
                } else {
                    _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
                }
                final String _tmpTargetCollectionId;
                if (_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                    _tmpTargetCollectionId = null;
                } else {
                    _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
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
                final String _tmpArticleUrl;
                if (_cursor.isNull(_cursorIndexOfArticleUrl)) {
                    _tmpArticleUrl = null;
                } else {
                    _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
                }
                final String _tmpSharingText;
                if (_cursor.isNull(_cursorIndexOfSharingText)) {
                    _tmpSharingText = null;
                } else {
                    _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
                }
                final boolean _tmpIsFree;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFree);
                _tmpIsFree = _tmp != 0;
                final boolean _tmpIsMostRecent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
                _tmpIsMostRecent = _tmp_1 != 0;
                final String _tmpProductIdentifier;
                if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
                    _tmpProductIdentifier = null;
                } else {
                    _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
                }
                final long _tmpContentSize;
                _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
                final long _tmpContentVersion;
                _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfLastVisit)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
                }
                final Date _tmpLastVisit;
                _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
                final boolean _tmpShowInToc;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
                _tmpShowInToc = _tmp_3 != 0;
                final boolean _tmpShowInBrowse;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
                _tmpShowInBrowse = _tmp_4 != 0;
                final boolean _tmpShowInDetail;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
                _tmpShowInDetail = _tmp_5 != 0;
                final boolean _tmpHasContent;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
                _tmpHasContent = _tmp_6 != 0;
                final String _tmpContentData;
                if (_cursor.isNull(_cursorIndexOfContentData)) {
                    _tmpContentData = null;
                } else {
                    _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
                }
                final String _tmpContentUrlString;
                if (_cursor.isNull(_cursorIndexOfContentUrlString)) {
                    _tmpContentUrlString = null;
                } else {
                    _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
                }
                final String _tmpContentType;
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _tmpContentType = null;
                } else {
                    _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final String _tmpContentTemplate;
                if (_cursor.isNull(_cursorIndexOfContentTemplate)) {
                    _tmpContentTemplate = null;
                } else {
                    _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
                }
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTextLibrary)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
                }
                final Map<String, String> _tmpTextLibrary;
                _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
                final String _tmp_8;
                if (_cursor.isNull(_cursorIndexOfImageLibrary)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
                }
                final Map<String, String> _tmpImageLibrary;
                _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
                final long _tmpDiskUsage;
                _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
                final long _tmpSortOrder;
                _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                final String _tmpPurchaseTitle;
                if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
                    _tmpPurchaseTitle = null;
                } else {
                    _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
                }
                final String _tmpPurchaseInfo;
                if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
                    _tmpPurchaseInfo = null;
                } else {
                    _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
                }
                final Integer _tmpPublishedOn;
                if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
                    _tmpPublishedOn = null;
                } else {
                    _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
                }
                // Positional constructor call identical in order to the one in getAll(); a change
                // in one must be made in every such call.
                _item = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closed and released in finally, as in every reader that maps rows.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts the items of one collection. count(id) skips rows whose id is NULL, so such rows are
     * not counted.
     */
    @Override
    public int getCount(final String projectId, final String collectionId) {
        // COUNT without GROUP BY always yields exactly one row, even when nothing matches, in
        // which case the count is 0.
        final String _sql = "SELECT count(id) FROM content_items WHERE project_id=? AND collection_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // project_id goes to placeholder 1 and collection_id to 2; a null for either gives a count
        // of 0.
        int _argIndex = 1;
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
        // The result cursor has a single row and a single column.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // moveToFirst succeeds for the one COUNT row; the 0 fallback only covers a cursor with
            // no rows at all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            // A primitive int, so no null ever comes back from this method.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Reads only last_visit for one item id. When no row has that id, null is returned without
     * calling the converter. When the row exists but last_visit is NULL, DateTypeConverter.toDate
     * is called with null and its result is returned. With duplicate ids only the first row SQLite
     * returns is read.
     */
    @Override
    public Date getLastUpdateVisit(final String id) {
        // Selecting one column avoids mapping the whole row; column 0 below is last_visit.
        final String _sql = "SELECT last_visit FROM content_items WHERE id=?";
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
            final Date _result;
            // No row means no item with that id.
            if (_cursor.moveToFirst()) {
                final Long _tmp;
                // A NULL column becomes a null Long before conversion rather than being read as a
                // number.
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(0);
                }
                // The converter decides what a null Long turns into; this method returns its
                // result unchanged.
                _result = DateTypeConverter.toDate(_tmp);
            } else {
                // The missing-item case, kept apart from the NULL-column case above.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds one item of a collection by a single search string that may be its id, its name or its
     * title.
     */
    @Override
    public TWXContentItem findByCollection(final String projectId, final String collectionId,
            final String contentItemName) {
        // The id test is exact, while name and title are lowered on both sides and only the
        // argument is trimmed. For example, ' Intro ' matches a stored name of 'intro' or 'INTRO',
        // but not a stored ' intro', and the id test needs ' Intro ' character for character. With
        // no ORDER BY, when several rows match, which one comes first is up to SQLite.
        final String _sql = "SELECT * FROM content_items WHERE project_id=? AND collection_id=? AND (id=? OR lower(name)=trim(lower(?)) OR lower(title)=trim(lower(?)))";
        // Five placeholders: the project, the collection and the same search string three times.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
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
        // contentItemName fills placeholders 3, 4 and 5, one for each of the id, name and title
        // tests. A null value binds NULL to all three, nothing matches, and the method returns
        // null.
        _argIndex = 3;
        if (contentItemName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, contentItemName);
        }
        _argIndex = 4;
        if (contentItemName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, contentItemName);
        }
        // The fifth placeholder feeds the title test; its index has to stay in step with the SQL
        // if the OR terms are reordered.
        _argIndex = 5;
        if (contentItemName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, contentItemName);
        }
        __db.assertNotSuspendingTransaction();
        // Runs like the list readers, with the same cursor options.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // All 31 columns are looked up by name even though at most one row is mapped.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
            final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
            final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
            final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
            final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
            final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
            final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
            final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
            final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
            final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
            final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
            final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
            final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
            final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
            final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
            final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
            final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
            final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
            final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
            final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
            final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
            final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
            final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
            final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
            final TWXContentItem _result;
            // Only the first row is mapped; any further matches are ignored.
            if (_cursor.moveToFirst()) {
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
                final String _tmpCollectionId;
                if (_cursor.isNull(_cursorIndexOfCollectionId)) {
                    _tmpCollectionId = null;
                } else {
                    _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
                }
                final String _tmpCellStyleId;
                if (_cursor.isNull(_cursorIndexOfCellStyleId)) {
                    _tmpCellStyleId = null;
                } else {
                    _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
                }
                final String _tmpTargetContentItemId;
                if (_cursor.isNull(_cursorIndexOfTargetContentItemId)) {
                    _tmpTargetContentItemId = null;
                } else {
                    _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
                }
                final String _tmpTargetCollectionId;
                if (_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                    _tmpTargetCollectionId = null;
                } else {
                    _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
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
                final String _tmpArticleUrl;
                if (_cursor.isNull(_cursorIndexOfArticleUrl)) {
                    _tmpArticleUrl = null;
                } else {
                    _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
                }
                final String _tmpSharingText;
                if (_cursor.isNull(_cursorIndexOfSharingText)) {
                    _tmpSharingText = null;
                } else {
                    _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
                }
                final boolean _tmpIsFree;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFree);
                _tmpIsFree = _tmp != 0;
                final boolean _tmpIsMostRecent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
                _tmpIsMostRecent = _tmp_1 != 0;
                final String _tmpProductIdentifier;
                if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
                    _tmpProductIdentifier = null;
                } else {
                    _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
                }
                final long _tmpContentSize;
                _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
                final long _tmpContentVersion;
                _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfLastVisit)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
                }
                final Date _tmpLastVisit;
                _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
                final boolean _tmpShowInToc;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
                _tmpShowInToc = _tmp_3 != 0;
                final boolean _tmpShowInBrowse;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
                _tmpShowInBrowse = _tmp_4 != 0;
                final boolean _tmpShowInDetail;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
                _tmpShowInDetail = _tmp_5 != 0;
                final boolean _tmpHasContent;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
                _tmpHasContent = _tmp_6 != 0;
                final String _tmpContentData;
                if (_cursor.isNull(_cursorIndexOfContentData)) {
                    _tmpContentData = null;
                } else {
                    _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
                }
                final String _tmpContentUrlString;
                if (_cursor.isNull(_cursorIndexOfContentUrlString)) {
                    _tmpContentUrlString = null;
                } else {
                    _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
                }
                final String _tmpContentType;
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _tmpContentType = null;
                } else {
                    _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final String _tmpContentTemplate;
                if (_cursor.isNull(_cursorIndexOfContentTemplate)) {
                    _tmpContentTemplate = null;
                } else {
                    _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
                }
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTextLibrary)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
                }
                final Map<String, String> _tmpTextLibrary;
                _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
                final String _tmp_8;
                if (_cursor.isNull(_cursorIndexOfImageLibrary)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
                }
                final Map<String, String> _tmpImageLibrary;
                _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
                final long _tmpDiskUsage;
                _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
                final long _tmpSortOrder;
                _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                final String _tmpPurchaseTitle;
                if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
                    _tmpPurchaseTitle = null;
                } else {
                    _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
                }
                final String _tmpPurchaseInfo;
                if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
                    _tmpPurchaseInfo = null;
                } else {
                    _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
                }
                final Integer _tmpPublishedOn;
                if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
                    _tmpPublishedOn = null;
                } else {
                    _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
                }
                // Same positional constructor order as the list readers.
                _result = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
            } else {
                // No matching row gives null, so callers have to check before using the result.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the items of a project whose target_collection_id equals the given id. The
     * collection_id of those items is not filtered, so they can come from any collection of the
     * project.
     */
    @Override
    public List<TWXContentItem> getByTargetCollectionId(final String projectId,
            final String targetCollectionId) {
        // Both arguments must match, and a null for either gives an empty list.
        final String _sql = "SELECT * FROM content_items WHERE project_id=? AND target_collection_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (projectId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, projectId);
        }
        _argIndex = 2;
        if (targetCollectionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, targetCollectionId);
        }
        __db.assertNotSuspendingTransaction();
        // Same cursor handling and cleanup as the other list readers.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
            final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
            final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
            final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
            final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
            final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
            final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
            final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
            final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
            final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
            final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
            final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
            final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
            final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
            final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
            final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
            final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
            final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
            final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
            final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
            final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
            final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
            final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
            final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
            // Capacity hint from the count of matching rows.
            final List<TWXContentItem> _result = new ArrayList<TWXContentItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TWXContentItem _item;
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
                final String _tmpCollectionId;
                if (_cursor.isNull(_cursorIndexOfCollectionId)) {
                    _tmpCollectionId = null;
                } else {
                    _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
                }
                final String _tmpCellStyleId;
                if (_cursor.isNull(_cursorIndexOfCellStyleId)) {
                    _tmpCellStyleId = null;
                } else {
                    _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
                }
                final String _tmpTargetContentItemId;
                if (_cursor.isNull(_cursorIndexOfTargetContentItemId)) {
                    _tmpTargetContentItemId = null;
                } else {
                    _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
                }
                final String _tmpTargetCollectionId;
                if (_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                    _tmpTargetCollectionId = null;
                } else {
                    _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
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
                final String _tmpArticleUrl;
                if (_cursor.isNull(_cursorIndexOfArticleUrl)) {
                    _tmpArticleUrl = null;
                } else {
                    _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
                }
                final String _tmpSharingText;
                if (_cursor.isNull(_cursorIndexOfSharingText)) {
                    _tmpSharingText = null;
                } else {
                    _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
                }
                final boolean _tmpIsFree;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFree);
                _tmpIsFree = _tmp != 0;
                final boolean _tmpIsMostRecent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
                _tmpIsMostRecent = _tmp_1 != 0;
                final String _tmpProductIdentifier;
                if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
                    _tmpProductIdentifier = null;
                } else {
                    _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
                }
                final long _tmpContentSize;
                _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
                final long _tmpContentVersion;
                _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfLastVisit)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
                }
                final Date _tmpLastVisit;
                _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
                final boolean _tmpShowInToc;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
                _tmpShowInToc = _tmp_3 != 0;
                final boolean _tmpShowInBrowse;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
                _tmpShowInBrowse = _tmp_4 != 0;
                final boolean _tmpShowInDetail;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
                _tmpShowInDetail = _tmp_5 != 0;
                final boolean _tmpHasContent;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
                _tmpHasContent = _tmp_6 != 0;
                final String _tmpContentData;
                if (_cursor.isNull(_cursorIndexOfContentData)) {
                    _tmpContentData = null;
                } else {
                    _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
                }
                final String _tmpContentUrlString;
                if (_cursor.isNull(_cursorIndexOfContentUrlString)) {
                    _tmpContentUrlString = null;
                } else {
                    _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
                }
                final String _tmpContentType;
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _tmpContentType = null;
                } else {
                    _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final String _tmpContentTemplate;
                if (_cursor.isNull(_cursorIndexOfContentTemplate)) {
                    _tmpContentTemplate = null;
                } else {
                    _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
                }
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTextLibrary)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
                }
                final Map<String, String> _tmpTextLibrary;
                _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
                final String _tmp_8;
                if (_cursor.isNull(_cursorIndexOfImageLibrary)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
                }
                final Map<String, String> _tmpImageLibrary;
                _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
                final long _tmpDiskUsage;
                _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
                final long _tmpSortOrder;
                _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                final String _tmpPurchaseTitle;
                if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
                    _tmpPurchaseTitle = null;
                } else {
                    _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
                }
                final String _tmpPurchaseInfo;
                if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
                    _tmpPurchaseInfo = null;
                } else {
                    _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
                }
                final Integer _tmpPublishedOn;
                if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
                    _tmpPublishedOn = null;
                } else {
                    _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
                }
                // Built with the same 31-argument order as in getAll().
                _item = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Finds one item of a project by name, preferring a match in the collection given as
     * origialCollection.
     */
    @Override
    public TWXContentItem findbyProject(final String projectId, final String contentItemName,
            final String origialCollection) {
        // The name test lowers both sides and trims only the argument. collection_id=? in ORDER BY
        // is 1 for rows in origialCollection and 0 for the rest, and DESC puts the 1s first.
        // Example: 'Intro' exists in collections A and B and origialCollection is B, so B's row
        // comes first and is returned. A row with NULL collection_id gives NULL, which sorts after
        // 0 in descending order; with origialCollection null every row gives NULL and none is
        // preferred.
        final String _sql = "SELECT * FROM content_items WHERE project_id=? AND lower(name)=trim(lower(?)) ORDER BY collection_id=? DESC";
        // Three placeholders: project, name and the preferred collection.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (projectId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, projectId);
        }
        _argIndex = 2;
        if (contentItemName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, contentItemName);
        }
        // The preferred collection is bound only to the ORDER BY placeholder, so it changes which
        // row comes first, never which rows match.
        _argIndex = 3;
        if (origialCollection == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, origialCollection);
        }
        __db.assertNotSuspendingTransaction();
        // Runs like the other single-row readers.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
            final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
            final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
            final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
            final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
            final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
            final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
            final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
            final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
            final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
            final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
            final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
            final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
            final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
            final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
            final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
            final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
            final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
            final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
            final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
            final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
            final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
            final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
            final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
            final TWXContentItem _result;
            // Only the first row in the ordering above is mapped; null when no item has the name
            // in this project.
            if (_cursor.moveToFirst()) {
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
                final String _tmpCollectionId;
                if (_cursor.isNull(_cursorIndexOfCollectionId)) {
                    _tmpCollectionId = null;
                } else {
                    _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
                }
                final String _tmpCellStyleId;
                if (_cursor.isNull(_cursorIndexOfCellStyleId)) {
                    _tmpCellStyleId = null;
                } else {
                    _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
                }
                final String _tmpTargetContentItemId;
                if (_cursor.isNull(_cursorIndexOfTargetContentItemId)) {
                    _tmpTargetContentItemId = null;
                } else {
                    _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
                }
                final String _tmpTargetCollectionId;
                if (_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                    _tmpTargetCollectionId = null;
                } else {
                    _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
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
                final String _tmpArticleUrl;
                if (_cursor.isNull(_cursorIndexOfArticleUrl)) {
                    _tmpArticleUrl = null;
                } else {
                    _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
                }
                final String _tmpSharingText;
                if (_cursor.isNull(_cursorIndexOfSharingText)) {
                    _tmpSharingText = null;
                } else {
                    _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
                }
                final boolean _tmpIsFree;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFree);
                _tmpIsFree = _tmp != 0;
                final boolean _tmpIsMostRecent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
                _tmpIsMostRecent = _tmp_1 != 0;
                final String _tmpProductIdentifier;
                if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
                    _tmpProductIdentifier = null;
                } else {
                    _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
                }
                final long _tmpContentSize;
                _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
                final long _tmpContentVersion;
                _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfLastVisit)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
                }
                final Date _tmpLastVisit;
                _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
                final boolean _tmpShowInToc;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
                _tmpShowInToc = _tmp_3 != 0;
                final boolean _tmpShowInBrowse;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
                _tmpShowInBrowse = _tmp_4 != 0;
                final boolean _tmpShowInDetail;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
                _tmpShowInDetail = _tmp_5 != 0;
                final boolean _tmpHasContent;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
                _tmpHasContent = _tmp_6 != 0;
                final String _tmpContentData;
                if (_cursor.isNull(_cursorIndexOfContentData)) {
                    _tmpContentData = null;
                } else {
                    _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
                }
                final String _tmpContentUrlString;
                if (_cursor.isNull(_cursorIndexOfContentUrlString)) {
                    _tmpContentUrlString = null;
                } else {
                    _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
                }
                final String _tmpContentType;
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _tmpContentType = null;
                } else {
                    _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final String _tmpContentTemplate;
                if (_cursor.isNull(_cursorIndexOfContentTemplate)) {
                    _tmpContentTemplate = null;
                } else {
                    _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
                }
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTextLibrary)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
                }
                final Map<String, String> _tmpTextLibrary;
                _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
                final String _tmp_8;
                if (_cursor.isNull(_cursorIndexOfImageLibrary)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
                }
                final Map<String, String> _tmpImageLibrary;
                _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
                final long _tmpDiskUsage;
                _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
                final long _tmpSortOrder;
                _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                final String _tmpPurchaseTitle;
                if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
                    _tmpPurchaseTitle = null;
                } else {
                    _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
                }
                final String _tmpPurchaseInfo;
                if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
                    _tmpPurchaseInfo = null;
                } else {
                    _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
                }
                final Integer _tmpPublishedOn;
                if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
                    _tmpPublishedOn = null;
                } else {
                    _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
                }
                // Same 31-argument constructor order as everywhere else in this class.
                _result = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
            } else {
                // Null when no row matched the project and name.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every item of a project, ordered by cell_style_id descending.
     */
    @Override
    public List<TWXContentItem> getAllFromProjectId(final String projectId) {
        // Ordering is by the text value of cell_style_id, highest first. Items with a NULL
        // cell_style_id come last, since SQLite treats NULL as smaller than any value, and items
        // sharing a style come in no set order.
        final String _sql = "SELECT * FROM content_items WHERE project_id=? ORDER BY cell_style_id DESC";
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
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
            final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
            final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
            final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
            final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
            final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
            final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
            final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
            final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
            final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
            final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
            final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
            final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
            final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
            final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
            final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
            final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
            final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
            final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
            final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
            final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
            final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
            final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
            final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
            // Capacity from the number of rows in the project.
            final List<TWXContentItem> _result = new ArrayList<TWXContentItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TWXContentItem _item;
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
                final String _tmpCollectionId;
                if (_cursor.isNull(_cursorIndexOfCollectionId)) {
                    _tmpCollectionId = null;
                } else {
                    _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
                }
                final String _tmpCellStyleId;
                if (_cursor.isNull(_cursorIndexOfCellStyleId)) {
                    _tmpCellStyleId = null;
                } else {
                    _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
                }
                final String _tmpTargetContentItemId;
                if (_cursor.isNull(_cursorIndexOfTargetContentItemId)) {
                    _tmpTargetContentItemId = null;
                } else {
                    _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
                }
                final String _tmpTargetCollectionId;
                if (_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                    _tmpTargetCollectionId = null;
                } else {
                    _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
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
                final String _tmpArticleUrl;
                if (_cursor.isNull(_cursorIndexOfArticleUrl)) {
                    _tmpArticleUrl = null;
                } else {
                    _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
                }
                final String _tmpSharingText;
                if (_cursor.isNull(_cursorIndexOfSharingText)) {
                    _tmpSharingText = null;
                } else {
                    _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
                }
                final boolean _tmpIsFree;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFree);
                _tmpIsFree = _tmp != 0;
                final boolean _tmpIsMostRecent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
                _tmpIsMostRecent = _tmp_1 != 0;
                final String _tmpProductIdentifier;
                if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
                    _tmpProductIdentifier = null;
                } else {
                    _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
                }
                final long _tmpContentSize;
                _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
                final long _tmpContentVersion;
                _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfLastVisit)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
                }
                final Date _tmpLastVisit;
                _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
                final boolean _tmpShowInToc;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
                _tmpShowInToc = _tmp_3 != 0;
                final boolean _tmpShowInBrowse;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
                _tmpShowInBrowse = _tmp_4 != 0;
                final boolean _tmpShowInDetail;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
                _tmpShowInDetail = _tmp_5 != 0;
                final boolean _tmpHasContent;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
                _tmpHasContent = _tmp_6 != 0;
                final String _tmpContentData;
                if (_cursor.isNull(_cursorIndexOfContentData)) {
                    _tmpContentData = null;
                } else {
                    _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
                }
                final String _tmpContentUrlString;
                if (_cursor.isNull(_cursorIndexOfContentUrlString)) {
                    _tmpContentUrlString = null;
                } else {
                    _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
                }
                final String _tmpContentType;
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _tmpContentType = null;
                } else {
                    _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final String _tmpContentTemplate;
                if (_cursor.isNull(_cursorIndexOfContentTemplate)) {
                    _tmpContentTemplate = null;
                } else {
                    _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
                }
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTextLibrary)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
                }
                final Map<String, String> _tmpTextLibrary;
                _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
                final String _tmp_8;
                if (_cursor.isNull(_cursorIndexOfImageLibrary)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
                }
                final Map<String, String> _tmpImageLibrary;
                _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
                final long _tmpDiskUsage;
                _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
                final long _tmpSortOrder;
                _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                final String _tmpPurchaseTitle;
                if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
                    _tmpPurchaseTitle = null;
                } else {
                    _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
                }
                final String _tmpPurchaseInfo;
                if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
                    _tmpPurchaseInfo = null;
                } else {
                    _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
                }
                final Integer _tmpPublishedOn;
                if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
                    _tmpPublishedOn = null;
                } else {
                    _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
                }
                // Positional constructor call matching the column order used by every reader.
                _item = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same SQL and mapping as getAll(projectId, collectionId), so both return the same rows for
     * the same arguments.
     */
    @Override
    public List<TWXContentItem> getAllFromCollectionId(final String projectId,
            final String collectionId) {
        // Both values must match; a null for either gives an empty list.
        final String _sql = "SELECT * FROM content_items WHERE project_id=? AND collection_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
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
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
            final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
            final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
            final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
            final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
            final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
            final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
            final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
            final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
            final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
            final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
            final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
            final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
            final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
            final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
            final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
            final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
            final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
            final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
            final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
            final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
            final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
            final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
            final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
            // Capacity hint only.
            final List<TWXContentItem> _result = new ArrayList<TWXContentItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TWXContentItem _item;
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
                final String _tmpCollectionId;
                if (_cursor.isNull(_cursorIndexOfCollectionId)) {
                    _tmpCollectionId = null;
                } else {
                    _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
                }
                final String _tmpCellStyleId;
                if (_cursor.isNull(_cursorIndexOfCellStyleId)) {
                    _tmpCellStyleId = null;
                } else {
                    _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
                }
                final String _tmpTargetContentItemId;
                if (_cursor.isNull(_cursorIndexOfTargetContentItemId)) {
                    _tmpTargetContentItemId = null;
                } else {
                    _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
                }
                final String _tmpTargetCollectionId;
                if (_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                    _tmpTargetCollectionId = null;
                } else {
                    _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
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
                final String _tmpArticleUrl;
                if (_cursor.isNull(_cursorIndexOfArticleUrl)) {
                    _tmpArticleUrl = null;
                } else {
                    _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
                }
                final String _tmpSharingText;
                if (_cursor.isNull(_cursorIndexOfSharingText)) {
                    _tmpSharingText = null;
                } else {
                    _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
                }
                final boolean _tmpIsFree;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFree);
                _tmpIsFree = _tmp != 0;
                final boolean _tmpIsMostRecent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
                _tmpIsMostRecent = _tmp_1 != 0;
                final String _tmpProductIdentifier;
                if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
                    _tmpProductIdentifier = null;
                } else {
                    _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
                }
                final long _tmpContentSize;
                _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
                final long _tmpContentVersion;
                _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfLastVisit)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
                }
                final Date _tmpLastVisit;
                _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
                final boolean _tmpShowInToc;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
                _tmpShowInToc = _tmp_3 != 0;
                final boolean _tmpShowInBrowse;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
                _tmpShowInBrowse = _tmp_4 != 0;
                final boolean _tmpShowInDetail;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
                _tmpShowInDetail = _tmp_5 != 0;
                final boolean _tmpHasContent;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
                _tmpHasContent = _tmp_6 != 0;
                final String _tmpContentData;
                if (_cursor.isNull(_cursorIndexOfContentData)) {
                    _tmpContentData = null;
                } else {
                    _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
                }
                final String _tmpContentUrlString;
                if (_cursor.isNull(_cursorIndexOfContentUrlString)) {
                    _tmpContentUrlString = null;
                } else {
                    _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
                }
                final String _tmpContentType;
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _tmpContentType = null;
                } else {
                    _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final String _tmpContentTemplate;
                if (_cursor.isNull(_cursorIndexOfContentTemplate)) {
                    _tmpContentTemplate = null;
                } else {
                    _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
                }
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTextLibrary)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
                }
                final Map<String, String> _tmpTextLibrary;
                _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
                final String _tmp_8;
                if (_cursor.isNull(_cursorIndexOfImageLibrary)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
                }
                final Map<String, String> _tmpImageLibrary;
                _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
                final long _tmpDiskUsage;
                _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
                final long _tmpSortOrder;
                _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                final String _tmpPurchaseTitle;
                if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
                    _tmpPurchaseTitle = null;
                } else {
                    _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
                }
                final String _tmpPurchaseInfo;
                if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
                    _tmpPurchaseInfo = null;
                } else {
                    _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
                }
                final Integer _tmpPublishedOn;
                if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
                    _tmpPublishedOn = null;
                } else {
                    _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
                }
                // Same 31-argument order as the other readers.
                _item = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts the items whose target_content_item_id equals targetId, with a join on collections
     * that also requires each counted item's own collection row to exist.
     */
    @Override
    public Integer getByCountOfTarget(final String targetId) {
        // Each matching item is counted once, and only when its own collection is offline. The
        // count is a Integer and can be null only if the cursor is empty.
        final String _sql = "SELECT count(ci.id) FROM content_items ci JOIN collections c ON ci.collection_id=c.id AND c.is_offline=1 WHERE ci.target_content_item_id=?";
        // COUNT without GROUP BY yields one row even when nothing matches, carrying 0. A null
        // targetId binds NULL, matches nothing and counts 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The single placeholder is the target id in the WHERE clause, not the join condition.
        if (targetId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, targetId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Integer _result;
            // moveToFirst succeeds for the one aggregate row.
            if (_cursor.moveToFirst()) {
                final Integer _tmp;
                if (_cursor.isNull(0)) {
                    _tmp = null;
                } else {
                    // getInt reads the count, boxed into the Integer result.
                    _tmp = _cursor.getInt(0);
                }
                _result = _tmp;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up an item by its id. Returns null when no row has it; with duplicate ids, the first
     * row SQLite returns wins.
     */
    @Override
    public TWXContentItem getById(final String id) {
        // A null id binds NULL and finds nothing.
        final String _sql = "SELECT * FROM content_items WHERE id=?";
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
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
            final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
            final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
            final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
            final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
            final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
            final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
            final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
            final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
            final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
            final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
            final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
            final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
            final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
            final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
            final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
            final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
            final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
            final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
            final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
            final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
            final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
            final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
            final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
            final TWXContentItem _result;
            // Only the first row is mapped.
            if (_cursor.moveToFirst()) {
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
                final String _tmpCollectionId;
                if (_cursor.isNull(_cursorIndexOfCollectionId)) {
                    _tmpCollectionId = null;
                } else {
                    _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
                }
                final String _tmpCellStyleId;
                if (_cursor.isNull(_cursorIndexOfCellStyleId)) {
                    _tmpCellStyleId = null;
                } else {
                    _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
                }
                final String _tmpTargetContentItemId;
                if (_cursor.isNull(_cursorIndexOfTargetContentItemId)) {
                    _tmpTargetContentItemId = null;
                } else {
                    _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
                }
                final String _tmpTargetCollectionId;
                if (_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                    _tmpTargetCollectionId = null;
                } else {
                    _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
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
                final String _tmpArticleUrl;
                if (_cursor.isNull(_cursorIndexOfArticleUrl)) {
                    _tmpArticleUrl = null;
                } else {
                    _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
                }
                final String _tmpSharingText;
                if (_cursor.isNull(_cursorIndexOfSharingText)) {
                    _tmpSharingText = null;
                } else {
                    _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
                }
                final boolean _tmpIsFree;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFree);
                _tmpIsFree = _tmp != 0;
                final boolean _tmpIsMostRecent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
                _tmpIsMostRecent = _tmp_1 != 0;
                final String _tmpProductIdentifier;
                if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
                    _tmpProductIdentifier = null;
                } else {
                    _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
                }
                final long _tmpContentSize;
                _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
                final long _tmpContentVersion;
                _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfLastVisit)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
                }
                final Date _tmpLastVisit;
                _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
                final boolean _tmpShowInToc;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
                _tmpShowInToc = _tmp_3 != 0;
                final boolean _tmpShowInBrowse;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
                _tmpShowInBrowse = _tmp_4 != 0;
                final boolean _tmpShowInDetail;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
                _tmpShowInDetail = _tmp_5 != 0;
                final boolean _tmpHasContent;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
                _tmpHasContent = _tmp_6 != 0;
                final String _tmpContentData;
                if (_cursor.isNull(_cursorIndexOfContentData)) {
                    _tmpContentData = null;
                } else {
                    _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
                }
                final String _tmpContentUrlString;
                if (_cursor.isNull(_cursorIndexOfContentUrlString)) {
                    _tmpContentUrlString = null;
                } else {
                    _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
                }
                final String _tmpContentType;
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _tmpContentType = null;
                } else {
                    _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final String _tmpContentTemplate;
                if (_cursor.isNull(_cursorIndexOfContentTemplate)) {
                    _tmpContentTemplate = null;
                } else {
                    _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
                }
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTextLibrary)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
                }
                final Map<String, String> _tmpTextLibrary;
                _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
                final String _tmp_8;
                if (_cursor.isNull(_cursorIndexOfImageLibrary)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
                }
                final Map<String, String> _tmpImageLibrary;
                _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
                final long _tmpDiskUsage;
                _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
                final long _tmpSortOrder;
                _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                final String _tmpPurchaseTitle;
                if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
                    _tmpPurchaseTitle = null;
                } else {
                    _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
                }
                final String _tmpPurchaseInfo;
                if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
                    _tmpPurchaseInfo = null;
                } else {
                    _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
                }
                final Integer _tmpPublishedOn;
                if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
                    _tmpPublishedOn = null;
                } else {
                    _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
                }
                // Same positional order as the other readers.
                _result = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
            } else {
                // No row with that id.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the first item whose product_identifier equals productId. With no ORDER BY, which of
     * several such items comes first is up to SQLite. A null productId binds NULL and returns
     * null.
     */
    @Override
    public TWXContentItem findByProductIdentifier(final String productId) {
        // Exact, case-sensitive text comparison on product_identifier.
        final String _sql = "SELECT * FROM content_items WHERE product_identifier=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (productId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, productId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
            final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
            final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
            final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
            final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
            final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
            final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
            final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
            final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
            final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
            final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
            final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
            final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
            final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
            final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
            final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
            final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
            final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
            final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
            final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
            final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
            final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
            final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
            final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
            final TWXContentItem _result;
            // Only the first match is mapped.
            if (_cursor.moveToFirst()) {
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
                final String _tmpCollectionId;
                if (_cursor.isNull(_cursorIndexOfCollectionId)) {
                    _tmpCollectionId = null;
                } else {
                    _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
                }
                final String _tmpCellStyleId;
                if (_cursor.isNull(_cursorIndexOfCellStyleId)) {
                    _tmpCellStyleId = null;
                } else {
                    _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
                }
                final String _tmpTargetContentItemId;
                if (_cursor.isNull(_cursorIndexOfTargetContentItemId)) {
                    _tmpTargetContentItemId = null;
                } else {
                    _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
                }
                final String _tmpTargetCollectionId;
                if (_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                    _tmpTargetCollectionId = null;
                } else {
                    _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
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
                final String _tmpArticleUrl;
                if (_cursor.isNull(_cursorIndexOfArticleUrl)) {
                    _tmpArticleUrl = null;
                } else {
                    _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
                }
                final String _tmpSharingText;
                if (_cursor.isNull(_cursorIndexOfSharingText)) {
                    _tmpSharingText = null;
                } else {
                    _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
                }
                final boolean _tmpIsFree;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFree);
                _tmpIsFree = _tmp != 0;
                final boolean _tmpIsMostRecent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
                _tmpIsMostRecent = _tmp_1 != 0;
                final String _tmpProductIdentifier;
                if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
                    _tmpProductIdentifier = null;
                } else {
                    _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
                }
                final long _tmpContentSize;
                _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
                final long _tmpContentVersion;
                _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfLastVisit)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
                }
                final Date _tmpLastVisit;
                _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
                final boolean _tmpShowInToc;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
                _tmpShowInToc = _tmp_3 != 0;
                final boolean _tmpShowInBrowse;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
                _tmpShowInBrowse = _tmp_4 != 0;
                final boolean _tmpShowInDetail;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
                _tmpShowInDetail = _tmp_5 != 0;
                final boolean _tmpHasContent;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
                _tmpHasContent = _tmp_6 != 0;
                final String _tmpContentData;
                if (_cursor.isNull(_cursorIndexOfContentData)) {
                    _tmpContentData = null;
                } else {
                    _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
                }
                final String _tmpContentUrlString;
                if (_cursor.isNull(_cursorIndexOfContentUrlString)) {
                    _tmpContentUrlString = null;
                } else {
                    _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
                }
                final String _tmpContentType;
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _tmpContentType = null;
                } else {
                    _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final String _tmpContentTemplate;
                if (_cursor.isNull(_cursorIndexOfContentTemplate)) {
                    _tmpContentTemplate = null;
                } else {
                    _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
                }
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTextLibrary)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
                }
                final Map<String, String> _tmpTextLibrary;
                _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
                final String _tmp_8;
                if (_cursor.isNull(_cursorIndexOfImageLibrary)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
                }
                final Map<String, String> _tmpImageLibrary;
                _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
                final long _tmpDiskUsage;
                _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
                final long _tmpSortOrder;
                _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                final String _tmpPurchaseTitle;
                if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
                    _tmpPurchaseTitle = null;
                } else {
                    _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
                }
                final String _tmpPurchaseInfo;
                if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
                    _tmpPurchaseInfo = null;
                } else {
                    _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
                }
                final Integer _tmpPublishedOn;
                if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
                    _tmpPublishedOn = null;
                } else {
                    _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
                }
                // Same 31-argument order as the other readers.
                _result = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Selects by project and collection with the same SQL as getAllFromCollectionId and maps each
     * row the same way.
     */
    @Override
    public List<TWXContentItem> getListOfHaveContent(final String projectId,
            final String collectionId) {
        // Both arguments must match; a null for either gives an empty list.
        final String _sql = "SELECT * FROM content_items WHERE project_id=? AND collection_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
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
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
            final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
            final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
            final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
            final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
            final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
            final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
            final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
            final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
            final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
            final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
            final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
            final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
            final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
            final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
            final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
            final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
            final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
            final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
            final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
            final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
            final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
            final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
            final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
            final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
            final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
            // Capacity hint from the matching row count.
            final List<TWXContentItem> _result = new ArrayList<TWXContentItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TWXContentItem _item;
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
                final String _tmpCollectionId;
                if (_cursor.isNull(_cursorIndexOfCollectionId)) {
                    _tmpCollectionId = null;
                } else {
                    _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
                }
                final String _tmpCellStyleId;
                if (_cursor.isNull(_cursorIndexOfCellStyleId)) {
                    _tmpCellStyleId = null;
                } else {
                    _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
                }
                final String _tmpTargetContentItemId;
                if (_cursor.isNull(_cursorIndexOfTargetContentItemId)) {
                    _tmpTargetContentItemId = null;
                } else {
                    _tmpTargetContentItemId = _cursor.getString(_cursorIndexOfTargetContentItemId);
                }
                final String _tmpTargetCollectionId;
                if (_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                    _tmpTargetCollectionId = null;
                } else {
                    _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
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
                final String _tmpArticleUrl;
                if (_cursor.isNull(_cursorIndexOfArticleUrl)) {
                    _tmpArticleUrl = null;
                } else {
                    _tmpArticleUrl = _cursor.getString(_cursorIndexOfArticleUrl);
                }
                final String _tmpSharingText;
                if (_cursor.isNull(_cursorIndexOfSharingText)) {
                    _tmpSharingText = null;
                } else {
                    _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
                }
                final boolean _tmpIsFree;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsFree);
                _tmpIsFree = _tmp != 0;
                final boolean _tmpIsMostRecent;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
                _tmpIsMostRecent = _tmp_1 != 0;
                final String _tmpProductIdentifier;
                if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
                    _tmpProductIdentifier = null;
                } else {
                    _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
                }
                final long _tmpContentSize;
                _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
                final long _tmpContentVersion;
                _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfLastVisit)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastVisit);
                }
                final Date _tmpLastVisit;
                _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
                final boolean _tmpShowInToc;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfShowInToc);
                _tmpShowInToc = _tmp_3 != 0;
                final boolean _tmpShowInBrowse;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfShowInBrowse);
                _tmpShowInBrowse = _tmp_4 != 0;
                final boolean _tmpShowInDetail;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfShowInDetail);
                _tmpShowInDetail = _tmp_5 != 0;
                final boolean _tmpHasContent;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfHasContent);
                _tmpHasContent = _tmp_6 != 0;
                final String _tmpContentData;
                if (_cursor.isNull(_cursorIndexOfContentData)) {
                    _tmpContentData = null;
                } else {
                    _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
                }
                final String _tmpContentUrlString;
                if (_cursor.isNull(_cursorIndexOfContentUrlString)) {
                    _tmpContentUrlString = null;
                } else {
                    _tmpContentUrlString = _cursor.getString(_cursorIndexOfContentUrlString);
                }
                final String _tmpContentType;
                if (_cursor.isNull(_cursorIndexOfContentType)) {
                    _tmpContentType = null;
                } else {
                    _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
                }
                final String _tmpContentTemplate;
                if (_cursor.isNull(_cursorIndexOfContentTemplate)) {
                    _tmpContentTemplate = null;
                } else {
                    _tmpContentTemplate = _cursor.getString(_cursorIndexOfContentTemplate);
                }
                final String _tmp_7;
                if (_cursor.isNull(_cursorIndexOfTextLibrary)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getString(_cursorIndexOfTextLibrary);
                }
                final Map<String, String> _tmpTextLibrary;
                _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
                final String _tmp_8;
                if (_cursor.isNull(_cursorIndexOfImageLibrary)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getString(_cursorIndexOfImageLibrary);
                }
                final Map<String, String> _tmpImageLibrary;
                _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
                final long _tmpDiskUsage;
                _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
                final long _tmpSortOrder;
                _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                final String _tmpPurchaseTitle;
                if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
                    _tmpPurchaseTitle = null;
                } else {
                    _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
                }
                final String _tmpPurchaseInfo;
                if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
                    _tmpPurchaseInfo = null;
                } else {
                    _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
                }
                final Integer _tmpPublishedOn;
                if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
                    _tmpPublishedOn = null;
                } else {
                    _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
                }
                // Positional constructor call in the shared column order.
                _item = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts the rows that getTocItemsDatasourceFromCollection pages through: same project, same
     * collection and show_in_toc equal to 1. The insert stores that flag as 1 or 0, so this counts
     * the items saved with showInToc true.
     */
    @Override
    public int getCountToc(final String projectId, final String collectionId) {
        // COUNT yields one row, carrying 0 when no item qualifies.
        final String _sql = "SELECT count(id) FROM content_items WHERE project_id=? AND collection_id=? AND show_in_toc=1 ORDER BY sort_order ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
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
            final int _result;
            // moveToFirst succeeds for the single aggregate row; the 0 branch only covers a cursor
            // with no rows.
            if (_cursor.moveToFirst()) {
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

    /**
     * Builds a paging factory over the table-of-contents rows of one collection, with each row
     * wrapped together with its item style and target collection lists. The arguments are bound
     * once, here, into one query object that every data source made by the factory shares.
     */
    @Override
    public DataSource.Factory<Integer, TWXContentItemWithRelation> getTocItemsDatasourceFromCollection(
            final String projectId, final String collectionId) {
        // Same WHERE as getCountToc, with rows in ascending sort_order. LimitOffsetDataSource
        // wraps this query with LIMIT and OFFSET for each page and with COUNT(*) for the total.
        final String _sql = "SELECT * FROM content_items WHERE project_id=? AND collection_id=? AND show_in_toc=1 ORDER BY sort_order ASC";
        // Two placeholders, project and collection, bound immediately below and kept for the life
        // of the factory.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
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
        // Each create() returns a new LimitOffsetDataSource over the same query. After a source
        // has been invalidated, a new one has to be created to keep paging.
        return new DataSource.Factory<Integer, TWXContentItemWithRelation>() {
            @Override
            public LimitOffsetDataSource<TWXContentItemWithRelation> create() {
                // The first true loads each page inside a transaction, so the page query and the
                // two relation queries in convertRows see the same data. The second true has the
                // invalidation observer registered when the source is built rather than on its
                // first load. A write to item_styles, collections or content_items invalidates the
                // source.
                return new LimitOffsetDataSource<TWXContentItemWithRelation>(__db, _statement, true, true, "item_styles","collections","content_items") {
                    @Override
                    protected List<TWXContentItemWithRelation> convertRows(final Cursor cursor) {
                        // Positions are resolved per page, since each page is a new cursor.
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(cursor, "project_id");
                        final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(cursor, "collection_id");
                        final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "cell_style_id");
                        final int _cursorIndexOfTargetContentItemId = CursorUtil.getColumnIndexOrThrow(cursor, "target_content_item_id");
                        final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(cursor, "target_collection_id");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                        final int _cursorIndexOfArticleUrl = CursorUtil.getColumnIndexOrThrow(cursor, "article_url");
                        final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(cursor, "sharing_text");
                        final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(cursor, "is_free");
                        final int _cursorIndexOfIsMostRecent = CursorUtil.getColumnIndexOrThrow(cursor, "is_most_recent");
                        final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(cursor, "product_identifier");
                        final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(cursor, "content_size");
                        final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(cursor, "content_version");
                        final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(cursor, "last_visit");
                        final int _cursorIndexOfShowInToc = CursorUtil.getColumnIndexOrThrow(cursor, "show_in_toc");
                        final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(cursor, "show_in_browse");
                        final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(cursor, "show_in_detail");
                        final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(cursor, "has_content");
                        final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(cursor, "content_data");
                        final int _cursorIndexOfContentUrlString = CursorUtil.getColumnIndexOrThrow(cursor, "content_url_string");
                        final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(cursor, "content_type");
                        final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(cursor, "content_template");
                        final int _cursorIndexOfTextLibrary = CursorUtil.getColumnIndexOrThrow(cursor, "text_library");
                        final int _cursorIndexOfImageLibrary = CursorUtil.getColumnIndexOrThrow(cursor, "image_library");
                        final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(cursor, "disk_usage");
                        final int _cursorIndexOfSortOrder = CursorUtil.getColumnIndexOrThrow(cursor, "sort_order");
                        final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(cursor, "purchase_title");
                        final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(cursor, "purchase_info");
                        final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(cursor, "published_on");
                        // Keyed by cell_style_id. Each key maps to a list that starts empty and is
                        // filled by the fetch helper, and every row with that key later receives
                        // that same list object.
                        final ArrayMap<String, ArrayList<TWXItemStyle>> _collectionItemStyles = new ArrayMap<String, ArrayList<TWXItemStyle>>();
                        // Keyed by target_collection_id, with the same rule as the style map.
                        final ArrayMap<String, ArrayList<TWXCollection>> _collectionCollections = new ArrayMap<String, ArrayList<TWXCollection>>();
                        // The first pass only collects distinct non-NULL keys. Example: rows with
                        // cell_style_id a, a, b and target_collection_id NULL, c, c give style
                        // keys {a, b} and collection keys {c}.
                        while (cursor.moveToNext()) {
                            // A NULL key is skipped, so no null key ever reaches the IN queries.
                            if (!cursor.isNull(_cursorIndexOfCellStyleId)) {
                                final String _tmpKey = cursor.getString(_cursorIndexOfCellStyleId);
                                ArrayList<TWXItemStyle> _tmpRelation = _collectionItemStyles.get(_tmpKey);
                                // A later row with the same key finds the list already present and
                                // adds nothing, so each key appears once in the IN list.
                                if (_tmpRelation == null) {
                                    _tmpRelation = new ArrayList<TWXItemStyle>();
                                    _collectionItemStyles.put(_tmpKey, _tmpRelation);
                                }
                            }
                            // Same key collection for target collections; rows without a target
                            // add no key.
                            if (!cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                                final String _tmpKey_1 = cursor.getString(_cursorIndexOfTargetCollectionId);
                                ArrayList<TWXCollection> _tmpRelation_1 = _collectionCollections.get(_tmpKey_1);
                                if (_tmpRelation_1 == null) {
                                    _tmpRelation_1 = new ArrayList<TWXCollection>();
                                    _collectionCollections.put(_tmpKey_1, _tmpRelation_1);
                                }
                            }
                        }
                        // Rewinds to before the first row. The second loop starts with moveToNext,
                        // which would otherwise return false straight away because the first loop
                        // left the cursor past the last row.
                        cursor.moveToPosition(-1);
                        // Fills the style lists in place with the item_styles rows whose id is a
                        // key. It has to run before the second pass reads the lists.
                        __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_collectionItemStyles);
                        // Fills the collection lists in place the same way from collections.
                        __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_collectionCollections);
                        // Capacity is the page's row count.
                        final List<TWXContentItemWithRelation> _result = new ArrayList<TWXContentItemWithRelation>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final TWXContentItemWithRelation _item;
                            final TWXContentItem _tmpItem;
                            // The item is left null only when every one of the 31 columns is NULL.
                            // A row with at least one non-NULL column is mapped in full, with the
                            // same NULL handling as the plain readers.
                            if (! (cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfProjectId) && cursor.isNull(_cursorIndexOfCollectionId) && cursor.isNull(_cursorIndexOfCellStyleId) && cursor.isNull(_cursorIndexOfTargetContentItemId) && cursor.isNull(_cursorIndexOfTargetCollectionId) && cursor.isNull(_cursorIndexOfName) && cursor.isNull(_cursorIndexOfTitle) && cursor.isNull(_cursorIndexOfArticleUrl) && cursor.isNull(_cursorIndexOfSharingText) && cursor.isNull(_cursorIndexOfIsFree) && cursor.isNull(_cursorIndexOfIsMostRecent) && cursor.isNull(_cursorIndexOfProductIdentifier) && cursor.isNull(_cursorIndexOfContentSize) && cursor.isNull(_cursorIndexOfContentVersion) && cursor.isNull(_cursorIndexOfLastVisit) && cursor.isNull(_cursorIndexOfShowInToc) && cursor.isNull(_cursorIndexOfShowInBrowse) && cursor.isNull(_cursorIndexOfShowInDetail) && cursor.isNull(_cursorIndexOfHasContent) && cursor.isNull(_cursorIndexOfContentData) && cursor.isNull(_cursorIndexOfContentUrlString) && cursor.isNull(_cursorIndexOfContentType) && cursor.isNull(_cursorIndexOfContentTemplate) && cursor.isNull(_cursorIndexOfTextLibrary) && cursor.isNull(_cursorIndexOfImageLibrary) && cursor.isNull(_cursorIndexOfDiskUsage) && cursor.isNull(_cursorIndexOfSortOrder) && cursor.isNull(_cursorIndexOfPurchaseTitle) && cursor.isNull(_cursorIndexOfPurchaseInfo) && cursor.isNull(_cursorIndexOfPublishedOn))) {
                                final String _tmpId;
                                if (cursor.isNull(_cursorIndexOfId)) {
                                    _tmpId = null;
                                } else {
                                    _tmpId = cursor.getString(_cursorIndexOfId);
                                }
                                final String _tmpProjectId;
                                if (cursor.isNull(_cursorIndexOfProjectId)) {
                                    _tmpProjectId = null;
                                } else {
                                    _tmpProjectId = cursor.getString(_cursorIndexOfProjectId);
                                }
                                final String _tmpCollectionId;
                                if (cursor.isNull(_cursorIndexOfCollectionId)) {
                                    _tmpCollectionId = null;
                                } else {
                                    _tmpCollectionId = cursor.getString(_cursorIndexOfCollectionId);
                                }
                                final String _tmpCellStyleId;
                                if (cursor.isNull(_cursorIndexOfCellStyleId)) {
                                    _tmpCellStyleId = null;
                                } else {
                                    _tmpCellStyleId = cursor.getString(_cursorIndexOfCellStyleId);
                                }
                                final String _tmpTargetContentItemId;
                                if (cursor.isNull(_cursorIndexOfTargetContentItemId)) {
                                    _tmpTargetContentItemId = null;
                                } else {
                                    _tmpTargetContentItemId = cursor.getString(_cursorIndexOfTargetContentItemId);
                                }
                                final String _tmpTargetCollectionId;
                                if (cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                                    _tmpTargetCollectionId = null;
                                } else {
                                    _tmpTargetCollectionId = cursor.getString(_cursorIndexOfTargetCollectionId);
                                }
                                final String _tmpName;
                                if (cursor.isNull(_cursorIndexOfName)) {
                                    _tmpName = null;
                                } else {
                                    _tmpName = cursor.getString(_cursorIndexOfName);
                                }
                                final String _tmpTitle;
                                if (cursor.isNull(_cursorIndexOfTitle)) {
                                    _tmpTitle = null;
                                } else {
                                    _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                                }
                                final String _tmpArticleUrl;
                                if (cursor.isNull(_cursorIndexOfArticleUrl)) {
                                    _tmpArticleUrl = null;
                                } else {
                                    _tmpArticleUrl = cursor.getString(_cursorIndexOfArticleUrl);
                                }
                                final String _tmpSharingText;
                                if (cursor.isNull(_cursorIndexOfSharingText)) {
                                    _tmpSharingText = null;
                                } else {
                                    _tmpSharingText = cursor.getString(_cursorIndexOfSharingText);
                                }
                                final boolean _tmpIsFree;
                                final int _tmp;
                                _tmp = cursor.getInt(_cursorIndexOfIsFree);
                                _tmpIsFree = _tmp != 0;
                                final boolean _tmpIsMostRecent;
                                final int _tmp_1;
                                _tmp_1 = cursor.getInt(_cursorIndexOfIsMostRecent);
                                _tmpIsMostRecent = _tmp_1 != 0;
                                final String _tmpProductIdentifier;
                                if (cursor.isNull(_cursorIndexOfProductIdentifier)) {
                                    _tmpProductIdentifier = null;
                                } else {
                                    _tmpProductIdentifier = cursor.getString(_cursorIndexOfProductIdentifier);
                                }
                                final long _tmpContentSize;
                                _tmpContentSize = cursor.getLong(_cursorIndexOfContentSize);
                                final long _tmpContentVersion;
                                _tmpContentVersion = cursor.getLong(_cursorIndexOfContentVersion);
                                final Long _tmp_2;
                                if (cursor.isNull(_cursorIndexOfLastVisit)) {
                                    _tmp_2 = null;
                                } else {
                                    _tmp_2 = cursor.getLong(_cursorIndexOfLastVisit);
                                }
                                final Date _tmpLastVisit;
                                _tmpLastVisit = DateTypeConverter.toDate(_tmp_2);
                                final boolean _tmpShowInToc;
                                final int _tmp_3;
                                _tmp_3 = cursor.getInt(_cursorIndexOfShowInToc);
                                _tmpShowInToc = _tmp_3 != 0;
                                final boolean _tmpShowInBrowse;
                                final int _tmp_4;
                                _tmp_4 = cursor.getInt(_cursorIndexOfShowInBrowse);
                                _tmpShowInBrowse = _tmp_4 != 0;
                                final boolean _tmpShowInDetail;
                                final int _tmp_5;
                                _tmp_5 = cursor.getInt(_cursorIndexOfShowInDetail);
                                _tmpShowInDetail = _tmp_5 != 0;
                                final boolean _tmpHasContent;
                                final int _tmp_6;
                                _tmp_6 = cursor.getInt(_cursorIndexOfHasContent);
                                _tmpHasContent = _tmp_6 != 0;
                                final String _tmpContentData;
                                if (cursor.isNull(_cursorIndexOfContentData)) {
                                    _tmpContentData = null;
                                } else {
                                    _tmpContentData = cursor.getString(_cursorIndexOfContentData);
                                }
                                final String _tmpContentUrlString;
                                if (cursor.isNull(_cursorIndexOfContentUrlString)) {
                                    _tmpContentUrlString = null;
                                } else {
                                    _tmpContentUrlString = cursor.getString(_cursorIndexOfContentUrlString);
                                }
                                final String _tmpContentType;
                                if (cursor.isNull(_cursorIndexOfContentType)) {
                                    _tmpContentType = null;
                                } else {
                                    _tmpContentType = cursor.getString(_cursorIndexOfContentType);
                                }
                                final String _tmpContentTemplate;
                                if (cursor.isNull(_cursorIndexOfContentTemplate)) {
                                    _tmpContentTemplate = null;
                                } else {
                                    _tmpContentTemplate = cursor.getString(_cursorIndexOfContentTemplate);
                                }
                                final String _tmp_7;
                                if (cursor.isNull(_cursorIndexOfTextLibrary)) {
                                    _tmp_7 = null;
                                } else {
                                    _tmp_7 = cursor.getString(_cursorIndexOfTextLibrary);
                                }
                                final Map<String, String> _tmpTextLibrary;
                                _tmpTextLibrary = StringMapConverter.toMap(_tmp_7);
                                final String _tmp_8;
                                if (cursor.isNull(_cursorIndexOfImageLibrary)) {
                                    _tmp_8 = null;
                                } else {
                                    _tmp_8 = cursor.getString(_cursorIndexOfImageLibrary);
                                }
                                final Map<String, String> _tmpImageLibrary;
                                _tmpImageLibrary = StringMapConverter.toMap(_tmp_8);
                                final long _tmpDiskUsage;
                                _tmpDiskUsage = cursor.getLong(_cursorIndexOfDiskUsage);
                                final long _tmpSortOrder;
                                _tmpSortOrder = cursor.getLong(_cursorIndexOfSortOrder);
                                final String _tmpPurchaseTitle;
                                if (cursor.isNull(_cursorIndexOfPurchaseTitle)) {
                                    _tmpPurchaseTitle = null;
                                } else {
                                    _tmpPurchaseTitle = cursor.getString(_cursorIndexOfPurchaseTitle);
                                }
                                final String _tmpPurchaseInfo;
                                if (cursor.isNull(_cursorIndexOfPurchaseInfo)) {
                                    _tmpPurchaseInfo = null;
                                } else {
                                    _tmpPurchaseInfo = cursor.getString(_cursorIndexOfPurchaseInfo);
                                }
                                final Integer _tmpPublishedOn;
                                if (cursor.isNull(_cursorIndexOfPublishedOn)) {
                                    _tmpPublishedOn = null;
                                } else {
                                    _tmpPublishedOn = cursor.getInt(_cursorIndexOfPublishedOn);
                                }
                                // Same positional order as the plain readers.
                                _tmpItem = new TWXContentItem(_tmpId,_tmpProjectId,_tmpCollectionId,_tmpCellStyleId,_tmpTargetContentItemId,_tmpTargetCollectionId,_tmpName,_tmpTitle,_tmpArticleUrl,_tmpSharingText,_tmpIsFree,_tmpIsMostRecent,_tmpProductIdentifier,_tmpContentSize,_tmpContentVersion,_tmpLastVisit,_tmpShowInToc,_tmpShowInBrowse,_tmpShowInDetail,_tmpHasContent,_tmpContentData,_tmpContentUrlString,_tmpContentType,_tmpContentTemplate,_tmpTextLibrary,_tmpImageLibrary,_tmpDiskUsage,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpPublishedOn);
                            } else  {
                                // Only reached for a row whose every column is NULL.
                                _tmpItem = null;
                            }
                            // The style list is fetched again by the row's key. In the example
                            // above the first two rows get the very same list object, so changing
                            // one row's list changes the other's.
                            final ArrayList<TWXItemStyle> _tmpItemStylesCollection;
                            if (!cursor.isNull(_cursorIndexOfCellStyleId)) {
                                final String _tmpKey_2 = cursor.getString(_cursorIndexOfCellStyleId);
                                _tmpItemStylesCollection = _collectionItemStyles.get(_tmpKey_2);
                            } else {
                                _tmpItemStylesCollection = null;
                            }
                            // A row without a cell_style_id gets a new empty list rather than
                            // null. A key with no matching style row keeps the empty list made in
                            // the first pass.
                            final ArrayList<TWXItemStyle> _tmpItemStyles = _tmpItemStylesCollection != null ? _tmpItemStylesCollection : new ArrayList<TWXItemStyle>();
                            // Lookup by target_collection_id, mirroring the style lookup above.
                            final ArrayList<TWXCollection> _tmpCollectionsCollection;
                            if (!cursor.isNull(_cursorIndexOfTargetCollectionId)) {
                                final String _tmpKey_3 = cursor.getString(_cursorIndexOfTargetCollectionId);
                                _tmpCollectionsCollection = _collectionCollections.get(_tmpKey_3);
                            } else {
                                _tmpCollectionsCollection = null;
                            }
                            // Collections follow the same rule: an empty list when
                            // target_collection_id is NULL or when no collections row has that id.
                            final ArrayList<TWXCollection> _tmpCollections = _tmpCollectionsCollection != null ? _tmpCollectionsCollection : new ArrayList<TWXCollection>();
                            // The wrapper's three fields are set directly. item may be null under
                            // the all-NULL rule above, while both lists are never null.
                            _item = new TWXContentItemWithRelation();
                            _item.item = _tmpItem;
                            _item.itemStyle = _tmpItemStyles;
                            _item.collections = _tmpCollections;
                            // Rows keep the page's sort_order order.
                            _result.add(_item);
                        }
                        // One wrapper per cursor row, so the page size is unchanged.
                        return _result;
                    }
                };
            }
        };
    }

    /**
     * Returns content_size for one id, or 0 when no row has that id, so callers cannot tell a
     * missing item from an item of size 0.
     */
    @Override
    public long getContentSize(final String id) {
        // A one-column select; column 0 below is content_size.
        final String _sql = "SELECT content_size FROM content_items WHERE id=?";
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
            final long _result;
            // Only the first row is read when ids repeat.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                // The missing-item value.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an open cursor instead of objects, and the caller owns it and has to close it. Its
     * columns are id, last_visit, title, disk_usage, is_collection_offline and is_project_offline,
     * to be read by these names.
     */
    @Override
    public Cursor getItemsByLastVisited() {
        // Inner joins keep only items whose collection and project rows both exist. Items with
        // NULL last_visit are dropped, and the rest come smallest stored last_visit first.
        // is_project_offline is 1 when either project flag is nonzero, 0 when both are 0, and NULL
        // when one is NULL and the other 0.
        final String _sql = "SELECT ci.id,ci.last_visit,ci.title,ci.disk_usage,c.is_offline as is_collection_offline,(p.keep_all_data_offline OR p.offline_mode) as is_project_offline FROM content_items ci INNER JOIN collections c ON ci.collection_id=c.id INNER JOIN projects p ON ci.project_id=p.id WHERE ci.last_visit NOT NULL ORDER BY ci.last_visit ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // __db.query runs the query and returns the cursor directly, without mapping any row.
        return __db.query(_statement);
    }

    /**
     * Returns a raw cursor with id, content_url_string, last_visit and is_free for every item of
     * the project. The caller must close it; a null projectId gives a cursor with no rows.
     */
    @Override
    public Cursor getCursorAllByProjectId(final String projectId) {
        // last_visit comes back as the stored number and is_free as 1 or 0; no converter is
        // applied to this cursor.
        final String _sql = "SELECT id,content_url_string,last_visit,is_free FROM content_items WHERE project_id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (projectId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, projectId);
        }
        // The cursor is handed over unread, so its position starts before the first row.
        return __db.query(_statement);
    }

    /**
     * Reports whether any row has the given id. A null itemId matches nothing and gives false.
     */
    @Override
    public boolean hasContentItem(final String itemId) {
        // count(id)>0 makes SQLite return 1 or 0 in a single row.
        final String _sql = "SELECT count(id)>0 FROM content_items WHERE  id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (itemId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, itemId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final boolean _result;
            // The single aggregate row is always present, so this branch carries the answer.
            if (_cursor.moveToFirst()) {
                final int _tmp;
                _tmp = _cursor.getInt(0);
                _result = _tmp != 0;
            } else {
                // Returned only for a cursor without rows.
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Empty because every converter in this class is called through static methods, so no
     * converter instance has to be supplied.
     */
    public static List<Class<?>> getRequiredConverters() {
        // An immutable empty list.
        return Collections.emptyList();
    }

    /**
     * Fills, in place, each list in _map with the item_styles rows whose id equals the list's key.
     * It returns nothing; the caller sees results only through the lists it put in the map. A key
     * without a matching row keeps its list unchanged.
     */
    private void __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(
            final ArrayMap<String, ArrayList<TWXItemStyle>> _map) {
        // The key set drives both the placeholder count and the bindings below, so they always
        // agree.
        final Set<String> __mapKeySet = _map.keySet();
        // An empty map, such as a page in which no row has a cell_style_id, runs no query at all.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // split large key sets into chunks that fit the bind parameter limit
        if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT)  {
            // Chunk maps hold the same list objects as _map, taken with valueAt, so filling a
            // chunk fills the caller's lists. Example with a limit of 999: 2100 keys go out as
            // chunks of 999, 999 and 102, each handled by a recursive call that takes the
            // unchunked path.
            ArrayMap<String, ArrayList<TWXItemStyle>> _tmpInnerMap = new ArrayMap<String, ArrayList<TWXItemStyle>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            // _tmpIndex counts keys in the current chunk, while _mapIndex walks the whole map.
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while(_mapIndex < _limit) {
                // keyAt and valueAt read the map by position, visiting every entry exactly once.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // A full chunk is fetched at once and a new map started, since reusing the old one
                // would send its keys again.
                if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_tmpInnerMap);
                    // The new map is a separate object, so the chunk already fetched is not
                    // changed.
                    _tmpInnerMap = new ArrayMap<String, ArrayList<TWXItemStyle>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // The last partial chunk. When the key count is an exact multiple of the limit,
            // _tmpIndex is 0 here and no empty query is sent.
            if(_tmpIndex > 0) {
                __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_tmpInnerMap);
            }
            // Returns so the unchunked path below does not query every key again.
            return;
        }
        // The SQL is built per call because the number of placeholders depends on the key count.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Selects every item_styles column used to fill TWXItemStyle; the placeholder list
        // follows.
        _stringBuilder.append("SELECT `id`,`coll_span`,`project_id`,`row_span`,`row_height`,`background_color`,`image_layers`,`text_layers`,`line_layers`,`status_layers`,`toc_style` FROM `item_styles` WHERE `id` IN (");
        final int _inputSize = __mapKeySet.size();
        // Adds one ? per key, separated by commas, for example ?,?,? for three keys. The count
        // must match the bindings below.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // No fixed arguments come before the keys, so the argument count is the key count.
        final int _argCount = 0 + _inputSize;
        // Takes a pooled query object sized for the key count.
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Keys are bound in key-set iteration order; for IN the order does not change the result.
        for (String _item : __mapKeySet) {
            // From convertRows this branch is not reached, since NULL keys were never added to the
            // map.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Runs without a transaction of its own; when called from convertRows with inTransaction
        // set, it runs inside the page's transaction.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            // nothing to attach when the result has no key column
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
            if (_itemKeyIndex == -1) {
                return;
            }
            // The same id column is looked up again for reading; it cannot be missing once the
            // check above has passed.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfColSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "coll_span");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
            final int _cursorIndexOfRowSpan = CursorUtil.getColumnIndexOrThrow(_cursor, "row_span");
            final int _cursorIndexOfRowHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "row_height");
            final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "background_color");
            final int _cursorIndexOfImageLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "image_layers");
            final int _cursorIndexOfTextLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "text_layers");
            final int _cursorIndexOfLineLayers = CursorUtil.getColumnIndexOrThrow(_cursor, "line_layers");
            final int _cursorIndexOfStatusLayer = CursorUtil.getColumnIndexOrThrow(_cursor, "status_layers");
            final int _cursorIndexOfTocStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "toc_style");
            // Each result row is added to the list for its id. Rows whose id is NULL or not among
            // the keys are skipped.
            while(_cursor.moveToNext()) {
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final String _tmpKey = _cursor.getString(_itemKeyIndex);
                    // Exact string match on the map key, the same text that was bound in the IN
                    // list.
                    final ArrayList<TWXItemStyle> _tmpRelation = _map.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final TWXItemStyle _item_1;
                        // TWXItemStyle is built empty and filled through setters, unlike the
                        // content items, which use a constructor.
                        _item_1 = new TWXItemStyle();
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        _item_1.setId(_tmpId);
                        final double _tmpColSpan;
                        // coll_span, row_span and row_height are doubles read without a NULL
                        // check.
                        _tmpColSpan = _cursor.getDouble(_cursorIndexOfColSpan);
                        _item_1.setColSpan(_tmpColSpan);
                        final String _tmpProjectId;
                        if (_cursor.isNull(_cursorIndexOfProjectId)) {
                            _tmpProjectId = null;
                        } else {
                            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
                        }
                        _item_1.setProjectId(_tmpProjectId);
                        final double _tmpRowSpan;
                        _tmpRowSpan = _cursor.getDouble(_cursorIndexOfRowSpan);
                        _item_1.setRowSpan(_tmpRowSpan);
                        final double _tmpRowHeight;
                        _tmpRowHeight = _cursor.getDouble(_cursorIndexOfRowHeight);
                        _item_1.setRowHeight(_tmpRowHeight);
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfBackgroundColor)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfBackgroundColor);
                        }
                        // The background_color text becomes a colour object through
                        // ColorStyleConverter.toTWXColor, which receives null for a NULL column.
                        _item_1.setBackgroundColor(ColorStyleConverter.toTWXColor(_tmp));
                        final String _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfImageLayers)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfImageLayers);
                        }
                        // Each layer column holds one text value that a list converter expands;
                        // image, text and line layers each use their own converter.
                        _item_1.setImageLayers(ImageListLayerConverter.toList(_tmp_2));
                        final String _tmp_4;
                        if (_cursor.isNull(_cursorIndexOfTextLayers)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = _cursor.getString(_cursorIndexOfTextLayers);
                        }
                        // text_layers is decoded by ListTextLayerConverter.
                        _item_1.setTextLayers(ListTextLayerConverter.toList(_tmp_4));
                        final String _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfLineLayers)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getString(_cursorIndexOfLineLayers);
                        }
                        // line_layers is decoded by ListLineLayerConverter, with null passed for a
                        // NULL column.
                        _item_1.setLineLayers(ListLineLayerConverter.toList(_tmp_6));
                        final String _tmp_8;
                        if (_cursor.isNull(_cursorIndexOfStatusLayer)) {
                            _tmp_8 = null;
                        } else {
                            _tmp_8 = _cursor.getString(_cursorIndexOfStatusLayer);
                        }
                        // status_layers is decoded with the same ListTextLayerConverter as
                        // text_layers, so both columns share one stored format.
                        _item_1.setStatusLayers(ListTextLayerConverter.toList(_tmp_8));
                        final String _tmp_10;
                        if (_cursor.isNull(_cursorIndexOfTocStyle)) {
                            _tmp_10 = null;
                        } else {
                            _tmp_10 = _cursor.getString(_cursorIndexOfTocStyle);
                        }
                        // The toc_style text goes through TocStyleConverter.toTocStyle.
                        _item_1.setTocStyle(TocStyleConverter.toTocStyle(_tmp_10));
                        // Appended in cursor order. If item_styles held several rows with one id,
                        // that key's list would receive every one of them.
                        _tmpRelation.add(_item_1);
                    }
                }
            }
        } finally {
            // Closing in finally frees the cursor even if a converter throws.
            _cursor.close();
        }
    }

    /**
     * Fills, in place, each list in _map with the collections rows whose id equals its key,
     * following the same steps and chunking as the item_styles helper above.
     */
    private void __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(
            final ArrayMap<String, ArrayList<TWXCollection>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        // No keys means no query, for example a page in which no row has a target_collection_id.
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // split large key sets into chunks that fit the bind parameter limit
        if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT)  {
            // Chunks share the list objects of _map, so results reach the caller's lists; each
            // full chunk is sent through a recursive call.
            ArrayMap<String, ArrayList<TWXCollection>> _tmpInnerMap = new ArrayMap<String, ArrayList<TWXCollection>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while(_mapIndex < _limit) {
                // Entries are copied by position so every key lands in exactly one chunk.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<String, ArrayList<TWXCollection>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Sends the remaining keys; nothing is sent when the last chunk was already full.
            if(_tmpIndex > 0) {
                __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Selects the 21 collections columns that the TWXCollection constructor takes, in the
        // order used below.
        _stringBuilder.append("SELECT `id`,`collection_style_id`,`project_id`,`name`,`title`,`is_free`,`is_most_recent`,`is_root`,`requires_entitlements`,`product_identifier`,`sort_mode`,`open_collection_as`,`previous_open_collection_as`,`sort_order`,`purchase_title`,`purchase_info`,`is_offline`,`is_atomic`,`published_on`,`created_on`,`is_hamburger_menu` FROM `collections` WHERE `id` IN (");
        final int _inputSize = __mapKeySet.size();
        // One placeholder per key, matching the bindings that follow.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Binding order follows the key set; with IN the order does not affect the rows returned.
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // Same cursor options as the other readers, and closed in finally.
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            // nothing to attach when the result has no key column
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
            if (_itemKeyIndex == -1) {
                return;
            }
            // Column positions are resolved by name once for all result rows.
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
            while(_cursor.moveToNext()) {
                // Rows with a NULL id cannot belong to any key and are skipped.
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final String _tmpKey = _cursor.getString(_itemKeyIndex);
                    // Rows whose id was not requested leave every list unchanged.
                    final ArrayList<TWXCollection> _tmpRelation = _map.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final TWXCollection _item_1;
                        final String _tmpId;
                        // Each nullable text column is read with an isNull check, as in the
                        // content readers.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpCollectionStyleId;
                        if (_cursor.isNull(_cursorIndexOfCollectionStyleId)) {
                            _tmpCollectionStyleId = null;
                        } else {
                            _tmpCollectionStyleId = _cursor.getString(_cursorIndexOfCollectionStyleId);
                        }
                        final String _tmpProjectId;
                        if (_cursor.isNull(_cursorIndexOfProjectId)) {
                            _tmpProjectId = null;
                        } else {
                            _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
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
                        final Integer _tmp;
                        // is_free is the one nullable flag here: a NULL stays null in the Boolean
                        // instead of becoming false, so the field has three states, true, false or
                        // null.
                        if (_cursor.isNull(_cursorIndexOfIsFree)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfIsFree);
                        }
                        final Boolean _tmpIsFree;
                        // A non-NULL value follows the nonzero-is-true rule.
                        _tmpIsFree = _tmp == null ? null : _tmp != 0;
                        final boolean _tmpIsMostRecent;
                        final int _tmp_1;
                        // The other flags are primitive booleans, read as nonzero is true.
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsMostRecent);
                        _tmpIsMostRecent = _tmp_1 != 0;
                        final boolean _tmpIsRoot;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRoot);
                        _tmpIsRoot = _tmp_2 != 0;
                        final boolean _tmpRequiresEntitlements;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfRequiresEntitlements);
                        _tmpRequiresEntitlements = _tmp_3 != 0;
                        final String _tmpProductIdentifier;
                        if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
                            _tmpProductIdentifier = null;
                        } else {
                            _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
                        }
                        final String _tmpSortMode;
                        if (_cursor.isNull(_cursorIndexOfSortMode)) {
                            _tmpSortMode = null;
                        } else {
                            _tmpSortMode = _cursor.getString(_cursorIndexOfSortMode);
                        }
                        final String _tmpOpenCollectionAs;
                        if (_cursor.isNull(_cursorIndexOfOpenCollectionAs)) {
                            _tmpOpenCollectionAs = null;
                        } else {
                            _tmpOpenCollectionAs = _cursor.getString(_cursorIndexOfOpenCollectionAs);
                        }
                        final String _tmpPreviousOpenCollectionAs;
                        if (_cursor.isNull(_cursorIndexOfPreviousOpenCollectionAs)) {
                            _tmpPreviousOpenCollectionAs = null;
                        } else {
                            _tmpPreviousOpenCollectionAs = _cursor.getString(_cursorIndexOfPreviousOpenCollectionAs);
                        }
                        final long _tmpSortOrder;
                        // sort_order is a primitive long read without a NULL check.
                        _tmpSortOrder = _cursor.getLong(_cursorIndexOfSortOrder);
                        final String _tmpPurchaseTitle;
                        if (_cursor.isNull(_cursorIndexOfPurchaseTitle)) {
                            _tmpPurchaseTitle = null;
                        } else {
                            _tmpPurchaseTitle = _cursor.getString(_cursorIndexOfPurchaseTitle);
                        }
                        final String _tmpPurchaseInfo;
                        if (_cursor.isNull(_cursorIndexOfPurchaseInfo)) {
                            _tmpPurchaseInfo = null;
                        } else {
                            _tmpPurchaseInfo = _cursor.getString(_cursorIndexOfPurchaseInfo);
                        }
                        final boolean _tmpIsOffline;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
                        _tmpIsOffline = _tmp_4 != 0;
                        final boolean _tmpIsAtomic;
                        final int _tmp_5;
                        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAtomic);
                        _tmpIsAtomic = _tmp_5 != 0;
                        // published_on and created_on are nullable Integers read with getInt.
                        final Integer _tmpPublishedOn;
                        if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
                            _tmpPublishedOn = null;
                        } else {
                            _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
                        }
                        final Integer _tmpCreatedOn;
                        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
                            _tmpCreatedOn = null;
                        } else {
                            _tmpCreatedOn = _cursor.getInt(_cursorIndexOfCreatedOn);
                        }
                        final boolean _tmpIsHamburgerMenu;
                        final int _tmp_6;
                        _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburgerMenu);
                        _tmpIsHamburgerMenu = _tmp_6 != 0;
                        // Positional constructor call with 21 arguments in column order;
                        // reordering would mix up same-typed neighbours such as name and title.
                        _item_1 = new TWXCollection(_tmpId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsMostRecent,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpIsAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu);
                        // Added to the list shared by every content row with this target
                        // collection id.
                        _tmpRelation.add(_item_1);
                    }
                }
            }
        } finally {
            // The cursor is closed even when mapping throws.
            _cursor.close();
        }
    }
}
