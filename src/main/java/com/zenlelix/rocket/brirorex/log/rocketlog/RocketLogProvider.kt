/*
 * Exposes the stored log table through a read-only ContentProvider: every query returns all rows
 * from logDao.queryAll(), whatever URI or arguments are passed.
 */
package com.zenlelix.rocket.brirorex.log.rocketlog

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import com.zenlelix.rocket.brirorex.repository.database.BriroRexDatabase

/**
 * 日志cursor分发器
 */
class RocketLogProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        // The projection, selection and sort order are ignored, so callers cannot filter or sort;
        // the cursor comes straight from the DAO.
        return BriroRexDatabase.logDao.queryAll()
    }

    override fun getType(uri: Uri): String? {
        return "com.zenlelix.rocket.brirorex/log"
    }

    /**
     * Writes are not supported here: insert returns null, and delete and update report zero
     * affected rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
