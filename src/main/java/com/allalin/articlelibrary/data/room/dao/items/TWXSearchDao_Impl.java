/*
 * Loads the content_items rows whose ids are given, each paired with its style rows and its target
 * collection rows, as one consistent read. getItemss binds one placeholder per id and opens a
 * transaction, then walks the cursor twice. The first pass gathers the distinct cell_style_id and
 * target_collection_id values as keys of two maps. The relation-fetch methods of a
 * TWXBrowseDao_Impl it creates then run against those maps, and the second pass builds a
 * TWXContentItem per row and attaches the lists it reads back from the maps. The maps last for one
 * call.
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
 * Room data access for the search results: the items whose ids the search returned, each with its
 * item style and its target collection, read the same way as TWXBrowseDao_Impl reads a browse
 * page (whose relation queries it uses).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TWXSearchDao_Impl implements TWXSearchDao {
  // The single database handle for the query and the transaction; the constructor passes this same
  // object to the browse DAO.
  private final RoomDatabase __db;

  // Built here over the same database object, so its relation queries run on this thread inside
  // the transaction that getItemss has open. Only its relation-fetch methods are used.
  private final TWXBrowseDao_Impl __browseDao;

  public TWXSearchDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__browseDao = new TWXBrowseDao_Impl(__db);
  }

  @Override
  public List<TWXContentItemWithRelation> getItemss(final List<String> queryItems) {
    // Room expands the list parameter into one placeholder per id. Ids without a row are skipped,
    // and the result follows sort_order, not the order of queryItems.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // For ids a, b and c the finished text is SELECT * FROM content_items WHERE id IN (?,?,?)
    // ORDER BY sort_order ASC. The ids themselves are bound, never pasted into the SQL.
    _stringBuilder.append("SELECT * FROM content_items WHERE id IN (");
    // queryItems must not be null, since size() is called on it straight away.
    final int _inputSize = queryItems.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY sort_order ASC");
    final String _sql = _stringBuilder.toString();
    // Nothing is bound before the list, hence the 0: three ids need three slots, which the loop
    // below fills at indexes 1, 2 and 3.
    final int _argCount = 0 + _inputSize;
    // acquire takes a query object from Room's pool sized for _argCount arguments, and release in
    // the inner finally hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : queryItems) {
      // A null entry binds SQL NULL, which no id equals, so it matches no row and adds no result,
      // while the other entries still match as usual.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Room throws here when this blocking call is made under a suspending transaction from a
    // thread other than that transaction's own.
    __db.assertNotSuspendingTransaction();
    // The main query and the follow-up relation queries run in one transaction, so they read the
    // same database state. A write landing between them cannot pair items with styles or
    // collections from a different state.
    __db.beginTransaction();
    try {
      // Opened inside the outer try, so endTransaction still runs if the query itself throws.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a table
        // lacking any of these 31 columns fails before a single row is read. The variable names do
        // not always match the column they hold: _cursorIndexOfPosition is sort_order,
        // _cursorIndexOfIsDefault is is_most_recent and _cursorIndexOfArticlePath is article_url.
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
        // Each map keys the distinct ids found in the first pass to a list that starts empty.
        // After the fetch calls, the second pass hands those same list objects to the matching
        // items.
        final ArrayMap<String, ArrayList<TWXItemStyle>> _collectionItemStyle = new ArrayMap<String, ArrayList<TWXItemStyle>>();
        final ArrayMap<String, ArrayList<TWXCollection>> _collectionCollections = new ArrayMap<String, ArrayList<TWXCollection>>();
        // The first pass reads only the two key columns, and no item is built until the relation
        // lists exist.
        while (_cursor.moveToNext()) {
          final String _tmpKey;
          // Keys are de-duplicated by the map, so ten items sharing one style id cost a single
          // bound parameter in the relation query. Rows with a NULL style id add no key.
          if (!_cursor.isNull(_cursorIndexOfCellStyleId)) {
            _tmpKey = _cursor.getString(_cursorIndexOfCellStyleId);
            ArrayList<TWXItemStyle> _tmpItemStylesCollection = _collectionItemStyle.get(_tmpKey);
            if (_tmpItemStylesCollection == null) {
              _tmpItemStylesCollection = new ArrayList<TWXItemStyle>();
              _collectionItemStyle.put(_tmpKey, _tmpItemStylesCollection);
            }
          }
          final String _tmpKey_1;
          // Only non-null target_collection_id values become keys. Items that point to no
          // collection are left out of the relation query entirely.
          if (!_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfTargetCollectionId);
            ArrayList<TWXCollection> _tmpCollectionsCollection = _collectionCollections.get(_tmpKey_1);
            if (_tmpCollectionsCollection == null) {
              _tmpCollectionsCollection = new ArrayList<TWXCollection>();
              _collectionCollections.put(_tmpKey_1, _tmpCollectionsCollection);
            }
          }
        }
        // The first pass over the cursor only collects relation keys. Rewinding to before the
        // first row lets the second pass build one result per row from the start. Without the
        // rewind, the second loop would see no rows.
        _cursor.moveToPosition(-1);
        // Each call gets the whole map for its relation at once. They must come after the first
        // pass, which supplies the keys, and before the second pass, which reads the lists. Both
        // run while the cursor is open and the transaction is active. An empty map means no row
        // had that key.
        __browseDao.__fetchRelationshipitemStylesAscomAllalinArticlelibraryDataRoomModelsTWXItemStyle(_collectionItemStyle);
        __browseDao.__fetchRelationshipcollectionsAscomAllalinArticlelibraryDataRoomModelsTWXCollection(_collectionCollections);
        // Sized to the row count, since exactly one result is added per cursor row.
        final List<TWXContentItemWithRelation> _result = new ArrayList<TWXContentItemWithRelation>(_cursor.getCount());
        // In the second pass rows arrive in sort_order and one wrapper is made per row, so the
        // result keeps that order. Rows with equal sort_order come back in whatever order SQLite
        // returns them.
        while (_cursor.moveToNext()) {
          final TWXContentItem _item;
          // The item is null only when every selected column is NULL. A row with any non-null
          // column, such as just an id, still produces an item.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfArticlePath) && _cursor.isNull(_cursorIndexOfSharingText) && _cursor.isNull(_cursorIndexOfTargetContentItemStringify) && _cursor.isNull(_cursorIndexOfIsFree) && _cursor.isNull(_cursorIndexOfIsDefault) && _cursor.isNull(_cursorIndexOfProductIdentifier) && _cursor.isNull(_cursorIndexOfContentSize) && _cursor.isNull(_cursorIndexOfLastVisit) && _cursor.isNull(_cursorIndexOfShowInTOC) && _cursor.isNull(_cursorIndexOfShowInBrowse) && _cursor.isNull(_cursorIndexOfShowInDetail) && _cursor.isNull(_cursorIndexOfHasContent) && _cursor.isNull(_cursorIndexOfContentData) && _cursor.isNull(_cursorIndexOfContentURL) && _cursor.isNull(_cursorIndexOfContentType) && _cursor.isNull(_cursorIndexOfTargetCollectionId) && _cursor.isNull(_cursorIndexOfContentTemplate) && _cursor.isNull(_cursorIndexOfProjectId) && _cursor.isNull(_cursorIndexOfCellStyleId) && _cursor.isNull(_cursorIndexOfCollectionId) && _cursor.isNull(_cursorIndexOfContentVersion) && _cursor.isNull(_cursorIndexOfDiskUsage) && _cursor.isNull(_cursorIndexOfPosition) && _cursor.isNull(_cursorIndexOfPurchaseTitle) && _cursor.isNull(_cursorIndexOfPurchaseInfo) && _cursor.isNull(_cursorIndexOfInternationalText) && _cursor.isNull(_cursorIndexOfInternationalImages) && _cursor.isNull(_cursorIndexOfPublishedOn)) {
            _item = null;
          } else {
            // Every text column is checked with isNull before getString, so a NULL column becomes
            // a null field in the item.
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
            final boolean _tmpIsFree;
            final int _tmp;
            // Android's getInt returns 0 for a NULL column, so a NULL flag reads as false rather
            // than failing.
            _tmp = _cursor.getInt(_cursorIndexOfIsFree);
            // Any non-zero value counts as true: 1 and 2 both give true, and only 0 gives false.
            // The other flags below are read the same way.
            _tmpIsFree = _tmp != 0;
            final boolean _tmpIsDefault;
            final int _tmp_1;
            // is_most_recent lands in _tmpIsDefault and goes into the constructor slot right after
            // is_free.
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDefault);
            _tmpIsDefault = _tmp_1 != 0;
            final String _tmpProductIdentifier;
            if (_cursor.isNull(_cursorIndexOfProductIdentifier)) {
              _tmpProductIdentifier = null;
            } else {
              _tmpProductIdentifier = _cursor.getString(_cursorIndexOfProductIdentifier);
            }
            final long _tmpContentSize;
            // A NULL content_size reads as 0 here, because the primitive long cannot hold null.
            _tmpContentSize = _cursor.getLong(_cursorIndexOfContentSize);
            final Long _tmpLastVisit;
            // last_visit keeps NULL as a null Long, which is handed to the date converter as is.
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
            // target_collection_id is read twice per row in this pass: here for the item itself,
            // and below as the key for its collections. cell_style_id is handled the same way.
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
            // content_version, disk_usage and sort_order are primitive longs like content_size, so
            // a NULL in any of them reads as 0.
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
            // The converter receives null when text_library is NULL, and the resulting map is
            // passed to the item unchanged.
            final Map<String, String> _tmpTextLibrary = StringMapConverter.INSTANCE.toMap(_tmpInternationalTextStringify);
            final String _tmpInternationalImagesStringify;
            if (_cursor.isNull(_cursorIndexOfInternationalImages)) {
              _tmpInternationalImagesStringify = null;
            } else {
              _tmpInternationalImagesStringify = _cursor.getString(_cursorIndexOfInternationalImages);
            }
            // image_library goes through the same string-map converter as text_library, and a NULL
            // column arrives there as null.
            final Map<String, String> _tmpImageLibrary = StringMapConverter.INSTANCE.toMap(_tmpInternationalImagesStringify);
            final Integer _tmpPublishedOn;
            if (_cursor.isNull(_cursorIndexOfPublishedOn)) {
              _tmpPublishedOn = null;
            } else {
              // published_on is read as a 32-bit int. NULL stays null instead of becoming 0.
              _tmpPublishedOn = _cursor.getInt(_cursorIndexOfPublishedOn);
            }
            // Constructor argument order differs from the column order of the SELECT. Each value
            // is matched by variable, not by position, so both must be kept in step when fields
            // change.
            _item = new TWXContentItem(_tmpId, _tmpProjectId, _tmpCollectionId, _tmpCellStyleId, _tmpTargetContentItemStringify, _tmpTargetCollectionId, _tmpName, _tmpTitle, _tmpArticleURLString, _tmpSharingText, _tmpIsFree, _tmpIsDefault, _tmpProductIdentifier, _tmpContentSize, _tmpContentVersion, _tmpLastVisitDate, _tmpShowInTOC, _tmpShowInBrowse, _tmpShowInDetail, _tmpHasContent, _tmpContentData, _tmpContentURLString, _tmpContentType, _tmpContentTemplateRaw, _tmpTextLibrary, _tmpImageLibrary, _tmpDiskUsage, _tmpPosition, _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpPublishedOn);
          }
          // Each result always gets a non-null style list. It is empty when cell_style_id is NULL
          // or no item_styles row matched.
          ArrayList<TWXItemStyle> _tmpItemStylesCollection_1 = null;
          final String _tmpKey_2;
          // All items with the same cell_style_id get the very same list instance from the map, so
          // changing one item's list changes it for the others too.
          if (!_cursor.isNull(_cursorIndexOfCellStyleId)) {
            _tmpKey_2 = _cursor.getString(_cursorIndexOfCellStyleId);
            _tmpItemStylesCollection_1 = _collectionItemStyle.get(_tmpKey_2);
          }
          // A null list here means the row had no cell_style_id or its key was missing from the
          // map. Each such row gets its own new empty list, unlike matched rows, which share the
          // map's list.
          if (_tmpItemStylesCollection_1 == null) {
            _tmpItemStylesCollection_1 = new ArrayList<TWXItemStyle>();
          }
          // Collections are looked up by target_collection_id, not by collection_id. An item
          // without a target gets an empty list, never null.
          ArrayList<TWXCollection> _tmpCollectionsCollection_1 = null;
          final String _tmpKey_3;
          if (!_cursor.isNull(_cursorIndexOfTargetCollectionId)) {
            _tmpKey_3 = _cursor.getString(_cursorIndexOfTargetCollectionId);
            _tmpCollectionsCollection_1 = _collectionCollections.get(_tmpKey_3);
          }
          // The same rule holds as for styles: unmatched rows each get a new empty list, and
          // matched rows share the map's list for their target_collection_id.
          if (_tmpCollectionsCollection_1 == null) {
            _tmpCollectionsCollection_1 = new ArrayList<TWXCollection>();
          }
          // The wrapper's fields are set directly. A row whose item came out null still yields a
          // wrapper, holding null as its item along with both lists.
          final TWXContentItemWithRelation _tmpObject = new TWXContentItemWithRelation();
          _tmpObject.item = _item;
          _tmpObject.itemStyle = _tmpItemStylesCollection_1;
          _tmpObject.collections = _tmpCollectionsCollection_1;
          // One entry is added per cursor row, so the size counts matched rows, not the ids asked
          // for. Ids a, a and x, where x has no row, give one result, because a row matches an IN
          // list once however often its id appears.
          _result.add(_tmpObject);
        }
        // This marks the transaction successful only after every row is built. If anything throws
        // first, endTransaction in the outer finally ends it without that mark. The method only
        // reads, so either outcome leaves the data unchanged.
        __db.setTransactionSuccessful();
        // The result holds only plain objects, so it stays usable after the finally blocks close
        // the cursor and end the transaction.
        return _result;
      } finally {
        // Runs on success and on exception alike, so the cursor never outlives the call.
        _cursor.close();
        // release hands the query object back to Room's pool for reuse, so it must not be bound or
        // read after this.
        _statement.release();
      }
    } finally {
      // This runs after the inner finally has closed the cursor and released the statement, so the
      // transaction always ends last, even when reading a row throws.
      __db.endTransaction();
    }
  }

  // Empty, since the row mapping reaches its converters through their INSTANCE objects and none
  // has to be supplied to the database.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
