/*
 * Maps BoosterGameBean objects to rows of the BoosterGameBean table in a Room database, and maps
 * rows back to beans. It implements the abstract DAO declared inside BoosterGameBean. Writes go
 * through two binding adapters built in the constructor, which flatten a bean into twenty
 * positional parameters: the keyword, packageHide, packageChannel and download values become
 * strings through three converter instances, and the isLocal flag becomes 1 or 0. Reads run SELECT
 * queries, find each column by name, and rebuild beans through the same converters, so each
 * direction uses one format. insertAll, update and deleteAll each assert they are not inside a
 * suspending transaction and open their own transaction, committing only when no statement throws.
 * observeCount is the one method whose query reruns automatically when the table changes.
 */
package com.zenlelix.rocket.commonlibrary.bean.game;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenlelix.rocket.commonlibrary.bean.converter.BoosterChannelListConverter;
import com.zenlelix.rocket.commonlibrary.bean.converter.GameDownloadBeanConverter;
import com.zenlelix.rocket.commonlibrary.bean.converter.StringListConverter2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Fills in the methods of the nested BoosterGameBean.BoosterGameDao, while replaceAll reuses the
 * parent's own body. Construct it with the RoomDatabase that holds the BoosterGameBean table;
 * every adapter and statement below is bound to that instance.
 */
public final class BoosterGameDao extends BoosterGameBean.BoosterGameDao {
  /**
   * Every query, transaction and adapter in this class runs against this database.
   */
  private final RoomDatabase __db;

  /**
   * One converter serves two columns: keyword and packageHide both go through toJson on write and
   * fromJson on read, so both columns share one string format.
   */
  private final StringListConverter2 stringListConverter = new StringListConverter2();

  /**
   * Turns the packageChannel list of BoosterGameChannel into its stored string and back.
   */
  private final BoosterChannelListConverter channelListConverter = new BoosterChannelListConverter();

  /**
   * Turns the single GameDownloadBean held in download into its stored string and back.
   */
  private final GameDownloadBeanConverter downloadConverter = new GameDownloadBeanConverter();

  /**
   * Holds the INSERT statement and its binder; insertAll hands it the whole list at once.
   */
  private final EntityInsertionAdapter<BoosterGameBean> __insertionAdapterOfBoosterGameBean;

  /**
   * Holds the UPDATE statement keyed by gameId; update passes a bean to it through handle.
   */
  private final EntityDeletionOrUpdateAdapter<BoosterGameBean> __deletionOrUpdateAdapterOfBoosterGameBean;

