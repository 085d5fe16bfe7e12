/*
 * Persists BoosterGameExBean rows in the table of the same name through prepared Room statements
 * built once in the constructor against a single RoomDatabase. Each write opens its own
 * transaction and commits only if no exception escapes, so a failure leaves the table as it was. A
 * single insert overwrites on conflict, while a batch insert aborts. count reads the table size
 * with a pooled query that is released after use.
 */
package com.zenlelix.rocket.commonlibrary.bean.game;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

public final class BoosterGameExRoomDao extends BoosterGameExBean.BoosterGameExBeanDao {
    /**
     * The database that owns every adapter and statement below; all transactions in this class are
     * opened and closed on it.
     */
    private final RoomDatabase database;

    /**
     * Writes with INSERT OR ABORT, so a row that breaks a uniqueness constraint throws instead of
     * being replaced; insertAll uses it.
     */
    private final EntityInsertionAdapter<BoosterGameExBean> insertAdapter;

    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Uses the same columns and binding as insertAdapter, but with INSERT OR REPLACE, so a
     * conflicting existing row is removed and the new one written; insert uses it.
     */
    private final EntityInsertionAdapter<BoosterGameExBean> replaceAdapter;

    public BoosterGameExRoomDao(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        insertAdapter = new EntityInsertionAdapter<BoosterGameExBean>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `BoosterGameExBean` (`id`,`accelerateTimes`,`likeCount`,`isLike`,`rank`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BoosterGameExBean value) {
                // The bind order follows the column list in createQuery: id comes from getGameId,
                // then accelerateTimes, likeCount, isLike and rank take positions 2 to 5.
                stmt.bindLong(1, value.getGameId());
                stmt.bindLong(2, value.getAccelerateTimes());
                stmt.bindLong(3, value.getLikeCount());
                // SQLite has no boolean type, so isLike is stored as the integer 1 for true and 0
                // for false.
                final int _tmp = value.isLike() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                stmt.bindLong(5, value.getRank());
            }
        };
        replaceAdapter = new EntityInsertionAdapter<BoosterGameExBean>(roomDatabase) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `BoosterGameExBean` (`id`,`accelerateTimes`,`likeCount`,`isLike`,`rank`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BoosterGameExBean value) {
                stmt.bindLong(1, value.getGameId());
                stmt.bindLong(2, value.getAccelerateTimes());
                stmt.bindLong(3, value.getLikeCount());
                final int _tmp = value.isLike() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                stmt.bindLong(5, value.getRank());
            }
        };
        new EntityDeletionOrUpdateAdapter<BoosterGameExBean>(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `BoosterGameExBean` SET `id` = ?,`accelerateTimes` = ?,`likeCount` = ?,`isLike` = ?,`rank` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BoosterGameExBean value) {
                stmt.bindLong(1, value.getGameId());
                stmt.bindLong(2, value.getAccelerateTimes());
                stmt.bindLong(3, value.getLikeCount());
                final int _tmp = value.isLike() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                stmt.bindLong(5, value.getRank());
                stmt.bindLong(6, value.getGameId());
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM `BoosterGameExBean`";
                return _query;
            }
        };
    }

    @Override
    public void replaceAll(List<BoosterGameExBean> data) {
        // Runs the base class's replaceAll inside one transaction. If it throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every change it made.
        database.beginTransaction();
        try {
            super.replaceAll(data);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(List<BoosterGameExBean> data) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Each element is bound and executed in turn. If one aborts on a conflict, the
            // exception skips setTransactionSuccessful, so rows already inserted in this call are
            // rolled back too. For example, a list of three whose third row clashes leaves the
            // table unchanged.
            insertAdapter.insert(data);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        database.assertNotSuspendingTransaction();
        // The statement is taken from the shared pool before the transaction opens. It is given
        // back in finally, after endTransaction, so it returns to the pool even when the delete
        // throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // Returns the number of rows the DELETE removed, which is 0 on an empty table.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void insert(BoosterGameExBean bean) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Goes through the replace adapter, so a bean that conflicts with a stored row
            // overwrites that row rather than failing.
            replaceAdapter.insert(bean);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int count() {
        final String _sql = "SELECT COUNT(*) FROM `BoosterGameExBean`";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) yields one row even for an empty table, so the first branch normally runs
            // and returns 0 or more. The else branch only guards a cursor with no rows.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement in finally returns the pooled
            // RoomSQLiteQuery for reuse even if reading throws.
            _cursor.close();
            _statement.release();
        }
    }
}
