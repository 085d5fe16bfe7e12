/*
 * Creates the StatisticsLog table through Room's open helper and serves it through a hand-written
 * DAO. createOpenHelper supplies the schema, the drop step, and the onOpen step that hands the
 * database to Room and starts the invalidation tracker. statisticsLogDao lazily builds one Dao
 * bound to this database. Dao reads go through read, which maps each row to a StatisticsLogDBBean.
 * Deletes go through write, which binds long arguments and runs one statement in a transaction.
 */
package com.zenlelix.rocket.statisticslog.storage;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The database that Room.databaseBuilder builds for StatisticsDatabase: the pending statistics
 * logs (version 1), and the DAO that reads and writes them.
 */
public final class StatisticsDatabase_Impl extends StatisticsDatabase {
    /**
     * The name the invalidation tracker watches; the SQL strings spell the table out themselves.
     */
    private static final String TABLE = "StatisticsLog";

    private volatile StatisticsLogDBBean.StatisticsLogDao statisticsLogDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase _db) {
                // Every column but id is NOT NULL, so a bean with null data cannot be stored;
                // AUTOINCREMENT fills id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `StatisticsLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `updateTime` INTEGER NOT NULL, `logType` INTEGER NOT NULL, `failedCount` INTEGER NOT NULL, `data` TEXT NOT NULL)");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `StatisticsLog`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase _db) {
                // Hands the opened database to RoomDatabase and then starts invalidation tracking
                // on it, over the table named by TABLE.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }
        }, "StatisticsDatabase-1");
        // configuration.name chooses the file; with a null name, SupportSQLiteOpenHelper opens an
        // in-memory database.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(_openCallback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, TABLE);
    }

    @Override
    public void clearAllTables() {
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        // The delete runs in a transaction; if execSQL throws, setTransactionSuccessful is skipped
        // and endTransaction in finally rolls the delete back.
        beginTransaction();
        try {
            _db.execSQL("DELETE FROM `StatisticsLog`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public synchronized StatisticsLogDBBean.StatisticsLogDao statisticsLogDao() {
        // Synchronized with a volatile field so all callers share one Dao, created on first use.
        if (statisticsLogDao == null) statisticsLogDao = new Dao(this);
        return statisticsLogDao;
    }

    /**
     * Each write runs in its own transaction; rows map back to beans by column name.
     */
    static final class Dao implements StatisticsLogDBBean.StatisticsLogDao {
        private final RoomDatabase db;
        /**
         * Reused for every insert; bind fills the five placeholders of createQuery in column
         * order, id first.
         */
        private final EntityInsertionAdapter<StatisticsLogDBBean> insertionAdapter;

        Dao(RoomDatabase db) {
            this.db = db;
            this.insertionAdapter = new EntityInsertionAdapter<StatisticsLogDBBean>(db) {
                // OR ABORT makes an insert with an existing non-zero id fail with a constraint
                // error instead of replacing the row.
                @Override
                public String createQuery() {
                    // An id of 0 becomes NULL, so SQLite assigns the next one.
                    return "INSERT OR ABORT INTO `StatisticsLog` (`id`,`updateTime`,`logType`,`failedCount`,`data`) VALUES (nullif(?, 0),?,?,?,?)";
                }

                @Override
                public void bind(SupportSQLiteStatement statement, StatisticsLogDBBean value) {
                    statement.bindLong(1, value.getId());
                    statement.bindLong(2, value.getUpdateTime());
                    statement.bindLong(3, value.getLogType());
                    statement.bindLong(4, value.getFailedCount());
                    statement.bindString(5, value.getData());
                }
            };
        }

        /**
         * Maps rows by column name through getColumnIndexOrThrow, so a missing column throws; the
         * cursor is closed and the query released to Room's pool in finally, so the query must not
         * be used after this call.
         */
        private List<StatisticsLogDBBean> read(RoomSQLiteQuery query) {
            db.assertNotSuspendingTransaction();
            final Cursor cursor = DBUtil.query(db, query, false, null);
            try {
                final List<StatisticsLogDBBean> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    final StatisticsLogDBBean bean = new StatisticsLogDBBean();
                    bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                    bean.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("updateTime")));
                    bean.setLogType(cursor.getInt(cursor.getColumnIndexOrThrow("logType")));
                    bean.setFailedCount(cursor.getInt(cursor.getColumnIndexOrThrow("failedCount")));
                    bean.setData(cursor.getString(cursor.getColumnIndexOrThrow("data")));
                    result.add(bean);
                }
                return result;
            } finally {
                cursor.close();
                query.release();
            }
        }

        /**
         * Binds args as 1-based longs in list order, runs the statement in its own transaction and
         * returns the number of rows changed; the statement is then closed, and an IOException
         * from close is dropped.
         */
        private int write(String sql, List<Long> args) {
            db.assertNotSuspendingTransaction();
            final SupportSQLiteStatement statement = db.compileStatement(sql);
            try {
                for (int i = 0; i < args.size(); i++) {
                    statement.bindLong(i + 1, args.get(i));
                }
                db.beginTransaction();
                try {
                    final int rows = statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                    return rows;
                } finally {
                    db.endTransaction();
                }
            } finally {
                try {
                    statement.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public List<StatisticsLogDBBean> getSizeList(int number) {
            // With no ORDER BY, SQLite decides which rows come back; a number of 0 gives an empty
            // list, and a negative number lifts the limit.
            final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `StatisticsLog` LIMIT (?)", 1);
            query.bindLong(1, number);
            return read(query);
        }

        @Override
        public StatisticsLogDBBean get(long id) {
            final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM `StatisticsLog` WHERE `id` = ?", 1);
            query.bindLong(1, id);
            final List<StatisticsLogDBBean> list = read(query);
            // Null when no row has this id; id is the primary key, so there is at most one.
            return list.isEmpty() ? null : list.get(0);
        }

        @Override
        public long insert(StatisticsLogDBBean bean) {
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            try {
                // Returns the new row id; for a bean with id 0, that is the id SQLite assigned.
                final long id = insertionAdapter.insertAndReturnId(bean);
                db.setTransactionSuccessful();
                return id;
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public long count() {
            final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM `StatisticsLog`", 0);
            final Cursor cursor = DBUtil.query(db, query, false, null);
            try {
                // COUNT(*) yields one row; 0 is the fallback for an empty cursor.
                return cursor.moveToFirst() ? cursor.getLong(0) : 0;
            } finally {
                cursor.close();
                query.release();
            }
        }

        @Override
        public int delete(long id) {
            final List<Long> args = new ArrayList<>();
            args.add(id);
            // Returns 1 when the row existed and 0 otherwise.
            return write("DELETE FROM `StatisticsLog` WHERE `id` = ?", args);
        }

        @Override
        public int deleteList(List<Long> ids) {
            // One placeholder per id: for ids [3, 7] the SQL ends in (?,?), write binds 3 and 7,
            // and it returns 2 if both rows exist.
            final StringBuilder sql = new StringBuilder("DELETE FROM `StatisticsLog` WHERE `id` in (");
            for (int i = 0; i < ids.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
            }
            return write(sql.append(")").toString(), ids);
        }

        @Override
        public int deleteAll() {
            // No arguments to bind; returns how many rows were removed.
            return write("DELETE FROM `StatisticsLog`", new ArrayList<>());
        }
    }
}
