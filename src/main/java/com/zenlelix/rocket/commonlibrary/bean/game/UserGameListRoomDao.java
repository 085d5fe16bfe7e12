/*
 * Stores and reads the user's game list in the `UserGameListBean` table through Room. The
 * constructor prepares two reusable statements, an insert adapter that writes five columns per
 * bean and a shared delete-all statement, and each write opens a transaction so that a failure
 * leaves the table as it was. Both read methods go through queryAll, which returns rows sorted by
 * the `order` column, and replaceAll runs the parent's replaceAll inside one transaction.
 */
package com.zenlelix.rocket.commonlibrary.bean.game;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-backed DAO for UserGameListBean, written in the form of the other DAOs of this package.
 */
public final class UserGameListRoomDao extends UserGameListBean.UserGameListDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<UserGameListBean> insertAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public UserGameListRoomDao(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        // One adapter serves every insert: it prepares its statement once and rebinds it for each
        // bean in the list.
        insertAdapter = new EntityInsertionAdapter<UserGameListBean>(roomDatabase) {
            @Override
            public String createQuery() {
                // OR ABORT: a bean whose gameId is already in the table fails with a constraint
                // error instead of replacing the existing row.
                return "INSERT OR ABORT INTO `UserGameListBean` (`gameId`,`taptapId`,`packageName`,`isLocal`,`order`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, UserGameListBean value) {
                // Bind positions start at 1 and follow the column list of the INSERT above, so the
                // two must change together.
                stmt.bindLong(1, value.getGameId());
                stmt.bindLong(2, value.getTaptapId());
                stmt.bindString(3, value.getPackageName());
                // SQLite has no boolean type, so isLocal is stored as 1 or 0; queryAll reads any
                // non-zero value back as true.
                stmt.bindLong(4, value.isLocal() ? 1 : 0);
                stmt.bindLong(5, value.getOrder());
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `UserGameListBean`";
            }
        };
    }

    @Override
    public void replaceAll(List<UserGameListBean> gameList) {
        // The parent's work commits only if it returns normally; an exception skips
        // setTransactionSuccessful, and endTransaction then rolls all of it back.
        database.beginTransaction();
        try {
            super.replaceAll(gameList);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(List<UserGameListBean> gameList) {
        database.assertNotSuspendingTransaction();
        // One transaction covers the whole list: if the third of five beans hits a duplicate
        // gameId, the first two are rolled back too and the exception reaches the caller.
        database.beginTransaction();
        try {
            insertAdapter.insert(gameList);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // The result is the number of rows removed, so an empty table gives 0.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            // Released in finally, after the transaction ends, so the shared statement goes back
            // for reuse even when the delete throws.
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public List<UserGameListBean> getAllSorted() {
        return queryAll();
    }

    @Override
    public List<UserGameListBean> getAllOrdered() {
        return queryAll();
    }

    private List<UserGameListBean> queryAll() {
        // `order` is quoted because ORDER is an SQL keyword; rows come back ascending, and rows
        // with equal order values have no fixed order among themselves.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `UserGameListBean` ORDER BY `order`", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop; a missing column throws
            // here rather than mapping values into the wrong fields.
            final int _cursorIndexOfGameId = CursorUtil.getColumnIndexOrThrow(_cursor, "gameId");
            final int _cursorIndexOfTaptapId = CursorUtil.getColumnIndexOrThrow(_cursor, "taptapId");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            // An empty table yields an empty list, not null.
            final List<UserGameListBean> _result = new ArrayList<UserGameListBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(new UserGameListBean(
                        _cursor.getLong(_cursorIndexOfGameId),
                        _cursor.getLong(_cursorIndexOfTaptapId),
                        _cursor.getString(_cursorIndexOfPackageName),
                        _cursor.getInt(_cursorIndexOfIsLocal) != 0,
                        _cursor.getInt(_cursorIndexOfOrder)));
            }
            return _result;
        } finally {
            // Cursor and pooled query are both freed in finally, whether mapping succeeds or
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
