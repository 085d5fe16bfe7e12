/*
 * Reads rows of the `game` table by package name, one or many at a time. Each lookup acquires a
 * pooled RoomSQLiteQuery, binds its arguments and passes it to query, which maps every row into a
 * TapTapGameBean and frees the cursor and the query. Nothing here writes to the table.
 */
package com.zenlelix.rocket.game.info.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed DAO for the TapTap `game` table, written in the form of the game DAOs.
 */
public final class TapTapGameRoomDao extends TapTapGameBean.GameDao {
    private final RoomDatabase database;

    public TapTapGameRoomDao(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
    }

    @Override
    public List<TapTapGameBean> findByPackageName(String packageName) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `game` WHERE `package_name` = ?", 1);
        // A null name is bound as SQL NULL; `= NULL` matches no row in SQL, so the result is then
        // empty.
        if (packageName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, packageName);
        }
        return query(_statement);
    }

    @Override
    public List<TapTapGameBean> findByPackageNames(List<String> packageNames) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM `game` WHERE `package_name` IN (");
        final int _inputSize = packageNames.size();
        // Writes one comma-separated ? per name, so three names give IN (?,?,?); the query is
        // sized to the same count.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
        int _argIndex = 1;
        // Argument indexes start at 1 and follow the list's order; a null item is bound as NULL,
        // which IN never matches, and repeated names still return each row once.
        for (String _item : packageNames) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        return query(_statement);
    }

    private List<TapTapGameBean> query(RoomSQLiteQuery _statement) {
        // Room's check that this blocking read is not made from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final List<TapTapGameBean> _result = new ArrayList<TapTapGameBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new TapTapGameBean(
                        _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId),
                        _cursor.isNull(_cursorIndexOfPackageName) ? null : _cursor.getString(_cursorIndexOfPackageName),
                        _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName)));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
