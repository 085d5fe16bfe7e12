/*
 * Stores, updates, deletes and reads AppInfoLocalBean rows through a RoomDatabase, turning each
 * bean into a seven-column row and back again. Writes use statements built once in the
 * constructor: an insert-or-replace adapter, an update adapter keyed on pkg, and two shared delete
 * statements. Each write runs between beginTransaction, setTransactionSuccessful and
 * endTransaction, so an exception rolls it back. Reads take a pooled RoomSQLiteQuery, walk a
 * Cursor and rebuild beans, passing the two image columns through one shared ImageConverter.
 * observeByPackage wraps the same single-row read in LiveData that runs the query again whenever
 * the table changes.
 */
package com.zenlelix.rocket.tap.app.bean;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zenlelix.rocket.commonlibrary.bean.Image;
import com.zenlelix.rocket.tap.app.converter.ImageConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Fills in the abstract DAO declared inside AppInfoLocalBean. Every method here uses the one
 * database handed to the constructor.
 */
public final class AppInfoLocalDaoImpl extends AppInfoLocalBean.AppInfoDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<AppInfoLocalBean> insertionAdapter;

    /**
     * One converter instance serves both the bind callbacks and the cursor readers, so Image
     * values are written and read by the same conversion.
     */
    private final ImageConverter converter = new ImageConverter();

    /**
     * Despite its name, this adapter runs the UPDATE statement below; only update uses it.
     */
    private final EntityDeletionOrUpdateAdapter<AppInfoLocalBean> deletionAdapter;

    /**
     * Shared statements are compiled once and reused: acquire hands one out, and release must
     * follow in a finally block so later calls can reuse it.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    private final SharedSQLiteStatement deleteByPkgStatement;

    public AppInfoLocalDaoImpl(RoomDatabase database) {
        this.database = database;
        // Called with a single bean or a list, the adapter binds and runs the statement once per
        // bean.
        this.insertionAdapter = new EntityInsertionAdapter<AppInfoLocalBean>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE deletes any existing row that clashes on a unique or primary
                // key and then inserts the new one. Inserting an existing pkg therefore overwrites
                // that row instead of failing.
                return "INSERT OR REPLACE INTO `AppInfoLocalBean` (`pkg`,`title`,`appId`,`updateTime`,`banner`,`icon`,`originJsonStr`) VALUES (?,?,?,?,?,?,?)";
            }

            // Placeholders are numbered from 1, in the column order of the INSERT text. A null
            // String is bound as SQL NULL, because bindString does not accept null.
            @Override
            public void bind(SupportSQLiteStatement statement, AppInfoLocalBean value) {
                if (value.getPkg() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getPkg());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTitle());
                }
                // getVersion fills the appId column. The value from getLastUpdated below is a
                // primitive long, so it is always bound and never NULL.
                if (value.getVersion() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getVersion());
                }
                statement.bindLong(4, value.getLastUpdated());
                // The converter may return null, and that null is bound as NULL instead of being
                // passed to bindString.
                final String tmp = converter.imageToString(value.getIcon());
                if (tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, tmp);
                }
                final String tmp_1 = converter.imageToString(value.getCover());
                if (tmp_1 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, tmp_1);
                }
                if (value.getExtraJson() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getExtraJson());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AppInfoLocalBean>(database) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT stops this statement on a constraint violation and keeps earlier
                // changes in the transaction. Placeholders 1–7 set the new values, and placeholder
                // 8 selects the row by pkg.
                return "UPDATE OR ABORT `AppInfoLocalBean` SET `pkg` = ?,`title` = ?,`appId` = ?,`updateTime` = ?,`banner` = ?,`icon` = ?,`originJsonStr` = ? WHERE `pkg` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AppInfoLocalBean value) {
                if (value.getPkg() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getPkg());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getTitle());
                }
                if (value.getVersion() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getVersion());
                }
                statement.bindLong(4, value.getLastUpdated());
                final String tmp = converter.imageToString(value.getIcon());
                if (tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, tmp);
                }
                final String tmp_1 = converter.imageToString(value.getCover());
                if (tmp_1 == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, tmp_1);
                }
                if (value.getExtraJson() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getExtraJson());
                }
                // Binding pkg a second time, as the WHERE key, means the row is found by the
                // bean's own pkg. A null pkg becomes `pkg = NULL`, which matches no row, so
                // nothing is updated.
                if (value.getPkg() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getPkg());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `AppInfoLocalBean`";
            }
        };
        // With a null pkg bound, `pkg=NULL` is never true in SQL, so deleteByPackage(null) deletes
        // 0 rows.
        this.deleteByPkgStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `AppInfoLocalBean` WHERE `pkg`=?";
            }
        };
    }

    /**
     * Returns LiveData for the single row whose pkg equals param, or null when there is none.
     */
    @Override
    public LiveData<AppInfoLocalBean> observeByPackage(String param) {
        final String _sql = "SELECT * FROM `AppInfoLocalBean` WHERE `pkg` = ?";
        // The query comes from a pool with room for one argument. It is bound once here and kept
        // for the lifetime of the LiveData rather than released after each run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (param == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, param);
        }
        // Room runs this callable on a background executor when the LiveData becomes active, and
        // again each time the AppInfoLocalBean table is invalidated. The false flag means the
        // query does not run inside a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"AppInfoLocalBean"}, false, new Callable<AppInfoLocalBean>() {
            @Override
            public AppInfoLocalBean call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // getColumnIndexOrThrow throws if a column is missing from the result, so a
                    // schema without one of these seven names fails here instead of reading the
                    // wrong index.
                    final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
                    final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final int _cursorIndexOfExtraJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originJsonStr");
                    final AppInfoLocalBean _result;
                    // Only the first matching row is read. An empty result sets _result to null,
                    // so observers receive null for a missing package.
                    if (_cursor.moveToFirst()) {
                        final String _tmpPackageName;
                        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpVersion;
                        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                        final long _tmpLastUpdated;
                        // Android's Cursor.getLong returns 0 for a NULL column, so a missing
                        // updateTime comes back as 0.
                        _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                        final Image _tmpCover;
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfCover);
                        _tmpCover = converter.stringToImage(_tmp);
                        final Image _tmpIcon;
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfIcon);
                        _tmpIcon = converter.stringToImage(_tmp_1);
                        final String _tmpExtraJson;
                        _tmpExtraJson = _cursor.getString(_cursorIndexOfExtraJson);
                        // The constructor takes values in the order pkg, title, appId, updateTime,
                        // the Image from banner, the Image from icon, and originJsonStr.
                        _result = new AppInfoLocalBean(_tmpPackageName,_tmpTitle,_tmpVersion,_tmpLastUpdated,_tmpCover,_tmpIcon,_tmpExtraJson);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The pooled query cannot be released after each run, because every invalidation
            // reuses it. It goes back to the pool only when the garbage collector finalizes this
            // callable.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Writes through the update adapter inside a transaction. The affected-row count that handle
     * returns is discarded, so a bean whose pkg matches no row changes nothing and gives no
     * signal.
     */
    @Override
    public void update(final AppInfoLocalBean appInfoLocalBean) {
        // Room throws here when called inside a suspending transaction, keeping this blocking
        // write off that path.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deletionAdapter.handle(appInfoLocalBean);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * All beans are inserted in one transaction, so either every row is written or, after an
     * exception, none is. An empty list commits an empty transaction.
     */
    @Override
    public void insertAll(final List<AppInfoLocalBean> appInfoLocalBeans) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(appInfoLocalBeans);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Wraps the inherited replaceAll in a transaction. Its writes commit only if it returns
     * normally; an exception skips setTransactionSuccessful, and endTransaction then rolls
     * everything back.
     */
    @Override
    public void replaceAll(final List<AppInfoLocalBean> appInfoLocalBeans) {
        database.beginTransaction();
        try {
            super.replaceAll(appInfoLocalBeans);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts or replaces a single bean. A bean whose pkg is already stored overwrites that row.
     */
    @Override
    public void insert(final AppInfoLocalBean appInfoLocalBean) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(appInfoLocalBean);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reads every row into a new list. An empty table yields an empty list, never null.
     */
    @Override
    public List<AppInfoLocalBean> getAll() {
        final String _sql = "SELECT * FROM `AppInfoLocalBean`";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
            final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfExtraJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originJsonStr");
            // Sizing the list to getCount avoids growing it while rows are added.
            final List<AppInfoLocalBean> _result = new ArrayList<AppInfoLocalBean>(_cursor.getCount());
            // A fresh cursor sits before the first row, so moveToNext visits each row exactly once
            // and ends at false.
            while (_cursor.moveToNext()) {
                final AppInfoLocalBean _item;
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                final long _tmpLastUpdated;
                _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                final Image _tmpCover;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfCover);
                _tmpCover = converter.stringToImage(_tmp);
                final Image _tmpIcon;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfIcon);
                _tmpIcon = converter.stringToImage(_tmp_1);
                final String _tmpExtraJson;
                _tmpExtraJson = _cursor.getString(_cursorIndexOfExtraJson);
                _item = new AppInfoLocalBean(_tmpPackageName,_tmpTitle,_tmpVersion,_tmpLastUpdated,_tmpCover,_tmpIcon,_tmpExtraJson);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor before releasing the query returns the pooled query only after
            // its results are no longer read.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Deletes every row and returns how many were removed, for example 5 when the table held five
     * beans.
     */
    @Override
    public int deleteAll() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            // The statement goes back after endTransaction, even when the delete threw, so the
            // shared statement is never left held.
            deleteAllStatement.release(_stmt);
        }
    }

    /**
     * Returns the number of rows whose pkg equals the argument: 1 when one is stored, 0 when none
     * is, and also 0 for null.
     */
    @Override
    public int deleteByPackage(String pkg) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByPkgStatement.acquire();
        int _argIndex = 1;
        if (pkg == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, pkg);
        }
        database.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deleteByPkgStatement.release(_stmt);
        }
    }

    /**
     * Blocking counterpart of observeByPackage: it runs the same query once on the calling thread
     * and releases the pooled query right away.
     */
    @Override
    public AppInfoLocalBean getByPackage(String pkg) {
        final String _sql = "SELECT * FROM `AppInfoLocalBean` WHERE `pkg` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (pkg == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pkg);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
            final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfExtraJson = CursorUtil.getColumnIndexOrThrow(_cursor, "originJsonStr");
            final AppInfoLocalBean _result;
            // moveToFirst reads only the first row. When several rows match, which one is returned
            // depends on SQLite's row order, since the query has no ORDER BY.
            if (_cursor.moveToFirst()) {
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpVersion;
                _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
                final long _tmpLastUpdated;
                _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
                final Image _tmpCover;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfCover);
                _tmpCover = converter.stringToImage(_tmp);
                final Image _tmpIcon;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfIcon);
                _tmpIcon = converter.stringToImage(_tmp_1);
                final String _tmpExtraJson;
                _tmpExtraJson = _cursor.getString(_cursorIndexOfExtraJson);
                _result = new AppInfoLocalBean(_tmpPackageName,_tmpTitle,_tmpVersion,_tmpLastUpdated,_tmpCover,_tmpIcon,_tmpExtraJson);
            } else {
                // No matching row, including when pkg is null, gives a null result rather than an
                // exception.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
