package com.zenlelix.rocket.game.repository.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zenlelix.rocket.game.info.dao.TapTapGameBean;
import com.zenlelix.rocket.game.info.dao.TapTapGameRoomDao;

/**
 * The database that Room.databaseBuilder builds for TapTapGameDatabase: the TapTap `game` table
 * (version 1) and its DAO. The `info` table holds the data version that patches move on.
 */
public final class TapTapGameDatabase_Impl extends TapTapGameDatabase {
    private static final String[] TABLES = {"game", "info"};

    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `game` (`id` INTEGER, `package_name` TEXT, `name` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `info` (`k` TEXT NOT NULL, `v` TEXT, PRIMARY KEY(`k`))"};

    private volatile TapTapGameBean.GameDao gameDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase _db) {
                for (String _sql : CREATE_TABLES) {
                    _db.execSQL(_sql);
                }
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase _db) {
                for (String _table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "TapTapGameDatabase-1");
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name).callback(_openCallback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, TABLES);
    }

    @Override
    public void clearAllTables() {
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            for (String _table : TABLES) {
                _db.execSQL("DELETE FROM `" + _table + "`");
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public synchronized TapTapGameBean.GameDao gameDao() {
        if (gameDao == null) gameDao = new TapTapGameRoomDao(this);
        return gameDao;
    }
}
