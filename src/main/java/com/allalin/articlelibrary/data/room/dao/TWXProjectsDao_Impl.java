/*
 * Stores TWXProject objects in the SQLite table projects and reads them back, through the
 * RoomDatabase given to the constructor. Writes use three reusable statements built once in the
 * constructor: an INSERT OR REPLACE over 46 columns, a delete by id, and a delete of every row.
 * Each write runs inside a transaction that commits only when no exception escapes. Reads return a
 * list, a single row or null, paged DataSource factories whose sources re-run one bound query per
 * page, or a LiveData that re-queries when projects changes. Every read maps a row the same way:
 * text NULL stays null, flags compare with zero, and both date columns pass through
 * DateTypeConverter.
 */
package com.allalin.articlelibrary.data.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.allalin.articlelibrary.data.room.converter.DateTypeConverter;
import com.allalin.articlelibrary.data.room.models.TWXProject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements TWXProjectsDao over one RoomDatabase. Its only state is the four final fields set in
 * the constructor, so an instance keeps nothing between calls. The write methods, the three paged
 * search factories, getAll, getProjectById and both last-visited reads all go through __db and the
 * statements below. The row-to-object mapping is written out in full inside each read method
 * rather than shared, so a change to the columns has to be repeated in every one of those methods.
 */
public final class TWXProjectsDao_Impl implements TWXProjectsDao {
  /**
   * The database every method runs against. insert, remove and clearAll open their transactions on
   * it. The direct reads get their cursors from it through DBUtil.query. The paged sources observe
   * it for table changes, and its invalidation tracker drives the LiveData returned by
   * getLastVisitedLiveData.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement and the code that binds one TWXProject into it. insert
   * hands its whole varargs array to this adapter. The adapter binds and executes one acquired
   * statement once per item, so the SQL is prepared once for a whole batch rather than once per
   * project.
   */
  private final EntityInsertionAdapter<TWXProject> __insertionAdapterOfTWXProject;

  /**
   * Holds the DELETE-by-id statement used by remove. Only the id of the passed project is read
   * when binding, so this adapter identifies rows purely by the id column and ignores every other
   * field.
   */
  private final EntityDeletionOrUpdateAdapter<TWXProject> __deletionAdapterOfTWXProject;

