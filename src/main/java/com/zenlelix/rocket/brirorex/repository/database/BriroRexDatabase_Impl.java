/*
 * Implements the booster database's five tables on top of Room's SQLite helpers. The open helper
 * creates or drops the tables, and one lazily built DAO per table turns beans into bound SQL
 * statements and turns cursor rows back into beans. Each DAO keeps the shared RoomDatabase and its
 * prepared insert and delete statements, and runs every write inside a transaction that is marked
 * successful only after the statement returns, so a thrown exception rolls it back. Reads go
 * through the static helpers statementOf, countOf and inList. The game DAO also serves LiveData
 * lists that rerun their query whenever the BoosterGame table is invalidated.
 */
package com.zenlelix.rocket.brirorex.repository.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.DatabaseConfiguration;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterCacheBean;
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean;
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameNodeBean;
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterStatisticsLogBean;
import com.zenlelix.rocket.brirorex.repository.database.bean.RocketLogDbBean;
import com.zenlelix.rocket.brirorex.repository.database.converter.ChannelListConverter;
import com.zenlelix.rocket.brirorex.repository.database.converter.RocketLogBeanListConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The implementation Room's builder loads for BriroRexDatabase (in the form Room generates it):
 * the tables of its five entities and their DAOs.
 */
public final class BriroRexDatabase_Impl extends BriroRexDatabase {

    /**
     * Table names in creation order; dropAllTables, clearAllTables and the invalidation tracker
     * all walk this array, so a new table has to be added here as well as to createAllTables.
     */
    private static final String[] TABLES = {"BoosterCache", "BoosterGame", "GameNode", "RocketLog", "BoosterStatisticsLog"};

