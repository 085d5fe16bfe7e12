/*
 * Room's concrete database for BriroRexGameDatabase. createOpenHelper hands Room the schema at
 * version 8: a fresh database runs every CREATE TABLE statement, and a schema reset by Room drops
 * the tables named in TABLES before creating them again. TABLES also feeds the invalidation
 * tracker and clearAllTables, so a table added to CREATE_TABLES has to be added there as well.
 * Each DAO getter builds its DAO on first call, passing this database, and returns that same
 * instance afterwards.
 */
package com.zenlelix.rocket.game.repository.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameBean;
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameDao;
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameExBean;
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameExRoomDao;
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean;
import com.zenlelix.rocket.commonlibrary.bean.game.GameDaoImpl;
import com.zenlelix.rocket.commonlibrary.bean.game.GameTimeBean;
import com.zenlelix.rocket.commonlibrary.bean.game.GameTimeRoomDao;
import com.zenlelix.rocket.commonlibrary.bean.game.TapTapPosterItem;
import com.zenlelix.rocket.commonlibrary.bean.game.TapTapPosterRoomDao;
import com.zenlelix.rocket.commonlibrary.bean.game.UserGameBean;
import com.zenlelix.rocket.commonlibrary.bean.game.UserGameListBean;
import com.zenlelix.rocket.commonlibrary.bean.game.UserGameListRoomDao;
import com.zenlelix.rocket.commonlibrary.bean.game.UserGameRoomDao;

/**
 * The database that Room.databaseBuilder builds for BriroRexGameDatabase: its schema (version 8)
 * and the hand-written DAOs of commonlibrary.bean.game.
 */
public final class BriroRexGameDatabase_Impl extends BriroRexGameDatabase {
    /**
     * Names must match the tables created below; drop, clear and change tracking all work from
     * this list.
     */
    private static final String[] TABLES = {"BoosterGameBean", "BoosterGameExBean", "GameTimeBean",
            "UserGameBean", "UserGameListBean", "TapTapPosterBean"};

