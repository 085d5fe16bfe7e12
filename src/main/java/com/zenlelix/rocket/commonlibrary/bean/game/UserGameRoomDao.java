/*
 * Reads and writes UserGameBean rows in the UserGameBean table, mapping eighteen columns in one
 * fixed order. Plain strings go in as text or SQL NULL. The three list fields (keyword,
 * packageChannel and packageHide) are stored as JSON text through two converters, and isLocal is
 * stored as 0 or 1. Inserts and updates each run in their own transaction. findByGameId rebuilds a
 * bean from the first matching row by passing the column values to the bean's constructor in the
 * same order.
 */
package com.zenlelix.rocket.commonlibrary.bean.game;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenlelix.rocket.commonlibrary.bean.converter.BoosterChannelListConverter;
import com.zenlelix.rocket.commonlibrary.bean.converter.StringListConverter2;

import java.util.List;

public final class UserGameRoomDao extends UserGameBean.UserGameBeanDao {
    /**
     * The database that every adapter and query here runs against; its transactions wrap each
     * write.
     */
    private final RoomDatabase database;

    /**
     * Uses INSERT OR ABORT, so inserting a bean that conflicts with an existing row throws rather
     * than overwriting it.
     */
    private final EntityInsertionAdapter<UserGameBean> insertAdapter;

    /**
     * Rewrites every column of the row whose gameId equals the bean's; update uses it.
     */
    private final EntityDeletionOrUpdateAdapter<UserGameBean> updateAdapter;

    /**
     * Converts the two List<String> fields, keyword and packageHide, to and from JSON text. The
     * same instance serves both binding and reading, so both directions share one format.
     */
    private final StringListConverter2 stringListConverter = new StringListConverter2();

    /**
     * Converts the packageChannel list of BoosterGameChannel to and from JSON text.
     */
    private final BoosterChannelListConverter channelConverter = new BoosterChannelListConverter();

