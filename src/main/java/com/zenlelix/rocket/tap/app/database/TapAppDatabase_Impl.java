/*
 * Creates, drops and clears the AppInfoLocalBean table through Room's open helper and hands out
 * one AppInfoLocalDaoImpl for it. TABLES drives the drop and clear loops and the invalidation
 * tracker, while CREATE_TABLES drives creation, so a new table needs entries in both.
 */
package com.zenlelix.rocket.tap.app.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.zenlelix.rocket.tap.app.bean.AppInfoLocalBean;
import com.zenlelix.rocket.tap.app.bean.AppInfoLocalDaoImpl;

/**
 * The database that Room.databaseBuilder builds for TapAppDatabase: the app info cache table
 * (version 1), in the columns AppInfoLocalDaoImpl reads and writes.
 */
public final class TapAppDatabase_Impl extends TapAppDatabase {
    private static final String[] TABLES = {"AppInfoLocalBean"};

    /**
     * pkg is the primary key, so there is one row per package; title must be non-null, while
     * appId, banner, icon and originJsonStr may be null.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `AppInfoLocalBean` (`pkg` TEXT NOT NULL, `title` TEXT NOT NULL, `appId` TEXT, `updateTime` INTEGER NOT NULL, `banner` TEXT, `icon` TEXT, `originJsonStr` TEXT, PRIMARY KEY(`pkg`))"};

    private volatile AppInfoLocalBean.AppInfoDao appInfoDao;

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
                // Drops each table named in TABLES; IF EXISTS keeps a missing table from failing.
                for (String _table : TABLES) {
                    _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase _db) {
                // Hands the opened database to RoomDatabase, then starts invalidation tracking
                // over TABLES.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Reports every existing schema as valid without checking its columns.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "TapAppDatabase-1");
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
        // All tables are emptied in one transaction; if any delete throws, endTransaction rolls
        // back the others.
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
    public synchronized AppInfoLocalBean.AppInfoDao appInfoDao() {
        // Synchronized with a volatile field so all callers share one DAO, built on first use with
        // this database.
        if (appInfoDao == null) appInfoDao = new AppInfoLocalDaoImpl(this);
        return appInfoDao;
    }
}
