/*
 * Builds and runs the SQL for the download_info table, which holds one row per task keyed by the
 * task identifier. The create statement already holds every column, and the add-column statements
 * let the open helper bring older files up to date. insertTask writes a task's state as a full
 * replacing row, and readTaskFromCursor maps the same columns back onto a task. The two must agree
 * on each encoding: status as its enum name, error code as text, resumable flag as 0 or 1.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;

import app.download.TaskInfo;
import app.download2.DownloadStatus;
import app.download.error.FileMissingException;

import xmx.tapdownload.bean.Patch;

public class DownloadTable {

    //下载任务表
    private static final String COL_KEY = "col_id";
    private static final String COL_SAVEPATH = "col_savepath";
    private static final String COL_CURR = "col_curr";
    private static final String COL_TOTAL = "col_total";
    private static final String COL_STATUS = "col_status";
    private static final String COL_FAIL_MSG = "col_fail_msg";
    private static final String COL_IS_PATCH = "col_is_patch";
    private static final String COL_PATCH_DST_SAVEPATH = "col_dst_savepath";
    private static final String COL_PATCH_DST_HASH = "col_dst_hash";

    /**
     * Holds the raw bytes of TaskInfo.getData, stored and returned unchanged.
     */
    private static final String COL_MD5_CONTEXT = "col_md5_context";

    private static final String TABLE_DOWNLOAD = "download_info";

    /**
     * Matches the schema reached by all the ALTER statements below, so a freshly created file
     * needs no upgrade step.
     */
    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_DOWNLOAD).append("   ( ")
                .append(COL_KEY).append(" TEXT NOT NULL PRIMARY KEY  UNIQUE ").append(" , ")
                .append(COL_SAVEPATH).append(" TEXT ").append(" , ")
                .append(COL_CURR).append(" INTEGER ").append(" , ")
                .append(COL_TOTAL).append(" INTEGER ").append(" , ")
                .append(COL_STATUS).append(" TEXT ")
                .append(" , ").append(COL_FAIL_MSG).append(" TEXT ")
                .append(" , ").append(COL_IS_PATCH).append(" INTEGER ")
                .append(" , ").append(COL_PATCH_DST_SAVEPATH).append(" TEXT ")
                .append(" , ").append(COL_PATCH_DST_HASH).append(" TEXT ")
                .append(" , ").append(COL_MD5_CONTEXT).append(" BLOB ")
                .append("   ) ");
        return sb.toString();
    }

    public static String addFailMsgColumnSql(){
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(TABLE_DOWNLOAD).append(" ADD COLUMN ")
                .append(COL_FAIL_MSG).append(" TEXT ");
        return sb.toString();
    }

    public static String addIsPatchColumnSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(TABLE_DOWNLOAD).append(" ADD COLUMN ")
                .append(COL_IS_PATCH).append(" INTEGER  ");
        return sb.toString();
    }

    public static String addMd5ContextColumnSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(TABLE_DOWNLOAD).append(" ADD COLUMN ")
                .append(COL_MD5_CONTEXT).append(" BLOB ");
        return sb.toString();
    }

    public static String addDstHashColumnSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(TABLE_DOWNLOAD).append(" ADD COLUMN ")
                .append(COL_PATCH_DST_HASH).append(" TEXT ");
        return sb.toString();
    }

    public static String addDstSavePathColumnSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(TABLE_DOWNLOAD).append(" ADD COLUMN ")
                .append(COL_PATCH_DST_SAVEPATH).append(" TEXT ");
        return sb.toString();
    }

    public static void readTaskFromCursor(SQLiteDatabase database, TaskInfo task) {

        // Returns without touching the task when it has no identifier. Otherwise at most one row
        // can match, because col_id is the primary key.
        if (task == null || TextUtils.isEmpty(task.getIdentifier())) {
            return;
        }

        String[] columns = new String[]{
                COL_STATUS,
                COL_CURR,
                COL_TOTAL,
                COL_SAVEPATH,
                COL_FAIL_MSG,
                COL_IS_PATCH,
                COL_PATCH_DST_SAVEPATH,
                COL_PATCH_DST_HASH,
                COL_MD5_CONTEXT
        };

        // Result indices follow the columns array: 0 status, 1 downloaded size, 2 total, 3 save
        // path, 4 error code, 5 resumable flag, 6 patch target path, 7 patch target hash, 8 data.
        Cursor cursor = database.query(TABLE_DOWNLOAD, columns,
                COL_KEY + " =  ? ", new String[]{task.getIdentifier()}, null, null, null);

        if (null != cursor && cursor.moveToNext()) {

            // insertTask stores the status as the enum name, so valueOf restores it.
            DownloadStatus status = DownloadStatus.valueOf(cursor.getString(0));

            task.setDownloadedSize(cursor.getLong(1));

            String savePathString = cursor.getString(3);
            // A stored path is applied only if the file exists and is writable; otherwise the task
            // keeps the save path it already had.
            if (!TextUtils.isEmpty(savePathString)) {
                File savePath = new File(savePathString);
                if (savePath.exists() && savePath.canWrite()) {
                    task.setSavePath(cursor.getString(3));
                }
            }
            task.setTotalSize(cursor.getLong(2));

            String errStr = cursor.getString(4);
            if (!TextUtils.isEmpty(errStr)) {
                // insertTask writes the code with String.valueOf, so an error code of 0 comes back
                // as the text 0 and parses to 0.
                task.setErrorCode(Integer.parseInt(errStr));
            }

            // A finished task whose file is gone is reported as failed.
            if (DownloadStatus.STATUS_SUCCESS == status) {

                // The check uses the task's path after the step above, so a stored path rejected
                // there falls back to the task's earlier value.
                if (TextUtils.isEmpty(task.getSavePath())
                        || !new File(task.getSavePath()).exists()
                        || !new File(task.getSavePath()).canWrite()) {
                    status = DownloadStatus.STATUS_FAILED;
                    task.setDownloadedSize(0);
                    task.setErrorCode(new FileMissingException(null, 0).getErrorCode());
                }
            }

            task.setStatus(status);

            // The col_is_patch column carries the resumable flag, and patch details are read only
            // when it is set.
            task.setResumable(cursor.getInt(5) > 0);
            if (task.isResumable()) {
                String dstSavePathStr = cursor.getString(6);
                String dstHash = cursor.getString(7);
                if (!TextUtils.isEmpty(dstSavePathStr)) {
                    File dstSavePath = new File(dstSavePathStr);
                    if (dstSavePath.exists()) {
                        Patch p = task.getPatch();
                        // The Patch is created only when there is a value to put in it, so a task
                        // without patch data keeps a null patch.
                        if (p == null) {
                            p = new Patch();
                            task.setPatch(p);
                        }
                        p.setDstSavePath(dstSavePath.getAbsolutePath());
                    }
                }

                if (!TextUtils.isEmpty(dstHash)) {
                    Patch p = task.getPatch();
                    if (p == null) {
                        p = new Patch();
                        task.setPatch(p);
                    }
                    p.setDstHash(dstHash);
                }
            }

            task.setData(cursor.getBlob(8));
        } else {
            // With no stored row, the task is reset to start from nothing: zero bytes, no data and
            // no save path.
            task.setDownloadedSize(0);
            task.setData((byte[]) null);
            task.setSavePath((String) null);
        }

        cursor.close();
    }

    /**
     * The primary key plus CONFLICT_REPLACE make this an upsert. An existing row with the same
     * identifier is removed and replaced, so any column not put here, such as the hash when there
     * is no patch, becomes NULL.
     */
    public static boolean insertTask(SQLiteDatabase database, TaskInfo task) {

        ContentValues values = new ContentValues();
        values.put(COL_KEY, task.getIdentifier());
        values.put(COL_SAVEPATH, task.getSavePath());
        values.put(COL_CURR, task.getDownloadedSize());
        values.put(COL_TOTAL, task.getTotalSize());
        values.put(COL_STATUS, task.getStatus().name());
        values.put(COL_FAIL_MSG, String.valueOf(task.getErrorCode()));
        values.put(COL_IS_PATCH, task.isResumable() ? 1 : 0);
        if (task.getPatch() != null && task.getPatch().getDstSavePath() != null) {
            values.put(COL_PATCH_DST_SAVEPATH, task.getPatch().getDstSavePath());
        } else {
            // An empty string marks a missing target path, and readTaskFromCursor treats empty the
            // same as null.
            values.put(COL_PATCH_DST_SAVEPATH, "");
        }

        if (task.getPatch() != null) {
            values.put(COL_PATCH_DST_HASH, task.getPatch().getDstHash());
        }

        values.put(COL_MD5_CONTEXT, task.getData());

        // Returns false only when the insert reports -1.
        return database.insertWithOnConflict(TABLE_DOWNLOAD, "",
                values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public static boolean deleteTask(SQLiteDatabase database, TaskInfo task) {
        // Returns true when at least one row with this identifier existed and was removed.
        return database.delete(TABLE_DOWNLOAD, COL_KEY + " = ? ",
                new String[]{task.getIdentifier()}) != 0;
    }

    public static void pauseDownloading(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, DownloadStatus.STATUS_PAUSED.name());
        // Rows in any other status, such as success or failed, are left unchanged.
        db.updateWithOnConflict(TABLE_DOWNLOAD, values, COL_STATUS + " = ? OR " + COL_STATUS + " = ? ",
                new String[]{DownloadStatus.STATUS_DOWNLOADING.name(), DownloadStatus.STATUS_PENNDING.name()},
                SQLiteDatabase.CONFLICT_ABORT);
    }
}
