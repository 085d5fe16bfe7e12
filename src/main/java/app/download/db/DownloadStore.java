/*
 * Keeps one process-wide store that writes and reads download rows through the table helpers. Each
 * public write runs inside a database transaction, unless the calling thread already holds the
 * database lock; in that case it joins the caller's work directly. Every table call is also
 * serialized on the store's monitor. updateItem saves the group row and then each task row via
 * saveTask, insertItem removes those rows, and loadTask fills a task from its stored row.
 */
package app.download.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import app.download.ApkDetailTask;
import app.download.TaskInfo;
import app.download.task.GroupDownloadTask;

public class DownloadStore {

    private SQLiteDatabase database;

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built store to
     * other threads.
     */
    private static volatile DownloadStore instance;

    private DownloadStore(SQLiteDatabase db) {
        database = db;
    }

    /**
     * Only the first call's db is used; later calls return the existing store and ignore their
     * argument.
     */
    public static DownloadStore getInstance(SQLiteDatabase db) {
        if (instance == null) {
            synchronized (DownloadStore.class) {
                if (instance == null) {
                    instance = new DownloadStore(db);
                }
            }
        }
        return instance;
    }


    /**
     * insertItem runs this before insertChildRows, so the group's apk info row is removed before
     * its task rows.
     */
    private void insertItemRow(GroupDownloadTask item) {
        ApkInfoTable.delete(database, item);
    }

    // Removes the stored rows of the group's main, child and sub tasks.
    private void insertChildRows(GroupDownloadTask item) {
        try {
            if (item.mainTask != null) {
                DownloadTable.deleteTask(database, item.mainTask);
            }

            if (item.childTasks != null && item.childTasks.length > 0) {
                for (int i = 0; i < item.childTasks.length; i++) {
                    DownloadTable.deleteTask(database, item.childTasks[i]);
                }
            }
            if (item.subTasks != null && item.subTasks.length > 0) {
                for (int i = 0; i < item.subTasks.length; i++) {
                    DownloadTable.deleteTask(database, item.subTasks[i]);
                }
            }
        } catch (Exception ee) {
            ee.printStackTrace();
            // Rethrowing lets insertItem catch the failure and skip setTransactionSuccessful,
            // which rolls back every delete already made in its own transaction.
            throw new RuntimeException(ee);
        }
    }

    /**
     * Writes the group's apk info row; updateItem calls this before writing the task rows.
     */
    private void updateItemRow(GroupDownloadTask item) {
        ApkInfoTable.insert(database, item);
    }

    /**
     * Each saveTask here runs while updateItem holds the lock, so saveTask takes its
     * already-locked branch and joins that work. saveTask swallows its own errors, so a task row
     * that fails to write does not make updateItem return false.
     */
    private void updateChildRows(GroupDownloadTask item) {
        if (item.mainTask != null) {
            saveTask(item.mainTask);
        }
        if (item.childTasks != null && item.childTasks.length > 0) {
            for (int i = 0; i < item.childTasks.length; i++) {
                saveTask(item.childTasks[i]);
            }
        }
        if (item.subTasks != null && item.subTasks.length > 0) {
            for (int i = 0; i < item.subTasks.length; i++) {
                saveTask(item.subTasks[i]);
            }
        }
    }

    public boolean updateItem(GroupDownloadTask item) {
        // When this thread already holds the database lock, as inside an outer transaction, no new
        // transaction is begun and any rollback is left to the caller. An exception still makes
        // the method return false.
        if (database.isDbLockedByCurrentThread()) {
            try {
                synchronized (this) {
                    updateItemRow(item);
                    updateChildRows(item);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // setTransactionSuccessful is reached only when both steps finish, so endTransaction
            // in finally either commits both or rolls both back.
            database.beginTransaction();
            try {
                synchronized (this) {
                    updateItemRow(item);
                    updateChildRows(item);
                }
                database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }

        return false;
    }

    // Removes the group's stored row and the rows of all its tasks.
    public boolean insertItem(GroupDownloadTask item) {
        // Uses the same two branches as updateItem: join the caller's lock, or wrap both removals
        // in one transaction.
        if (database.isDbLockedByCurrentThread()) {
            try {
                synchronized (this) {
                    insertItemRow(item);
                    insertChildRows(item);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            database.beginTransaction();
            try {
                synchronized (this) {
                    insertItemRow(item);
                    insertChildRows(item);
                }
                database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }

        return false;
    }

    /**
     * Reads go straight to the table, with no transaction and no monitor.
     */
    public ApkDetailTask findItem(String identify) {
        return ApkInfoTable.queryById(database, identify);
    }

    public List<ApkDetailTask> getAllItems() {
        return ApkInfoTable.queryAll(database);
    }

    /**
     * Upserts one task row. Any exception, including one from beginTransaction, is dropped, so
     * callers get no sign of failure.
     */
    public void saveTask(TaskInfo task) {
        try {
            if (database.isDbLockedByCurrentThread()) {
                synchronized (this) {
                    DownloadTable.insertTask(database, task);
                }
            } else {
                database.beginTransaction();
                try {
                    synchronized (this) {
                        DownloadTable.insertTask(database, task);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.endTransaction();
                }
            }
        } catch (Exception e) {

        }

    }

    public List<ApkDetailTask> findItems(String pkg) {
        return ApkInfoTable.queryByPkg(database, pkg);
    }

    /**
     * The read is wrapped in a transaction like the writes, and its errors are only printed.
     */
    public void loadTask(TaskInfo task) {
        if (database.isDbLockedByCurrentThread()) {
            try {
                synchronized (this) {
                    DownloadTable.readTaskFromCursor(database, task);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            database.beginTransaction();
            try {
                synchronized (this) {
                    DownloadTable.readTaskFromCursor(database, task);
                }
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }

    }


    /**
     * Marks every row that is downloading or pending as paused, so no stored task is left in an
     * active state.
     */
    public void pauseActiveTasks() {
        if (database.isDbLockedByCurrentThread()) {
            try {
                synchronized (this) {
                    DownloadTable.pauseDownloading(database);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            database.beginTransaction();
            try {
                synchronized (this) {
                    DownloadTable.pauseDownloading(database);
                }
                database.setTransactionSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                database.endTransaction();
            }
        }
    }

}
