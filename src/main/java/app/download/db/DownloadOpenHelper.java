/*
 * Opens the download database at schema version 4. A new file gets both the download table and the
 * apk info table in one step, and an older file gets the columns it lacks on upgrade. The table
 * classes supply every SQL string, so this helper only decides which statements run and in what
 * order.
 */
package app.download.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes the framework call onUpgrade on the next open, with the stored
     * version passed as oldVersion.
     */
    private static final int DB_VERSION = 4;

    public DownloadOpenHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    @Override public void onCreate(SQLiteDatabase db) {
        if (null != db) {
            db.execSQL(DownloadTable.createTableSql());
            db.execSQL(ApkInfoTable.createTableSql());
        }
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The blocks are cumulative: a version 1 file runs all three blocks, while a version 3
        // file runs only the splits block.
        if (oldVersion <= 1) {
            db.execSQL(ApkInfoTable.addDateColumnSql());
            db.execSQL(DownloadTable.addFailMsgColumnSql());
        }

        if (oldVersion <= 2) {
            // Each ALTER is caught on its own, so one that fails, for example because the column
            // already exists, is only logged and the remaining columns are still added.
            try {
                db.execSQL(DownloadTable.addIsPatchColumnSql());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                db.execSQL(DownloadTable.addDstSavePathColumnSql());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                db.execSQL(DownloadTable.addMd5ContextColumnSql());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            try {
                db.execSQL(DownloadTable.addDstHashColumnSql());
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        if (oldVersion <= 3) {
            try {
                db.execSQL(ApkInfoTable.addSplitsColumnSql());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty override replaces the framework default, which throws on downgrade, so a file with
     * a newer schema is opened as it is.
     */
    @Override public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