  /**
   * Reusable DELETE statement for deleteAll. Callers must acquire it and release it after use so
   * it can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BoosterGameDao(final RoomDatabase __db) {
    this.__db = __db;
    // The order of the column list fixes the parameter numbers used in bind: position n in the
    // list is parameter n. Adding or moving a column means changing both in step.
    this.__insertionAdapterOfBoosterGameBean = new EntityInsertionAdapter<BoosterGameBean>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation, such as a second row with an existing key, stops
        // the statement with an exception instead of replacing or skipping the row.
        return "INSERT OR ABORT INTO `BoosterGameBean` (`gameId`,`name`,`largeIconUrl`,`smallIconUrlWebp`,`schemeUrl`,`webPlatform`,`url`,`taptapID`,`areaCode`,`areaName`,`keyword`,`packageChannel`,`download`,`packageHide`,`packageName`,`isLocal`,`parentID`,`region`,`localUpdateTime`,`guidesUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BoosterGameBean value) {
        // gameId, taptapID and localUpdateTime are primitives and are always bound as numbers.
        // Each reference-typed value is checked first and bound through bindNull when absent, so a
        // null field is stored as SQL NULL.
        statement.bindLong(1, value.getGameId());
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getLargeIconUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getLargeIconUrl());
        }
        if (value.getSmallIconUrlWebp() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getSmallIconUrlWebp());
        }
        if (value.getSchemeUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getSchemeUrl());
        }
        if (value.getWebPlatform() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getWebPlatform());
        }
        if (value.getUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getUrl());
        }
        statement.bindLong(8, value.getTaptapID());
        if (value.getAreaCode() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getAreaCode());
        }
        if (value.getAreaName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getAreaName());
        }
        // The converter's return value is null-checked, not the raw list, so whatever the
        // converter maps to null is stored as SQL NULL.
        final String _tmp = stringListConverter.toJson(value.getKeyword());
        if (_tmp == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp);
        }
        final String _tmp_1 = channelListConverter.toJson(value.getPackageChannel());
        if (_tmp_1 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_1);
        }
        // download is one object, not a list, but it is stored the same way: as the converter's
        // string, or NULL when the converter returns null.
        final String _tmp_2 = downloadConverter.toJson(value.getDownload());
        if (_tmp_2 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_2);
        }
        // Uses the same converter as keyword, at parameter 14 instead of 11.
        final String _tmp_3 = stringListConverter.toJson(value.getPackageHide());
        if (_tmp_3 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_3);
        }
        if (value.getPackageName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getPackageName());
        }
        // SQLite has no boolean type, so isLocal is stored as 1 for true and 0 for false. The
        // readers below treat any nonzero value as true.
        final int _tmp_4 = value.isLocal() ? 1 : 0;
        statement.bindLong(16, _tmp_4);
        // parentID is a boxed Long, so a missing parent is stored as NULL rather than as a number.
        // The readers restore it as null by checking isNull first.
        if (value.getParentID() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, value.getParentID());
        }
        if (value.getRegion() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, value.getRegion());
        }
        statement.bindLong(19, value.getLocalUpdateTime());
        if (value.getGuidesUrl() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, value.getGuidesUrl());
        }
      }
    };
    // Binds the same twenty SET parameters in the same order as the insert, plus a twenty-first
    // for the WHERE clause.
    this.__deletionOrUpdateAdapterOfBoosterGameBean = new EntityDeletionOrUpdateAdapter<BoosterGameBean>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, new values that break a constraint make the statement throw, and update's
        // transaction then rolls back.
        return "UPDATE OR ABORT `BoosterGameBean` SET `gameId` = ?,`name` = ?,`largeIconUrl` = ?,`smallIconUrlWebp` = ?,`schemeUrl` = ?,`webPlatform` = ?,`url` = ?,`taptapID` = ?,`areaCode` = ?,`areaName` = ?,`keyword` = ?,`packageChannel` = ?,`download` = ?,`packageHide` = ?,`packageName` = ?,`isLocal` = ?,`parentID` = ?,`region` = ?,`localUpdateTime` = ?,`guidesUrl` = ? WHERE `gameId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, BoosterGameBean value) {
        // Parameter 1 sets gameId to the bean's own gameId, the same value bound again at 21 for
        // the WHERE clause. This update therefore cannot move a row to another key.
        statement.bindLong(1, value.getGameId());
        if (value.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getName());
        }
        if (value.getLargeIconUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getLargeIconUrl());
        }
        if (value.getSmallIconUrlWebp() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getSmallIconUrlWebp());
        }
        if (value.getSchemeUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getSchemeUrl());
        }
        if (value.getWebPlatform() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getWebPlatform());
        }
        if (value.getUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getUrl());
        }
        statement.bindLong(8, value.getTaptapID());
        if (value.getAreaCode() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getAreaCode());
        }
        if (value.getAreaName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getAreaName());
        }
        final String _tmp = stringListConverter.toJson(value.getKeyword());
        if (_tmp == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, _tmp);
        }
        final String _tmp_1 = channelListConverter.toJson(value.getPackageChannel());
        if (_tmp_1 == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, _tmp_1);
        }
        final String _tmp_2 = downloadConverter.toJson(value.getDownload());
        if (_tmp_2 == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, _tmp_2);
        }
        final String _tmp_3 = stringListConverter.toJson(value.getPackageHide());
        if (_tmp_3 == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, _tmp_3);
        }
        if (value.getPackageName() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getPackageName());
        }
        final int _tmp_4 = value.isLocal() ? 1 : 0;
        statement.bindLong(16, _tmp_4);
        if (value.getParentID() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, value.getParentID());
        }
        if (value.getRegion() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, value.getRegion());
        }
        statement.bindLong(19, value.getLocalUpdateTime());
        if (value.getGuidesUrl() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, value.getGuidesUrl());
        }
        // Picks the row to overwrite: the one whose gameId equals the bean's. If no such row
        // exists, nothing changes and no error is raised.
        statement.bindLong(21, value.getGameId());
      }
    };
    // The SQL is constant and has no parameters, so one compiled statement can serve every call to
    // deleteAll.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `BoosterGameBean`";
        return _query;
      }
    };
  }

  /**
   * Inserts every bean in one transaction. Either all rows are written or, if any insert throws
   * (for example on a duplicate key), none are.
   */
  @Override
  public void insertAll(final List<BoosterGameBean> boosterGame) {
    // Throws if the current thread is inside a suspending transaction, where this blocking call
    // must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and runs the shared insert statement once per bean, in list order.
      __insertionAdapterOfBoosterGameBean.insert(boosterGame);
      // Reached only after every insert has returned. If an exception skips this line,
      // endTransaction in finally rolls back the whole batch.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the parent class's replaceAll inside one transaction. Whatever that body writes commits
   * together or, on an exception, rolls back together.
   */
  @Override
  public void replaceAll(final List<BoosterGameBean> boosterGame) {
    __db.beginTransaction();
    try {
      super.replaceAll(boosterGame);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Loads every row with no ORDER BY, so callers must not rely on the order of the list. An empty
   * table gives an empty list, not null.
   */
  @Override
  public List<BoosterGameBean> findAll() {
    final String _sql = "SELECT * FROM `BoosterGameBean`";
    // The query has zero bound arguments. The statement comes from Room's pool and is handed back
    // in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is read directly instead of being copied into memory first, so it
    // must be closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name once, before the loop, not assumed by position. A missing column
      // throws instead of reading the wrong field.
      final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLargeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconUrl");
      final int _cursorIndexOfSmallIconUrlWebp = CursorUtil.getColumnIndexOrThrow(_cursor, "smallIconUrlWebp");
      final int _cursorIndexOfSchemeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeUrl");
      final int _cursorIndexOfWebPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "webPlatform");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTaptapID = CursorUtil.getColumnIndexOrThrow(_cursor, "taptapID");
      final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "areaCode");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "areaName");
      final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
      final int _cursorIndexOfPackageChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "packageChannel");
      final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
      final int _cursorIndexOfPackageHide = CursorUtil.getColumnIndexOrThrow(_cursor, "packageHide");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
      final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      final int _cursorIndexOfGuidesUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "guidesUrl");
      // Sized from getCount so the list does not grow while rows are added.
      final List<BoosterGameBean> _result = new ArrayList<BoosterGameBean>(_cursor.getCount());
      // Each pass reads one row into twenty locals and builds one bean through its full
      // constructor, in the field order the constructor expects.
      while(_cursor.moveToNext()) {
        final BoosterGameBean _item;
        final long _tmpGameId;
        _tmpGameId = _cursor.getLong(_cursorIndexOfGameId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLargeIconUrl;
        _tmpLargeIconUrl = _cursor.getString(_cursorIndexOfLargeIconUrl);
        final String _tmpSmallIconUrlWebp;
        _tmpSmallIconUrlWebp = _cursor.getString(_cursorIndexOfSmallIconUrlWebp);
        final String _tmpSchemeUrl;
        _tmpSchemeUrl = _cursor.getString(_cursorIndexOfSchemeUrl);
        final String _tmpWebPlatform;
        _tmpWebPlatform = _cursor.getString(_cursorIndexOfWebPlatform);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final long _tmpTaptapID;
        _tmpTaptapID = _cursor.getLong(_cursorIndexOfTaptapID);
        final String _tmpAreaCode;
        _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
        final String _tmpAreaName;
        _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
        final List<String> _tmpKeyword;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfKeyword);
        // Stored strings are turned back into objects by the same converter instances that wrote
        // them. Changing a converter's format therefore also changes how rows already stored are
        // read.
        _tmpKeyword = stringListConverter.fromJson(_tmp);
        final List<BoosterGameChannel> _tmpPackageChannel;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfPackageChannel);
        _tmpPackageChannel = channelListConverter.fromJson(_tmp_1);
        final GameDownloadBean _tmpDownload;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfDownload);
        _tmpDownload = downloadConverter.fromJson(_tmp_2);
        final List<String> _tmpPackageHide;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfPackageHide);
        _tmpPackageHide = stringListConverter.fromJson(_tmp_3);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final boolean _tmpIsLocal;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsLocal);
        // Any nonzero stored value, not just 1, reads back as true.
        _tmpIsLocal = _tmp_4 != 0;
        final Long _tmpParentID;
        // Checked before getLong so that a NULL parentID comes back as null rather than as a
        // number.
        if (_cursor.isNull(_cursorIndexOfParentID)) {
          _tmpParentID = null;
        } else {
          _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
        }
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        final long _tmpLocalUpdateTime;
        _tmpLocalUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
        final String _tmpGuidesUrl;
        _tmpGuidesUrl = _cursor.getString(_cursorIndexOfGuidesUrl);
        _item = new BoosterGameBean(_tmpGameId,_tmpName,_tmpLargeIconUrl,_tmpSmallIconUrlWebp,_tmpSchemeUrl,_tmpWebPlatform,_tmpUrl,_tmpTaptapID,_tmpAreaCode,_tmpAreaName,_tmpKeyword,_tmpPackageChannel,_tmpDownload,_tmpPackageHide,_tmpPackageName,_tmpIsLocal,_tmpParentID,_tmpRegion,_tmpLocalUpdateTime,_tmpGuidesUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if a column lookup or a
      // converter throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Overwrites the stored row that has the bean's gameId with all of the bean's fields, inside a
   * transaction. handle's count of changed rows is not returned, so the caller cannot tell when no
   * row matched.
   */
  @Override
  public void update(final BoosterGameBean boosterGame) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionOrUpdateAdapterOfBoosterGameBean.handle(boosterGame);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every row and returns how many were deleted, which is 0 for an empty table.
   */
  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction starts and released in finally after endTransaction, so the
    // shared statement is handed back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the DELETE removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns LiveData that reruns the COUNT query whenever Room reports a change to the
   * BoosterGameBean table while the LiveData is observed. No query runs in this method itself.
   */
  @Override
  public LiveData<Integer> observeCount() {
    final String _sql = "SELECT COUNT(*) FROM `BoosterGameBean`";
    // Acquired once and reused on every rerun of call, so it cannot be released in a finally
    // block; the callable's finalize hands it back instead.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The array names the tables to watch. false means each rerun is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"BoosterGameBean"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) yields one row. The null branches only matter for an empty or NULL result,
          // which would reach observers as a null Integer.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the statement only when the callable is garbage collected, which ties the pooled
      // statement's life to the LiveData's.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up one bean by gameId and returns null when no row matches. If several rows matched,
   * only the first would be used.
   */
  @Override
  public BoosterGameBean findByGameId(final long gameId) {
    final String _sql = "SELECT * FROM `BoosterGameBean` WHERE `gameId` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Parameters are 1-based, so gameId fills the single ? at index 1.
    _statement.bindLong(_argIndex, gameId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLargeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconUrl");
      final int _cursorIndexOfSmallIconUrlWebp = CursorUtil.getColumnIndexOrThrow(_cursor, "smallIconUrlWebp");
      final int _cursorIndexOfSchemeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeUrl");
      final int _cursorIndexOfWebPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "webPlatform");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTaptapID = CursorUtil.getColumnIndexOrThrow(_cursor, "taptapID");
      final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "areaCode");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "areaName");
      final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
      final int _cursorIndexOfPackageChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "packageChannel");
      final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
      final int _cursorIndexOfPackageHide = CursorUtil.getColumnIndexOrThrow(_cursor, "packageHide");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
      final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      final int _cursorIndexOfGuidesUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "guidesUrl");
      final BoosterGameBean _result;
      // moveToFirst returns false for an empty result, which is the null case below.
      if(_cursor.moveToFirst()) {
        final long _tmpGameId;
        _tmpGameId = _cursor.getLong(_cursorIndexOfGameId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLargeIconUrl;
        _tmpLargeIconUrl = _cursor.getString(_cursorIndexOfLargeIconUrl);
        final String _tmpSmallIconUrlWebp;
        _tmpSmallIconUrlWebp = _cursor.getString(_cursorIndexOfSmallIconUrlWebp);
        final String _tmpSchemeUrl;
        _tmpSchemeUrl = _cursor.getString(_cursorIndexOfSchemeUrl);
        final String _tmpWebPlatform;
        _tmpWebPlatform = _cursor.getString(_cursorIndexOfWebPlatform);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final long _tmpTaptapID;
        _tmpTaptapID = _cursor.getLong(_cursorIndexOfTaptapID);
        final String _tmpAreaCode;
        _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
        final String _tmpAreaName;
        _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
        final List<String> _tmpKeyword;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfKeyword);
        _tmpKeyword = stringListConverter.fromJson(_tmp);
        final List<BoosterGameChannel> _tmpPackageChannel;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfPackageChannel);
        _tmpPackageChannel = channelListConverter.fromJson(_tmp_1);
        final GameDownloadBean _tmpDownload;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfDownload);
        _tmpDownload = downloadConverter.fromJson(_tmp_2);
        final List<String> _tmpPackageHide;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfPackageHide);
        _tmpPackageHide = stringListConverter.fromJson(_tmp_3);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final boolean _tmpIsLocal;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsLocal);
        _tmpIsLocal = _tmp_4 != 0;
        final Long _tmpParentID;
        if (_cursor.isNull(_cursorIndexOfParentID)) {
          _tmpParentID = null;
        } else {
          _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
        }
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        final long _tmpLocalUpdateTime;
        _tmpLocalUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
        final String _tmpGuidesUrl;
        _tmpGuidesUrl = _cursor.getString(_cursorIndexOfGuidesUrl);
        _result = new BoosterGameBean(_tmpGameId,_tmpName,_tmpLargeIconUrl,_tmpSmallIconUrlWebp,_tmpSchemeUrl,_tmpWebPlatform,_tmpUrl,_tmpTaptapID,_tmpAreaCode,_tmpAreaName,_tmpKeyword,_tmpPackageChannel,_tmpDownload,_tmpPackageHide,_tmpPackageName,_tmpIsLocal,_tmpParentID,_tmpRegion,_tmpLocalUpdateTime,_tmpGuidesUrl);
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
   * Returns every bean whose packageName is one of the given names. The SQL is built at call time
   * because the number of placeholders depends on the list size.
   */
  @Override
  public List<BoosterGameBean> findByPackageNames(final List<String> packageNames) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM `BoosterGameBean` WHERE `packageName` IN (");
    final int _inputSize = packageNames.size();
    // Appends one ? per name, separated by commas. For three names the query ends with IN (?,?,?)
    // and needs three arguments.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size, since the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the names in list order at 1, 2, 3 and so on. A null name binds SQL NULL, which equals
    // no packageName, so it matches nothing. A name given twice still returns each matching row
    // once, because IN tests membership.
    for (String _item : packageNames) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLargeIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "largeIconUrl");
      final int _cursorIndexOfSmallIconUrlWebp = CursorUtil.getColumnIndexOrThrow(_cursor, "smallIconUrlWebp");
      final int _cursorIndexOfSchemeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "schemeUrl");
      final int _cursorIndexOfWebPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "webPlatform");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTaptapID = CursorUtil.getColumnIndexOrThrow(_cursor, "taptapID");
      final int _cursorIndexOfAreaCode = CursorUtil.getColumnIndexOrThrow(_cursor, "areaCode");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "areaName");
      final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
      final int _cursorIndexOfPackageChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "packageChannel");
      final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
      final int _cursorIndexOfPackageHide = CursorUtil.getColumnIndexOrThrow(_cursor, "packageHide");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
      final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
      final int _cursorIndexOfGuidesUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "guidesUrl");
      // The result follows the database's row order, not the order of packageNames. Names with no
      // stored row are simply absent from the list.
      final List<BoosterGameBean> _result = new ArrayList<BoosterGameBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BoosterGameBean _item_1;
        final long _tmpGameId;
        _tmpGameId = _cursor.getLong(_cursorIndexOfGameId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpLargeIconUrl;
        _tmpLargeIconUrl = _cursor.getString(_cursorIndexOfLargeIconUrl);
        final String _tmpSmallIconUrlWebp;
        _tmpSmallIconUrlWebp = _cursor.getString(_cursorIndexOfSmallIconUrlWebp);
        final String _tmpSchemeUrl;
        _tmpSchemeUrl = _cursor.getString(_cursorIndexOfSchemeUrl);
        final String _tmpWebPlatform;
        _tmpWebPlatform = _cursor.getString(_cursorIndexOfWebPlatform);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final long _tmpTaptapID;
        _tmpTaptapID = _cursor.getLong(_cursorIndexOfTaptapID);
        final String _tmpAreaCode;
        _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
        final String _tmpAreaName;
        _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
        final List<String> _tmpKeyword;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfKeyword);
        _tmpKeyword = stringListConverter.fromJson(_tmp_1);
        final List<BoosterGameChannel> _tmpPackageChannel;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfPackageChannel);
        _tmpPackageChannel = channelListConverter.fromJson(_tmp_2);
        final GameDownloadBean _tmpDownload;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfDownload);
        _tmpDownload = downloadConverter.fromJson(_tmp_3);
        final List<String> _tmpPackageHide;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfPackageHide);
        _tmpPackageHide = stringListConverter.fromJson(_tmp_4);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final boolean _tmpIsLocal;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsLocal);
        _tmpIsLocal = _tmp_5 != 0;
        final Long _tmpParentID;
        if (_cursor.isNull(_cursorIndexOfParentID)) {
          _tmpParentID = null;
        } else {
          _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
        }
        final String _tmpRegion;
        _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
        final long _tmpLocalUpdateTime;
        _tmpLocalUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
        final String _tmpGuidesUrl;
        _tmpGuidesUrl = _cursor.getString(_cursorIndexOfGuidesUrl);
        _item_1 = new BoosterGameBean(_tmpGameId,_tmpName,_tmpLargeIconUrl,_tmpSmallIconUrlWebp,_tmpSchemeUrl,_tmpWebPlatform,_tmpUrl,_tmpTaptapID,_tmpAreaCode,_tmpAreaName,_tmpKeyword,_tmpPackageChannel,_tmpDownload,_tmpPackageHide,_tmpPackageName,_tmpIsLocal,_tmpParentID,_tmpRegion,_tmpLocalUpdateTime,_tmpGuidesUrl);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the rows once, without watching for changes. Returns 0 if the cursor has no row.
   */
  @Override
  public int countAll() {
    final String _sql = "SELECT COUNT(*) FROM `BoosterGameBean`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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
}
