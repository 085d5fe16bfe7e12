/*
 * Stores GameTimeBean rows, with the gtid column taken from getGameId alongside time and
 * showCardTime, using statements prepared against one RoomDatabase. Every write runs in its own
 * transaction and is rolled back if it throws. replaceAll delegates to the base class but keeps
 * that work inside a single transaction.
 */
package com.zenlelix.rocket.commonlibrary.bean.game;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

public final class GameTimeRoomDao extends GameTimeBean.GameTimeDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<GameTimeBean> insertAdapter;

    private final EntityDeletionOrUpdateAdapter<GameTimeBean> updateAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    public GameTimeRoomDao(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        insertAdapter = new EntityInsertionAdapter<GameTimeBean>(roomDatabase) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT means a conflicting row makes insertAll throw, and the whole
                // batch is rolled back.
                return "INSERT OR ABORT INTO `GameTimeBean` (`gtid`,`time`,`showCardTime`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GameTimeBean value) {
                stmt.bindLong(1, value.getGameId());
                stmt.bindLong(2, value.getTime());
                stmt.bindLong(3, value.getShowCardTime());
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<GameTimeBean>(roomDatabase) {
            @Override
            public String createQuery() {
                // gtid appears twice. Positions 1 to 3 set the new values and position 4 picks the
                // row, and both gtid values come from getGameId, so update never changes a row's
                // gtid.
                return "UPDATE OR ABORT `GameTimeBean` SET `gtid` = ?,`time` = ?,`showCardTime` = ? WHERE `gtid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, GameTimeBean value) {
                stmt.bindLong(1, value.getGameId());
                stmt.bindLong(2, value.getTime());
                stmt.bindLong(3, value.getShowCardTime());
                stmt.bindLong(4, value.getGameId());
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM `GameTimeBean`";
                return _query;
            }
        };
    }

    @Override
    public void replaceAll(List<GameTimeBean> data) {
        database.beginTransaction();
        try {
            super.replaceAll(data);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(List<GameTimeBean> data) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(data);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(GameTimeBean gt) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle returns how many rows changed, but the count is ignored here. Updating a gtid
            // that has no row is therefore a silent no-op rather than an error.
            updateAdapter.handle(gt);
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
            // Returns the number of rows the DELETE removed. The pooled statement is released only
            // after the transaction has ended.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }
}