    /**
     * IF NOT EXISTS makes each statement do nothing when its table is already there; `order` is
     * quoted because ORDER is an SQL keyword.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `BoosterGameBean` (`gameId` INTEGER NOT NULL, `name` TEXT NOT NULL, `largeIconUrl` TEXT, `smallIconUrlWebp` TEXT, `schemeUrl` TEXT, `webPlatform` TEXT, `url` TEXT, `taptapID` INTEGER NOT NULL, `areaCode` TEXT, `areaName` TEXT, `keyword` TEXT NOT NULL, `packageChannel` TEXT NOT NULL, `download` TEXT, `packageHide` TEXT NOT NULL, `packageName` TEXT, `isLocal` INTEGER NOT NULL, `parentID` INTEGER, `region` TEXT, `localUpdateTime` INTEGER NOT NULL, `guidesUrl` TEXT, PRIMARY KEY(`gameId`))",
            "CREATE TABLE IF NOT EXISTS `BoosterGameExBean` (`id` INTEGER NOT NULL, `accelerateTimes` INTEGER NOT NULL, `likeCount` INTEGER NOT NULL, `isLike` INTEGER NOT NULL, `rank` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `GameTimeBean` (`gtid` INTEGER NOT NULL, `time` INTEGER NOT NULL, `showCardTime` INTEGER NOT NULL, PRIMARY KEY(`gtid`))",
            "CREATE TABLE IF NOT EXISTS `UserGameBean` (`gameId` INTEGER NOT NULL, `name` TEXT NOT NULL, `largeIconUrl` TEXT, `smallIconUrlWebp` TEXT, `schemeUrl` TEXT, `webPlatform` TEXT, `url` TEXT, `taptapID` INTEGER NOT NULL, `areaCode` TEXT, `areaName` TEXT, `keyword` TEXT NOT NULL, `packageChannel` TEXT NOT NULL, `packageHide` TEXT NOT NULL, `packageName` TEXT, `isLocal` INTEGER NOT NULL, `parentID` INTEGER, `region` TEXT, `localUpdateTime` INTEGER NOT NULL, PRIMARY KEY(`gameId`))",
            "CREATE TABLE IF NOT EXISTS `UserGameListBean` (`gameId` INTEGER NOT NULL, `taptapId` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `isLocal` INTEGER NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`gameId`))",
            "CREATE TABLE IF NOT EXISTS `TapTapPosterBean` (`ttpid` INTEGER NOT NULL, `poster` TEXT, `cover` TEXT, `areaLabel` TEXT, PRIMARY KEY(`ttpid`))"};

    /**
     * Written only inside the synchronized getters; volatile makes a DAO built on one thread
     * visible to the others.
     */
    private volatile BoosterGameBean.BoosterGameDao boosterGameDao;
    private volatile BoosterGameExBean.BoosterGameExBeanDao boosterGameExDao;
    private volatile GameTimeBean.GameTimeDao gameTimeDao;
    private volatile UserGameBean.UserGameBeanDao userGameDao;
    private volatile UserGameListBean.UserGameListDao userGameListDao;
    private volatile GameBean.GameBeanDao gameDao;
    private volatile TapTapPosterItem.TapTapPosterDao tapTapPosterItemDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The version passed here is what Room compares with the version stored on disk to decide
        // between create, upgrade or reset.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase _db) {
                // Runs in array order; no table here references another, so the order does not
                // matter.
                for (String _sql : CREATE_TABLES) {
                    _db.execSQL(_sql);
                }
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase _db) {
                for (String _table : TABLES) {
                    // IF EXISTS lets the reset run on a database that lacks some of these tables.
                    _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase _db) {
                // Stores the open database for RoomDatabase's own methods, then sets up the
                // tracker's triggers on it; the tracker needs this open connection before it can
                // report changes.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "BriroRexGameDatabase-8");
        // Builds the helper through the configured factory under the builder's file name; a null
        // name gives an in-memory database.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(_openCallback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers of queries on these tables are told when any of them changes.
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        // Getting the writable database opens it first if it is not yet open.
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            for (String _table : TABLES) {
                // DELETE keeps the tables and schema and removes only rows; in one transaction,
                // either every table is cleared or none is.
                _db.execSQL("DELETE FROM `" + _table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Synchronized on the database, so two threads asking at once still get a single DAO instance.
     */
    @Override
    public synchronized BoosterGameBean.BoosterGameDao boosterGameDao() {
        if (boosterGameDao == null) boosterGameDao = new BoosterGameDao(this);
        return boosterGameDao;
    }

    @Override
    public synchronized BoosterGameExBean.BoosterGameExBeanDao boosterGameExDao() {
        if (boosterGameExDao == null) boosterGameExDao = new BoosterGameExRoomDao(this);
        return boosterGameExDao;
    }

    @Override
    public synchronized GameTimeBean.GameTimeDao gameTimeDao() {
        if (gameTimeDao == null) gameTimeDao = new GameTimeRoomDao(this);
        return gameTimeDao;
    }

    @Override
    public synchronized UserGameBean.UserGameBeanDao userGameDao() {
        if (userGameDao == null) userGameDao = new UserGameRoomDao(this);
        return userGameDao;
    }

    @Override
    public synchronized UserGameListBean.UserGameListDao userGameListDao() {
        // The list DAO shares this database and so its transactions and its change tracking.
        if (userGameListDao == null) userGameListDao = new UserGameListRoomDao(this);
        return userGameListDao;
    }

    @Override
    public synchronized GameBean.GameBeanDao gameDao() {
        if (gameDao == null) gameDao = new GameDaoImpl(this);
        return gameDao;
    }

    @Override
    public synchronized TapTapPosterItem.TapTapPosterDao tapTapPosterItemDao() {
        // Last of the seven getters, each following the same build-once pattern.
        if (tapTapPosterItemDao == null) tapTapPosterItemDao = new TapTapPosterRoomDao(this);
        return tapTapPosterItemDao;
    }
}
