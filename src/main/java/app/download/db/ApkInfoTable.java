/*
 * Stores one row per grouped download in the SQLite table apk_info, keyed by the group's
 * identifier, and turns rows back into ApkDetailTask objects. insert flattens a GroupDownloadTask
 * into columns and joins the identifiers of its OBB sub-tasks and split child tasks into
 * comma-separated strings. The three readers split those strings again and create component
 * objects that carry only an identifier, then hand each one to DownloadTable.readTaskFromCursor to
 * be completed. Schema text comes from createTableSql for a new database and from the two ALTER
 * statements for a table that lacks the date or split column.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.download.ApkDetailTask;
import app.download.ObbFileStore;
import app.download.TmpDirStorage;
import app.download.task.GroupDownloadTask;

/**
 * Holds only static helpers and column-name constants; the read and write methods all take the
 * caller's open SQLiteDatabase and open no transaction of their own.
 */
public class ApkInfoTable {
    public static final String NAME = "apk_info";

    /**
     * Primary key; the readers treat a value starting with "aab:" as the task's identifier and any
     * other value as its customIdentifier.
     */
    public static final String ID = "col_id";
    /**
     * As insert and the readers show, PKG holds the task's filePath, VSCODE its priority, VSNAME
     * its errorCode, URL its fileName and ICON its extra, so queryByPkg matches on filePath.
     */
    public static final String PKG = "col_pkg";
    public static final String VSCODE = "col_vscode";
    public static final String VSNAME = "col_vsname";
    public static final String URL = "col_icon";
    public static final String ICON = "col_title";
    public static final String APK_ID = "col_apkid";
    /**
     * Comma-joined identifiers of the OBB sub-tasks, such as "o1,o2"; left null when the group has
     * none.
     */
    public static final String OBB_IDS = "col_obbids";
    /**
     * Comma-joined identifiers of the split child tasks, in the same form as OBB_IDS.
     */
    public static final String SPLIT_IDS = "col_splitsids";

    /**
     * Insert time from System.currentTimeMillis(), written on every insert; queryAll sorts on it,
     * newest first.
     */
    public static final String DATE = "col_date";

