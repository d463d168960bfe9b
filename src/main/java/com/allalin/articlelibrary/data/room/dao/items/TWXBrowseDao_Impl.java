/*
 * Reads content items that are flagged for browsing, together with their cell style and target
 * collection, from the Room database and turns the rows into model objects. getCount returns only
 * a number, while getItemss and getContentItemWithRelation run a two-pass read inside one
 * transaction. The first pass collects the distinct style and target-collection keys into maps of
 * empty lists. The two private fetch methods fill those lists with one IN query each, splitting
 * large key sets into batches. The second pass builds one TWXContentItemWithRelation per row and
 * attaches the filled lists.
 */
package com.allalin.articlelibrary.data.room.dao.items;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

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
 * Each public query follows the same pattern: acquire a pooled RoomSQLiteQuery, bind its
 * arguments, run it through DBUtil, read columns by name, and close the cursor and release the
 * statement in finally blocks. Lookups use column names rather than positions, so reordering the
 * SELECT lists would not change the results.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXBrowseDao_Impl implements TWXBrowseDao {
  // Database handle shared by every method here. All queries, transaction begin and end calls, and
  // the relation fetches go through it, so the relation queries join the caller's open
  // transaction.
  private final RoomDatabase __db;

  // Only stores the database and runs no query. Each query opens its own statement and cursor when
  // it is called.
  public TWXBrowseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // Counts the browse-visible items whose collection_id equals the argument. For example, if
  // collection "c1" holds three items and two of them have show_in_browse=1, the result is 2. With
  // a null argument the comparison "collection_id = NULL" is never true in SQL, so the count is 0.
  @Override
  public int getCount(final String collectionId) {
    // count(id) skips rows whose id is NULL, so such rows are not counted even if their other
    // columns match.
    final String _sql = "SELECT count(id) FROM content_items WHERE show_in_browse=1 AND collection_id=?";
    // The second argument is the number of "?" placeholders in the SQL, here one. The acquired
    // statement comes from a shared pool and has to be released after use, which the finally block
    // below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null collectionId is bound as SQL NULL instead of being passed to bindString. With the "="
    // comparison that matches no rows.
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    // Fails fast if this blocking read is called from inside a suspending Room transaction, where
    // direct blocking access is not allowed.
    __db.assertNotSuspendingTransaction();
    // Passes false for maybeCopy because the single aggregate row is read only once, and no
    // cancellation signal is given.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate count without GROUP BY yields exactly one row in SQL. The else branch falls
      // back to 0 if no row is returned at all.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool. Both steps run even if
      // reading the row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns browse-visible items of the given collection ordered by sort_order, each wrapped with
  // its cell style list and target collection list. The INNER JOIN on collections drops items
  // whose collection_id has no matching row in collections. A null argument matches nothing and
  // gives an empty list.
  @Override
  public List<TWXContentItemWithRelation> getItemss(final String collectionId) {
    // Only columns of content_items (alias i) are selected, so the join acts purely as a filter.
    // ORDER BY i.sort_order ASC sets the order of the result list, and the second cursor pass
    // below keeps that order.
    final String _sql = "SELECT i.id,i.name,i.title,i.article_url,i.sharing_text,i.target_content_item_id,i.is_free,i.is_most_recent,i.product_identifier,i.content_size,i.last_visit,i.show_in_toc,i.show_in_browse,i.show_in_detail,i.has_content,i.content_data,i.content_url_string,i.content_type,i.target_collection_id,i.content_template,i.project_id,i.cell_style_id,i.collection_id,i.content_version,i.disk_usage,i.sort_order,i.purchase_title,i.purchase_info,i.text_library,i.image_library,i.published_on FROM content_items i Join collections c ON c.id=i.collection_id WHERE show_in_browse=1 AND i.collection_id=? ORDER BY i.sort_order ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    __db.assertNotSuspendingTransaction();
    // The main query and both relation queries run inside one transaction, so the items and the
    // styles and collections attached to them come from the same database state.
    __db.beginTransaction();
    try {
      // maybeCopy is true because the cursor is walked twice (key collection, then object
      // building). The true flag lets DBUtil copy the rows into memory when they would not fit one
      // cursor window.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // Column indices are resolved once, before any rows are read. getColumnIndexOrThrow throws
        // if a column is missing, so a renamed column fails here rather than yielding silent
        // nulls.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfArticlePath = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
        final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
        final int _cursorIndexOfTargetContentItemStringify = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
        final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
        final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
        final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
        final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
        final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
        final int _cursorIndexOfShowInTOC = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
        final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
        final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
        final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
        final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
        final int _cursorIndexOfContentURL = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
        final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
        final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
        final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
        final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
        final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
        final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
        final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
        final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
        final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
        final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
        final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
        final int _cursorIndexOfInternationalText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
        final int _cursorIndexOfInternationalImages = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
        final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
        // These maps go from each distinct key to the list that will hold its related rows.
        // Filling them first lets each relation be fetched with one IN query instead of one query
        // per item.
        final ArrayMap<String, ArrayList<TWXItemStyle>> _collectionItemStyle = new ArrayMap<String, ArrayList<TWXItemStyle>>();
        final ArrayMap<String, ArrayList<TWXCollection>> _collectionCollections = new ArrayMap<String, ArrayList<TWXCollection>>();
        // First pass: reads only the two key columns of every row to register the distinct keys.
        // Item objects are built later, in the second pass.
        while (_cursor.moveToNext()) {
          final String _tmpKey;
          // A null cell_style_id registers no key, so that item later gets its own empty style
          // list. Duplicate ids share one map entry, so three items with style "s1" cause "s1" to
          // be queried once.
          if (!_cursor.isNull(_cursorIndexOfCellStyleId)) {
            _tmpKey = _cursor.getString(_cursorIndexOfCellStyleId);
            ArrayList<TWXItemStyle> _tmpItemStylesCollection = _collectionItemStyle.get(_tmpKey);
            if (_tmpItemStylesCollection == null) {
              _tmpItemStylesCollection = new ArrayList<TWXItemStyle>();
              _collectionItemStyle.put(_tmpKey, _tmpItemStylesCollection);
            }
          }
          final String _tmpKey_1;
          // Same key collection for target_collection_id, the column the collection relation is
          // keyed on. An item whose target is null gets no entry.
          if (!_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfTargetCollectionId);
            ArrayList<TWXCollection> _tmpCollectionsCollection = _collectionCollections.get(_tmpKey_1);
            if (_tmpCollectionsCollection == null) {
              _tmpCollectionsCollection = new ArrayList<TWXCollection>();
              _collectionCollections.put(_tmpKey_1, _tmpCollectionsCollection);
            }
          }
        }
        // Rewinds the cursor to before the first row so the second moveToNext loop starts again at
        // row 0. Without this, the building loop would find no rows and the result would be empty.
        _cursor.moveToPosition(-1);
        // Fills every list in the style map in place. It must run before the building pass,
        // because that pass only hands out the list references.
        __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_collectionItemStyle);
        // Fills the collection lists the same way, inside the same transaction as the main query.
        __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_collectionCollections);
        // The list is presized to the row count, and one wrapper is added per cursor row.
        final List<TWXContentItemWithRelation> _result = new ArrayList<TWXContentItemWithRelation>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final TWXContentItem _item;
          // If every selected column is NULL, the item itself is set to null. A wrapper is still
          // added for that row, with empty relation lists, so the result size always equals the
          // row count.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfArticlePath) && _cursor.isNull(_cursorIndexOfSharingText) && _cursor.isNull(_cursorIndexOfTargetContentItemStringify) && _cursor.isNull(_cursorIndexOfIsFree) && _cursor.isNull(_cursorIndexOfIsDefault) && _cursor.isNull(_cursorIndexOfProductIdentifier) && _cursor.isNull(_cursorIndexOfContentSize) && _cursor.isNull(_cursorIndexOfLastVisit) && _cursor.isNull(_cursorIndexOfShowInTOC) && _cursor.isNull(_cursorIndexOfShowInBrowse) && _cursor.isNull(_cursorIndexOfShowInDetail) && _cursor.isNull(_cursorIndexOfHasContent) && _cursor.isNull(_cursorIndexOfContentData) && _cursor.isNull(_cursorIndexOfContentURL) && _cursor.isNull(_cursorIndexOfContentType) && _cursor.isNull(_cursorIndexOfTargetCollectionId) && _cursor.isNull(_cursorIndexOfContentTemplate) && _cursor.isNull(_cursorIndexOfProjectId) && _cursor.isNull(_cursorIndexOfCellStyleId) && _cursor.isNull(_cursorIndexOfCollectionId) && _cursor.isNull(_cursorIndexOfContentVersion) && _cursor.isNull(_cursorIndexOfDiskUsage) && _cursor.isNull(_cursorIndexOfPosition) && _cursor.isNull(_cursorIndexOfPurchaseTitle) && _cursor.isNull(_cursorIndexOfPurchaseInfo) && _cursor.isNull(_cursorIndexOfInternationalText) && _cursor.isNull(_cursorIndexOfInternationalImages) && _cursor.isNull(_cursorIndexOfPublishedOn)) {
            _item = null;
          } else {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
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
            final String _tmpArticleURLString;
            if (_cursor.isNull(_cursorIndexOfArticlePath)) {
              _tmpArticleURLString = null;
            } else {
              _tmpArticleURLString = _cursor.getString(_cursorIndexOfArticlePath);
            }
            final String _tmpSharingText;
            if (_cursor.isNull(_cursorIndexOfSharingText)) {
              _tmpSharingText = null;
            } else {
              _tmpSharingText = _cursor.getString(_cursorIndexOfSharingText);
            }
            final String _tmpTargetContentItemStringify;
            if (_cursor.isNull(_cursorIndexOfTargetContentItemStringify)) {
              _tmpTargetContentItemStringify = null;
            } else {
              _tmpTargetContentItemStringify = _cursor.getString(_cursorIndexOfTargetContentItemStringify);
            }
            // Flags are read with getInt and no null check; 0 maps to false and any other value to
            // true, so a stored 1 or 2 both become true.
            final boolean _tmpIsFree;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFree);
            _tmpIsFree = _tmp != 0;
            final boolean _tmpIsDefault;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDefault);
            _tmpIsDefault = _tmp_1 != 0;
            final String _tmpProductIdentifier;
            if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
              _tmpProductIdentifier = null;
            } else {
              _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
            }
            // content_size, content_version, disk_usage and sort_order are read as primitive longs
            // without a null check, unlike the nullable text columns around them.
            final long _tmpContentSize;
            _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
            // last_visit is kept as a nullable Long, so SQL NULL stays null rather than becoming 0
            // before it reaches the date converter.
            final Long _tmpLastVisit;
            if (_cursor.isNull(_cursorIndexOfLastVisit)) {
              _tmpLastVisit = null;
            } else {
              _tmpLastVisit = _cursor.getLong(_cursorIndexOfLastVisit);
            }
            // The raw long value, or null, is handed to DateTypeConverter, and the model receives
            // whatever Date that converter returns.
            final Date _tmpLastVisitDate = DateTypeConverter.INSTANCE.toDate(_tmpLastVisit);
            final boolean _tmpShowInTOC;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfShowInTOC);
            _tmpShowInTOC = _tmp_2 != 0;
            final boolean _tmpShowInBrowse;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfShowInBrowse);
            _tmpShowInBrowse = _tmp_3 != 0;
            final boolean _tmpShowInDetail;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfShowInDetail);
            _tmpShowInDetail = _tmp_4 != 0;
            final boolean _tmpHasContent;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHasContent);
            _tmpHasContent = _tmp_5 != 0;
            final String _tmpContentData;
            if (_cursor.isNull(_cursorIndexOfContentData)) {
              _tmpContentData = null;
            } else {
              _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
            }
            final String _tmpContentURLString;
            if (_cursor.isNull(_cursorIndexOfContentURL)) {
              _tmpContentURLString = null;
            } else {
              _tmpContentURLString = _cursor.getString(_cursorIndexOfContentURL);
            }
            final String _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
            }
            final String _tmpTargetCollectionId;
            if (_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
              _tmpTargetCollectionId = null;
            } else {
              _tmpTargetCollectionId = _cursor.getString(_cursorIndexOfTargetCollectionId);
            }
            final String _tmpContentTemplateRaw;
            if (_cursor.isNull(_cursorIndexOfContentTemplate)) {
              _tmpContentTemplateRaw = null;
            } else {
              _tmpContentTemplateRaw = _cursor.getString(_cursorIndexOfContentTemplate);
            }
            final String _tmpProjectId;
            if (_cursor.isNull(_cursorIndexOfProjectId)) {
              _tmpProjectId = null;
            } else {
              _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
            }
            final String _tmpCellStyleId;
            if (_cursor.isNull(_cursorIndexOfCellStyleId)) {
              _tmpCellStyleId = null;
            } else {
              _tmpCellStyleId = _cursor.getString(_cursorIndexOfCellStyleId);
            }
            final String _tmpCollectionId;
            if (_cursor.isNull(_cursorIndexOfCollectionId)) {
              _tmpCollectionId = null;
            } else {
              _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
            }
            final long _tmpContentVersion;
            _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
            final long _tmpDiskUsage;
            _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
            final long _tmpPosition;
            _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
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
            final String _tmpInternationalTextStringify;
            if (_cursor.isNull(_cursorIndexOfInternationalText)) {
              _tmpInternationalTextStringify = null;
            } else {
              _tmpInternationalTextStringify = _cursor.getString(_cursorIndexOfInternationalText);
            }
            // text_library is stored as one text column. StringMapConverter turns it into a map of
            // strings, and image_library below goes through the same converter.
            final Map<String, String> _tmpTextLibrary = StringMapConverter.INSTANCE.toMap(_tmpInternationalTextStringify);
            final String _tmpInternationalImagesStringify;
            if (_cursor.isNull(_cursorIndexOfInternationalImages)) {
              _tmpInternationalImagesStringify = null;
            } else {
              _tmpInternationalImagesStringify = _cursor.getString(_cursorIndexOfInternationalImages);
            }
            final Map<String, String> _tmpImageLibrary = StringMapConverter.INSTANCE.toMap(_tmpInternationalImagesStringify);
            // published_on is read as a nullable Integer with getInt, so NULL stays null and a
            // stored number is taken as a 32-bit int.
            final Integer _tmpPublishedOn;
            if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
              _tmpPublishedOn = null;
            } else {
              _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
            }
            // The constructor order (id, project, collection, style, targets, ...) differs from
            // the SELECT order. Arguments are matched to the constructor by position, so new
            // columns must be inserted at the matching constructor slot.
            _item = new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId, _tmpTargetContentItemStringify, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleURLString, _tmpSharingText, _tmpIsFree, _tmpIsDefault, _tmpProductIdentifier, _tmpContentSize, _tmpContentVersion, _tmpLastVisitDate, _tmpShowInTOC, _tmpShowInBrowse, _tmpShowInDetail, _tmpHasContent, _tmpContentData, _tmpContentURLString, _tmpContentType, _tmpContentTemplateRaw, _tmpTextLibrary, _tmpImageLibrary, _tmpDiskUsage, _tmpPosition, _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn);
          }
          // Second-pass style lookup. Every item with the same cell_style_id receives the same
          // ArrayList instance from the map, so changing one item's style list changes it for all
          // items sharing that id.
          ArrayList<TWXItemStyle> _tmpItemStylesCollection_1 = null;
          final String _tmpKey_2;
          if (!_cursor.isNull(_cursorIndexOfCellStyleId)) {
            _tmpKey_2 = _cursor.getString(_cursorIndexOfCellStyleId);
            _tmpItemStylesCollection_1 = _collectionItemStyle.get(_tmpKey_2);
          }
          // Reached when cell_style_id is null, since every non-null id was registered in the
          // first pass. A new empty list is used so itemStyle is never null.
          if (_tmpItemStylesCollection_1 == null) {
            _tmpItemStylesCollection_1 = new ArrayList<TWXItemStyle>();
          }
          // Same lookup for the target collection. An item whose target_collection_id has no
          // matching collections row gets the registered list, which stays empty.
          ArrayList<TWXCollection> _tmpCollectionsCollection_1 = null;
          final String _tmpKey_3;
          if (!_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
            _tmpKey_3 = _cursor.getString(_cursorIndexOfTargetCollectionId);
            _tmpCollectionsCollection_1 = _collectionCollections.get(_tmpKey_3);
          }
          if (_tmpCollectionsCollection_1 == null) {
            _tmpCollectionsCollection_1 = new ArrayList<TWXCollection>();
          }
          // The wrapper's fields are set directly after construction. The item may be null
          // (all-null row), but both lists are always non-null.
          final TWXContentItemWithRelation _tmpObject = new TWXContentItemWithRelation();
          _tmpObject.item = _item;
          _tmpObject.itemStyle = _tmpItemStylesCollection_1;
          _tmpObject.collections = _tmpCollectionsCollection_1;
          _result.add(_tmpObject);
        }
        // Marks the read as successful before returning. The outer finally then ends the
        // transaction, which commits, and any exception thrown earlier skips this line so the
        // transaction is rolled back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      // Runs after the inner finally has closed the cursor and released the statement, so the
      // transaction ends only once all reads are done.
      __db.endTransaction();
    }
  }

  // Returns browse-visible items whose target_collection_id equals the argument, not their
  // collection_id, with the same style and collection wrappers as getItemss. There is no join and
  // no ORDER BY, so row order is whatever SQLite yields, and items are kept even if their own
  // collection row is absent.
  @Override
  public List<TWXContentItemWithRelation> getContentItemWithRelation(final String collectionId) {
    // SELECT * returns every column of content_items. The name lookups below throw if any expected
    // column has been dropped from the table.
    final String _sql = "SELECT * FROM content_items WHERE show_in_browse=1 AND target_collection_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    __db.assertNotSuspendingTransaction();
    // One transaction again covers the main query and both relation fetches, for the same
    // consistency reason as in getItemss.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // The indices are resolved in table order here, not in the SELECT order used by getItemss.
        // Because all reads go by these named indices, the per-row logic works the same either
        // way.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
        final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
        final int _cursorIndexOfCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_style_id");
        final int _cursorIndexOfTargetContentItemStringify = CursorUtil.getColumnIndexOrThrow(_cursor, "target_content_item_id");
        final int _cursorIndexOfTargetCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "target_collection_id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfArticlePath = CursorUtil.getColumnIndexOrThrow(_cursor, "article_url");
        final int _cursorIndexOfSharingText = CursorUtil.getColumnIndexOrThrow(_cursor, "sharing_text");
        final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
        final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
        final int _cursorIndexOfProductIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "product_identifier");
        final int _cursorIndexOfContentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "content_size");
        final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "content_version");
        final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
        final int _cursorIndexOfShowInTOC = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_toc");
        final int _cursorIndexOfShowInBrowse = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_browse");
        final int _cursorIndexOfShowInDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "show_in_detail");
        final int _cursorIndexOfHasContent = CursorUtil.getColumnIndexOrThrow(_cursor, "has_content");
        final int _cursorIndexOfContentData = CursorUtil.getColumnIndexOrThrow(_cursor, "content_data");
        final int _cursorIndexOfContentURL = CursorUtil.getColumnIndexOrThrow(_cursor, "content_url_string");
        final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
        final int _cursorIndexOfContentTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "content_template");
        final int _cursorIndexOfInternationalText = CursorUtil.getColumnIndexOrThrow(_cursor, "text_library");
        final int _cursorIndexOfInternationalImages = CursorUtil.getColumnIndexOrThrow(_cursor, "image_library");
        final int _cursorIndexOfDiskUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "disk_usage");
        final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "sort_order");
        final int _cursorIndexOfPurchaseTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_title");
        final int _cursorIndexOfPurchaseInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_info");
        final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
        final ArrayMap<String, ArrayList<TWXItemStyle>> _collectionItemStyle = new ArrayMap<String, ArrayList<TWXItemStyle>>();
        final ArrayMap<String, ArrayList<TWXCollection>> _collectionCollections = new ArrayMap<String, ArrayList<TWXCollection>>();
        // Key-collecting pass identical to getItemss. Here every row's target_collection_id equals
        // the bound argument, so the collection map holds at most one key.
        while (_cursor.moveToNext()) {
          final String _tmpKey;
          if (!_cursor.isNull(_cursorIndexOfCellStyleId)) {
            _tmpKey = _cursor.getString(_cursorIndexOfCellStyleId);
            ArrayList<TWXItemStyle> _tmpItemStylesCollection = _collectionItemStyle.get(_tmpKey);
            if (_tmpItemStylesCollection == null) {
              _tmpItemStylesCollection = new ArrayList<TWXItemStyle>();
              _collectionItemStyle.put(_tmpKey, _tmpItemStylesCollection);
            }
          }
          final String _tmpKey_1;
          if (!_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfTargetCollectionId);
            ArrayList<TWXCollection> _tmpCollectionsCollection = _collectionCollections.get(_tmpKey_1);
            if (_tmpCollectionsCollection == null) {
              _tmpCollectionsCollection = new ArrayList<TWXCollection>();
              _collectionCollections.put(_tmpKey_1, _tmpCollectionsCollection);
            }
          }
        }
        // Rewind so the building loop sees every row again. Without it the returned list would be
        // empty.
        _cursor.moveToPosition(-1);
        __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_collectionItemStyle);
        __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_collectionCollections);
        // Presized to the row count, with one wrapper per row, including all-null rows.
        final List<TWXContentItemWithRelation> _result = new ArrayList<TWXContentItemWithRelation>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final TWXContentItem _item;
          // Same all-columns-null test as getItemss, written in table column order. A row is
          // treated as an absent item only when every one of its columns is NULL.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfProjectId) && _cursor.isNull(_cursorIndexOfCollectionId) && _cursor.isNull(_cursorIndexOfCellStyleId) && _cursor.isNull(_cursorIndexOfTargetContentItemStringify) && _cursor.isNull(_cursorIndexOfTargetCollectionId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfArticlePath) && _cursor.isNull(_cursorIndexOfSharingText) && _cursor.isNull(_cursorIndexOfIsFree) && _cursor.isNull(_cursorIndexOfIsDefault) && _cursor.isNull(_cursorIndexOfProductIdentifier) && _cursor.isNull(_cursorIndexOfContentSize) && _cursor.isNull(_cursorIndexOfContentVersion) && _cursor.isNull(_cursorIndexOfLastVisit) && _cursor.isNull(_cursorIndexOfShowInTOC) && _cursor.isNull(_cursorIndexOfShowInBrowse) && _cursor.isNull(_cursorIndexOfShowInDetail) && _cursor.isNull(_cursorIndexOfHasContent) && _cursor.isNull(_cursorIndexOfContentData) && _cursor.isNull(_cursorIndexOfContentURL) && _cursor.isNull(_cursorIndexOfContentType) && _cursor.isNull(_cursorIndexOfContentTemplate) && _cursor.isNull(_cursorIndexOfInternationalText) && _cursor.isNull(_cursorIndexOfInternationalImages) && _cursor.isNull(_cursorIndexOfDiskUsage) && _cursor.isNull(_cursorIndexOfPosition) && _cursor.isNull(_cursorIndexOfPurchaseTitle) && _cursor.isNull(_cursorIndexOfPurchaseInfo) && _cursor.isNull(_cursorIndexOfPublishedOn)) {
            _item = null;
          } else {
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
            final String _tmpTargetContentItemStringify;
            if (_cursor.isNull(_cursorIndexOfTargetContentItemStringify)) {
              _tmpTargetContentItemStringify = null;
            } else {
              _tmpTargetContentItemStringify = _cursor.getString(_cursorIndexOfTargetContentItemStringify);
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
            final String _tmpArticleURLString;
            if (_cursor.isNull(_cursorIndexOfArticlePath)) {
              _tmpArticleURLString = null;
            } else {
              _tmpArticleURLString = _cursor.getString(_cursorIndexOfArticlePath);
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
            final boolean _tmpIsDefault;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDefault);
            _tmpIsDefault = _tmp_1 != 0;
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
            final Long _tmpLastVisit;
            if (_cursor.isNull(_cursorIndexOfLastVisit)) {
              _tmpLastVisit = null;
            } else {
              _tmpLastVisit = _cursor.getLong(_cursorIndexOfLastVisit);
            }
            final Date _tmpLastVisitDate = DateTypeConverter.INSTANCE.toDate(_tmpLastVisit);
            final boolean _tmpShowInTOC;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfShowInTOC);
            _tmpShowInTOC = _tmp_2 != 0;
            final boolean _tmpShowInBrowse;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfShowInBrowse);
            _tmpShowInBrowse = _tmp_3 != 0;
            final boolean _tmpShowInDetail;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfShowInDetail);
            _tmpShowInDetail = _tmp_4 != 0;
            final boolean _tmpHasContent;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfHasContent);
            _tmpHasContent = _tmp_5 != 0;
            final String _tmpContentData;
            if (_cursor.isNull(_cursorIndexOfContentData)) {
              _tmpContentData = null;
            } else {
              _tmpContentData = _cursor.getString(_cursorIndexOfContentData);
            }
            final String _tmpContentURLString;
            if (_cursor.isNull(_cursorIndexOfContentURL)) {
              _tmpContentURLString = null;
            } else {
              _tmpContentURLString = _cursor.getString(_cursorIndexOfContentURL);
            }
            final String _tmpContentType;
            if (_cursor.isNull(_cursorIndexOfContentType)) {
              _tmpContentType = null;
            } else {
              _tmpContentType = _cursor.getString(_cursorIndexOfContentType);
            }
            final String _tmpContentTemplateRaw;
            if (_cursor.isNull(_cursorIndexOfContentTemplate)) {
              _tmpContentTemplateRaw = null;
            } else {
              _tmpContentTemplateRaw = _cursor.getString(_cursorIndexOfContentTemplate);
            }
            final String _tmpInternationalTextStringify;
            if (_cursor.isNull(_cursorIndexOfInternationalText)) {
              _tmpInternationalTextStringify = null;
            } else {
              _tmpInternationalTextStringify = _cursor.getString(_cursorIndexOfInternationalText);
            }
            final Map<String, String> _tmpTextLibrary = StringMapConverter.INSTANCE.toMap(_tmpInternationalTextStringify);
            final String _tmpInternationalImagesStringify;
            if (_cursor.isNull(_cursorIndexOfInternationalImages)) {
              _tmpInternationalImagesStringify = null;
            } else {
              _tmpInternationalImagesStringify = _cursor.getString(_cursorIndexOfInternationalImages);
            }
            final Map<String, String> _tmpImageLibrary = StringMapConverter.INSTANCE.toMap(_tmpInternationalImagesStringify);
            final long _tmpDiskUsage;
            _tmpDiskUsage = _cursor.getLong(_cursorIndexOfDiskUsage);
            final long _tmpPosition;
            _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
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
            // Same constructor argument order as in getItemss. Keep both call sites in step if the
            // TWXContentItem constructor changes.
            _item = new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId, _tmpTargetContentItemStringify, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleURLString, _tmpSharingText, _tmpIsFree, _tmpIsDefault, _tmpProductIdentifier, _tmpContentSize, _tmpContentVersion, _tmpLastVisitDate, _tmpShowInTOC, _tmpShowInBrowse, _tmpShowInDetail, _tmpHasContent, _tmpContentData, _tmpContentURLString, _tmpContentType, _tmpContentTemplateRaw, _tmpTextLibrary, _tmpImageLibrary, _tmpDiskUsage, _tmpPosition, _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn);
          }
          // Items with the same cell_style_id share one style list instance, and a null id yields
          // a fresh empty list just below.
          ArrayList<TWXItemStyle> _tmpItemStylesCollection_1 = null;
          final String _tmpKey_2;
          if (!_cursor.isNull(_cursorIndexOfCellStyleId)) {
            _tmpKey_2 = _cursor.getString(_cursorIndexOfCellStyleId);
            _tmpItemStylesCollection_1 = _collectionItemStyle.get(_tmpKey_2);
          }
          if (_tmpItemStylesCollection_1 == null) {
            _tmpItemStylesCollection_1 = new ArrayList<TWXItemStyle>();
          }
          ArrayList<TWXCollection> _tmpCollectionsCollection_1 = null;
          final String _tmpKey_3;
          if (!_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
            _tmpKey_3 = _cursor.getString(_cursorIndexOfTargetCollectionId);
            _tmpCollectionsCollection_1 = _collectionCollections.get(_tmpKey_3);
          }
          if (_tmpCollectionsCollection_1 == null) {
            _tmpCollectionsCollection_1 = new ArrayList<TWXCollection>();
          }
          // Every matching item points at the same collection list, because they all share the one
          // target_collection_id key.
          final TWXContentItemWithRelation _tmpObject = new TWXContentItemWithRelation();
          _tmpObject.item = _item;
          _tmpObject.itemStyle = _tmpItemStylesCollection_1;
          _tmpObject.collections = _tmpCollectionsCollection_1;
          _result.add(_tmpObject);
        }
        // Commit point for the read transaction. Any exception before it causes endTransaction to
        // roll back instead.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Returns an empty list, so no converter instances have to be supplied to this DAO. The
  // converters it uses are reached through their static INSTANCE fields.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills each list in the map with the item_styles rows whose id equals that list's key. It adds
  // to the lists in place and returns nothing, so callers see results through the list references
  // they already hold.
  void __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(
      final ArrayMap<String, ArrayList<TWXItemStyle>> _map) {
    // The key set is taken once. Its iteration order sets the binding order, and it matches the
    // placeholder count appended below.
    final Set<String> __mapKeySet = _map.keySet();
    // No keys means no query at all, and all lists stay as they are.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // SQLite's usual limit on bound parameters in one statement is 999, so larger key sets are
    // split into batches of up to 999 keys, each handled by a recursive call.
    if (_map.size() > 999) {
      // A batch map reuses the caller's list objects as values, so rows fetched for a batch land
      // directly in the lists the caller will read.
      ArrayMap<String, ArrayList<TWXItemStyle>> _tmpInnerMap = new ArrayMap<String, ArrayList<TWXItemStyle>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Walks the map by index. Each key is put once, so the batches never overlap. For example,
        // 2500 keys give batches of 999, 999 and 502.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full batch is fetched straight away and replaced by a new map. The recursive call
        // takes the direct path because its size is exactly 999, which is not greater than 999.
        if (_tmpIndex == 999) {
          __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<TWXItemStyle>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial batch, 502 keys in the example. When the size is an exact multiple
      // of 999 the counter is 0 here and no extra call is made.
      if (_tmpIndex > 0) {
        __fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_tmpInnerMap);
      }
      return;
    }
    // Builds "... WHERE id IN (?,?,?)" with one placeholder per key. The values themselves are
    // bound separately, never pasted into the SQL text.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`coll_span`,`project_id`,`row_span`,`row_height`,`background_color`,`image_layers`,`text_layers`,`line_layers`,`status_layers`,`toc_style` FROM `item_styles` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    // Appends inputSize comma-separated question marks. For example, 3 keys give "?,?,?", which
    // makes "IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of keys, because the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in key-set order starting at index 1. Each key gets the position of its matching
    // placeholder, and a null key is bound as NULL.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Runs without its own transaction, so when called from the list queries it reads within their
    // open transaction.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing. In that case nothing is added, and every
      // list stays empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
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
      // Each result row is added to the list of the key equal to its id. Rows are appended in
      // cursor order.
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (!_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = _cursor.getString(_itemKeyIndex);
          // A null lookup means the id is not a key of this map. Such a row is skipped rather than
          // added anywhere.
          final ArrayList<TWXItemStyle> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final TWXItemStyle _item_1;
            // TWXItemStyle is built with its no-argument constructor and then filled through
            // setters, unlike the content item, which uses one constructor call.
            _item_1 = new TWXItemStyle();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _item_1.setId(_tmpId);
            final double _tmpColSpan;
            // The span and height columns are read as primitive doubles with getDouble and no null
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
            final String _tmpBackgroundColorStringify;
            if (_cursor.isNull(_cursorIndexOfBackgroundColor)) {
              _tmpBackgroundColorStringify = null;
            } else {
              _tmpBackgroundColorStringify = _cursor.getString(_cursorIndexOfBackgroundColor);
            }
            // background_color is stored as text and converted to the model's color type by
            // ColorStyleConverter, with null passed through to the converter.
            _item_1.setBackgroundColor(ColorStyleConverter.INSTANCE.toTWXColor(_tmpBackgroundColorStringify));
            final String _tmpImageLayersStringify;
            if (_cursor.isNull(_cursorIndexOfImageLayers)) {
              _tmpImageLayersStringify = null;
            } else {
              _tmpImageLayersStringify = _cursor.getString(_cursorIndexOfImageLayers);
            }
            // Each layer column holds an encoded list that its converter turns into model objects.
            // Image, text and line layers each use their own converter.
            _item_1.setImageLayers(ImageListLayerConverter.INSTANCE.toList(_tmpImageLayersStringify));
            final String _tmpTextLayersStringify;
            if (_cursor.isNull(_cursorIndexOfTextLayers)) {
              _tmpTextLayersStringify = null;
            } else {
              _tmpTextLayersStringify = _cursor.getString(_cursorIndexOfTextLayers);
            }
            _item_1.setTextLayers(ListTextLayerConverter.INSTANCE.toList(_tmpTextLayersStringify));
            final String _tmpLineLayersStringify;
            if (_cursor.isNull(_cursorIndexOfLineLayers)) {
              _tmpLineLayersStringify = null;
            } else {
              _tmpLineLayersStringify = _cursor.getString(_cursorIndexOfLineLayers);
            }
            _item_1.setLineLayers(ListLineLayerConverter.INSTANCE.toList(_tmpLineLayersStringify));
            final String _tmpStatusLayersStringify;
            if (_cursor.isNull(_cursorIndexOfStatusLayers)) {
              _tmpStatusLayersStringify = null;
            } else {
              _tmpStatusLayersStringify = _cursor.getString(_cursorIndexOfStatusLayers);
            }
            // status_layers is decoded with ListTextLayerConverter, the same converter used for
            // text_layers.
            _item_1.setStatusLayers(ListTextLayerConverter.INSTANCE.toList(_tmpStatusLayersStringify));
            final String _tmpTocStyleStringify;
            if (_cursor.isNull(_cursorIndexOfTocStyle)) {
              _tmpTocStyleStringify = null;
            } else {
              _tmpTocStyleStringify = _cursor.getString(_cursorIndexOfTocStyle);
            }
            // toc_style is converted by TocStyleConverter. After this step the style is complete
            // and is appended to its key's list.
            _item_1.setTocStyle(TocStyleConverter.INSTANCE.toTocStyle(_tmpTocStyleStringify));
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Fills each list in the map with the collections rows whose id equals its key. It follows the
  // same empty check, 999-key batching and in-place filling as the style fetch.
  void __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(
      final ArrayMap<String, ArrayList<TWXCollection>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Larger key sets are split into batches of 999 for SQLite's parameter limit. The batch maps
    // share the caller's lists, so results reach the caller directly.
    if (_map.size() > 999) {
      ArrayMap<String, ArrayList<TWXCollection>> _tmpInnerMap = new ArrayMap<String, ArrayList<TWXCollection>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full batch is fetched right away. The recursive call sees exactly 999 keys and takes
        // the direct query path.
        if (_tmpIndex == 999) {
          __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<TWXCollection>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the remaining keys. An empty remainder makes no call.
      if (_tmpIndex > 0) {
        __fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The selected columns are listed explicitly, and each is later read by name. A column added
    // to the table is ignored here until it is added to this list.
    _stringBuilder.append("SELECT `id`,`collection_style_id`,`project_id`,`name`,`title`,`is_free`,`is_most_recent`,`is_root`,`requires_entitlements`,`product_identifier`,`sort_mode`,`open_collection_as`,`previous_open_collection_as`,`sort_order`,`purchase_title`,`purchase_info`,`is_offline`,`is_atomic`,`published_on`,`created_on`,`is_hamburger_menu` FROM `collections` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Reads within the caller's transaction when there is one, and releases only the cursor in its
    // finally block.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCollectionStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_style_id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "project_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfIsFree = CursorUtil.getColumnIndexOrThrow(_cursor, "is_free");
      final int _cursorIndexOfMostRecent = CursorUtil.getColumnIndexOrThrow(_cursor, "is_most_recent");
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
      final int _cursorIndexOfAtomic = CursorUtil.getColumnIndexOrThrow(_cursor, "is_atomic");
      final int _cursorIndexOfPublishedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "published_on");
      final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "created_on");
      final int _cursorIndexOfIsHamburger = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hamburger_menu");
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (!_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = _cursor.getString(_itemKeyIndex);
          // Only rows whose id is a key of this map are kept. Each kept row becomes a new
          // TWXCollection added to that key's list.
          final ArrayList<TWXCollection> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final TWXCollection _item_1;
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpCollectionStyleId;
            if (_cursor.isNull(_cursorIndexOfCollectionStyle)) {
              _tmpCollectionStyleId = null;
            } else {
              _tmpCollectionStyleId = _cursor.getString(_cursorIndexOfCollectionStyle);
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
            // is_free is nullable for collections. NULL stays null, 0 becomes false and any other
            // number becomes true, while for content items the same column name is read as a
            // primitive flag.
            final Boolean _tmpIsFree;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfIsFree)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsFree);
            }
            _tmpIsFree = _tmp == null ? null : _tmp != 0;
            // is_most_recent, is_root, requires_entitlements, is_offline, is_atomic and
            // is_hamburger_menu are primitive flags read with getInt, where non-zero means true.
            final boolean _tmpIsDefault;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMostRecent);
            _tmpIsDefault = _tmp_1 != 0;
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
            // sort_order is read as a primitive long, while published_on and created_on below keep
            // NULL as null Integers.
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
            final boolean _tmpIsOffline;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOffline);
            _tmpIsOffline = _tmp_4 != 0;
            final boolean _tmpAtomic;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfAtomic);
            _tmpAtomic = _tmp_5 != 0;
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
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsHamburger);
            _tmpIsHamburgerMenu = _tmp_6 != 0;
            // Arguments are matched to the TWXCollection constructor by position, following the
            // SELECT column order. A new column must be added in the same slot in both the SELECT
            // list and this call.
            _item_1 = new TWXCollection(_tmpId,_tmpCollectionStyleId,_tmpProjectId,_tmpName,_tmpTitle,_tmpIsFree,_tmpIsDefault,_tmpIsRoot,_tmpRequiresEntitlements,_tmpProductIdentifier,_tmpSortMode,_tmpOpenCollectionAs,_tmpPreviousOpenCollectionAs,_tmpSortOrder,_tmpPurchaseTitle,_tmpPurchaseInfo,_tmpIsOffline,_tmpAtomic,_tmpPublishedOn,_tmpCreatedOn,_tmpIsHamburgerMenu);
            // Adds the collection to the shared list, which any content items holding that
            // target_collection_id already reference.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