    /**
     * Each DAO field is volatile so that the double-checked creation in its getter hands other
     * threads a fully built DAO.
     */
    private volatile BoosterCacheBean.Dao cacheDao;
    private volatile BoosterGameBean.Dao gameDao;
    private volatile BoosterGameNodeBean.Dao gameNodeDao;
    private volatile RocketLogDbBean.Dao logDao;
    private volatile BoosterStatisticsLogBean.Dao statisticsLogDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries schema version 1, the same version declared on BriroRexDatabase,
        // and the two strings passed after it are the identity and legacy hashes that Room stores
        // and checks when it opens the file.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // The text key is the primary key, so CacheDao's INSERT OR REPLACE overwrites the
                // value stored under an existing key instead of adding a second row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `BoosterCache` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
                // packageChannel holds the text written by ChannelListConverter; it and the two
                // columns after it allow NULL to match the bean's nullable fields.
                db.execSQL("CREATE TABLE IF NOT EXISTS `BoosterGame` (`gameId` INTEGER NOT NULL, `name` TEXT NOT NULL, `packageChannel` TEXT, `packageName` TEXT, `region` TEXT, PRIMARY KEY(`gameId`))");
                // gameId is the primary key, so a game has at most one stored node, and setting a
                // new one replaces the old.
                db.execSQL("CREATE TABLE IF NOT EXISTS `GameNode` (`gameId` INTEGER NOT NULL, `nodeName` TEXT NOT NULL, PRIMARY KEY(`gameId`))");
                // success and disconnect are kept as integers, and logs holds the text written by
                // RocketLogBeanListConverter.
                db.execSQL("CREATE TABLE IF NOT EXISTS `RocketLog` (`id` INTEGER NOT NULL, `rocketTime` INTEGER NOT NULL, `gameId` TEXT NOT NULL, `success` INTEGER NOT NULL, `disconnect` INTEGER NOT NULL, `logs` TEXT NOT NULL, PRIMARY KEY(`id`))");
                // This is the only AUTOINCREMENT table, and it pairs with the nullif(?, 0) insert
                // in StatisticsLogDao so that a bean whose id is 0 receives a fresh id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `BoosterStatisticsLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `updateTime` INTEGER NOT NULL, `logType` INTEGER NOT NULL, `failedCount` INTEGER NOT NULL, `data` TEXT NOT NULL)");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // IF EXISTS lets the drop run even on a database where some of these tables were
                // never created.
                for (String table : TABLES) db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
            }

            // Nothing is needed on first creation beyond the tables built by createAllTables.
            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // Stores the opened database in RoomDatabase's field and starts the invalidation
                // tracker on it; LiveData queries depend on that tracker to notice table changes.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }
        }, "brirorex-1", "brirorex-1");
        // Builds the platform helper with the configured name and this callback, so opening and
        // upgrading the file go through the delegate above.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps declare no shadow tables and no views, so only the names in TABLES
        // are tracked for invalidation.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            // All five deletes share a single transaction, so either every table is emptied or, on
            // failure, none is.
            beginTransaction();
            for (String table : TABLES) db.execSQL("DELETE FROM `" + table + "`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public BoosterCacheBean.Dao cacheDao() {
        // The unlocked check keeps later calls cheap, and the second check inside the lock stops
        // two threads from each building their own DAO; the other four getters follow the same
        // pattern.
        if (cacheDao == null) synchronized (this) { if (cacheDao == null) cacheDao = new CacheDao(this); }
        return cacheDao;
    }

    @Override
    public BoosterGameBean.Dao gameDao() {
        if (gameDao == null) synchronized (this) { if (gameDao == null) gameDao = new GameDao(this); }
        return gameDao;
    }

    @Override
    public BoosterGameNodeBean.Dao boosterGameNodeBeanDao() {
        if (gameNodeDao == null) synchronized (this) { if (gameNodeDao == null) gameNodeDao = new GameNodeDao(this); }
        return gameNodeDao;
    }

    @Override
    public RocketLogDbBean.Dao logDao() {
        if (logDao == null) synchronized (this) { if (logDao == null) logDao = new LogDao(this); }
        return logDao;
    }

    @Override
    public BoosterStatisticsLogBean.Dao statisticsLogDao() {
        if (statisticsLogDao == null) synchronized (this) { if (statisticsLogDao == null) statisticsLogDao = new StatisticsLogDao(this); }
        return statisticsLogDao;
    }

    /** A statement for one fixed query that binds its arguments (String or Long) in order. */
    private static RoomSQLiteQuery statementOf(String sql, Object... args) {
        // acquire takes a query from Room's pool sized to the argument count, so the caller must
        // release it. Binding is 1-based, so args[0] fills placeholder 1, and a null argument
        // binds SQL NULL; for example statementOf("... WHERE `gameId` = ?", 5L) binds 5 to the
        // only placeholder.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, args.length);
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) query.bindNull(i + 1);
            else if (args[i] instanceof Long) query.bindLong(i + 1, (Long) args[i]);
            else query.bindString(i + 1, (String) args[i]);
        }
        return query;
    }

    /** Runs an update or delete statement with its arguments and returns the rows it changed. */
    private static int execute(RoomDatabase db, SharedSQLiteStatement statement, Object... args) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        db.assertNotSuspendingTransaction();
        // acquire hands out the statement shared by every caller, and the release in the finally
        // block returns it so the next call can reuse it.
        SupportSQLiteStatement stmt = statement.acquire();
        for (int i = 0; i < args.length; i++) {
            // Any argument that is not a Long is cast to String, so callers may pass only these
            // two types.
            if (args[i] instanceof Long) stmt.bindLong(i + 1, (Long) args[i]);
            else stmt.bindString(i + 1, (String) args[i]);
        }
        db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of changed rows: for example 3 when a
            // delete-all clears three rows, or 0 when no row matches the key.
            int rows = stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            return rows;
        } finally {
            db.endTransaction();
            statement.release(stmt);
        }
    }

    /**
     * Wraps a fixed SQL string in a SharedSQLiteStatement, so it is compiled once and then reused
     * across calls.
     */
    private static SharedSQLiteStatement statement(RoomDatabase db, String sql) {
        return new SharedSQLiteStatement(db) {
            @Override
            protected String createQuery() {
                return sql;
            }
        };
    }

    /**
     * Appends one placeholder per item and closes the bracket; with size 3 and a prefix ending in
     * "IN (" the result ends in "IN (?,?,?)". The caller must bind exactly size arguments.
     */
    private static String inList(String prefix, int size) {
        StringBuilder builder = StringUtil.newStringBuilder();
        builder.append(prefix);
        StringUtil.appendPlaceholders(builder, size);
        return builder.append(")").toString();
    }

    private static long countOf(RoomDatabase db, String sql) {
        RoomSQLiteQuery query = statementOf(sql);
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // Reads the first column of the first row, and returns 0 when the cursor has no rows.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Maps BoosterCache rows to BoosterCacheBean; each write replaces whatever value is already
     * stored under the same key.
     */
    static final class CacheDao implements BoosterCacheBean.Dao {
        private final RoomDatabase db;
        private final EntityInsertionAdapter<BoosterCacheBean> insert;
        private final SharedSQLiteStatement deleteByKey;
        private final SharedSQLiteStatement deleteAll;

        CacheDao(RoomDatabase db) {
            this.db = db;
            insert = new EntityInsertionAdapter<BoosterCacheBean>(db) {
                @Override
                protected String createQuery() {
                    return "INSERT OR REPLACE INTO `BoosterCache` (`key`,`value`) VALUES (?,?)";
                }

                @Override
                protected void bind(SupportSQLiteStatement stmt, BoosterCacheBean bean) {
                    stmt.bindString(1, bean.getKey());
                    stmt.bindString(2, bean.getValue());
                }
            };
            deleteByKey = statement(db, "DELETE FROM `BoosterCache` WHERE `key` = ?");
            deleteAll = statement(db, "DELETE FROM `BoosterCache`");
        }

        @Override
        public long add(BoosterCacheBean bean) {
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            try {
                // Under INSERT OR REPLACE an existing key's row is deleted and inserted again, and
                // the call returns the rowid of the row just written.
                long id = insert.insertAndReturnId(bean);
                db.setTransactionSuccessful();
                return id;
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public BoosterCacheBean get(String key) {
            // key is the primary key, so at most one row can match; when none does, get returns
            // null.
            RoomSQLiteQuery query = statementOf("SELECT * FROM `BoosterCache` WHERE `key` = ?", key);
            Cursor cursor = DBUtil.query(db, query, false, null);
            try {
                return cursor.moveToFirst()
                        ? new BoosterCacheBean(cursor.getString(cursor.getColumnIndexOrThrow("key")), cursor.getString(cursor.getColumnIndexOrThrow("value")))
                        : null;
            } finally {
                cursor.close();
                query.release();
            }
        }

        @Override
        public int deleteByKey(String key) {
            return execute(db, deleteByKey, key);
        }

        @Override
        public int deleteAll() {
            return execute(db, deleteAll);
        }
    }

    /**
     * Has two insert adapters that differ only in their conflict rule: the list add replaces rows
     * that share a gameId, while the single add aborts, so adding an existing gameId throws and
     * rolls back.
     */
    static final class GameDao implements BoosterGameBean.Dao {
        private final RoomDatabase db;
        /**
         * The same converter turns packageChannel into text in bind and reads it back in read.
         */
        private final ChannelListConverter channels = new ChannelListConverter();
        private final EntityInsertionAdapter<BoosterGameBean> replace;
        private final EntityInsertionAdapter<BoosterGameBean> insert;
        private final SharedSQLiteStatement deleteAll;

        GameDao(RoomDatabase db) {
            this.db = db;
            replace = adapter("INSERT OR REPLACE");
            insert = adapter("INSERT OR ABORT");
            deleteAll = statement(db, "DELETE FROM `BoosterGame`");
        }

        /**
         * verb becomes the start of the INSERT statement and sets its conflict rule, for example
         * "INSERT OR ABORT INTO `BoosterGame` ...".
         */
        private EntityInsertionAdapter<BoosterGameBean> adapter(String verb) {
            return new EntityInsertionAdapter<BoosterGameBean>(db) {
                @Override
                protected String createQuery() {
                    return verb + " INTO `BoosterGame` (`gameId`,`name`,`packageChannel`,`packageName`,`region`) VALUES (?,?,?,?,?)";
                }

                @Override
                protected void bind(SupportSQLiteStatement stmt, BoosterGameBean bean) {
                    stmt.bindLong(1, bean.getGameId());
                    stmt.bindString(2, bean.getName());
                    String channel = channels.toJson(bean.getPackageChannel());
                    // A null converter result is bound as SQL NULL rather than being passed to
                    // bindString.
                    if (channel == null) stmt.bindNull(3); else stmt.bindString(3, channel);
                    if (bean.getPackageName() == null) stmt.bindNull(4); else stmt.bindString(4, bean.getPackageName());
                    if (bean.getRegion() == null) stmt.bindNull(5); else stmt.bindString(5, bean.getRegion());
                }
            };
        }

        /**
         * One-shot reads pass release=true so the pooled query is returned here. LiveData reads
         * pass false because their query runs again on every invalidation and is released only
         * when the callable is finalized.
         */
        private List<BoosterGameBean> read(RoomSQLiteQuery query, boolean release) {
            Cursor cursor = DBUtil.query(db, query, false, null);
            try {
                // Column indexes are looked up once before the loop; getColumnIndexOrThrow throws
                // if the table lacks one of these columns.
                int id = cursor.getColumnIndexOrThrow("gameId");
                int name = cursor.getColumnIndexOrThrow("name");
                int channel = cursor.getColumnIndexOrThrow("packageChannel");
                int packageName = cursor.getColumnIndexOrThrow("packageName");
                int region = cursor.getColumnIndexOrThrow("region");
                List<BoosterGameBean> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // The isNull checks keep NULL columns as null in the bean, and a NULL
                    // packageChannel reaches fromJson as null.
                    result.add(new BoosterGameBean(cursor.getLong(id), cursor.getString(name),
                            channels.fromJson(cursor.isNull(channel) ? null : cursor.getString(channel)),
                            cursor.isNull(packageName) ? null : cursor.getString(packageName),
                            cursor.isNull(region) ? null : cursor.getString(region)));
                }
                return result;
            } finally {
                cursor.close();
                if (release) query.release();
            }
        }

        private LiveData<List<BoosterGameBean>> live(RoomSQLiteQuery query) {
            // The LiveData watches the BoosterGame table and reruns call after each change; false
            // means the callable does not run inside a transaction.
            return db.getInvalidationTracker().createLiveData(new String[]{"BoosterGame"}, false, new Callable<List<BoosterGameBean>>() {
                @Override
                public List<BoosterGameBean> call() {
                    return read(query, false);
                }

                // The query must stay bound for every rerun, so it goes back to the pool only once
                // the callable is garbage collected.
                @Override
                protected void finalize() {
                    query.release();
                }
            });
        }

        @Override
        public void add(List<BoosterGameBean> beans) {
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            try {
                // The whole list is written inside one transaction, so either every row is stored
                // or, if one fails, none is.
                replace.insert(beans);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public long add(BoosterGameBean bean) {
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            try {
                long id = insert.insertAndReturnId(bean);
                db.setTransactionSuccessful();
                return id;
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public BoosterGameBean get(long id) {
            List<BoosterGameBean> list = read(statementOf("SELECT * FROM `BoosterGame` WHERE `gameId` = ?", id), true);
            // gameId is the primary key, so the list holds at most one bean, and an empty list
            // gives null.
            return list.isEmpty() ? null : list.get(0);
        }

        @Override
        public LiveData<List<BoosterGameBean>> getGamesByPackageNames(List<String> packageNames) {
            // inList adds one placeholder per package name and toArray passes the names to
            // statementOf as strings; for example two names give "IN (?,?)" with both names bound.
            return live(statementOf(inList("SELECT * FROM `BoosterGame` WHERE `packageName` IN (", packageNames.size()), packageNames.toArray()));
        }

        @Override
        public List<BoosterGameBean> getGamesByPackageName(String packageName) {
            return read(statementOf("SELECT * FROM `BoosterGame` WHERE `packageName` = ?", packageName), true);
        }

        @Override
        public LiveData<List<BoosterGameBean>> getGamesByPackageNameLiveData(String packageName) {
            return live(statementOf("SELECT * FROM `BoosterGame` WHERE `packageName` = ?", packageName));
        }

        @Override
        public LiveData<List<BoosterGameBean>> getAllLiveData() {
            return live(statementOf("SELECT * FROM `BoosterGame`"));
        }

        @Override
        public List<BoosterGameBean> getAll() {
            return read(statementOf("SELECT * FROM `BoosterGame`"), true);
        }

        @Override
        public void updateAll(List<BoosterGameBean> value) {
            db.beginTransaction();
            try {
                // Calls the interface's own updateAll inside one transaction, so the writes it
                // makes on this database commit together or roll back together.
                BoosterGameBean.Dao.super.updateAll(value);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public int deleteAll() {
            return execute(db, deleteAll);
        }

        @Override
        public int count() {
            // The long count from countOf is narrowed to int.
            return (int) countOf(db, "SELECT COUNT(*) FROM `BoosterGame`");
        }
    }

    /**
     * Stores one chosen node name per game; set overwrites the node a game already has.
     */
    static final class GameNodeDao implements BoosterGameNodeBean.Dao {
        private final RoomDatabase db;
        private final EntityInsertionAdapter<BoosterGameNodeBean> insert;
        private final SharedSQLiteStatement delete;
        private final SharedSQLiteStatement deleteAll;

        GameNodeDao(RoomDatabase db) {
            this.db = db;
            insert = new EntityInsertionAdapter<BoosterGameNodeBean>(db) {
                @Override
                protected String createQuery() {
                    return "INSERT OR REPLACE INTO `GameNode` (`gameId`,`nodeName`) VALUES (?,?)";
                }

                @Override
                protected void bind(SupportSQLiteStatement stmt, BoosterGameNodeBean bean) {
                    stmt.bindLong(1, bean.getGameId());
                    stmt.bindString(2, bean.getNodeName());
                }
            };
            delete = statement(db, "DELETE FROM `GameNode` WHERE `gameId` = ?");
            deleteAll = statement(db, "DELETE FROM `GameNode`");
        }

        @Override
        public BoosterGameNodeBean get(long id) {
            RoomSQLiteQuery query = statementOf("SELECT * FROM `GameNode` WHERE `gameId` = ?", id);
            Cursor cursor = DBUtil.query(db, query, false, null);
            try {
                return cursor.moveToFirst()
                        ? new BoosterGameNodeBean(cursor.getLong(cursor.getColumnIndexOrThrow("gameId")), cursor.getString(cursor.getColumnIndexOrThrow("nodeName")))
                        : null;
            } finally {
                cursor.close();
                query.release();
            }
        }

        @Override
        public long set(BoosterGameNodeBean bean) {
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            try {
                long id = insert.insertAndReturnId(bean);
                db.setTransactionSuccessful();
                return id;
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public int delete(long id) {
            // Returns 1 when the game had a stored node and 0 otherwise, because gameId is the
            // primary key.
            return execute(db, delete, id);
        }

        @Override
        public int deleteAll() {
            return execute(db, deleteAll);
        }
    }

    /**
     * Maps RocketLog rows, whose ids come from the beans themselves, so adding a bean with an id
     * already in the table replaces that row.
     */
    static final class LogDao implements RocketLogDbBean.Dao {
        private final RoomDatabase db;
        private final RocketLogBeanListConverter logs = new RocketLogBeanListConverter();
        private final EntityInsertionAdapter<RocketLogDbBean> insert;
        private final SharedSQLiteStatement delete;
        private final SharedSQLiteStatement deleteAll;

        LogDao(RoomDatabase db) {
            this.db = db;
            insert = new EntityInsertionAdapter<RocketLogDbBean>(db) {
                @Override
                protected String createQuery() {
                    return "INSERT OR REPLACE INTO `RocketLog` (`id`,`rocketTime`,`gameId`,`success`,`disconnect`,`logs`) VALUES (?,?,?,?,?,?)";
                }

                @Override
                protected void bind(SupportSQLiteStatement stmt, RocketLogDbBean bean) {
                    stmt.bindLong(1, bean.getId());
                    stmt.bindLong(2, bean.getRocketTime());
                    stmt.bindString(3, bean.getGameId());
                    stmt.bindLong(4, bean.getSuccess());
                    stmt.bindLong(5, bean.getDisconnect());
                    // The list of log entries is stored as a single text column through
                    // RocketLogBeanListConverter.
                    stmt.bindString(6, logs.toJson(bean.getLogs()));
                }
            };
            delete = statement(db, "DELETE FROM `RocketLog` WHERE `id` = ?");
            deleteAll = statement(db, "DELETE FROM `RocketLog`");
        }

        /**
         * Unlike GameDao's read, this one always releases the query once the rows have been read.
         */
        private List<RocketLogDbBean> read(RoomSQLiteQuery query) {
            Cursor cursor = DBUtil.query(db, query, false, null);
            try {
                List<RocketLogDbBean> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    result.add(new RocketLogDbBean(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                            cursor.getLong(cursor.getColumnIndexOrThrow("rocketTime")),
                            cursor.getString(cursor.getColumnIndexOrThrow("gameId")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("success")),
                            cursor.getInt(cursor.getColumnIndexOrThrow("disconnect")),
                            logs.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("logs")))));
                }
                return result;
            } finally {
                cursor.close();
                query.release();
            }
        }

        @Override
        public List<RocketLogDbBean> all() {
            // Lists the highest id first, while queryAll orders by rocketTime instead.
            return read(statementOf("SELECT * FROM `RocketLog` ORDER BY id DESC"));
        }

        @Override
        public Cursor queryAll() {
            // Hands back the raw cursor, so the caller owns it and must close it.
            return db.query(statementOf("SELECT * FROM `RocketLog` ORDER BY rocketTime DESC"));
        }

        @Override
        public long add(RocketLogDbBean bean) {
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            try {
                long id = insert.insertAndReturnId(bean);
                db.setTransactionSuccessful();
                return id;
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public RocketLogDbBean get(long id) {
            // id is the primary key, so at most one row matches, and none yields null.
            List<RocketLogDbBean> list = read(statementOf("SELECT * FROM `RocketLog` WHERE `id` = ?", id));
            return list.isEmpty() ? null : list.get(0);
        }

        @Override
        public int delete(long id) {
            return execute(db, delete, id);
        }

        @Override
        public int deleteAll() {
            return execute(db, deleteAll);
        }

        @Override
        public int count() {
            return (int) countOf(db, "SELECT COUNT(*) FROM `RocketLog`");
        }
    }

    static final class StatisticsLogDao implements BoosterStatisticsLogBean.Dao {
        private final RoomDatabase db;
        private final EntityInsertionAdapter<BoosterStatisticsLogBean> insert;
        private final SharedSQLiteStatement delete;
        private final SharedSQLiteStatement deleteAll;

        StatisticsLogDao(RoomDatabase db) {
            this.db = db;
            insert = new EntityInsertionAdapter<BoosterStatisticsLogBean>(db) {
                @Override
                protected String createQuery() {
                    // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next
                    // autoincrement id, while a nonzero id is stored as given and aborts if it
                    // already exists. For example, a bean with id 0 added after ids 1 to 4 gets id
                    // 5.
                    return "INSERT OR ABORT INTO `BoosterStatisticsLog` (`id`,`updateTime`,`logType`,`failedCount`,`data`) VALUES (nullif(?, 0),?,?,?,?)";
                }

                @Override
                protected void bind(SupportSQLiteStatement stmt, BoosterStatisticsLogBean bean) {
                    stmt.bindLong(1, bean.getId());
                    stmt.bindLong(2, bean.getUpdateTime());
                    stmt.bindLong(3, bean.getLogType());
                    stmt.bindLong(4, bean.getFailedCount());
                    stmt.bindString(5, bean.getData());
                }
            };
            delete = statement(db, "DELETE FROM `BoosterStatisticsLog` WHERE `id` = ?");
            deleteAll = statement(db, "DELETE FROM `BoosterStatisticsLog`");
        }

        private List<BoosterStatisticsLogBean> read(RoomSQLiteQuery query) {
            Cursor cursor = DBUtil.query(db, query, false, null);
            try {
                List<BoosterStatisticsLogBean> result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    // Rows are read into an empty bean through its setters, one column at a time.
                    BoosterStatisticsLogBean bean = new BoosterStatisticsLogBean();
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

        @Override
        public long create(BoosterStatisticsLogBean bean) {
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            try {
                long id = insert.insertAndReturnId(bean);
                db.setTransactionSuccessful();
                return id;
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void create(List<BoosterStatisticsLogBean> beans) {
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            try {
                // The batch is written in one transaction, so a duplicate nonzero id aborts it and
                // rolls back every row of the batch.
                insert.insert(beans);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public int delete(long id) {
            return execute(db, delete, id);
        }

        @Override
        public int deleteList(List<Long> ids) {
            db.assertNotSuspendingTransaction();
            // The statement is compiled fresh on each call because its placeholder count follows
            // the list size; for example ids [3, 7] give "in (?,?)" with 3 and 7 bound in order.
            SupportSQLiteStatement stmt = db.compileStatement(inList("DELETE FROM `BoosterStatisticsLog` WHERE `id` in (", ids.size()));
            for (int i = 0; i < ids.size(); i++) stmt.bindLong(i + 1, ids.get(i));
            db.beginTransaction();
            try {
                int rows = stmt.executeUpdateDelete();
                db.setTransactionSuccessful();
                return rows;
            } finally {
                db.endTransaction();
                try {
                    // The row count is already settled by this point, so an IOException from
                    // closing the statement is ignored.
                    stmt.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public BoosterStatisticsLogBean get(long id) {
            List<BoosterStatisticsLogBean> list = read(statementOf("SELECT * FROM `BoosterStatisticsLog` WHERE `id` = ?", id));
            return list.isEmpty() ? null : list.get(0);
        }

        @Override
        public long count() {
            return countOf(db, "SELECT COUNT(*) FROM `BoosterStatisticsLog`");
        }

        @Override
        public List<BoosterStatisticsLogBean> getAll() {
            return read(statementOf("SELECT * FROM `BoosterStatisticsLog`"));
        }

        @Override
        public List<BoosterStatisticsLogBean> getSizeListByTime(int number) {
            // number is bound as a long for the LIMIT; the rows are ordered newest updateTime
            // first.
            return read(statementOf("SELECT * FROM `BoosterStatisticsLog` ORDER BY `updateTime` DESC LIMIT (?)", (long) number));
        }

        @Override
        public List<BoosterStatisticsLogBean> getSizeListByFailed(int number) {
            // Ascending failedCount, so the rows with the fewest failures come first.
            return read(statementOf("SELECT * FROM `BoosterStatisticsLog` ORDER BY `failedCount` LIMIT (?)", (long) number));
        }

        @Override
        public List<BoosterStatisticsLogBean> getSizeList(int number) {
            // There is no ORDER BY, so SQLite decides which number rows come back.
            return read(statementOf("SELECT * FROM `BoosterStatisticsLog` LIMIT (?)", (long) number));
        }

        @Override
        public int deleteAll() {
            return execute(db, deleteAll);
        }
    }
}