    public UserGameRoomDao(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<UserGameBean>(database) {
            @Override
            public String createQuery() {
                // The eighteen placeholders map one to one onto the column list, so bind must fill
                // positions 1 to 18 in exactly this order.
                return "INSERT OR ABORT INTO `UserGameBean` (`gameId`,`name`,`largeIconUrl`,`smallIconUrlWebp`,`schemeUrl`,`webPlatform`,`url`,`taptapID`,`areaCode`,`areaName`,`keyword`,`packageChannel`,`packageHide`,`packageName`,`isLocal`,`parentID`,`region`,`localUpdateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserGameBean value) {
                // gameId, taptapID and localUpdateTime are primitive longs and are bound directly.
                // The string columns need a null check first, because bindString rejects null.
                stmt.bindLong(1, value.getGameId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getLargeIconUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLargeIconUrl());
                }
                if (value.getSmallIconUrlWebp() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSmallIconUrlWebp());
                }
                if (value.getSchemeUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSchemeUrl());
                }
                if (value.getWebPlatform() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getWebPlatform());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getUrl());
                }
                stmt.bindLong(8, value.getTaptapID());
                if (value.getAreaCode() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getAreaCode());
                }
                if (value.getAreaName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAreaName());
                }
                // The list is turned into JSON first and the result is checked: a null from the
                // converter is stored as SQL NULL in column 11.
                final String _tmp = stringListConverter.toJson(value.getKeyword());
                if (_tmp == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp);
                }
                // packageChannel goes through the channel converter instead; a null JSON string
                // again becomes NULL, in column 12.
                final String _tmp_1 = channelConverter.toJson(value.getPackageChannel());
                if (_tmp_1 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp_1);
                }
                final String _tmp_2 = stringListConverter.toJson(value.getPackageHide());
                if (_tmp_2 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp_2);
                }
                if (value.getPackageName() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getPackageName());
                }
                // isLocal is written as 1 or 0; findByGameId reads any nonzero value back as true.
                final int _tmp_3 = value.isLocal() ? 1 : 0;
                stmt.bindLong(15, _tmp_3);
                // parentID is a boxed Long, so a missing parent is stored as NULL rather than 0
                // and is read back as null.
                if (value.getParentID() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getParentID());
                }
                if (value.getRegion() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getRegion());
                }
                stmt.bindLong(18, value.getLocalUpdateTime());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserGameBean>(database) {
            @Override
            public String createQuery() {
                // There are nineteen placeholders: 1 to 18 are the new column values in the same
                // order as the insert, and the 19th is the gameId in the WHERE clause.
                return "UPDATE OR ABORT `UserGameBean` SET `gameId` = ?,`name` = ?,`largeIconUrl` = ?,`smallIconUrlWebp` = ?,`schemeUrl` = ?,`webPlatform` = ?,`url` = ?,`taptapID` = ?,`areaCode` = ?,`areaName` = ?,`keyword` = ?,`packageChannel` = ?,`packageHide` = ?,`packageName` = ?,`isLocal` = ?,`parentID` = ?,`region` = ?,`localUpdateTime` = ? WHERE `gameId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserGameBean value) {
                // Positions 1 and 19 both come from getGameId, so the row is found and rewritten
                // under the same id. A bean with no matching row changes nothing.
                stmt.bindLong(1, value.getGameId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                if (value.getLargeIconUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getLargeIconUrl());
                }
                if (value.getSmallIconUrlWebp() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSmallIconUrlWebp());
                }
                if (value.getSchemeUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getSchemeUrl());
                }
                if (value.getWebPlatform() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getWebPlatform());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getUrl());
                }
                stmt.bindLong(8, value.getTaptapID());
                if (value.getAreaCode() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getAreaCode());
                }
                if (value.getAreaName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAreaName());
                }
                final String _tmp = stringListConverter.toJson(value.getKeyword());
                if (_tmp == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp);
                }
                final String _tmp_1 = channelConverter.toJson(value.getPackageChannel());
                if (_tmp_1 == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, _tmp_1);
                }
                final String _tmp_2 = stringListConverter.toJson(value.getPackageHide());
                if (_tmp_2 == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, _tmp_2);
                }
                if (value.getPackageName() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getPackageName());
                }
                final int _tmp_3 = value.isLocal() ? 1 : 0;
                stmt.bindLong(15, _tmp_3);
                if (value.getParentID() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getParentID());
                }
                if (value.getRegion() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getRegion());
                }
                stmt.bindLong(18, value.getLocalUpdateTime());
                // This is the WHERE value. SQLite treats an unbound parameter as NULL, which
                // matches no row, so dropping this bind would make every update a no-op.
                stmt.bindLong(19, value.getGameId());
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM `UserGameBean`";
                return _query;
            }
        };
    }

    @Override
    public void insertIfAbsent(UserGameBean bean) {
        // The base class's insertIfAbsent runs inside this transaction, so any reads and writes it
        // makes are committed together, or all rolled back if it throws.
        database.beginTransaction();
        try {
            super.insertIfAbsent(bean);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(UserGameBean player) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle's affected-row count is discarded, so calling update for a gameId that is not
            // stored is a silent no-op.
            updateAdapter.handle(player);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insert(UserGameBean player) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // On a conflict the insert throws out of this method; setTransactionSuccessful is then
            // skipped, so nothing is written.
            insertAdapter.insert(player);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public UserGameBean findByGameId(long gameId) {
        final String _sql = "SELECT * FROM `UserGameBean` WHERE `gameId` = ?";
        // Acquires a pooled query with one argument slot for the gameId; it is released in the
        // finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, gameId);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before reading. getColumnIndexOrThrow
            // throws if a column is missing, so a table that lacks any of the eighteen columns
            // fails here instead of returning a half-filled bean.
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
            final int _cursorIndexOfPackageHide = CursorUtil.getColumnIndexOrThrow(_cursor, "packageHide");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
            final int _cursorIndexOfParentID = CursorUtil.getColumnIndexOrThrow(_cursor, "parentID");
            final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
            final int _cursorIndexOfLocalUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "localUpdateTime");
            final UserGameBean _result;
            // Only the first row is read. With no match, moveToFirst returns false and the method
            // returns null, so callers must handle a null result.
            if (_cursor.moveToFirst()) {
                final long _tmpGameId;
                _tmpGameId = _cursor.getLong(_cursorIndexOfGameId);
                final String _tmpName;
                // Each nullable text column is checked with isNull first, so a stored SQL NULL
                // becomes a Java null.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpLargeIconUrl;
                if (_cursor.isNull(_cursorIndexOfLargeIconUrl)) {
                    _tmpLargeIconUrl = null;
                } else {
                    _tmpLargeIconUrl = _cursor.getString(_cursorIndexOfLargeIconUrl);
                }
                final String _tmpSmallIconUrlWebp;
                if (_cursor.isNull(_cursorIndexOfSmallIconUrlWebp)) {
                    _tmpSmallIconUrlWebp = null;
                } else {
                    _tmpSmallIconUrlWebp = _cursor.getString(_cursorIndexOfSmallIconUrlWebp);
                }
                final String _tmpSchemeUrl;
                if (_cursor.isNull(_cursorIndexOfSchemeUrl)) {
                    _tmpSchemeUrl = null;
                } else {
                    _tmpSchemeUrl = _cursor.getString(_cursorIndexOfSchemeUrl);
                }
                final String _tmpWebPlatform;
                if (_cursor.isNull(_cursorIndexOfWebPlatform)) {
                    _tmpWebPlatform = null;
                } else {
                    _tmpWebPlatform = _cursor.getString(_cursorIndexOfWebPlatform);
                }
                final String _tmpUrl;
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                }
                final long _tmpTaptapID;
                _tmpTaptapID = _cursor.getLong(_cursorIndexOfTaptapID);
                final String _tmpAreaCode;
                if (_cursor.isNull(_cursorIndexOfAreaCode)) {
                    _tmpAreaCode = null;
                } else {
                    _tmpAreaCode = _cursor.getString(_cursorIndexOfAreaCode);
                }
                final String _tmpAreaName;
                if (_cursor.isNull(_cursorIndexOfAreaName)) {
                    _tmpAreaName = null;
                } else {
                    _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                }
                final List<String> _tmpKeyword;
                final String _tmp;
                // The raw JSON text, or null when the column is NULL, is passed to the converter.
                // What the converter returns for null decides whether keyword ends up null or
                // empty.
                if (_cursor.isNull(_cursorIndexOfKeyword)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getString(_cursorIndexOfKeyword);
                }
                _tmpKeyword = stringListConverter.fromJson(_tmp);
                final List<BoosterGameChannel> _tmpPackageChannel;
                final String _tmp_1;
                if (_cursor.isNull(_cursorIndexOfPackageChannel)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getString(_cursorIndexOfPackageChannel);
                }
                // packageChannel follows the same path, through the channel converter.
                _tmpPackageChannel = channelConverter.fromJson(_tmp_1);
                final List<String> _tmpPackageHide;
                final String _tmp_2;
                if (_cursor.isNull(_cursorIndexOfPackageHide)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getString(_cursorIndexOfPackageHide);
                }
                _tmpPackageHide = stringListConverter.fromJson(_tmp_2);
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                final boolean _tmpIsLocal;
                final int _tmp_3;
                // Any nonzero integer counts as true: 1 gives true and 0 gives false.
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsLocal);
                _tmpIsLocal = _tmp_3 != 0;
                final Long _tmpParentID;
                // A NULL parentID stays null rather than becoming 0, matching how insert stores a
                // missing parent.
                if (_cursor.isNull(_cursorIndexOfParentID)) {
                    _tmpParentID = null;
                } else {
                    _tmpParentID = _cursor.getLong(_cursorIndexOfParentID);
                }
                final String _tmpRegion;
                if (_cursor.isNull(_cursorIndexOfRegion)) {
                    _tmpRegion = null;
                } else {
                    _tmpRegion = _cursor.getString(_cursorIndexOfRegion);
                }
                final long _tmpLocalUpdateTime;
                _tmpLocalUpdateTime = _cursor.getLong(_cursorIndexOfLocalUpdateTime);
                // The constructor arguments must stay in this column order. Swapping two values of
                // the same type, such as name and largeIconUrl, would still compile but fill the
                // wrong fields.
                _result = new UserGameBean(_tmpGameId,_tmpName,_tmpLargeIconUrl,_tmpSmallIconUrlWebp,_tmpSchemeUrl,_tmpWebPlatform,_tmpUrl,_tmpTaptapID,_tmpAreaCode,_tmpAreaName,_tmpKeyword,_tmpPackageChannel,_tmpPackageHide,_tmpPackageName,_tmpIsLocal,_tmpParentID,_tmpRegion,_tmpLocalUpdateTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query returned to the pool even if reading a column
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