    /**
     * IF NOT EXISTS makes this a no-op when the table already exists, so it never adds columns to
     * an older table; the ALTER helpers below do that.
     */
    public static String createTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ")
                .append(NAME)
                .append("   ( ")
                .append(ID).append(" TEXT NOT NULL PRIMARY KEY UNIQUE ").append(" , ")
                .append(PKG).append(" TEXT ").append(" , ")
                .append(VSCODE).append(" INTEGER ").append(" , ")
                .append(VSNAME).append(" TEXT ").append(" , ")
                .append(URL).append(" TEXT ").append(" , ")
                .append(ICON).append(" TEXT ").append(" , ")
                .append(APK_ID).append(" TEXT ").append(" , ")
                .append(OBB_IDS).append(" TEXT ").append(" , ")
                .append(SPLIT_IDS).append(" TEXT ").append(" , ")
                .append(DATE).append(" TEXT ")
                .append("   ) ");
        return sql.toString();
    }

    /**
     * Adds the date column to a table created without it; SQLite rejects ADD COLUMN with a
     * duplicate-column error if the column is already there, so it must run only on tables that
     * lack it.
     */
    public static String addDateColumnSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE ")
                .append(NAME).append(" ADD COLUMN ").append(DATE).append(" TEXT ");
        return sql.toString();
    }


    /**
     * Same as addDateColumnSql, for the split identifiers column.
     */
    public static String addSplitsColumnSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE ")
                .append(NAME).append(" ADD COLUMN ").append(SPLIT_IDS).append(" TEXT ");
        return sql.toString();
    }

    /**
     * Writes or overwrites the group's row and returns true unless SQLite reports failure with -1.
     */
    public static boolean insert(SQLiteDatabase db, GroupDownloadTask info) {
        boolean ret = false;
        ContentValues values = new ContentValues();
        values.put(ID, info.getIdentifier());
        values.put(PKG, info.filePath);
        values.put(VSCODE, info.priority);
        values.put(VSNAME, info.errorCode);
        values.put(URL, info.fileName);
        values.put(ICON, info.extra);
        // Stamped again on every replace, so re-saving a group moves it to the front of queryAll.
        values.put(DATE, System.currentTimeMillis());
        // Without a main task the APK id column stays null, and the readers then leave mainTask
        // null.
        if (info.mainTask != null) {
            values.put(APK_ID, info.mainTask.getIdentifier());
        }
        if (info.subTasks != null && info.subTasks.length > 0) {
            // Joins identifiers in array order with no trailing comma: sub-tasks with ids a, b, c
            // give "a,b,c". The readers rebuild the arrays in this same order by splitting on
            // commas.
            StringBuilder listString = new StringBuilder();
            for (int i = 0; i < info.subTasks.length; i++) {
                if (i == 0) {
                    listString.append(info.subTasks[i].getIdentifier());
                } else {
                    listString.append(",").append(info.subTasks[i].getIdentifier());
                }
            }
            values.put(OBB_IDS, listString.toString());
        }
        if (info.childTasks != null && info.childTasks.length > 0) {
            StringBuilder listString = new StringBuilder();
            for (int i = 0; i < info.childTasks.length; i++) {
                if (i == 0) {
                    listString.append(info.childTasks[i].getIdentifier());
                } else {
                    listString.append(",").append(info.childTasks[i].getIdentifier());
                }
            }
            values.put(SPLIT_IDS, listString.toString());
        }
        // CONFLICT_REPLACE deletes any row with the same ID before inserting, so this both creates
        // and updates; a component list that is absent now leaves its column null instead of
        // keeping the old value.
        long cnt = db.insertWithOnConflict(NAME, "", values, SQLiteDatabase.CONFLICT_REPLACE);
        if (cnt != -1) {
            ret = true;
        }
        return ret;
    }

    /**
     * Removes the row whose ID equals the group's identifier and returns false when no row
     * matched; component rows read through DownloadTable are not deleted here.
     */
    public static boolean delete(SQLiteDatabase db, GroupDownloadTask info) {
        boolean ret = false;
        String whereClause = ID + " = ? ";
        String[] whereArgs = new String[]{info.getIdentifier()};
        int cnt = db.delete(NAME, whereClause, whereArgs);
        if (cnt != 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Shared reader for an equality query on one column: returns null when the cursor is null,
     * otherwise a list with one task per matching row, possibly empty. column is concatenated into
     * the SQL, so it must be one of this class's constants; key is bound as an argument.
     */
    private static List<ApkDetailTask> queryWhere(SQLiteDatabase db, String column, String key) {
        // This projection order fixes the indexes read below: ID is index 7 and SPLIT_IDS index 8
        // here, unlike in queryById and queryAll.
        Cursor cursor = db.query(NAME,
                new String[]{PKG, VSCODE, VSNAME, URL, ICON, APK_ID, OBB_IDS, ID, SPLIT_IDS},
                column + " = ? ",
                new String[]{key},
                null, null, null);
        List<ApkDetailTask> info = null;
        if (cursor != null) {
            info = new ArrayList<ApkDetailTask>();
            while (cursor.moveToNext()) {
                // The task is added to the list first and then filled in place.
                ApkDetailTask task = new ApkDetailTask();
                info.add(task);
                task.filePath = cursor.getString(0);
                task.priority = cursor.getInt(1);
                task.errorCode = cursor.getString(2);
                task.fileName = cursor.getString(3);
                task.extra = cursor.getString(4);
                // A null or empty APK id means the group has no main task.
                String apkId = cursor.getString(5);
                if (!TextUtils.isEmpty(apkId)) {
                    task.mainTask = new TmpDirStorage();
                    task.mainTask.identifier = apkId;
                }
                String obbIds = cursor.getString(6);
                String id = cursor.getString(7);
                String splitIds = cursor.getString(8);
                // An "aab:" prefix marks the identifier as the AAB identifier; anything else becomes
                // customIdentifier.
                if (id.startsWith("aab:")) {
                    task.identifier = id;
                } else {
                    task.customIdentifier = id;
                }
                if (!TextUtils.isEmpty(obbIds)) {
                    // split drops trailing empty strings, so "a,b," yields two ids, while an empty
                    // middle segment such as "a,,b" still yields an empty id.
                    String[] ids = obbIds.split(",");

                    if (ids != null && ids.length > 0) {
                        task.subTasks = new ObbFileStore[ids.length];
                        for (int i = 0; i < ids.length; i++) {
                            // Each OBB store is built from the row's filePath, which is why
                            // filePath is read from the cursor before this point.
                            task.subTasks[i] = new ObbFileStore(task.filePath);
                            task.subTasks[i].identifier = ids[i];
                        }
                    }
                }

                if (!TextUtils.isEmpty(splitIds)) {
                    String[] ids = splitIds.split(",");
                    if (ids != null && ids.length > 0) {
                        task.childTasks = new TmpDirStorage[ids.length];
                        for (int i = 0; i < ids.length; i++) {
                            // Split parts use TmpDirStorage like the main task and hold only their
                            // identifier until DownloadTable fills them.
                            task.childTasks[i] = new TmpDirStorage();
                            task.childTasks[i].identifier = ids[i];
                        }
                    }
                }

                // Components are completed while this cursor is still open, passing
                // DownloadTable.readTaskFromCursor only the database and the component that holds
                // its identifier.
                if (task.mainTask != null) {
                    DownloadTable.readTaskFromCursor(db, task.mainTask);
                }
                if (task.subTasks != null) {
                    for (int i = 0; i < task.subTasks.length; i++) {
                        DownloadTable.readTaskFromCursor(db, task.subTasks[i]);
                    }
                }

                if (task.childTasks != null) {
                    for (int i = 0; i < task.childTasks.length; i++) {
                        DownloadTable.readTaskFromCursor(db, task.childTasks[i]);
                    }
                }


            }
            cursor.close();
        }
        return info;
    }

    /**
     * Loads the single group whose ID equals the argument, despite its name pkg; returns null when
     * no row matches or the cursor is null.
     */
    public static ApkDetailTask queryById(SQLiteDatabase db, String pkg) {
        // This projection omits ID, so SPLIT_IDS is index 7; the identifier is taken from the
        // argument instead.
        Cursor cursor = db.query(NAME,
                new String[]{PKG, VSCODE, VSNAME, URL, ICON, APK_ID, OBB_IDS, SPLIT_IDS},
                ID + " = ? ",
                new String[]{pkg},
                null, null, null);
        ApkDetailTask task = null;
        if (cursor != null) {
            try {
                // Only the first row is read; ID is the primary key, so at most one row can match.
                if (cursor.moveToNext()) {
                    task = new ApkDetailTask();
                    // Same aab: rule as the other readers, applied to the argument because ID is
                    // not selected.
                    if (pkg.startsWith("aab:")) {
                        task.identifier = pkg;
                    } else {
                        task.customIdentifier = pkg;
                    }
                    task.filePath = cursor.getString(0);
                    task.priority = cursor.getInt(1);
                    task.errorCode = cursor.getString(2);
                    task.fileName = cursor.getString(3);
                    task.extra = cursor.getString(4);
                    String apkId = cursor.getString(5);
                    if (!TextUtils.isEmpty(apkId)) {
                        task.mainTask = new TmpDirStorage();
                        task.mainTask.identifier = apkId;
                    }
                    String obbIds = cursor.getString(6);
                    if (!TextUtils.isEmpty(obbIds)) {
                        String[] ids = obbIds.split(",");
                        if (ids != null && ids.length > 0) {
                            task.subTasks = new ObbFileStore[ids.length];
                            for (int i = 0; i < ids.length; i++) {
                                task.subTasks[i] = new ObbFileStore(task.filePath);
                                task.subTasks[i].identifier = ids[i];
                            }
                        }
                    }
                    String splitIds = cursor.getString(7);
                    if (!TextUtils.isEmpty(splitIds)) {
                        String[] ids = splitIds.split(",");
                        if (ids != null && ids.length > 0) {
                            task.childTasks = new TmpDirStorage[ids.length];
                            for (int i = 0; i < ids.length; i++) {
                                task.childTasks[i] = new TmpDirStorage();
                                task.childTasks[i].identifier = ids[i];
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // 读取出错时保留已读取的部分
            } finally {
                // The finally block releases the cursor whether or not a read threw.
                cursor.close();
            }
        }
        // Components are completed after the cursor is closed, unlike queryWhere and queryAll,
        // which do it inside the row loop.
        if (task != null) {
            if (task.mainTask != null) {
                DownloadTable.readTaskFromCursor(db, task.mainTask);
            }
            if (task.subTasks != null) {
                for (int i = 0; i < task.subTasks.length; i++) {
                    DownloadTable.readTaskFromCursor(db, task.subTasks[i]);
                }
            }

            if (task.childTasks != null) {
                for (int i = 0; i < task.childTasks.length; i++) {
                    DownloadTable.readTaskFromCursor(db, task.childTasks[i]);
                }
            }


        }
        return task;
    }

    /**
     * Matches on the PKG column, which insert fills from filePath, so this finds groups by their
     * file path; it returns null only if the query yields no cursor.
     */
    public static List<ApkDetailTask> queryByPkg(SQLiteDatabase db, String pkg) {
        return queryWhere(db, PKG, pkg);
    }

    /**
     * Returns every group sorted by DATE descending, so the most recently inserted or replaced
     * group comes first; the result is never null and is empty when there are no rows or no
     * cursor.
     */
    public static List<ApkDetailTask> queryAll(SQLiteDatabase db) {
        Cursor cursor = db.query(NAME,
                new String[]{ID, PKG, VSCODE, VSNAME, URL, ICON, APK_ID, OBB_IDS, SPLIT_IDS},
                null,
                null,
                null, null, DATE + " DESC ");
        List<ApkDetailTask> info = new ArrayList<ApkDetailTask>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ApkDetailTask task = new ApkDetailTask();
                info.add(task);
                String id = cursor.getString(0);
                if (id.startsWith("aab:")) {
                    task.identifier = id;
                } else {
                    task.customIdentifier = id;
                }
                task.filePath = cursor.getString(1);
                task.priority = cursor.getInt(2);
                task.errorCode = cursor.getString(3);
                task.fileName = cursor.getString(4);
                task.extra = cursor.getString(5);
                String apkId = cursor.getString(6);
                if (!TextUtils.isEmpty(apkId)) {
                    task.mainTask = new TmpDirStorage();
                    task.mainTask.identifier = apkId;
                }
                String obbIds = cursor.getString(7);
                if (!TextUtils.isEmpty(obbIds)) {
                    String[] ids = obbIds.split(",");
                    if (ids != null && ids.length > 0) {
                        task.subTasks = new ObbFileStore[ids.length];
                        for (int i = 0; i < ids.length; i++) {
                            task.subTasks[i] = new ObbFileStore(task.filePath);
                            task.subTasks[i].identifier = ids[i];
                        }
                    }
                }
                String splitIds = cursor.getString(8);
                if (!TextUtils.isEmpty(splitIds)) {
                    String[] ids = splitIds.split(",");
                    if (ids != null && ids.length > 0) {
                        task.childTasks = new TmpDirStorage[ids.length];
                        for (int i = 0; i < ids.length; i++) {
                            task.childTasks[i] = new TmpDirStorage();
                            task.childTasks[i].identifier = ids[i];
                        }
                    }
                }

                if (task.mainTask != null) {
                    DownloadTable.readTaskFromCursor(db, task.mainTask);
                }
                if (task.subTasks != null) {
                    for (int i = 0; i < task.subTasks.length; i++) {
                        DownloadTable.readTaskFromCursor(db, task.subTasks[i]);
                    }
                }

                if (task.childTasks != null) {
                    for (int i = 0; i < task.childTasks.length; i++) {
                        DownloadTable.readTaskFromCursor(db, task.childTasks[i]);
                    }
                }
            }
            cursor.close();
        }
        return info;
    }
}