  /**
   * Parameterless DELETE over the whole projects table. It is kept as a shared statement so
   * clearAll can reuse one prepared statement across calls instead of preparing the SQL each time
   * it runs.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  /**
   * Creates the three statement holders and keeps the database reference. No SQL runs here. Each
   * holder only supplies its text through createQuery, and the shared-statement machinery calls
   * that when a statement is first acquired, so constructing the DAO does no database work.
   */
  public TWXProjectsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTWXProject = new EntityInsertionAdapter<TWXProject>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind indexes used in bind below: 46 columns and 46
        // placeholders, so id is parameter 1 and blur_when_in_background is parameter 46. A new
        // column must be added here, given its own placeholder and bound at the matching index, or
        // later values shift into the wrong columns. OR REPLACE means that a new row clashing with
        // an existing one on a uniqueness constraint replaces it whole, so no old column value
        // survives the insert.
        return "INSERT OR REPLACE INTO `projects` (`id`,`title_font_id`,`is_favourite`,`last_visit`,`qrCodeUri`,`name`,`mode`,`json_etag`,`resource_etag`,`title`,`subscription_type`,`summary`,`logo_url`,`nav_bar_foreground_color`,`nav_bar_background_color`,`nav_bar_tint_color`,`app_tint_color`,`support_email`,`prompt_for_app_store_rating`,`allow_social_sharing`,`google_analytics_key`,`next_full_reload`,`supported_orientations`,`entitlements_url`,`entitlements_url_style`,`entitlements_auto_logout`,`entitlements_login_title`,`entitlements_logout_title`,`entitlement_token`,`title_font_size`,`offline_mode`,`privacy_policy_button_title`,`privacy_policy_url`,`keep_all_data_offline`,`entitlements_login_description`,`entitlements_logout_description`,`search_cell_style_id`,`search_collection_style_id`,`downloads_cell_style_id`,`downloads_collection_style_id`,`use_hamburger_menu`,`hamburger_menu_width`,`hamburger_menu_height`,`owner`,`show_unpublished`,`blur_when_in_background`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies every field of value into the statement by position. Nullable text getters are
      // tested first and mapped to bindNull, so a null field is stored as SQL NULL and not as the
      // text null. Boolean fields become 1 or 0, and float fields are bound as doubles. The
      // indexes must stay in step with the column list in createQuery above.
      @Override
      public void bind(SupportSQLiteStatement stmt, TWXProject value) {
        // Index 1 is id, the column that remove and getProjectById match on. A null id is stored
        // as NULL here, and such a row can never be found or removed by either of those methods,
        // because id = NULL is not true in SQL.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTitleFontId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitleFontId());
        }
        // Flags are stored as integers: true becomes 1 and false becomes 0. The read paths turn
        // any nonzero value back into true. The favourite-filtered search binds the same 1 or 0,
        // so is_favourite=? matches exactly the rows saved with that flag.
        final int _tmp;
        _tmp = value.isFavourite() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // last_visit is stored as whatever Long DateTypeConverter.toLong returns for the Date;
        // when that is null the column gets NULL at index 4. The stored number is what ORDER BY
        // last_visit DESC compares in getLastVisitedProject, getLastVisitedLiveData and the search
        // without an owner.
        final Long _tmp_1 = DateTypeConverter.toLong(value.getLastVisit());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        // Column qrCodeUri at index 5 is filled from getLastRecievedUri. Every read path passes
        // qrCodeUri back into the same constructor slot, so the column name and the getter name
        // differ but always travel as a pair.
        if (value.getLastRecievedUri() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLastRecievedUri());
        }
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getMode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMode());
        }
        // json_etag and resource_etag at indexes 8 and 9 are opaque text to this class. They are
        // written and read back unchanged, and no query here compares or filters on them.
        if (value.getJsonEtag() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getJsonEtag());
        }
        if (value.getResourceEtag() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getResourceEtag());
        }
        // title at index 10 is matched with LIKE by the search queries, and two of them sort on it
        // after lower and trim. A null title is stored as NULL, and such a row can then match a
        // search only through its summary or id.
        if (value.getTitle() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTitle());
        }
        if (value.getSubscriptionType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSubscriptionType());
        }
        // summary at index 12 is the second text the search queries scan. A project with a null
        // summary can still be found when its title or id contains the term.
        if (value.getSummary() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getSummary());
        }
        if (value.getLogoUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getLogoUrl());
        }
        // The four colour values at indexes 14 to 17 are stored as plain text exactly as the
        // getters return them. No parsing or checking happens on the way in or on the way out.
        if (value.getNavBarForegroundColor() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getNavBarForegroundColor());
        }
        if (value.getNavBarBackgroundColor() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getNavBarBackgroundColor());
        }
        if (value.getNavBarTintColor() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getNavBarTintColor());
        }
        if (value.getAppTintColor() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAppTintColor());
        }
        // support_email at index 18 is nullable text kept as given. It is the last of the text run
        // that started at index 10, before the two flags at 19 and 20.
        if (value.getSupportEmail() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSupportEmail());
        }
        // prompt_for_app_store_rating and allow_social_sharing at indexes 19 and 20 use the same
        // 1-or-0 encoding as is_favourite. A primitive boolean cannot be null, so these columns
        // are always written with a value.
        final int _tmp_2;
        _tmp_2 = value.getPromptForAppStoreRating() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getAllowSocialSharing() ? 1 : 0;
        stmt.bindLong(20, _tmp_3);
        // google_analytics_key at index 21 is nullable text and is stored without change.
        if (value.getGoogleAnalyticsKey() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getGoogleAnalyticsKey());
        }
        // next_full_reload at index 22 passes through the same converter as last_visit, so both
        // date columns share one storage form. The read paths turn both back with
        // DateTypeConverter.INSTANCE.toDate.
        final Long _tmp_4 = DateTypeConverter.toLong(value.getNextFullReload());
        if (_tmp_4 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, _tmp_4);
        }
        // supported_orientations at index 23 is stored as one text value, exactly as the getter
        // returns it.
        if (value.getSupportedOrientations() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getSupportedOrientations());
        }
        if (value.getEntitlementsUrl() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getEntitlementsUrl());
        }
        if (value.getEntitlementsUrlStyle() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getEntitlementsUrlStyle());
        }
        // entitlements_auto_logout at index 26 is the only flag among the entitlement fields. The
        // surrounding entitlement values at 24, 25 and 27 to 29 are nullable text and store NULL
        // when missing.
        final int _tmp_5;
        _tmp_5 = value.getEntitlementsAutoLogout() ? 1 : 0;
        stmt.bindLong(26, _tmp_5);
        if (value.getEntitlementsLoginTitle() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getEntitlementsLoginTitle());
        }
        if (value.getEntitlementsLogoutTitle() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getEntitlementsLogoutTitle());
        }
        if (value.getEntitlementToken() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getEntitlementToken());
        }
        // title_font_size is a float widened to double by bindDouble at index 30. The reads narrow
        // it back with getFloat, so for example 17.5f is stored as 17.5 and comes back as 17.5f.
        // Every float value fits a double exactly, so the round trip loses nothing.
        stmt.bindDouble(30, value.getTitleFontSize());
        final int _tmp_6;
        _tmp_6 = value.getOfflineMode() ? 1 : 0;
        stmt.bindLong(31, _tmp_6);
        // The privacy policy button title and URL at indexes 32 and 33 are independent nullable
        // text, so either one may be stored without the other.
        if (value.getPrivacyPolicyButtonTitle() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getPrivacyPolicyButtonTitle());
        }
        if (value.getPrivacyPolicyUrl() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getPrivacyPolicyUrl());
        }
        // keep_all_data_offline at index 34 is written as 1 or 0, like offline_mode at 31 just
        // above. The two are separate columns and are read back independently.
        final int _tmp_7;
        _tmp_7 = value.getKeepAllDataOffline() ? 1 : 0;
        stmt.bindLong(34, _tmp_7);
        // The entitlement login and logout descriptions at indexes 35 and 36 are nullable text and
        // pair with the titles at 27 and 28.
        if (value.getEntitlementsLoginDescription() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getEntitlementsLoginDescription());
        }
        if (value.getEntitlementsLogoutDescription() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getEntitlementsLogoutDescription());
        }
        // The four style ids at indexes 37 to 40 are nullable text. They are stored and read back
        // unchanged, and no query in this class filters on them.
        if (value.getSearchCellStyleId() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getSearchCellStyleId());
        }
        if (value.getSearchCollectionStyleId() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getSearchCollectionStyleId());
        }
        if (value.getDownloadsCellStyleId() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getDownloadsCellStyleId());
        }
        if (value.getDownloadsCollectionStyleId() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getDownloadsCollectionStyleId());
        }
        // use_hamburger_menu at index 41 is a flag, while the menu width and height at 42 and 43
        // are floats widened to doubles. All three are written even when the flag is 0, so the
        // sizes persist whether or not the menu is used.
        final int _tmp_8;
        _tmp_8 = value.getUseHamburgerMenu() ? 1 : 0;
        stmt.bindLong(41, _tmp_8);
        stmt.bindDouble(42, value.getHamburgerMenuWidth());
        stmt.bindDouble(43, value.getHamburgerMenuHeight());
        // owner at index 44 is the value the owner=? filters compare against. A project stored
        // with a null owner is never returned by the two owner-filtered searches, because owner =
        // NULL is not true in SQL.
        if (value.getOwner() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getOwner());
        }
        final int _tmp_9;
        _tmp_9 = value.getShowUnpublished() ? 1 : 0;
        stmt.bindLong(45, _tmp_9);
        // The last placeholder is 46. After adding a field, the highest bind index here must equal
        // the number of ? marks in the INSERT, or values land in the wrong columns or an index
        // falls outside the placeholders.
        final int _tmp_10;
        _tmp_10 = value.getBlurWhenInBackground() ? 1 : 0;
        stmt.bindLong(46, _tmp_10);
      }
    };
    // Delete adapter. It matches on id alone, so any TWXProject carrying a stored id removes that
    // row, even if its other fields differ from what is stored.
    this.__deletionAdapterOfTWXProject = new EntityDeletionOrUpdateAdapter<TWXProject>(__db) {
      @Override
      public String createQuery() {
        // The only parameter is the id. The statement is reused across calls and rebound each time
        // through bind below.
        return "DELETE FROM `projects` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TWXProject value) {
        // A null id binds NULL, and id = NULL is never true in SQL. Removing a project whose id is
        // null therefore deletes nothing and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // No parameters, so the shared statement can be executed again without rebinding. clearAll
    // acquires it, runs it, and hands it back.
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row of projects goes. Once the transaction commits, Room's
        // invalidation tracking tells the paged sources and the LiveData observing projects that
        // the table changed.
        final String _query = "DELETE FROM projects";
        return _query;
      }
    };
  }

  /**
   * Stores all given projects in one transaction. Either every item is written or, if any bind or
   * execute throws, none are. An empty array writes nothing and commits an empty transaction. Each
   * item goes through INSERT OR REPLACE, so a project that clashes with a stored one replaces it
   * instead of failing.
   */
  @Override
  public void insert(final TWXProject... items) {
    // Room check that fails fast when this blocking call is made from within a suspending
    // transaction's context. Only after it passes does the method open its own transaction on the
    // calling thread.
    __db.assertNotSuspendingTransaction();
    // The transaction opens before any statement work, so the whole batch shares one commit.
    __db.beginTransaction();
    try {
      // The adapter acquires its statement, binds and executes it once per item in array order,
      // then releases it. An exception partway through stops the loop before
      // setTransactionSuccessful is reached.
      __insertionAdapterOfTWXProject.insert(items);
      // Marks the work for commit. This line is only reached when every item was written.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits when the work was marked successful and rolls back otherwise. For
      // example, if the third of five items throws, the first two are rolled back too. Running it
      // in finally means the transaction is closed on the exception path as well.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the stored row whose id equals the project's id, inside its own transaction. Nothing
   * else about the project is compared. If no row has that id, the delete affects zero rows and
   * the call still completes normally.
   */
  @Override
  public void remove(final TWXProject project) {
    // Same suspending-transaction guard as insert, applied before this method opens its own
    // blocking transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE. Its count of affected rows is discarded, so
      // callers cannot tell whether a row was actually removed.
      __deletionAdapterOfTWXProject.handle(project);
      __db.setTransactionSuccessful();
    } finally {
      // Rolls back if handle threw and commits otherwise. The finally makes sure the transaction
      // is closed on both paths.
      __db.endTransaction();
    }
  }

  /**
   * Deletes every project. The shared statement is acquired before the transaction and released
   * only after the transaction ends, so the prepared statement can be reused by the next call.
   */
  @Override
  public void clearAll() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the cached prepared statement when it is free, or a new one when another
    // caller holds it. Every acquire must be matched by the release in finally below.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete runs the DELETE. The number of removed rows it returns is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction is ended first, committing or rolling back, and only then is the statement
      // returned. Because the release is in finally, an exception in the delete still frees the
      // statement for later calls.
      __db.endTransaction();
      __preparedStmtOfClearAll.release(_stmt);
    }
  }

  /**
   * Returns a factory of paged sources over all projects. There is no ORDER BY, so row order is
   * whatever SQLite returns. The query object is acquired once here and shared by every source the
   * factory creates. Each source fetches pages of it by limit and offset and converts them with
   * convertRows.
   */
  @Override
  public DataSource.Factory<Integer, TWXProject> getDatasource() {
    final String _sql = "SELECT * FROM projects";
    // Zero arguments, so nothing is bound. The factory keeps this same RoomSQLiteQuery for as long
    // as it lives, and the query is not released in this method.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, TWXProject>() {
      // The paging library calls create for the first source and again after a source is
      // invalidated, so each call must return a new source. All of them read through the one query
      // above.
      @Override
      public LimitOffsetDataSource<TWXProject> create() {
        // false means page loads are not wrapped in a transaction. The table name projects
        // registers an observer, so any committed change to that table invalidates this source and
        // the paging library asks the factory for a new one.
        return new LimitOffsetDataSource<TWXProject>(__db, _statement, false, true, "projects") {
          // Turns one page of rows into objects. The cursor covers only the current slice, so an
          // empty page yields an empty list, never null.
          @Override
          protected List<TWXProject> convertRows(Cursor cursor) {
            // Columns are looked up by name on each page rather than by position, so the mapping
            // holds in whatever order SELECT * returns them. getColumnIndexOrThrow throws
            // IllegalArgumentException if a name is missing, for example after a column rename
            // that this mapping does not match.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_id");
            final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(cursor, "is_favourite");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(cursor, "last_visit");
            final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(cursor, "qrCodeUri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
            final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(cursor, "json_etag");
            final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(cursor, "resource_etag");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(cursor, "subscription_type");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logo_url");
            final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_foreground_color");
            final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_background_color");
            final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_tint_color");
            final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "app_tint_color");
            final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(cursor, "support_email");
            final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(cursor, "prompt_for_app_store_rating");
            final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(cursor, "allow_social_sharing");
            final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(cursor, "google_analytics_key");
            final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(cursor, "next_full_reload");
            final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(cursor, "supported_orientations");
            final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url");
            final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url_style");
            final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_auto_logout");
            final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_title");
            final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_title");
            final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(cursor, "entitlement_token");
            final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_size");
            final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(cursor, "offline_mode");
            final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_button_title");
            final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_url");
            final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(cursor, "keep_all_data_offline");
            final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_description");
            final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_description");
            final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_cell_style_id");
            final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_collection_style_id");
            final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_cell_style_id");
            final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_collection_style_id");
            final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(cursor, "use_hamburger_menu");
            final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_width");
            final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_height");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(cursor, "owner");
            final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(cursor, "show_unpublished");
            final int _cursorIndexOfBlurWhenInBackground = CursorUtil.getColumnIndexOrThrow(cursor, "blur_when_in_background");
            // Sized to the page's row count, so adding the rows never forces the list to grow.
            final List<TWXProject> _result = new ArrayList<TWXProject>(cursor.getCount());
            // moveToNext starts before the first row, so the loop visits each row of the page once
            // and stops after the last.
            while(cursor.moveToNext()) {
              final TWXProject _item;
              final String _tmpId;
              // Text columns check isNull first, so SQL NULL becomes Java null. getString is only
              // called on non-null values.
              if (cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = cursor.getString(_cursorIndexOfId);
              }
              final String _tmpTitleFontId;
              if (cursor.isNull(_cursorIndexOfTitleFontId)) {
                _tmpTitleFontId = null;
              } else {
                _tmpTitleFontId = cursor.getString(_cursorIndexOfTitleFontId);
              }
              final boolean _tmpIsFavourite;
              final int _tmp;
              // Flag columns are read as int, and any nonzero value counts as true, matching the 1
              // or 0 written by the insert adapter. These primitive columns are read without an
              // isNull check, unlike the text columns.
              _tmp = cursor.getInt(_cursorIndexOfIsFavourite);
              _tmpIsFavourite = _tmp != 0;
              final Date _tmpLastVisit;
              final Long _tmp_1;
              // The date column is read as a nullable Long, with NULL staying null.
              // DateTypeConverter.INSTANCE.toDate then turns it into the Date passed to the
              // constructor; the same converter produced the stored value in bind.
              if (cursor.isNull(_cursorIndexOfLastVisit)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getLong(_cursorIndexOfLastVisit);
              }
              _tmpLastVisit = DateTypeConverter.INSTANCE.toDate(_tmp_1);
              final String _tmpLastRecievedUri;
              // qrCodeUri fills the constructor slot for LastRecievedUri, mirroring index 5 in the
              // insert.
              if (cursor.isNull(_cursorIndexOfLastRecievedUri)) {
                _tmpLastRecievedUri = null;
              } else {
                _tmpLastRecievedUri = cursor.getString(_cursorIndexOfLastRecievedUri);
              }
              final String _tmpName;
              if (cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = cursor.getString(_cursorIndexOfName);
              }
              final String _tmpMode;
              if (cursor.isNull(_cursorIndexOfMode)) {
                _tmpMode = null;
              } else {
                _tmpMode = cursor.getString(_cursorIndexOfMode);
              }
              // The two etag columns are copied back as stored; this mapping neither compares nor
              // normalises them.
              final String _tmpJsonEtag;
              if (cursor.isNull(_cursorIndexOfJsonEtag)) {
                _tmpJsonEtag = null;
              } else {
                _tmpJsonEtag = cursor.getString(_cursorIndexOfJsonEtag);
              }
              final String _tmpResourceEtag;
              if (cursor.isNull(_cursorIndexOfResourceEtag)) {
                _tmpResourceEtag = null;
              } else {
                _tmpResourceEtag = cursor.getString(_cursorIndexOfResourceEtag);
              }
              final String _tmpTitle;
              if (cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpSubscriptionType;
              if (cursor.isNull(_cursorIndexOfSubscriptionType)) {
                _tmpSubscriptionType = null;
              } else {
                _tmpSubscriptionType = cursor.getString(_cursorIndexOfSubscriptionType);
              }
              final String _tmpSummary;
              if (cursor.isNull(_cursorIndexOfSummary)) {
                _tmpSummary = null;
              } else {
                _tmpSummary = cursor.getString(_cursorIndexOfSummary);
              }
              final String _tmpLogoUrl;
              if (cursor.isNull(_cursorIndexOfLogoUrl)) {
                _tmpLogoUrl = null;
              } else {
                _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
              }
              final String _tmpNavBarForegroundColor;
              if (cursor.isNull(_cursorIndexOfNavBarForegroundColor)) {
                _tmpNavBarForegroundColor = null;
              } else {
                _tmpNavBarForegroundColor = cursor.getString(_cursorIndexOfNavBarForegroundColor);
              }
              final String _tmpNavBarBackgroundColor;
              if (cursor.isNull(_cursorIndexOfNavBarBackgroundColor)) {
                _tmpNavBarBackgroundColor = null;
              } else {
                _tmpNavBarBackgroundColor = cursor.getString(_cursorIndexOfNavBarBackgroundColor);
              }
              final String _tmpNavBarTintColor;
              if (cursor.isNull(_cursorIndexOfNavBarTintColor)) {
                _tmpNavBarTintColor = null;
              } else {
                _tmpNavBarTintColor = cursor.getString(_cursorIndexOfNavBarTintColor);
              }
              final String _tmpAppTintColor;
              if (cursor.isNull(_cursorIndexOfAppTintColor)) {
                _tmpAppTintColor = null;
              } else {
                _tmpAppTintColor = cursor.getString(_cursorIndexOfAppTintColor);
              }
              final String _tmpSupportEmail;
              if (cursor.isNull(_cursorIndexOfSupportEmail)) {
                _tmpSupportEmail = null;
              } else {
                _tmpSupportEmail = cursor.getString(_cursorIndexOfSupportEmail);
              }
              final boolean _tmpPromptForAppStoreRating;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
              _tmpPromptForAppStoreRating = _tmp_2 != 0;
              final boolean _tmpAllowSocialSharing;
              final int _tmp_3;
              _tmp_3 = cursor.getInt(_cursorIndexOfAllowSocialSharing);
              _tmpAllowSocialSharing = _tmp_3 != 0;
              final String _tmpGoogleAnalyticsKey;
              if (cursor.isNull(_cursorIndexOfGoogleAnalyticsKey)) {
                _tmpGoogleAnalyticsKey = null;
              } else {
                _tmpGoogleAnalyticsKey = cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
              }
              final Date _tmpNextFullReload;
              final Long _tmp_4;
              if (cursor.isNull(_cursorIndexOfNextFullReload)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = cursor.getLong(_cursorIndexOfNextFullReload);
              }
              _tmpNextFullReload = DateTypeConverter.INSTANCE.toDate(_tmp_4);
              final String _tmpSupportedOrientations;
              if (cursor.isNull(_cursorIndexOfSupportedOrientations)) {
                _tmpSupportedOrientations = null;
              } else {
                _tmpSupportedOrientations = cursor.getString(_cursorIndexOfSupportedOrientations);
              }
              final String _tmpEntitlementsUrl;
              if (cursor.isNull(_cursorIndexOfEntitlementsUrl)) {
                _tmpEntitlementsUrl = null;
              } else {
                _tmpEntitlementsUrl = cursor.getString(_cursorIndexOfEntitlementsUrl);
              }
              final String _tmpEntitlementsUrlStyle;
              if (cursor.isNull(_cursorIndexOfEntitlementsUrlStyle)) {
                _tmpEntitlementsUrlStyle = null;
              } else {
                _tmpEntitlementsUrlStyle = cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
              }
              final boolean _tmpEntitlementsAutoLogout;
              final int _tmp_5;
              _tmp_5 = cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
              _tmpEntitlementsAutoLogout = _tmp_5 != 0;
              final String _tmpEntitlementsLoginTitle;
              if (cursor.isNull(_cursorIndexOfEntitlementsLoginTitle)) {
                _tmpEntitlementsLoginTitle = null;
              } else {
                _tmpEntitlementsLoginTitle = cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
              }
              final String _tmpEntitlementsLogoutTitle;
              if (cursor.isNull(_cursorIndexOfEntitlementsLogoutTitle)) {
                _tmpEntitlementsLogoutTitle = null;
              } else {
                _tmpEntitlementsLogoutTitle = cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
              }
              final String _tmpEntitlementToken;
              if (cursor.isNull(_cursorIndexOfEntitlementToken)) {
                _tmpEntitlementToken = null;
              } else {
                _tmpEntitlementToken = cursor.getString(_cursorIndexOfEntitlementToken);
              }
              // title_font_size was bound as a double and is read back with getFloat, which
              // narrows it to float.
              final float _tmpTitleFontSize;
              _tmpTitleFontSize = cursor.getFloat(_cursorIndexOfTitleFontSize);
              final boolean _tmpOfflineMode;
              final int _tmp_6;
              _tmp_6 = cursor.getInt(_cursorIndexOfOfflineMode);
              _tmpOfflineMode = _tmp_6 != 0;
              final String _tmpPrivacyPolicyButtonTitle;
              if (cursor.isNull(_cursorIndexOfPrivacyPolicyButtonTitle)) {
                _tmpPrivacyPolicyButtonTitle = null;
              } else {
                _tmpPrivacyPolicyButtonTitle = cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
              }
              final String _tmpPrivacyPolicyUrl;
              if (cursor.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
                _tmpPrivacyPolicyUrl = null;
              } else {
                _tmpPrivacyPolicyUrl = cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
              }
              final boolean _tmpKeepAllDataOffline;
              final int _tmp_7;
              _tmp_7 = cursor.getInt(_cursorIndexOfKeepAllDataOffline);
              _tmpKeepAllDataOffline = _tmp_7 != 0;
              final String _tmpEntitlementsLoginDescription;
              if (cursor.isNull(_cursorIndexOfEntitlementsLoginDescription)) {
                _tmpEntitlementsLoginDescription = null;
              } else {
                _tmpEntitlementsLoginDescription = cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
              }
              final String _tmpEntitlementsLogoutDescription;
              if (cursor.isNull(_cursorIndexOfEntitlementsLogoutDescription)) {
                _tmpEntitlementsLogoutDescription = null;
              } else {
                _tmpEntitlementsLogoutDescription = cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
              }
              final String _tmpSearchCellStyleId;
              if (cursor.isNull(_cursorIndexOfSearchCellStyleId)) {
                _tmpSearchCellStyleId = null;
              } else {
                _tmpSearchCellStyleId = cursor.getString(_cursorIndexOfSearchCellStyleId);
              }
              final String _tmpSearchCollectionStyleId;
              if (cursor.isNull(_cursorIndexOfSearchCollectionStyleId)) {
                _tmpSearchCollectionStyleId = null;
              } else {
                _tmpSearchCollectionStyleId = cursor.getString(_cursorIndexOfSearchCollectionStyleId);
              }
              final String _tmpDownloadsCellStyleId;
              if (cursor.isNull(_cursorIndexOfDownloadsCellStyleId)) {
                _tmpDownloadsCellStyleId = null;
              } else {
                _tmpDownloadsCellStyleId = cursor.getString(_cursorIndexOfDownloadsCellStyleId);
              }
              final String _tmpDownloadsCollectionStyleId;
              if (cursor.isNull(_cursorIndexOfDownloadsCollectionStyleId)) {
                _tmpDownloadsCollectionStyleId = null;
              } else {
                _tmpDownloadsCollectionStyleId = cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
              }
              final boolean _tmpUseHamburgerMenu;
              final int _tmp_8;
              _tmp_8 = cursor.getInt(_cursorIndexOfUseHamburgerMenu);
              _tmpUseHamburgerMenu = _tmp_8 != 0;
              final float _tmpHamburgerMenuWidth;
              _tmpHamburgerMenuWidth = cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
              final float _tmpHamburgerMenuHeight;
              _tmpHamburgerMenuHeight = cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
              final String _tmpOwner;
              if (cursor.isNull(_cursorIndexOfOwner)) {
                _tmpOwner = null;
              } else {
                _tmpOwner = cursor.getString(_cursorIndexOfOwner);
              }
              final boolean _tmpShowUnpublished;
              final int _tmp_9;
              _tmp_9 = cursor.getInt(_cursorIndexOfShowUnpublished);
              _tmpShowUnpublished = _tmp_9 != 0;
              final boolean _tmpBlurWhenInBackground;
              final int _tmp_10;
              _tmp_10 = cursor.getInt(_cursorIndexOfBlurWhenInBackground);
              _tmpBlurWhenInBackground = _tmp_10 != 0;
              // The constructor takes all 46 values by position, in the same order as the INSERT
              // column list. Swapping two arguments of the same type would still compile but put
              // data in the wrong fields, so the order must be checked by hand whenever fields
              // change.
              _item = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Reads every project at once into a list on the calling thread. It runs one query, walks the
   * cursor, and then closes the cursor and releases the query in finally. An empty table gives an
   * empty list. There is no ORDER BY, so the list order is whatever SQLite returns.
   */
  @Override
  public List<TWXProject> getAll() {
    final String _sql = "SELECT * FROM projects";
    // Query objects come from a pool sized by argument count. The release in finally returns this
    // one, after which it must not be used.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same guard as in the write methods. This read blocks, so it refuses to run inside a
    // suspending transaction's context.
    __db.assertNotSuspendingTransaction();
    // DBUtil.query runs the statement directly on __db. false asks for no in-memory copy of the
    // cursor, and null passes no cancellation signal, so the query cannot be cancelled from
    // outside once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The 46 indexes are resolved once before the loop and reused for every row, since every row
      // of a cursor shares one column layout.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_id");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "qrCodeUri");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "json_etag");
      final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_etag");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_type");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
      final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_foreground_color");
      final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_background_color");
      final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_tint_color");
      final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "app_tint_color");
      final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "support_email");
      final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_for_app_store_rating");
      final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_social_sharing");
      final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "google_analytics_key");
      final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(_cursor, "next_full_reload");
      final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(_cursor, "supported_orientations");
      final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url");
      final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url_style");
      final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_auto_logout");
      final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_title");
      final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_title");
      final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlement_token");
      final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_size");
      final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_mode");
      final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_button_title");
      final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_url");
      final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_all_data_offline");
      final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_description");
      final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_description");
      final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_cell_style_id");
      final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_collection_style_id");
      final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_cell_style_id");
      final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_collection_style_id");
      final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "use_hamburger_menu");
      final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_width");
      final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_height");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(_cursor, "show_unpublished");
      final int _cursorIndexOfBlurWhenInBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "blur_when_in_background");
      // Pre-sized to the total number of rows in the result.
      final List<TWXProject> _result = new ArrayList<TWXProject>(_cursor.getCount());
      // Each pass maps the current row and moves on; rows are appended in cursor order.
      while(_cursor.moveToNext()) {
        final TWXProject _item;
        final String _tmpId;
        // A NULL id is kept as null rather than replaced, so rows without an id come through as
        // they are.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpTitleFontId;
        if (_cursor.isNull(_cursorIndexOfTitleFontId)) {
          _tmpTitleFontId = null;
        } else {
          _tmpTitleFontId = _cursor.getString(_cursorIndexOfTitleFontId);
        }
        final boolean _tmpIsFavourite;
        final int _tmp;
        // Any nonzero integer reads as true, so a value such as 2 in is_favourite would still read
        // as a favourite.
        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp != 0;
        final Date _tmpLastVisit;
        final Long _tmp_1;
        // A NULL last_visit becomes a null Long. What toDate returns for null is decided by
        // DateTypeConverter.
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.INSTANCE.toDate(_tmp_1);
        final String _tmpLastRecievedUri;
        if (_cursor.isNull(_cursorIndexOfLastRecievedUri)) {
          _tmpLastRecievedUri = null;
        } else {
          _tmpLastRecievedUri = _cursor.getString(_cursorIndexOfLastRecievedUri);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpMode;
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getString(_cursorIndexOfMode);
        }
        final String _tmpJsonEtag;
        if (_cursor.isNull(_cursorIndexOfJsonEtag)) {
          _tmpJsonEtag = null;
        } else {
          _tmpJsonEtag = _cursor.getString(_cursorIndexOfJsonEtag);
        }
        final String _tmpResourceEtag;
        if (_cursor.isNull(_cursorIndexOfResourceEtag)) {
          _tmpResourceEtag = null;
        } else {
          _tmpResourceEtag = _cursor.getString(_cursorIndexOfResourceEtag);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpSubscriptionType;
        if (_cursor.isNull(_cursorIndexOfSubscriptionType)) {
          _tmpSubscriptionType = null;
        } else {
          _tmpSubscriptionType = _cursor.getString(_cursorIndexOfSubscriptionType);
        }
        final String _tmpSummary;
        if (_cursor.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null;
        } else {
          _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        }
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        final String _tmpNavBarForegroundColor;
        if (_cursor.isNull(_cursorIndexOfNavBarForegroundColor)) {
          _tmpNavBarForegroundColor = null;
        } else {
          _tmpNavBarForegroundColor = _cursor.getString(_cursorIndexOfNavBarForegroundColor);
        }
        final String _tmpNavBarBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfNavBarBackgroundColor)) {
          _tmpNavBarBackgroundColor = null;
        } else {
          _tmpNavBarBackgroundColor = _cursor.getString(_cursorIndexOfNavBarBackgroundColor);
        }
        final String _tmpNavBarTintColor;
        if (_cursor.isNull(_cursorIndexOfNavBarTintColor)) {
          _tmpNavBarTintColor = null;
        } else {
          _tmpNavBarTintColor = _cursor.getString(_cursorIndexOfNavBarTintColor);
        }
        final String _tmpAppTintColor;
        if (_cursor.isNull(_cursorIndexOfAppTintColor)) {
          _tmpAppTintColor = null;
        } else {
          _tmpAppTintColor = _cursor.getString(_cursorIndexOfAppTintColor);
        }
        final String _tmpSupportEmail;
        if (_cursor.isNull(_cursorIndexOfSupportEmail)) {
          _tmpSupportEmail = null;
        } else {
          _tmpSupportEmail = _cursor.getString(_cursorIndexOfSupportEmail);
        }
        final boolean _tmpPromptForAppStoreRating;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
        _tmpPromptForAppStoreRating = _tmp_2 != 0;
        final boolean _tmpAllowSocialSharing;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowSocialSharing);
        _tmpAllowSocialSharing = _tmp_3 != 0;
        final String _tmpGoogleAnalyticsKey;
        if (_cursor.isNull(_cursorIndexOfGoogleAnalyticsKey)) {
          _tmpGoogleAnalyticsKey = null;
        } else {
          _tmpGoogleAnalyticsKey = _cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
        }
        // next_full_reload follows the same nullable Long path and the same converter as
        // last_visit above.
        final Date _tmpNextFullReload;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfNextFullReload)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfNextFullReload);
        }
        _tmpNextFullReload = DateTypeConverter.INSTANCE.toDate(_tmp_4);
        final String _tmpSupportedOrientations;
        if (_cursor.isNull(_cursorIndexOfSupportedOrientations)) {
          _tmpSupportedOrientations = null;
        } else {
          _tmpSupportedOrientations = _cursor.getString(_cursorIndexOfSupportedOrientations);
        }
        final String _tmpEntitlementsUrl;
        if (_cursor.isNull(_cursorIndexOfEntitlementsUrl)) {
          _tmpEntitlementsUrl = null;
        } else {
          _tmpEntitlementsUrl = _cursor.getString(_cursorIndexOfEntitlementsUrl);
        }
        final String _tmpEntitlementsUrlStyle;
        if (_cursor.isNull(_cursorIndexOfEntitlementsUrlStyle)) {
          _tmpEntitlementsUrlStyle = null;
        } else {
          _tmpEntitlementsUrlStyle = _cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
        }
        final boolean _tmpEntitlementsAutoLogout;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
        _tmpEntitlementsAutoLogout = _tmp_5 != 0;
        final String _tmpEntitlementsLoginTitle;
        if (_cursor.isNull(_cursorIndexOfEntitlementsLoginTitle)) {
          _tmpEntitlementsLoginTitle = null;
        } else {
          _tmpEntitlementsLoginTitle = _cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
        }
        final String _tmpEntitlementsLogoutTitle;
        if (_cursor.isNull(_cursorIndexOfEntitlementsLogoutTitle)) {
          _tmpEntitlementsLogoutTitle = null;
        } else {
          _tmpEntitlementsLogoutTitle = _cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
        }
        final String _tmpEntitlementToken;
        if (_cursor.isNull(_cursorIndexOfEntitlementToken)) {
          _tmpEntitlementToken = null;
        } else {
          _tmpEntitlementToken = _cursor.getString(_cursorIndexOfEntitlementToken);
        }
        final float _tmpTitleFontSize;
        // Float columns are read with getFloat and no null check.
        _tmpTitleFontSize = _cursor.getFloat(_cursorIndexOfTitleFontSize);
        final boolean _tmpOfflineMode;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfOfflineMode);
        _tmpOfflineMode = _tmp_6 != 0;
        final String _tmpPrivacyPolicyButtonTitle;
        if (_cursor.isNull(_cursorIndexOfPrivacyPolicyButtonTitle)) {
          _tmpPrivacyPolicyButtonTitle = null;
        } else {
          _tmpPrivacyPolicyButtonTitle = _cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
        }
        final String _tmpPrivacyPolicyUrl;
        if (_cursor.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
          _tmpPrivacyPolicyUrl = null;
        } else {
          _tmpPrivacyPolicyUrl = _cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
        }
        final boolean _tmpKeepAllDataOffline;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfKeepAllDataOffline);
        _tmpKeepAllDataOffline = _tmp_7 != 0;
        final String _tmpEntitlementsLoginDescription;
        if (_cursor.isNull(_cursorIndexOfEntitlementsLoginDescription)) {
          _tmpEntitlementsLoginDescription = null;
        } else {
          _tmpEntitlementsLoginDescription = _cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
        }
        final String _tmpEntitlementsLogoutDescription;
        if (_cursor.isNull(_cursorIndexOfEntitlementsLogoutDescription)) {
          _tmpEntitlementsLogoutDescription = null;
        } else {
          _tmpEntitlementsLogoutDescription = _cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
        }
        final String _tmpSearchCellStyleId;
        if (_cursor.isNull(_cursorIndexOfSearchCellStyleId)) {
          _tmpSearchCellStyleId = null;
        } else {
          _tmpSearchCellStyleId = _cursor.getString(_cursorIndexOfSearchCellStyleId);
        }
        final String _tmpSearchCollectionStyleId;
        if (_cursor.isNull(_cursorIndexOfSearchCollectionStyleId)) {
          _tmpSearchCollectionStyleId = null;
        } else {
          _tmpSearchCollectionStyleId = _cursor.getString(_cursorIndexOfSearchCollectionStyleId);
        }
        final String _tmpDownloadsCellStyleId;
        if (_cursor.isNull(_cursorIndexOfDownloadsCellStyleId)) {
          _tmpDownloadsCellStyleId = null;
        } else {
          _tmpDownloadsCellStyleId = _cursor.getString(_cursorIndexOfDownloadsCellStyleId);
        }
        final String _tmpDownloadsCollectionStyleId;
        if (_cursor.isNull(_cursorIndexOfDownloadsCollectionStyleId)) {
          _tmpDownloadsCollectionStyleId = null;
        } else {
          _tmpDownloadsCollectionStyleId = _cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
        }
        final boolean _tmpUseHamburgerMenu;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfUseHamburgerMenu);
        _tmpUseHamburgerMenu = _tmp_8 != 0;
        final float _tmpHamburgerMenuWidth;
        _tmpHamburgerMenuWidth = _cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
        final float _tmpHamburgerMenuHeight;
        _tmpHamburgerMenuHeight = _cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
        final String _tmpOwner;
        if (_cursor.isNull(_cursorIndexOfOwner)) {
          _tmpOwner = null;
        } else {
          _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        }
        final boolean _tmpShowUnpublished;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfShowUnpublished);
        _tmpShowUnpublished = _tmp_9 != 0;
        final boolean _tmpBlurWhenInBackground;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfBlurWhenInBackground);
        _tmpBlurWhenInBackground = _tmp_10 != 0;
        // Builds each object from the 46 values in constructor order and appends it, so the list
        // order follows cursor order.
        _item = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor frees its resources, and releasing the statement returns it to the
      // pool. Both run even when mapping throws, for example on a missing column.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Paged search within one owner's projects for a given favourite flag. A row matches when owner
   * equals owner, is_favourite equals the flag as 1 or 0, and searchquery occurs anywhere in
   * title, summary or id. Results are sorted by title, ignoring case and surrounding spaces. All
   * five parameters are bound once here, so a new search term needs a new factory.
   */
  @Override
  public DataSource.Factory<Integer, TWXProject> searchDatasource(final String owner,
      final boolean isFavorite, final String searchquery) {
    // '%' || ? || '%' wraps the term so LIKE finds it anywhere. With the term news, a title Daily
    // News matches, because SQLite's LIKE ignores ASCII case by default. The term is not escaped,
    // so % and _ inside it act as LIKE wildcards. A null term makes the pattern NULL, and no row
    // matches. lower(trim(title)) sorts ' beta' after 'Alpha'; a NULL title sorts first in
    // ascending order.
    final String _sql = "SELECT * FROM projects p WHERE owner=? AND (title LIKE '%' || ? || '%' OR summary LIKE '%' || ? || '%' OR id LIKE '%' || ? || '%')  AND is_favourite=? ORDER BY lower(trim(title)) ASC";
    // Five placeholders: owner, the search term three times, then the flag. acquire sizes the
    // query for them.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // Index 1 is owner. A null owner binds NULL, and owner = NULL is never true, so the search
    // then returns no rows at all.
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    // Indexes 2 to 4 receive the same term, one per LIKE branch. Each ? is a separate parameter,
    // even though all three carry the same value.
    _argIndex = 2;
    if (searchquery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchquery);
    }
    _argIndex = 3;
    if (searchquery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchquery);
    }
    _argIndex = 4;
    if (searchquery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchquery);
    }
    // Index 5 is the flag as 1 or 0, the encoding the insert adapter stores. isFavorite false
    // therefore limits results to non-favourites; it does not remove the filter.
    _argIndex = 5;
    final int _tmp;
    _tmp = isFavorite ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    // Every source created from this factory reuses the statement bound above. After a table
    // change, invalidation re-runs the same search with the same values.
    return new DataSource.Factory<Integer, TWXProject>() {
      @Override
      public LimitOffsetDataSource<TWXProject> create() {
        // Same wiring as the unfiltered factory: page loads are not wrapped in a transaction, and
        // any change to projects invalidates the source, even a change to rows outside this
        // search.
        return new LimitOffsetDataSource<TWXProject>(__db, _statement, false, true, "projects") {
          // The row mapping matches the other read paths column for column, so a project looks the
          // same whether it comes from a search or a full read.
          @Override
          protected List<TWXProject> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_id");
            final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(cursor, "is_favourite");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(cursor, "last_visit");
            final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(cursor, "qrCodeUri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
            final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(cursor, "json_etag");
            final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(cursor, "resource_etag");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(cursor, "subscription_type");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logo_url");
            final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_foreground_color");
            final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_background_color");
            final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_tint_color");
            final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "app_tint_color");
            final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(cursor, "support_email");
            final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(cursor, "prompt_for_app_store_rating");
            final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(cursor, "allow_social_sharing");
            final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(cursor, "google_analytics_key");
            final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(cursor, "next_full_reload");
            final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(cursor, "supported_orientations");
            final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url");
            final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url_style");
            final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_auto_logout");
            final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_title");
            final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_title");
            final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(cursor, "entitlement_token");
            final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_size");
            final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(cursor, "offline_mode");
            final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_button_title");
            final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_url");
            final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(cursor, "keep_all_data_offline");
            final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_description");
            final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_description");
            final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_cell_style_id");
            final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_collection_style_id");
            final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_cell_style_id");
            final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_collection_style_id");
            final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(cursor, "use_hamburger_menu");
            final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_width");
            final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_height");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(cursor, "owner");
            final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(cursor, "show_unpublished");
            final int _cursorIndexOfBlurWhenInBackground = CursorUtil.getColumnIndexOrThrow(cursor, "blur_when_in_background");
            // One page of matches, in the lower(trim(title)) order of the query. Pages are cut
            // from that order by limit and offset.
            final List<TWXProject> _result = new ArrayList<TWXProject>(cursor.getCount());
            while(cursor.moveToNext()) {
              final TWXProject _item;
              final String _tmpId;
              if (cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = cursor.getString(_cursorIndexOfId);
              }
              final String _tmpTitleFontId;
              if (cursor.isNull(_cursorIndexOfTitleFontId)) {
                _tmpTitleFontId = null;
              } else {
                _tmpTitleFontId = cursor.getString(_cursorIndexOfTitleFontId);
              }
              final boolean _tmpIsFavourite;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfIsFavourite);
              _tmpIsFavourite = _tmp_1 != 0;
              final Date _tmpLastVisit;
              final Long _tmp_2;
              if (cursor.isNull(_cursorIndexOfLastVisit)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = cursor.getLong(_cursorIndexOfLastVisit);
              }
              // lastVisit is only read into the object here; this search sorts by title, not by
              // this value.
              _tmpLastVisit = DateTypeConverter.INSTANCE.toDate(_tmp_2);
              final String _tmpLastRecievedUri;
              if (cursor.isNull(_cursorIndexOfLastRecievedUri)) {
                _tmpLastRecievedUri = null;
              } else {
                _tmpLastRecievedUri = cursor.getString(_cursorIndexOfLastRecievedUri);
              }
              final String _tmpName;
              if (cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = cursor.getString(_cursorIndexOfName);
              }
              final String _tmpMode;
              if (cursor.isNull(_cursorIndexOfMode)) {
                _tmpMode = null;
              } else {
                _tmpMode = cursor.getString(_cursorIndexOfMode);
              }
              final String _tmpJsonEtag;
              if (cursor.isNull(_cursorIndexOfJsonEtag)) {
                _tmpJsonEtag = null;
              } else {
                _tmpJsonEtag = cursor.getString(_cursorIndexOfJsonEtag);
              }
              final String _tmpResourceEtag;
              if (cursor.isNull(_cursorIndexOfResourceEtag)) {
                _tmpResourceEtag = null;
              } else {
                _tmpResourceEtag = cursor.getString(_cursorIndexOfResourceEtag);
              }
              final String _tmpTitle;
              if (cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpSubscriptionType;
              if (cursor.isNull(_cursorIndexOfSubscriptionType)) {
                _tmpSubscriptionType = null;
              } else {
                _tmpSubscriptionType = cursor.getString(_cursorIndexOfSubscriptionType);
              }
              final String _tmpSummary;
              if (cursor.isNull(_cursorIndexOfSummary)) {
                _tmpSummary = null;
              } else {
                _tmpSummary = cursor.getString(_cursorIndexOfSummary);
              }
              final String _tmpLogoUrl;
              if (cursor.isNull(_cursorIndexOfLogoUrl)) {
                _tmpLogoUrl = null;
              } else {
                _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
              }
              final String _tmpNavBarForegroundColor;
              if (cursor.isNull(_cursorIndexOfNavBarForegroundColor)) {
                _tmpNavBarForegroundColor = null;
              } else {
                _tmpNavBarForegroundColor = cursor.getString(_cursorIndexOfNavBarForegroundColor);
              }
              final String _tmpNavBarBackgroundColor;
              if (cursor.isNull(_cursorIndexOfNavBarBackgroundColor)) {
                _tmpNavBarBackgroundColor = null;
              } else {
                _tmpNavBarBackgroundColor = cursor.getString(_cursorIndexOfNavBarBackgroundColor);
              }
              final String _tmpNavBarTintColor;
              if (cursor.isNull(_cursorIndexOfNavBarTintColor)) {
                _tmpNavBarTintColor = null;
              } else {
                _tmpNavBarTintColor = cursor.getString(_cursorIndexOfNavBarTintColor);
              }
              final String _tmpAppTintColor;
              if (cursor.isNull(_cursorIndexOfAppTintColor)) {
                _tmpAppTintColor = null;
              } else {
                _tmpAppTintColor = cursor.getString(_cursorIndexOfAppTintColor);
              }
              final String _tmpSupportEmail;
              if (cursor.isNull(_cursorIndexOfSupportEmail)) {
                _tmpSupportEmail = null;
              } else {
                _tmpSupportEmail = cursor.getString(_cursorIndexOfSupportEmail);
              }
              final boolean _tmpPromptForAppStoreRating;
              final int _tmp_3;
              _tmp_3 = cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
              _tmpPromptForAppStoreRating = _tmp_3 != 0;
              final boolean _tmpAllowSocialSharing;
              final int _tmp_4;
              _tmp_4 = cursor.getInt(_cursorIndexOfAllowSocialSharing);
              _tmpAllowSocialSharing = _tmp_4 != 0;
              final String _tmpGoogleAnalyticsKey;
              if (cursor.isNull(_cursorIndexOfGoogleAnalyticsKey)) {
                _tmpGoogleAnalyticsKey = null;
              } else {
                _tmpGoogleAnalyticsKey = cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
              }
              final Date _tmpNextFullReload;
              final Long _tmp_5;
              if (cursor.isNull(_cursorIndexOfNextFullReload)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = cursor.getLong(_cursorIndexOfNextFullReload);
              }
              _tmpNextFullReload = DateTypeConverter.INSTANCE.toDate(_tmp_5);
              final String _tmpSupportedOrientations;
              if (cursor.isNull(_cursorIndexOfSupportedOrientations)) {
                _tmpSupportedOrientations = null;
              } else {
                _tmpSupportedOrientations = cursor.getString(_cursorIndexOfSupportedOrientations);
              }
              final String _tmpEntitlementsUrl;
              if (cursor.isNull(_cursorIndexOfEntitlementsUrl)) {
                _tmpEntitlementsUrl = null;
              } else {
                _tmpEntitlementsUrl = cursor.getString(_cursorIndexOfEntitlementsUrl);
              }
              final String _tmpEntitlementsUrlStyle;
              if (cursor.isNull(_cursorIndexOfEntitlementsUrlStyle)) {
                _tmpEntitlementsUrlStyle = null;
              } else {
                _tmpEntitlementsUrlStyle = cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
              }
              final boolean _tmpEntitlementsAutoLogout;
              final int _tmp_6;
              _tmp_6 = cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
              _tmpEntitlementsAutoLogout = _tmp_6 != 0;
              final String _tmpEntitlementsLoginTitle;
              if (cursor.isNull(_cursorIndexOfEntitlementsLoginTitle)) {
                _tmpEntitlementsLoginTitle = null;
              } else {
                _tmpEntitlementsLoginTitle = cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
              }
              final String _tmpEntitlementsLogoutTitle;
              if (cursor.isNull(_cursorIndexOfEntitlementsLogoutTitle)) {
                _tmpEntitlementsLogoutTitle = null;
              } else {
                _tmpEntitlementsLogoutTitle = cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
              }
              final String _tmpEntitlementToken;
              if (cursor.isNull(_cursorIndexOfEntitlementToken)) {
                _tmpEntitlementToken = null;
              } else {
                _tmpEntitlementToken = cursor.getString(_cursorIndexOfEntitlementToken);
              }
              final float _tmpTitleFontSize;
              _tmpTitleFontSize = cursor.getFloat(_cursorIndexOfTitleFontSize);
              final boolean _tmpOfflineMode;
              final int _tmp_7;
              _tmp_7 = cursor.getInt(_cursorIndexOfOfflineMode);
              _tmpOfflineMode = _tmp_7 != 0;
              final String _tmpPrivacyPolicyButtonTitle;
              if (cursor.isNull(_cursorIndexOfPrivacyPolicyButtonTitle)) {
                _tmpPrivacyPolicyButtonTitle = null;
              } else {
                _tmpPrivacyPolicyButtonTitle = cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
              }
              final String _tmpPrivacyPolicyUrl;
              if (cursor.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
                _tmpPrivacyPolicyUrl = null;
              } else {
                _tmpPrivacyPolicyUrl = cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
              }
              final boolean _tmpKeepAllDataOffline;
              final int _tmp_8;
              _tmp_8 = cursor.getInt(_cursorIndexOfKeepAllDataOffline);
              _tmpKeepAllDataOffline = _tmp_8 != 0;
              final String _tmpEntitlementsLoginDescription;
              if (cursor.isNull(_cursorIndexOfEntitlementsLoginDescription)) {
                _tmpEntitlementsLoginDescription = null;
              } else {
                _tmpEntitlementsLoginDescription = cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
              }
              final String _tmpEntitlementsLogoutDescription;
              if (cursor.isNull(_cursorIndexOfEntitlementsLogoutDescription)) {
                _tmpEntitlementsLogoutDescription = null;
              } else {
                _tmpEntitlementsLogoutDescription = cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
              }
              final String _tmpSearchCellStyleId;
              if (cursor.isNull(_cursorIndexOfSearchCellStyleId)) {
                _tmpSearchCellStyleId = null;
              } else {
                _tmpSearchCellStyleId = cursor.getString(_cursorIndexOfSearchCellStyleId);
              }
              final String _tmpSearchCollectionStyleId;
              if (cursor.isNull(_cursorIndexOfSearchCollectionStyleId)) {
                _tmpSearchCollectionStyleId = null;
              } else {
                _tmpSearchCollectionStyleId = cursor.getString(_cursorIndexOfSearchCollectionStyleId);
              }
              final String _tmpDownloadsCellStyleId;
              if (cursor.isNull(_cursorIndexOfDownloadsCellStyleId)) {
                _tmpDownloadsCellStyleId = null;
              } else {
                _tmpDownloadsCellStyleId = cursor.getString(_cursorIndexOfDownloadsCellStyleId);
              }
              final String _tmpDownloadsCollectionStyleId;
              if (cursor.isNull(_cursorIndexOfDownloadsCollectionStyleId)) {
                _tmpDownloadsCollectionStyleId = null;
              } else {
                _tmpDownloadsCollectionStyleId = cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
              }
              final boolean _tmpUseHamburgerMenu;
              final int _tmp_9;
              _tmp_9 = cursor.getInt(_cursorIndexOfUseHamburgerMenu);
              _tmpUseHamburgerMenu = _tmp_9 != 0;
              final float _tmpHamburgerMenuWidth;
              _tmpHamburgerMenuWidth = cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
              final float _tmpHamburgerMenuHeight;
              _tmpHamburgerMenuHeight = cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
              final String _tmpOwner;
              if (cursor.isNull(_cursorIndexOfOwner)) {
                _tmpOwner = null;
              } else {
                _tmpOwner = cursor.getString(_cursorIndexOfOwner);
              }
              final boolean _tmpShowUnpublished;
              final int _tmp_10;
              _tmp_10 = cursor.getInt(_cursorIndexOfShowUnpublished);
              _tmpShowUnpublished = _tmp_10 != 0;
              final boolean _tmpBlurWhenInBackground;
              final int _tmp_11;
              _tmp_11 = cursor.getInt(_cursorIndexOfBlurWhenInBackground);
              _tmpBlurWhenInBackground = _tmp_11 != 0;
              // Constructor arguments come in the same 46-value order used everywhere else in this
              // class.
              _item = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Paged search across every owner, with no favourite filter. A row matches when the term occurs
   * in its title, summary or id. Results come most recent visit first, ordered by last_visit DESC.
   * Three parameters, all the same term, are bound once when the factory is built.
   */
  @Override
  public DataSource.Factory<Integer, TWXProject> searchDatasource(final String searchquery) {
    // DESC puts the largest stored last_visit first. SQLite treats NULL as the smallest value, so
    // projects never visited appear after all visited ones. With last_visit values 300, NULL and
    // 500, the order is 500, 300, then the NULL row. The extra spaces before ORDER BY have no
    // effect.
    final String _sql = "SELECT * FROM projects p WHERE (title LIKE '%' || ? || '%' OR summary LIKE '%' || ? || '%' OR id LIKE '%' || ? || '%')   ORDER BY  last_visit DESC";
    // Three placeholders, one per LIKE branch.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null searchquery binds NULL into all three patterns. Each LIKE then yields NULL, so the
    // WHERE clause is never true and every page is empty.
    if (searchquery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchquery);
    }
    _argIndex = 2;
    if (searchquery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchquery);
    }
    _argIndex = 3;
    if (searchquery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchquery);
    }
    // With no owner filter, sources from this factory can show projects of any owner stored in the
    // table.
    return new DataSource.Factory<Integer, TWXProject>() {
      @Override
      public LimitOffsetDataSource<TWXProject> create() {
        // Invalidated by any committed change to projects. For example, a project saved with a
        // newer last_visit moves to the top once a new source is created.
        return new LimitOffsetDataSource<TWXProject>(__db, _statement, false, true, "projects") {
          @Override
          protected List<TWXProject> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_id");
            final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(cursor, "is_favourite");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(cursor, "last_visit");
            final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(cursor, "qrCodeUri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
            final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(cursor, "json_etag");
            final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(cursor, "resource_etag");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(cursor, "subscription_type");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logo_url");
            final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_foreground_color");
            final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_background_color");
            final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_tint_color");
            final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "app_tint_color");
            final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(cursor, "support_email");
            final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(cursor, "prompt_for_app_store_rating");
            final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(cursor, "allow_social_sharing");
            final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(cursor, "google_analytics_key");
            final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(cursor, "next_full_reload");
            final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(cursor, "supported_orientations");
            final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url");
            final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url_style");
            final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_auto_logout");
            final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_title");
            final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_title");
            final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(cursor, "entitlement_token");
            final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_size");
            final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(cursor, "offline_mode");
            final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_button_title");
            final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_url");
            final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(cursor, "keep_all_data_offline");
            final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_description");
            final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_description");
            final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_cell_style_id");
            final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_collection_style_id");
            final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_cell_style_id");
            final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_collection_style_id");
            final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(cursor, "use_hamburger_menu");
            final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_width");
            final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_height");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(cursor, "owner");
            final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(cursor, "show_unpublished");
            final int _cursorIndexOfBlurWhenInBackground = CursorUtil.getColumnIndexOrThrow(cursor, "blur_when_in_background");
            // Rows arrive in last_visit order, so each page lists the most recently visited
            // projects first.
            final List<TWXProject> _result = new ArrayList<TWXProject>(cursor.getCount());
            while(cursor.moveToNext()) {
              final TWXProject _item;
              final String _tmpId;
              if (cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = cursor.getString(_cursorIndexOfId);
              }
              final String _tmpTitleFontId;
              if (cursor.isNull(_cursorIndexOfTitleFontId)) {
                _tmpTitleFontId = null;
              } else {
                _tmpTitleFontId = cursor.getString(_cursorIndexOfTitleFontId);
              }
              final boolean _tmpIsFavourite;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfIsFavourite);
              _tmpIsFavourite = _tmp != 0;
              final Date _tmpLastVisit;
              final Long _tmp_1;
              if (cursor.isNull(_cursorIndexOfLastVisit)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getLong(_cursorIndexOfLastVisit);
              }
              // The converted Date is the value that was sorted on, but the comparison happened in
              // SQL on the stored numbers, not on Date objects.
              _tmpLastVisit = DateTypeConverter.INSTANCE.toDate(_tmp_1);
              final String _tmpLastRecievedUri;
              if (cursor.isNull(_cursorIndexOfLastRecievedUri)) {
                _tmpLastRecievedUri = null;
              } else {
                _tmpLastRecievedUri = cursor.getString(_cursorIndexOfLastRecievedUri);
              }
              final String _tmpName;
              if (cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = cursor.getString(_cursorIndexOfName);
              }
              final String _tmpMode;
              if (cursor.isNull(_cursorIndexOfMode)) {
                _tmpMode = null;
              } else {
                _tmpMode = cursor.getString(_cursorIndexOfMode);
              }
              final String _tmpJsonEtag;
              if (cursor.isNull(_cursorIndexOfJsonEtag)) {
                _tmpJsonEtag = null;
              } else {
                _tmpJsonEtag = cursor.getString(_cursorIndexOfJsonEtag);
              }
              final String _tmpResourceEtag;
              if (cursor.isNull(_cursorIndexOfResourceEtag)) {
                _tmpResourceEtag = null;
              } else {
                _tmpResourceEtag = cursor.getString(_cursorIndexOfResourceEtag);
              }
              final String _tmpTitle;
              if (cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpSubscriptionType;
              if (cursor.isNull(_cursorIndexOfSubscriptionType)) {
                _tmpSubscriptionType = null;
              } else {
                _tmpSubscriptionType = cursor.getString(_cursorIndexOfSubscriptionType);
              }
              final String _tmpSummary;
              if (cursor.isNull(_cursorIndexOfSummary)) {
                _tmpSummary = null;
              } else {
                _tmpSummary = cursor.getString(_cursorIndexOfSummary);
              }
              final String _tmpLogoUrl;
              if (cursor.isNull(_cursorIndexOfLogoUrl)) {
                _tmpLogoUrl = null;
              } else {
                _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
              }
              final String _tmpNavBarForegroundColor;
              if (cursor.isNull(_cursorIndexOfNavBarForegroundColor)) {
                _tmpNavBarForegroundColor = null;
              } else {
                _tmpNavBarForegroundColor = cursor.getString(_cursorIndexOfNavBarForegroundColor);
              }
              final String _tmpNavBarBackgroundColor;
              if (cursor.isNull(_cursorIndexOfNavBarBackgroundColor)) {
                _tmpNavBarBackgroundColor = null;
              } else {
                _tmpNavBarBackgroundColor = cursor.getString(_cursorIndexOfNavBarBackgroundColor);
              }
              final String _tmpNavBarTintColor;
              if (cursor.isNull(_cursorIndexOfNavBarTintColor)) {
                _tmpNavBarTintColor = null;
              } else {
                _tmpNavBarTintColor = cursor.getString(_cursorIndexOfNavBarTintColor);
              }
              final String _tmpAppTintColor;
              if (cursor.isNull(_cursorIndexOfAppTintColor)) {
                _tmpAppTintColor = null;
              } else {
                _tmpAppTintColor = cursor.getString(_cursorIndexOfAppTintColor);
              }
              final String _tmpSupportEmail;
              if (cursor.isNull(_cursorIndexOfSupportEmail)) {
                _tmpSupportEmail = null;
              } else {
                _tmpSupportEmail = cursor.getString(_cursorIndexOfSupportEmail);
              }
              final boolean _tmpPromptForAppStoreRating;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
              _tmpPromptForAppStoreRating = _tmp_2 != 0;
              final boolean _tmpAllowSocialSharing;
              final int _tmp_3;
              _tmp_3 = cursor.getInt(_cursorIndexOfAllowSocialSharing);
              _tmpAllowSocialSharing = _tmp_3 != 0;
              final String _tmpGoogleAnalyticsKey;
              if (cursor.isNull(_cursorIndexOfGoogleAnalyticsKey)) {
                _tmpGoogleAnalyticsKey = null;
              } else {
                _tmpGoogleAnalyticsKey = cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
              }
              final Date _tmpNextFullReload;
              final Long _tmp_4;
              if (cursor.isNull(_cursorIndexOfNextFullReload)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = cursor.getLong(_cursorIndexOfNextFullReload);
              }
              _tmpNextFullReload = DateTypeConverter.INSTANCE.toDate(_tmp_4);
              final String _tmpSupportedOrientations;
              if (cursor.isNull(_cursorIndexOfSupportedOrientations)) {
                _tmpSupportedOrientations = null;
              } else {
                _tmpSupportedOrientations = cursor.getString(_cursorIndexOfSupportedOrientations);
              }
              final String _tmpEntitlementsUrl;
              if (cursor.isNull(_cursorIndexOfEntitlementsUrl)) {
                _tmpEntitlementsUrl = null;
              } else {
                _tmpEntitlementsUrl = cursor.getString(_cursorIndexOfEntitlementsUrl);
              }
              final String _tmpEntitlementsUrlStyle;
              if (cursor.isNull(_cursorIndexOfEntitlementsUrlStyle)) {
                _tmpEntitlementsUrlStyle = null;
              } else {
                _tmpEntitlementsUrlStyle = cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
              }
              final boolean _tmpEntitlementsAutoLogout;
              final int _tmp_5;
              _tmp_5 = cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
              _tmpEntitlementsAutoLogout = _tmp_5 != 0;
              final String _tmpEntitlementsLoginTitle;
              if (cursor.isNull(_cursorIndexOfEntitlementsLoginTitle)) {
                _tmpEntitlementsLoginTitle = null;
              } else {
                _tmpEntitlementsLoginTitle = cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
              }
              final String _tmpEntitlementsLogoutTitle;
              if (cursor.isNull(_cursorIndexOfEntitlementsLogoutTitle)) {
                _tmpEntitlementsLogoutTitle = null;
              } else {
                _tmpEntitlementsLogoutTitle = cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
              }
              final String _tmpEntitlementToken;
              if (cursor.isNull(_cursorIndexOfEntitlementToken)) {
                _tmpEntitlementToken = null;
              } else {
                _tmpEntitlementToken = cursor.getString(_cursorIndexOfEntitlementToken);
              }
              final float _tmpTitleFontSize;
              _tmpTitleFontSize = cursor.getFloat(_cursorIndexOfTitleFontSize);
              final boolean _tmpOfflineMode;
              final int _tmp_6;
              _tmp_6 = cursor.getInt(_cursorIndexOfOfflineMode);
              _tmpOfflineMode = _tmp_6 != 0;
              final String _tmpPrivacyPolicyButtonTitle;
              if (cursor.isNull(_cursorIndexOfPrivacyPolicyButtonTitle)) {
                _tmpPrivacyPolicyButtonTitle = null;
              } else {
                _tmpPrivacyPolicyButtonTitle = cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
              }
              final String _tmpPrivacyPolicyUrl;
              if (cursor.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
                _tmpPrivacyPolicyUrl = null;
              } else {
                _tmpPrivacyPolicyUrl = cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
              }
              final boolean _tmpKeepAllDataOffline;
              final int _tmp_7;
              _tmp_7 = cursor.getInt(_cursorIndexOfKeepAllDataOffline);
              _tmpKeepAllDataOffline = _tmp_7 != 0;
              final String _tmpEntitlementsLoginDescription;
              if (cursor.isNull(_cursorIndexOfEntitlementsLoginDescription)) {
                _tmpEntitlementsLoginDescription = null;
              } else {
                _tmpEntitlementsLoginDescription = cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
              }
              final String _tmpEntitlementsLogoutDescription;
              if (cursor.isNull(_cursorIndexOfEntitlementsLogoutDescription)) {
                _tmpEntitlementsLogoutDescription = null;
              } else {
                _tmpEntitlementsLogoutDescription = cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
              }
              final String _tmpSearchCellStyleId;
              if (cursor.isNull(_cursorIndexOfSearchCellStyleId)) {
                _tmpSearchCellStyleId = null;
              } else {
                _tmpSearchCellStyleId = cursor.getString(_cursorIndexOfSearchCellStyleId);
              }
              final String _tmpSearchCollectionStyleId;
              if (cursor.isNull(_cursorIndexOfSearchCollectionStyleId)) {
                _tmpSearchCollectionStyleId = null;
              } else {
                _tmpSearchCollectionStyleId = cursor.getString(_cursorIndexOfSearchCollectionStyleId);
              }
              final String _tmpDownloadsCellStyleId;
              if (cursor.isNull(_cursorIndexOfDownloadsCellStyleId)) {
                _tmpDownloadsCellStyleId = null;
              } else {
                _tmpDownloadsCellStyleId = cursor.getString(_cursorIndexOfDownloadsCellStyleId);
              }
              final String _tmpDownloadsCollectionStyleId;
              if (cursor.isNull(_cursorIndexOfDownloadsCollectionStyleId)) {
                _tmpDownloadsCollectionStyleId = null;
              } else {
                _tmpDownloadsCollectionStyleId = cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
              }
              final boolean _tmpUseHamburgerMenu;
              final int _tmp_8;
              _tmp_8 = cursor.getInt(_cursorIndexOfUseHamburgerMenu);
              _tmpUseHamburgerMenu = _tmp_8 != 0;
              final float _tmpHamburgerMenuWidth;
              _tmpHamburgerMenuWidth = cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
              final float _tmpHamburgerMenuHeight;
              _tmpHamburgerMenuHeight = cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
              final String _tmpOwner;
              if (cursor.isNull(_cursorIndexOfOwner)) {
                _tmpOwner = null;
              } else {
                _tmpOwner = cursor.getString(_cursorIndexOfOwner);
              }
              final boolean _tmpShowUnpublished;
              final int _tmp_9;
              _tmp_9 = cursor.getInt(_cursorIndexOfShowUnpublished);
              _tmpShowUnpublished = _tmp_9 != 0;
              final boolean _tmpBlurWhenInBackground;
              final int _tmp_10;
              _tmp_10 = cursor.getInt(_cursorIndexOfBlurWhenInBackground);
              _tmpBlurWhenInBackground = _tmp_10 != 0;
              // Same positional construction as the other mapping blocks; a field added to the
              // entity must be added at the matching position here too.
              _item = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Paged search within one owner, whatever the favourite flag. It uses the same pattern and title
   * sort as the three-argument variant, without the is_favourite condition. Four parameters are
   * bound once.
   */
  @Override
  public DataSource.Factory<Integer, TWXProject> searchDatasource(final String owner,
      final String searchquery) {
    // Example: owner u1 and term gui match a u1 project whose id contains GUI, since LIKE compares
    // ASCII letters without regard to case. A u2 project with the same title is excluded by
    // owner=?.
    final String _sql = "SELECT * FROM projects p WHERE owner=? AND (title LIKE '%' || ? || '%' OR summary LIKE '%' || ? || '%' OR id LIKE '%' || ? || '%')   ORDER BY  lower(trim(title)) ASC";
    // Four placeholders: owner first, then the term once for each LIKE branch.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // A null owner binds NULL here as well, so no row passes owner=? and the pages stay empty.
    if (owner == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, owner);
    }
    // Indexes 2, 3 and 4 get the same term, for title, summary and id in that order.
    _argIndex = 2;
    if (searchquery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchquery);
    }
    _argIndex = 3;
    if (searchquery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchquery);
    }
    _argIndex = 4;
    if (searchquery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchquery);
    }
    // The bound statement is captured by the factory and shared by every source it creates.
    return new DataSource.Factory<Integer, TWXProject>() {
      @Override
      public LimitOffsetDataSource<TWXProject> create() {
        // Observes projects, so edits to any project, including one owned by someone else,
        // invalidate the current source.
        return new LimitOffsetDataSource<TWXProject>(__db, _statement, false, true, "projects") {
          @Override
          protected List<TWXProject> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_id");
            final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(cursor, "is_favourite");
            final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(cursor, "last_visit");
            final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(cursor, "qrCodeUri");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
            final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(cursor, "json_etag");
            final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(cursor, "resource_etag");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(cursor, "subscription_type");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(cursor, "summary");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logo_url");
            final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_foreground_color");
            final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_background_color");
            final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "nav_bar_tint_color");
            final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(cursor, "app_tint_color");
            final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(cursor, "support_email");
            final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(cursor, "prompt_for_app_store_rating");
            final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(cursor, "allow_social_sharing");
            final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(cursor, "google_analytics_key");
            final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(cursor, "next_full_reload");
            final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(cursor, "supported_orientations");
            final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url");
            final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_url_style");
            final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_auto_logout");
            final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_title");
            final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_title");
            final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(cursor, "entitlement_token");
            final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(cursor, "title_font_size");
            final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(cursor, "offline_mode");
            final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_button_title");
            final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(cursor, "privacy_policy_url");
            final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(cursor, "keep_all_data_offline");
            final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_login_description");
            final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(cursor, "entitlements_logout_description");
            final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_cell_style_id");
            final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "search_collection_style_id");
            final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_cell_style_id");
            final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(cursor, "downloads_collection_style_id");
            final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(cursor, "use_hamburger_menu");
            final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_width");
            final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(cursor, "hamburger_menu_height");
            final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(cursor, "owner");
            final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(cursor, "show_unpublished");
            final int _cursorIndexOfBlurWhenInBackground = CursorUtil.getColumnIndexOrThrow(cursor, "blur_when_in_background");
            // A page in title order, restricted to the bound owner.
            final List<TWXProject> _result = new ArrayList<TWXProject>(cursor.getCount());
            while(cursor.moveToNext()) {
              final TWXProject _item;
              final String _tmpId;
              if (cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = cursor.getString(_cursorIndexOfId);
              }
              final String _tmpTitleFontId;
              if (cursor.isNull(_cursorIndexOfTitleFontId)) {
                _tmpTitleFontId = null;
              } else {
                _tmpTitleFontId = cursor.getString(_cursorIndexOfTitleFontId);
              }
              final boolean _tmpIsFavourite;
              final int _tmp;
              // Favourite status is read back per row, since this variant does not filter on it
              // and both values can appear.
              _tmp = cursor.getInt(_cursorIndexOfIsFavourite);
              _tmpIsFavourite = _tmp != 0;
              final Date _tmpLastVisit;
              final Long _tmp_1;
              if (cursor.isNull(_cursorIndexOfLastVisit)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = cursor.getLong(_cursorIndexOfLastVisit);
              }
              _tmpLastVisit = DateTypeConverter.INSTANCE.toDate(_tmp_1);
              final String _tmpLastRecievedUri;
              if (cursor.isNull(_cursorIndexOfLastRecievedUri)) {
                _tmpLastRecievedUri = null;
              } else {
                _tmpLastRecievedUri = cursor.getString(_cursorIndexOfLastRecievedUri);
              }
              final String _tmpName;
              if (cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = cursor.getString(_cursorIndexOfName);
              }
              final String _tmpMode;
              if (cursor.isNull(_cursorIndexOfMode)) {
                _tmpMode = null;
              } else {
                _tmpMode = cursor.getString(_cursorIndexOfMode);
              }
              final String _tmpJsonEtag;
              if (cursor.isNull(_cursorIndexOfJsonEtag)) {
                _tmpJsonEtag = null;
              } else {
                _tmpJsonEtag = cursor.getString(_cursorIndexOfJsonEtag);
              }
              final String _tmpResourceEtag;
              if (cursor.isNull(_cursorIndexOfResourceEtag)) {
                _tmpResourceEtag = null;
              } else {
                _tmpResourceEtag = cursor.getString(_cursorIndexOfResourceEtag);
              }
              final String _tmpTitle;
              if (cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              }
              final String _tmpSubscriptionType;
              if (cursor.isNull(_cursorIndexOfSubscriptionType)) {
                _tmpSubscriptionType = null;
              } else {
                _tmpSubscriptionType = cursor.getString(_cursorIndexOfSubscriptionType);
              }
              final String _tmpSummary;
              if (cursor.isNull(_cursorIndexOfSummary)) {
                _tmpSummary = null;
              } else {
                _tmpSummary = cursor.getString(_cursorIndexOfSummary);
              }
              final String _tmpLogoUrl;
              if (cursor.isNull(_cursorIndexOfLogoUrl)) {
                _tmpLogoUrl = null;
              } else {
                _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
              }
              final String _tmpNavBarForegroundColor;
              if (cursor.isNull(_cursorIndexOfNavBarForegroundColor)) {
                _tmpNavBarForegroundColor = null;
              } else {
                _tmpNavBarForegroundColor = cursor.getString(_cursorIndexOfNavBarForegroundColor);
              }
              final String _tmpNavBarBackgroundColor;
              if (cursor.isNull(_cursorIndexOfNavBarBackgroundColor)) {
                _tmpNavBarBackgroundColor = null;
              } else {
                _tmpNavBarBackgroundColor = cursor.getString(_cursorIndexOfNavBarBackgroundColor);
              }
              final String _tmpNavBarTintColor;
              if (cursor.isNull(_cursorIndexOfNavBarTintColor)) {
                _tmpNavBarTintColor = null;
              } else {
                _tmpNavBarTintColor = cursor.getString(_cursorIndexOfNavBarTintColor);
              }
              final String _tmpAppTintColor;
              if (cursor.isNull(_cursorIndexOfAppTintColor)) {
                _tmpAppTintColor = null;
              } else {
                _tmpAppTintColor = cursor.getString(_cursorIndexOfAppTintColor);
              }
              final String _tmpSupportEmail;
              if (cursor.isNull(_cursorIndexOfSupportEmail)) {
                _tmpSupportEmail = null;
              } else {
                _tmpSupportEmail = cursor.getString(_cursorIndexOfSupportEmail);
              }
              final boolean _tmpPromptForAppStoreRating;
              final int _tmp_2;
              _tmp_2 = cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
              _tmpPromptForAppStoreRating = _tmp_2 != 0;
              final boolean _tmpAllowSocialSharing;
              final int _tmp_3;
              _tmp_3 = cursor.getInt(_cursorIndexOfAllowSocialSharing);
              _tmpAllowSocialSharing = _tmp_3 != 0;
              final String _tmpGoogleAnalyticsKey;
              if (cursor.isNull(_cursorIndexOfGoogleAnalyticsKey)) {
                _tmpGoogleAnalyticsKey = null;
              } else {
                _tmpGoogleAnalyticsKey = cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
              }
              final Date _tmpNextFullReload;
              final Long _tmp_4;
              if (cursor.isNull(_cursorIndexOfNextFullReload)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = cursor.getLong(_cursorIndexOfNextFullReload);
              }
              _tmpNextFullReload = DateTypeConverter.INSTANCE.toDate(_tmp_4);
              final String _tmpSupportedOrientations;
              if (cursor.isNull(_cursorIndexOfSupportedOrientations)) {
                _tmpSupportedOrientations = null;
              } else {
                _tmpSupportedOrientations = cursor.getString(_cursorIndexOfSupportedOrientations);
              }
              final String _tmpEntitlementsUrl;
              if (cursor.isNull(_cursorIndexOfEntitlementsUrl)) {
                _tmpEntitlementsUrl = null;
              } else {
                _tmpEntitlementsUrl = cursor.getString(_cursorIndexOfEntitlementsUrl);
              }
              final String _tmpEntitlementsUrlStyle;
              if (cursor.isNull(_cursorIndexOfEntitlementsUrlStyle)) {
                _tmpEntitlementsUrlStyle = null;
              } else {
                _tmpEntitlementsUrlStyle = cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
              }
              final boolean _tmpEntitlementsAutoLogout;
              final int _tmp_5;
              _tmp_5 = cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
              _tmpEntitlementsAutoLogout = _tmp_5 != 0;
              final String _tmpEntitlementsLoginTitle;
              if (cursor.isNull(_cursorIndexOfEntitlementsLoginTitle)) {
                _tmpEntitlementsLoginTitle = null;
              } else {
                _tmpEntitlementsLoginTitle = cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
              }
              final String _tmpEntitlementsLogoutTitle;
              if (cursor.isNull(_cursorIndexOfEntitlementsLogoutTitle)) {
                _tmpEntitlementsLogoutTitle = null;
              } else {
                _tmpEntitlementsLogoutTitle = cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
              }
              final String _tmpEntitlementToken;
              if (cursor.isNull(_cursorIndexOfEntitlementToken)) {
                _tmpEntitlementToken = null;
              } else {
                _tmpEntitlementToken = cursor.getString(_cursorIndexOfEntitlementToken);
              }
              final float _tmpTitleFontSize;
              _tmpTitleFontSize = cursor.getFloat(_cursorIndexOfTitleFontSize);
              final boolean _tmpOfflineMode;
              final int _tmp_6;
              _tmp_6 = cursor.getInt(_cursorIndexOfOfflineMode);
              _tmpOfflineMode = _tmp_6 != 0;
              final String _tmpPrivacyPolicyButtonTitle;
              if (cursor.isNull(_cursorIndexOfPrivacyPolicyButtonTitle)) {
                _tmpPrivacyPolicyButtonTitle = null;
              } else {
                _tmpPrivacyPolicyButtonTitle = cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
              }
              final String _tmpPrivacyPolicyUrl;
              if (cursor.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
                _tmpPrivacyPolicyUrl = null;
              } else {
                _tmpPrivacyPolicyUrl = cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
              }
              final boolean _tmpKeepAllDataOffline;
              final int _tmp_7;
              _tmp_7 = cursor.getInt(_cursorIndexOfKeepAllDataOffline);
              _tmpKeepAllDataOffline = _tmp_7 != 0;
              final String _tmpEntitlementsLoginDescription;
              if (cursor.isNull(_cursorIndexOfEntitlementsLoginDescription)) {
                _tmpEntitlementsLoginDescription = null;
              } else {
                _tmpEntitlementsLoginDescription = cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
              }
              final String _tmpEntitlementsLogoutDescription;
              if (cursor.isNull(_cursorIndexOfEntitlementsLogoutDescription)) {
                _tmpEntitlementsLogoutDescription = null;
              } else {
                _tmpEntitlementsLogoutDescription = cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
              }
              final String _tmpSearchCellStyleId;
              if (cursor.isNull(_cursorIndexOfSearchCellStyleId)) {
                _tmpSearchCellStyleId = null;
              } else {
                _tmpSearchCellStyleId = cursor.getString(_cursorIndexOfSearchCellStyleId);
              }
              final String _tmpSearchCollectionStyleId;
              if (cursor.isNull(_cursorIndexOfSearchCollectionStyleId)) {
                _tmpSearchCollectionStyleId = null;
              } else {
                _tmpSearchCollectionStyleId = cursor.getString(_cursorIndexOfSearchCollectionStyleId);
              }
              final String _tmpDownloadsCellStyleId;
              if (cursor.isNull(_cursorIndexOfDownloadsCellStyleId)) {
                _tmpDownloadsCellStyleId = null;
              } else {
                _tmpDownloadsCellStyleId = cursor.getString(_cursorIndexOfDownloadsCellStyleId);
              }
              final String _tmpDownloadsCollectionStyleId;
              if (cursor.isNull(_cursorIndexOfDownloadsCollectionStyleId)) {
                _tmpDownloadsCollectionStyleId = null;
              } else {
                _tmpDownloadsCollectionStyleId = cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
              }
              final boolean _tmpUseHamburgerMenu;
              final int _tmp_8;
              _tmp_8 = cursor.getInt(_cursorIndexOfUseHamburgerMenu);
              _tmpUseHamburgerMenu = _tmp_8 != 0;
              final float _tmpHamburgerMenuWidth;
              _tmpHamburgerMenuWidth = cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
              final float _tmpHamburgerMenuHeight;
              _tmpHamburgerMenuHeight = cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
              final String _tmpOwner;
              if (cursor.isNull(_cursorIndexOfOwner)) {
                _tmpOwner = null;
              } else {
                _tmpOwner = cursor.getString(_cursorIndexOfOwner);
              }
              final boolean _tmpShowUnpublished;
              final int _tmp_9;
              _tmp_9 = cursor.getInt(_cursorIndexOfShowUnpublished);
              _tmpShowUnpublished = _tmp_9 != 0;
              final boolean _tmpBlurWhenInBackground;
              final int _tmp_10;
              _tmp_10 = cursor.getInt(_cursorIndexOfBlurWhenInBackground);
              _tmpBlurWhenInBackground = _tmp_10 != 0;
              // Positional construction, identical in order to the insert column list.
              _item = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Looks up one project by exact id and returns null when there is none. It runs on the calling
   * thread. Only the first row of the cursor is read, so if several rows shared an id, only one
   * would come back.
   */
  @Override
  public TWXProject getProjectById(final String id) {
    final String _sql = "SELECT * FROM projects WHERE id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the method then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Blocking read, guarded like the other direct queries against a suspending transaction's
    // context.
    __db.assertNotSuspendingTransaction();
    // The cursor holds at most the rows with this id, and it is closed in finally whatever
    // happens.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_id");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "qrCodeUri");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "json_etag");
      final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_etag");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_type");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
      final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_foreground_color");
      final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_background_color");
      final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_tint_color");
      final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "app_tint_color");
      final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "support_email");
      final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_for_app_store_rating");
      final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_social_sharing");
      final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "google_analytics_key");
      final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(_cursor, "next_full_reload");
      final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(_cursor, "supported_orientations");
      final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url");
      final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url_style");
      final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_auto_logout");
      final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_title");
      final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_title");
      final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlement_token");
      final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_size");
      final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_mode");
      final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_button_title");
      final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_url");
      final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_all_data_offline");
      final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_description");
      final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_description");
      final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_cell_style_id");
      final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_collection_style_id");
      final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_cell_style_id");
      final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_collection_style_id");
      final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "use_hamburger_menu");
      final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_width");
      final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_height");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(_cursor, "show_unpublished");
      final int _cursorIndexOfBlurWhenInBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "blur_when_in_background");
      // Assigned on both branches below, so it is definitely set before the return.
      final TWXProject _result;
      // moveToFirst returns false on an empty result, which leads to the null return; otherwise
      // only the first row is mapped.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpTitleFontId;
        if (_cursor.isNull(_cursorIndexOfTitleFontId)) {
          _tmpTitleFontId = null;
        } else {
          _tmpTitleFontId = _cursor.getString(_cursorIndexOfTitleFontId);
        }
        final boolean _tmpIsFavourite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp != 0;
        final Date _tmpLastVisit;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.INSTANCE.toDate(_tmp_1);
        final String _tmpLastRecievedUri;
        if (_cursor.isNull(_cursorIndexOfLastRecievedUri)) {
          _tmpLastRecievedUri = null;
        } else {
          _tmpLastRecievedUri = _cursor.getString(_cursorIndexOfLastRecievedUri);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpMode;
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getString(_cursorIndexOfMode);
        }
        final String _tmpJsonEtag;
        if (_cursor.isNull(_cursorIndexOfJsonEtag)) {
          _tmpJsonEtag = null;
        } else {
          _tmpJsonEtag = _cursor.getString(_cursorIndexOfJsonEtag);
        }
        final String _tmpResourceEtag;
        if (_cursor.isNull(_cursorIndexOfResourceEtag)) {
          _tmpResourceEtag = null;
        } else {
          _tmpResourceEtag = _cursor.getString(_cursorIndexOfResourceEtag);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpSubscriptionType;
        if (_cursor.isNull(_cursorIndexOfSubscriptionType)) {
          _tmpSubscriptionType = null;
        } else {
          _tmpSubscriptionType = _cursor.getString(_cursorIndexOfSubscriptionType);
        }
        final String _tmpSummary;
        if (_cursor.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null;
        } else {
          _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        }
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        final String _tmpNavBarForegroundColor;
        if (_cursor.isNull(_cursorIndexOfNavBarForegroundColor)) {
          _tmpNavBarForegroundColor = null;
        } else {
          _tmpNavBarForegroundColor = _cursor.getString(_cursorIndexOfNavBarForegroundColor);
        }
        final String _tmpNavBarBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfNavBarBackgroundColor)) {
          _tmpNavBarBackgroundColor = null;
        } else {
          _tmpNavBarBackgroundColor = _cursor.getString(_cursorIndexOfNavBarBackgroundColor);
        }
        final String _tmpNavBarTintColor;
        if (_cursor.isNull(_cursorIndexOfNavBarTintColor)) {
          _tmpNavBarTintColor = null;
        } else {
          _tmpNavBarTintColor = _cursor.getString(_cursorIndexOfNavBarTintColor);
        }
        final String _tmpAppTintColor;
        if (_cursor.isNull(_cursorIndexOfAppTintColor)) {
          _tmpAppTintColor = null;
        } else {
          _tmpAppTintColor = _cursor.getString(_cursorIndexOfAppTintColor);
        }
        final String _tmpSupportEmail;
        if (_cursor.isNull(_cursorIndexOfSupportEmail)) {
          _tmpSupportEmail = null;
        } else {
          _tmpSupportEmail = _cursor.getString(_cursorIndexOfSupportEmail);
        }
        final boolean _tmpPromptForAppStoreRating;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
        _tmpPromptForAppStoreRating = _tmp_2 != 0;
        final boolean _tmpAllowSocialSharing;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowSocialSharing);
        _tmpAllowSocialSharing = _tmp_3 != 0;
        final String _tmpGoogleAnalyticsKey;
        if (_cursor.isNull(_cursorIndexOfGoogleAnalyticsKey)) {
          _tmpGoogleAnalyticsKey = null;
        } else {
          _tmpGoogleAnalyticsKey = _cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
        }
        final Date _tmpNextFullReload;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfNextFullReload)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfNextFullReload);
        }
        _tmpNextFullReload = DateTypeConverter.INSTANCE.toDate(_tmp_4);
        final String _tmpSupportedOrientations;
        if (_cursor.isNull(_cursorIndexOfSupportedOrientations)) {
          _tmpSupportedOrientations = null;
        } else {
          _tmpSupportedOrientations = _cursor.getString(_cursorIndexOfSupportedOrientations);
        }
        final String _tmpEntitlementsUrl;
        if (_cursor.isNull(_cursorIndexOfEntitlementsUrl)) {
          _tmpEntitlementsUrl = null;
        } else {
          _tmpEntitlementsUrl = _cursor.getString(_cursorIndexOfEntitlementsUrl);
        }
        final String _tmpEntitlementsUrlStyle;
        if (_cursor.isNull(_cursorIndexOfEntitlementsUrlStyle)) {
          _tmpEntitlementsUrlStyle = null;
        } else {
          _tmpEntitlementsUrlStyle = _cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
        }
        final boolean _tmpEntitlementsAutoLogout;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
        _tmpEntitlementsAutoLogout = _tmp_5 != 0;
        final String _tmpEntitlementsLoginTitle;
        if (_cursor.isNull(_cursorIndexOfEntitlementsLoginTitle)) {
          _tmpEntitlementsLoginTitle = null;
        } else {
          _tmpEntitlementsLoginTitle = _cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
        }
        final String _tmpEntitlementsLogoutTitle;
        if (_cursor.isNull(_cursorIndexOfEntitlementsLogoutTitle)) {
          _tmpEntitlementsLogoutTitle = null;
        } else {
          _tmpEntitlementsLogoutTitle = _cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
        }
        final String _tmpEntitlementToken;
        if (_cursor.isNull(_cursorIndexOfEntitlementToken)) {
          _tmpEntitlementToken = null;
        } else {
          _tmpEntitlementToken = _cursor.getString(_cursorIndexOfEntitlementToken);
        }
        final float _tmpTitleFontSize;
        _tmpTitleFontSize = _cursor.getFloat(_cursorIndexOfTitleFontSize);
        final boolean _tmpOfflineMode;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfOfflineMode);
        _tmpOfflineMode = _tmp_6 != 0;
        final String _tmpPrivacyPolicyButtonTitle;
        if (_cursor.isNull(_cursorIndexOfPrivacyPolicyButtonTitle)) {
          _tmpPrivacyPolicyButtonTitle = null;
        } else {
          _tmpPrivacyPolicyButtonTitle = _cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
        }
        final String _tmpPrivacyPolicyUrl;
        if (_cursor.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
          _tmpPrivacyPolicyUrl = null;
        } else {
          _tmpPrivacyPolicyUrl = _cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
        }
        final boolean _tmpKeepAllDataOffline;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfKeepAllDataOffline);
        _tmpKeepAllDataOffline = _tmp_7 != 0;
        final String _tmpEntitlementsLoginDescription;
        if (_cursor.isNull(_cursorIndexOfEntitlementsLoginDescription)) {
          _tmpEntitlementsLoginDescription = null;
        } else {
          _tmpEntitlementsLoginDescription = _cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
        }
        final String _tmpEntitlementsLogoutDescription;
        if (_cursor.isNull(_cursorIndexOfEntitlementsLogoutDescription)) {
          _tmpEntitlementsLogoutDescription = null;
        } else {
          _tmpEntitlementsLogoutDescription = _cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
        }
        final String _tmpSearchCellStyleId;
        if (_cursor.isNull(_cursorIndexOfSearchCellStyleId)) {
          _tmpSearchCellStyleId = null;
        } else {
          _tmpSearchCellStyleId = _cursor.getString(_cursorIndexOfSearchCellStyleId);
        }
        final String _tmpSearchCollectionStyleId;
        if (_cursor.isNull(_cursorIndexOfSearchCollectionStyleId)) {
          _tmpSearchCollectionStyleId = null;
        } else {
          _tmpSearchCollectionStyleId = _cursor.getString(_cursorIndexOfSearchCollectionStyleId);
        }
        final String _tmpDownloadsCellStyleId;
        if (_cursor.isNull(_cursorIndexOfDownloadsCellStyleId)) {
          _tmpDownloadsCellStyleId = null;
        } else {
          _tmpDownloadsCellStyleId = _cursor.getString(_cursorIndexOfDownloadsCellStyleId);
        }
        final String _tmpDownloadsCollectionStyleId;
        if (_cursor.isNull(_cursorIndexOfDownloadsCollectionStyleId)) {
          _tmpDownloadsCollectionStyleId = null;
        } else {
          _tmpDownloadsCollectionStyleId = _cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
        }
        final boolean _tmpUseHamburgerMenu;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfUseHamburgerMenu);
        _tmpUseHamburgerMenu = _tmp_8 != 0;
        final float _tmpHamburgerMenuWidth;
        _tmpHamburgerMenuWidth = _cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
        final float _tmpHamburgerMenuHeight;
        _tmpHamburgerMenuHeight = _cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
        final String _tmpOwner;
        if (_cursor.isNull(_cursorIndexOfOwner)) {
          _tmpOwner = null;
        } else {
          _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        }
        final boolean _tmpShowUnpublished;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfShowUnpublished);
        _tmpShowUnpublished = _tmp_9 != 0;
        final boolean _tmpBlurWhenInBackground;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfBlurWhenInBackground);
        _tmpBlurWhenInBackground = _tmp_10 != 0;
        // The single found row becomes the result.
        _result = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground);
      } else {
        // No row had that id, so null is returned instead of throwing.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool on both the found and
      // not-found paths.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the project with the largest last_visit, or null for an empty table. Rows with NULL
   * last_visit sort after all others under DESC, so one of them is returned only when no project
   * has a value. Among equal values, the row chosen is whichever SQLite returns first.
   */
  @Override
  public TWXProject getLastVisitedProject() {
    // LIMIT 1 keeps only the top row. For last_visit values 10, 40 and 25, the row with 40 is
    // returned.
    final String _sql = "SELECT * FROM projects ORDER BY last_visit DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same guard as the other blocking reads, checked before the query runs.
    __db.assertNotSuspendingTransaction();
    // Direct query with no copy of the cursor and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_id");
      final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
      final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
      final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "qrCodeUri");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
      final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "json_etag");
      final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_etag");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_type");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
      final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_foreground_color");
      final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_background_color");
      final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_tint_color");
      final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "app_tint_color");
      final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "support_email");
      final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_for_app_store_rating");
      final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_social_sharing");
      final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "google_analytics_key");
      final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(_cursor, "next_full_reload");
      final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(_cursor, "supported_orientations");
      final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url");
      final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url_style");
      final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_auto_logout");
      final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_title");
      final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_title");
      final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlement_token");
      final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_size");
      final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_mode");
      final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_button_title");
      final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_url");
      final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_all_data_offline");
      final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_description");
      final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_description");
      final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_cell_style_id");
      final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_collection_style_id");
      final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_cell_style_id");
      final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_collection_style_id");
      final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "use_hamburger_menu");
      final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_width");
      final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_height");
      final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(_cursor, "show_unpublished");
      final int _cursorIndexOfBlurWhenInBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "blur_when_in_background");
      final TWXProject _result;
      // An empty table makes moveToFirst false and the method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpTitleFontId;
        if (_cursor.isNull(_cursorIndexOfTitleFontId)) {
          _tmpTitleFontId = null;
        } else {
          _tmpTitleFontId = _cursor.getString(_cursorIndexOfTitleFontId);
        }
        final boolean _tmpIsFavourite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
        _tmpIsFavourite = _tmp != 0;
        final Date _tmpLastVisit;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastVisit)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisit);
        }
        _tmpLastVisit = DateTypeConverter.INSTANCE.toDate(_tmp_1);
        final String _tmpLastRecievedUri;
        if (_cursor.isNull(_cursorIndexOfLastRecievedUri)) {
          _tmpLastRecievedUri = null;
        } else {
          _tmpLastRecievedUri = _cursor.getString(_cursorIndexOfLastRecievedUri);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpMode;
        if (_cursor.isNull(_cursorIndexOfMode)) {
          _tmpMode = null;
        } else {
          _tmpMode = _cursor.getString(_cursorIndexOfMode);
        }
        final String _tmpJsonEtag;
        if (_cursor.isNull(_cursorIndexOfJsonEtag)) {
          _tmpJsonEtag = null;
        } else {
          _tmpJsonEtag = _cursor.getString(_cursorIndexOfJsonEtag);
        }
        final String _tmpResourceEtag;
        if (_cursor.isNull(_cursorIndexOfResourceEtag)) {
          _tmpResourceEtag = null;
        } else {
          _tmpResourceEtag = _cursor.getString(_cursorIndexOfResourceEtag);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpSubscriptionType;
        if (_cursor.isNull(_cursorIndexOfSubscriptionType)) {
          _tmpSubscriptionType = null;
        } else {
          _tmpSubscriptionType = _cursor.getString(_cursorIndexOfSubscriptionType);
        }
        final String _tmpSummary;
        if (_cursor.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null;
        } else {
          _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        }
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        final String _tmpNavBarForegroundColor;
        if (_cursor.isNull(_cursorIndexOfNavBarForegroundColor)) {
          _tmpNavBarForegroundColor = null;
        } else {
          _tmpNavBarForegroundColor = _cursor.getString(_cursorIndexOfNavBarForegroundColor);
        }
        final String _tmpNavBarBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfNavBarBackgroundColor)) {
          _tmpNavBarBackgroundColor = null;
        } else {
          _tmpNavBarBackgroundColor = _cursor.getString(_cursorIndexOfNavBarBackgroundColor);
        }
        final String _tmpNavBarTintColor;
        if (_cursor.isNull(_cursorIndexOfNavBarTintColor)) {
          _tmpNavBarTintColor = null;
        } else {
          _tmpNavBarTintColor = _cursor.getString(_cursorIndexOfNavBarTintColor);
        }
        final String _tmpAppTintColor;
        if (_cursor.isNull(_cursorIndexOfAppTintColor)) {
          _tmpAppTintColor = null;
        } else {
          _tmpAppTintColor = _cursor.getString(_cursorIndexOfAppTintColor);
        }
        final String _tmpSupportEmail;
        if (_cursor.isNull(_cursorIndexOfSupportEmail)) {
          _tmpSupportEmail = null;
        } else {
          _tmpSupportEmail = _cursor.getString(_cursorIndexOfSupportEmail);
        }
        final boolean _tmpPromptForAppStoreRating;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
        _tmpPromptForAppStoreRating = _tmp_2 != 0;
        final boolean _tmpAllowSocialSharing;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowSocialSharing);
        _tmpAllowSocialSharing = _tmp_3 != 0;
        final String _tmpGoogleAnalyticsKey;
        if (_cursor.isNull(_cursorIndexOfGoogleAnalyticsKey)) {
          _tmpGoogleAnalyticsKey = null;
        } else {
          _tmpGoogleAnalyticsKey = _cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
        }
        final Date _tmpNextFullReload;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfNextFullReload)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfNextFullReload);
        }
        _tmpNextFullReload = DateTypeConverter.INSTANCE.toDate(_tmp_4);
        final String _tmpSupportedOrientations;
        if (_cursor.isNull(_cursorIndexOfSupportedOrientations)) {
          _tmpSupportedOrientations = null;
        } else {
          _tmpSupportedOrientations = _cursor.getString(_cursorIndexOfSupportedOrientations);
        }
        final String _tmpEntitlementsUrl;
        if (_cursor.isNull(_cursorIndexOfEntitlementsUrl)) {
          _tmpEntitlementsUrl = null;
        } else {
          _tmpEntitlementsUrl = _cursor.getString(_cursorIndexOfEntitlementsUrl);
        }
        final String _tmpEntitlementsUrlStyle;
        if (_cursor.isNull(_cursorIndexOfEntitlementsUrlStyle)) {
          _tmpEntitlementsUrlStyle = null;
        } else {
          _tmpEntitlementsUrlStyle = _cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
        }
        final boolean _tmpEntitlementsAutoLogout;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
        _tmpEntitlementsAutoLogout = _tmp_5 != 0;
        final String _tmpEntitlementsLoginTitle;
        if (_cursor.isNull(_cursorIndexOfEntitlementsLoginTitle)) {
          _tmpEntitlementsLoginTitle = null;
        } else {
          _tmpEntitlementsLoginTitle = _cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
        }
        final String _tmpEntitlementsLogoutTitle;
        if (_cursor.isNull(_cursorIndexOfEntitlementsLogoutTitle)) {
          _tmpEntitlementsLogoutTitle = null;
        } else {
          _tmpEntitlementsLogoutTitle = _cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
        }
        final String _tmpEntitlementToken;
        if (_cursor.isNull(_cursorIndexOfEntitlementToken)) {
          _tmpEntitlementToken = null;
        } else {
          _tmpEntitlementToken = _cursor.getString(_cursorIndexOfEntitlementToken);
        }
        final float _tmpTitleFontSize;
        _tmpTitleFontSize = _cursor.getFloat(_cursorIndexOfTitleFontSize);
        final boolean _tmpOfflineMode;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfOfflineMode);
        _tmpOfflineMode = _tmp_6 != 0;
        final String _tmpPrivacyPolicyButtonTitle;
        if (_cursor.isNull(_cursorIndexOfPrivacyPolicyButtonTitle)) {
          _tmpPrivacyPolicyButtonTitle = null;
        } else {
          _tmpPrivacyPolicyButtonTitle = _cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
        }
        final String _tmpPrivacyPolicyUrl;
        if (_cursor.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
          _tmpPrivacyPolicyUrl = null;
        } else {
          _tmpPrivacyPolicyUrl = _cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
        }
        final boolean _tmpKeepAllDataOffline;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfKeepAllDataOffline);
        _tmpKeepAllDataOffline = _tmp_7 != 0;
        final String _tmpEntitlementsLoginDescription;
        if (_cursor.isNull(_cursorIndexOfEntitlementsLoginDescription)) {
          _tmpEntitlementsLoginDescription = null;
        } else {
          _tmpEntitlementsLoginDescription = _cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
        }
        final String _tmpEntitlementsLogoutDescription;
        if (_cursor.isNull(_cursorIndexOfEntitlementsLogoutDescription)) {
          _tmpEntitlementsLogoutDescription = null;
        } else {
          _tmpEntitlementsLogoutDescription = _cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
        }
        final String _tmpSearchCellStyleId;
        if (_cursor.isNull(_cursorIndexOfSearchCellStyleId)) {
          _tmpSearchCellStyleId = null;
        } else {
          _tmpSearchCellStyleId = _cursor.getString(_cursorIndexOfSearchCellStyleId);
        }
        final String _tmpSearchCollectionStyleId;
        if (_cursor.isNull(_cursorIndexOfSearchCollectionStyleId)) {
          _tmpSearchCollectionStyleId = null;
        } else {
          _tmpSearchCollectionStyleId = _cursor.getString(_cursorIndexOfSearchCollectionStyleId);
        }
        final String _tmpDownloadsCellStyleId;
        if (_cursor.isNull(_cursorIndexOfDownloadsCellStyleId)) {
          _tmpDownloadsCellStyleId = null;
        } else {
          _tmpDownloadsCellStyleId = _cursor.getString(_cursorIndexOfDownloadsCellStyleId);
        }
        final String _tmpDownloadsCollectionStyleId;
        if (_cursor.isNull(_cursorIndexOfDownloadsCollectionStyleId)) {
          _tmpDownloadsCollectionStyleId = null;
        } else {
          _tmpDownloadsCollectionStyleId = _cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
        }
        final boolean _tmpUseHamburgerMenu;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfUseHamburgerMenu);
        _tmpUseHamburgerMenu = _tmp_8 != 0;
        final float _tmpHamburgerMenuWidth;
        _tmpHamburgerMenuWidth = _cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
        final float _tmpHamburgerMenuHeight;
        _tmpHamburgerMenuHeight = _cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
        final String _tmpOwner;
        if (_cursor.isNull(_cursorIndexOfOwner)) {
          _tmpOwner = null;
        } else {
          _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
        }
        final boolean _tmpShowUnpublished;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfShowUnpublished);
        _tmpShowUnpublished = _tmp_9 != 0;
        final boolean _tmpBlurWhenInBackground;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfBlurWhenInBackground);
        _tmpBlurWhenInBackground = _tmp_10 != 0;
        // Maps the one top row into the result.
        _result = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground);
      } else {
        // Reached only when projects has no rows.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on every path, including when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Observable form of getLastVisitedProject. The query runs when the LiveData becomes active and
   * again after each committed change to projects while it is observed. Each run emits the mapped
   * top row, or null when the table is empty.
   */
  @Override
  public LiveData<TWXProject> getLastVisitedLiveData() {
    final String _sql = "SELECT * FROM projects ORDER BY last_visit DESC LIMIT 1";
    // Acquired once and kept for the lifetime of the LiveData, because the callable below re-runs
    // it on every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createLiveData registers an observer for projects with the invalidation tracker. false means
    // each run is not wrapped in a transaction. The callable runs off the main thread on Room's
    // query executor.
    return __db.getInvalidationTracker().createLiveData(new String[]{"projects"}, false, new Callable<TWXProject>() {
      // Runs the query afresh on each call and maps at most one row. Unlike the blocking reads, it
      // has no suspending-transaction guard.
      @Override
      public TWXProject call() throws Exception {
        // Each run opens a new cursor on the same bound statement.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitleFontId = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_id");
          final int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
          final int _cursorIndexOfLastVisit = CursorUtil.getColumnIndexOrThrow(_cursor, "last_visit");
          final int _cursorIndexOfLastRecievedUri = CursorUtil.getColumnIndexOrThrow(_cursor, "qrCodeUri");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
          final int _cursorIndexOfJsonEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "json_etag");
          final int _cursorIndexOfResourceEtag = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_etag");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSubscriptionType = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_type");
          final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_url");
          final int _cursorIndexOfNavBarForegroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_foreground_color");
          final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_background_color");
          final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "nav_bar_tint_color");
          final int _cursorIndexOfAppTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "app_tint_color");
          final int _cursorIndexOfSupportEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "support_email");
          final int _cursorIndexOfPromptForAppStoreRating = CursorUtil.getColumnIndexOrThrow(_cursor, "prompt_for_app_store_rating");
          final int _cursorIndexOfAllowSocialSharing = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_social_sharing");
          final int _cursorIndexOfGoogleAnalyticsKey = CursorUtil.getColumnIndexOrThrow(_cursor, "google_analytics_key");
          final int _cursorIndexOfNextFullReload = CursorUtil.getColumnIndexOrThrow(_cursor, "next_full_reload");
          final int _cursorIndexOfSupportedOrientations = CursorUtil.getColumnIndexOrThrow(_cursor, "supported_orientations");
          final int _cursorIndexOfEntitlementsUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url");
          final int _cursorIndexOfEntitlementsUrlStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_url_style");
          final int _cursorIndexOfEntitlementsAutoLogout = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_auto_logout");
          final int _cursorIndexOfEntitlementsLoginTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_title");
          final int _cursorIndexOfEntitlementsLogoutTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_title");
          final int _cursorIndexOfEntitlementToken = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlement_token");
          final int _cursorIndexOfTitleFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "title_font_size");
          final int _cursorIndexOfOfflineMode = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_mode");
          final int _cursorIndexOfPrivacyPolicyButtonTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_button_title");
          final int _cursorIndexOfPrivacyPolicyUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "privacy_policy_url");
          final int _cursorIndexOfKeepAllDataOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "keep_all_data_offline");
          final int _cursorIndexOfEntitlementsLoginDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_login_description");
          final int _cursorIndexOfEntitlementsLogoutDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "entitlements_logout_description");
          final int _cursorIndexOfSearchCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_cell_style_id");
          final int _cursorIndexOfSearchCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "search_collection_style_id");
          final int _cursorIndexOfDownloadsCellStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_cell_style_id");
          final int _cursorIndexOfDownloadsCollectionStyleId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads_collection_style_id");
          final int _cursorIndexOfUseHamburgerMenu = CursorUtil.getColumnIndexOrThrow(_cursor, "use_hamburger_menu");
          final int _cursorIndexOfHamburgerMenuWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_width");
          final int _cursorIndexOfHamburgerMenuHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "hamburger_menu_height");
          final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
          final int _cursorIndexOfShowUnpublished = CursorUtil.getColumnIndexOrThrow(_cursor, "show_unpublished");
          final int _cursorIndexOfBlurWhenInBackground = CursorUtil.getColumnIndexOrThrow(_cursor, "blur_when_in_background");
          final TWXProject _result;
          // With no rows, the callable yields null and the LiveData emits that value.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            final String _tmpTitleFontId;
            if (_cursor.isNull(_cursorIndexOfTitleFontId)) {
              _tmpTitleFontId = null;
            } else {
              _tmpTitleFontId = _cursor.getString(_cursorIndexOfTitleFontId);
            }
            final boolean _tmpIsFavourite;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsFavourite);
            _tmpIsFavourite = _tmp != 0;
            final Date _tmpLastVisit;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastVisit)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastVisit);
            }
            _tmpLastVisit = DateTypeConverter.INSTANCE.toDate(_tmp_1);
            final String _tmpLastRecievedUri;
            if (_cursor.isNull(_cursorIndexOfLastRecievedUri)) {
              _tmpLastRecievedUri = null;
            } else {
              _tmpLastRecievedUri = _cursor.getString(_cursorIndexOfLastRecievedUri);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpMode;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmpMode = null;
            } else {
              _tmpMode = _cursor.getString(_cursorIndexOfMode);
            }
            final String _tmpJsonEtag;
            if (_cursor.isNull(_cursorIndexOfJsonEtag)) {
              _tmpJsonEtag = null;
            } else {
              _tmpJsonEtag = _cursor.getString(_cursorIndexOfJsonEtag);
            }
            final String _tmpResourceEtag;
            if (_cursor.isNull(_cursorIndexOfResourceEtag)) {
              _tmpResourceEtag = null;
            } else {
              _tmpResourceEtag = _cursor.getString(_cursorIndexOfResourceEtag);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpSubscriptionType;
            if (_cursor.isNull(_cursorIndexOfSubscriptionType)) {
              _tmpSubscriptionType = null;
            } else {
              _tmpSubscriptionType = _cursor.getString(_cursorIndexOfSubscriptionType);
            }
            final String _tmpSummary;
            if (_cursor.isNull(_cursorIndexOfSummary)) {
              _tmpSummary = null;
            } else {
              _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
            }
            final String _tmpLogoUrl;
            if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
              _tmpLogoUrl = null;
            } else {
              _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            }
            final String _tmpNavBarForegroundColor;
            if (_cursor.isNull(_cursorIndexOfNavBarForegroundColor)) {
              _tmpNavBarForegroundColor = null;
            } else {
              _tmpNavBarForegroundColor = _cursor.getString(_cursorIndexOfNavBarForegroundColor);
            }
            final String _tmpNavBarBackgroundColor;
            if (_cursor.isNull(_cursorIndexOfNavBarBackgroundColor)) {
              _tmpNavBarBackgroundColor = null;
            } else {
              _tmpNavBarBackgroundColor = _cursor.getString(_cursorIndexOfNavBarBackgroundColor);
            }
            final String _tmpNavBarTintColor;
            if (_cursor.isNull(_cursorIndexOfNavBarTintColor)) {
              _tmpNavBarTintColor = null;
            } else {
              _tmpNavBarTintColor = _cursor.getString(_cursorIndexOfNavBarTintColor);
            }
            final String _tmpAppTintColor;
            if (_cursor.isNull(_cursorIndexOfAppTintColor)) {
              _tmpAppTintColor = null;
            } else {
              _tmpAppTintColor = _cursor.getString(_cursorIndexOfAppTintColor);
            }
            final String _tmpSupportEmail;
            if (_cursor.isNull(_cursorIndexOfSupportEmail)) {
              _tmpSupportEmail = null;
            } else {
              _tmpSupportEmail = _cursor.getString(_cursorIndexOfSupportEmail);
            }
            final boolean _tmpPromptForAppStoreRating;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfPromptForAppStoreRating);
            _tmpPromptForAppStoreRating = _tmp_2 != 0;
            final boolean _tmpAllowSocialSharing;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAllowSocialSharing);
            _tmpAllowSocialSharing = _tmp_3 != 0;
            final String _tmpGoogleAnalyticsKey;
            if (_cursor.isNull(_cursorIndexOfGoogleAnalyticsKey)) {
              _tmpGoogleAnalyticsKey = null;
            } else {
              _tmpGoogleAnalyticsKey = _cursor.getString(_cursorIndexOfGoogleAnalyticsKey);
            }
            final Date _tmpNextFullReload;
            final Long _tmp_4;
            if (_cursor.isNull(_cursorIndexOfNextFullReload)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getLong(_cursorIndexOfNextFullReload);
            }
            _tmpNextFullReload = DateTypeConverter.INSTANCE.toDate(_tmp_4);
            final String _tmpSupportedOrientations;
            if (_cursor.isNull(_cursorIndexOfSupportedOrientations)) {
              _tmpSupportedOrientations = null;
            } else {
              _tmpSupportedOrientations = _cursor.getString(_cursorIndexOfSupportedOrientations);
            }
            final String _tmpEntitlementsUrl;
            if (_cursor.isNull(_cursorIndexOfEntitlementsUrl)) {
              _tmpEntitlementsUrl = null;
            } else {
              _tmpEntitlementsUrl = _cursor.getString(_cursorIndexOfEntitlementsUrl);
            }
            final String _tmpEntitlementsUrlStyle;
            if (_cursor.isNull(_cursorIndexOfEntitlementsUrlStyle)) {
              _tmpEntitlementsUrlStyle = null;
            } else {
              _tmpEntitlementsUrlStyle = _cursor.getString(_cursorIndexOfEntitlementsUrlStyle);
            }
            final boolean _tmpEntitlementsAutoLogout;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfEntitlementsAutoLogout);
            _tmpEntitlementsAutoLogout = _tmp_5 != 0;
            final String _tmpEntitlementsLoginTitle;
            if (_cursor.isNull(_cursorIndexOfEntitlementsLoginTitle)) {
              _tmpEntitlementsLoginTitle = null;
            } else {
              _tmpEntitlementsLoginTitle = _cursor.getString(_cursorIndexOfEntitlementsLoginTitle);
            }
            final String _tmpEntitlementsLogoutTitle;
            if (_cursor.isNull(_cursorIndexOfEntitlementsLogoutTitle)) {
              _tmpEntitlementsLogoutTitle = null;
            } else {
              _tmpEntitlementsLogoutTitle = _cursor.getString(_cursorIndexOfEntitlementsLogoutTitle);
            }
            final String _tmpEntitlementToken;
            if (_cursor.isNull(_cursorIndexOfEntitlementToken)) {
              _tmpEntitlementToken = null;
            } else {
              _tmpEntitlementToken = _cursor.getString(_cursorIndexOfEntitlementToken);
            }
            final float _tmpTitleFontSize;
            _tmpTitleFontSize = _cursor.getFloat(_cursorIndexOfTitleFontSize);
            final boolean _tmpOfflineMode;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfOfflineMode);
            _tmpOfflineMode = _tmp_6 != 0;
            final String _tmpPrivacyPolicyButtonTitle;
            if (_cursor.isNull(_cursorIndexOfPrivacyPolicyButtonTitle)) {
              _tmpPrivacyPolicyButtonTitle = null;
            } else {
              _tmpPrivacyPolicyButtonTitle = _cursor.getString(_cursorIndexOfPrivacyPolicyButtonTitle);
            }
            final String _tmpPrivacyPolicyUrl;
            if (_cursor.isNull(_cursorIndexOfPrivacyPolicyUrl)) {
              _tmpPrivacyPolicyUrl = null;
            } else {
              _tmpPrivacyPolicyUrl = _cursor.getString(_cursorIndexOfPrivacyPolicyUrl);
            }
            final boolean _tmpKeepAllDataOffline;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfKeepAllDataOffline);
            _tmpKeepAllDataOffline = _tmp_7 != 0;
            final String _tmpEntitlementsLoginDescription;
            if (_cursor.isNull(_cursorIndexOfEntitlementsLoginDescription)) {
              _tmpEntitlementsLoginDescription = null;
            } else {
              _tmpEntitlementsLoginDescription = _cursor.getString(_cursorIndexOfEntitlementsLoginDescription);
            }
            final String _tmpEntitlementsLogoutDescription;
            if (_cursor.isNull(_cursorIndexOfEntitlementsLogoutDescription)) {
              _tmpEntitlementsLogoutDescription = null;
            } else {
              _tmpEntitlementsLogoutDescription = _cursor.getString(_cursorIndexOfEntitlementsLogoutDescription);
            }
            final String _tmpSearchCellStyleId;
            if (_cursor.isNull(_cursorIndexOfSearchCellStyleId)) {
              _tmpSearchCellStyleId = null;
            } else {
              _tmpSearchCellStyleId = _cursor.getString(_cursorIndexOfSearchCellStyleId);
            }
            final String _tmpSearchCollectionStyleId;
            if (_cursor.isNull(_cursorIndexOfSearchCollectionStyleId)) {
              _tmpSearchCollectionStyleId = null;
            } else {
              _tmpSearchCollectionStyleId = _cursor.getString(_cursorIndexOfSearchCollectionStyleId);
            }
            final String _tmpDownloadsCellStyleId;
            if (_cursor.isNull(_cursorIndexOfDownloadsCellStyleId)) {
              _tmpDownloadsCellStyleId = null;
            } else {
              _tmpDownloadsCellStyleId = _cursor.getString(_cursorIndexOfDownloadsCellStyleId);
            }
            final String _tmpDownloadsCollectionStyleId;
            if (_cursor.isNull(_cursorIndexOfDownloadsCollectionStyleId)) {
              _tmpDownloadsCollectionStyleId = null;
            } else {
              _tmpDownloadsCollectionStyleId = _cursor.getString(_cursorIndexOfDownloadsCollectionStyleId);
            }
            final boolean _tmpUseHamburgerMenu;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfUseHamburgerMenu);
            _tmpUseHamburgerMenu = _tmp_8 != 0;
            final float _tmpHamburgerMenuWidth;
            _tmpHamburgerMenuWidth = _cursor.getFloat(_cursorIndexOfHamburgerMenuWidth);
            final float _tmpHamburgerMenuHeight;
            _tmpHamburgerMenuHeight = _cursor.getFloat(_cursorIndexOfHamburgerMenuHeight);
            final String _tmpOwner;
            if (_cursor.isNull(_cursorIndexOfOwner)) {
              _tmpOwner = null;
            } else {
              _tmpOwner = _cursor.getString(_cursorIndexOfOwner);
            }
            final boolean _tmpShowUnpublished;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfShowUnpublished);
            _tmpShowUnpublished = _tmp_9 != 0;
            final boolean _tmpBlurWhenInBackground;
            final int _tmp_10;
            _tmp_10 = _cursor.getInt(_cursorIndexOfBlurWhenInBackground);
            _tmpBlurWhenInBackground = _tmp_10 != 0;
            _result = new TWXProject(_tmpId,_tmpTitleFontId,_tmpIsFavourite,_tmpLastVisit,_tmpLastRecievedUri,_tmpName,_tmpMode,_tmpJsonEtag,_tmpResourceEtag,_tmpTitle,_tmpSubscriptionType,_tmpSummary,_tmpLogoUrl,_tmpNavBarForegroundColor,_tmpNavBarBackgroundColor,_tmpNavBarTintColor,_tmpAppTintColor,_tmpSupportEmail,_tmpPromptForAppStoreRating,_tmpAllowSocialSharing,_tmpGoogleAnalyticsKey,_tmpNextFullReload,_tmpSupportedOrientations,_tmpEntitlementsUrl,_tmpEntitlementsUrlStyle,_tmpEntitlementsAutoLogout,_tmpEntitlementsLoginTitle,_tmpEntitlementsLogoutTitle,_tmpEntitlementToken,_tmpTitleFontSize,_tmpOfflineMode,_tmpPrivacyPolicyButtonTitle,_tmpPrivacyPolicyUrl,_tmpKeepAllDataOffline,_tmpEntitlementsLoginDescription,_tmpEntitlementsLogoutDescription,_tmpSearchCellStyleId,_tmpSearchCollectionStyleId,_tmpDownloadsCellStyleId,_tmpDownloadsCollectionStyleId,_tmpUseHamburgerMenu,_tmpHamburgerMenuWidth,_tmpHamburgerMenuHeight,_tmpOwner,_tmpShowUnpublished,_tmpBlurWhenInBackground);
          } else {
            // An empty projects table gives a null emission.
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed after a run. The statement must stay usable for the next
          // invalidation, so it is not released here.
          _cursor.close();
        }
      }

      // Returns the statement to the pool when the garbage collector finalizes the callable. That
      // can only happen once the LiveData and everything referring to the callable are
      // unreachable, and its timing is up to the collector.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reports no converter instances for Room to supply. The date conversions call DateTypeConverter
   * directly, through its static toLong and its INSTANCE.toDate, so nothing has to be registered
   * for this DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
