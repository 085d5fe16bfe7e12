/*
 * Keeps a local game database current against a server. initTapGameDb reads the stored version,
 * asks for patch info through a retrying request flow, and passes each non-null answer to
 * checkUpdateResult. That method either downloads a whole database into a temp file and renames it
 * over the database path, or downloads every patch file and then runs each one's lines as SQL.
 * Downloads are kept only when their MD5 matches the x-cos-meta-md5 response header. All work runs
 * in GlobalScope IO coroutines, and failures are printed instead of being reported to the caller.
 */
package com.zenlelix.rocket.game.gamedata

import android.database.Cursor
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.net.coroutines.CoroutinesRequestHandler
import com.zenlelix.rocket.game.manager.GameDbRepository
import com.zenlelix.rocket.game.repository.api.TapGameDbPatchResponse
import com.zenlelix.rocket.game.repository.database.TapTapGameDatabase
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import retrofit2.awaitResponse

class TapGameRepository {

    companion object {

        /**
         * Builds the same path that dbPath holds.
         */
        fun getDbFile(): File {
            val patchFilesDir = BaseApplication.instance.filesDir
            return File("${patchFilesDir.path}/patches/game.db")
        }
    }

    /**
     * The DAO is created on the first getDao call, not when the repository is built.
     */
    private val daoLazy: Lazy<GameDbRepository> = lazy { GameDbRepository() }

    private val retryCount: Int = 2
    private var forceDownload: Boolean = false
    private val timeoutMillis: Long = 100
    private var dbPath = BaseApplication.instance.filesDir.path + "/patches/game.db"
    private var patchDir = BaseApplication.instance.filesDir.path + "/patches"

    fun initTapGameDb() {
        GlobalScope.launch(Dispatchers.IO) {
            // If the version query fails, the request still goes out with the fallback value from
            // queryVersion.
            val version = queryVersion()
            val result = getTapGameDbPatchInfo(version)
            result.catch {
                it.printStackTrace()
            }.collect {
                it?.let { response -> checkUpdateResult(response) }
            }
        }
    }

    private fun checkUpdateResult(response: TapGameDbPatchResponse) {
        if (response.update) {
            GlobalScope.launch(Dispatchers.IO) {
                val pathList: MutableList<String> = mutableListOf()
                if (response.full) {
                    if (response.fullUrl.isEmpty()) {
                        return@launch
                    }
                    downloadFile(response.fullUrl, true)
                } else {
                    // Patches are downloaded one at a time in list order. One failed download
                    // abandons the whole set, so a partial set is never applied.
                    for (u in response.patchUrl) {
                        val local = downloadFile(u, false)
                        if (local != null) {
                            pathList.add(local)
                        } else {
                            return@launch
                        }
                    }
                    // applyPatch rethrows, so a failing file stops the remaining ones. Earlier
                    // files stay applied because each file commits in its own transaction.
                    try {
                        for (p in pathList) {
                            applyPatch(p)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    internal suspend fun getTapGameDbPatchInfo(version: String): Flow<TapGameDbPatchResponse?> {
        val f = suspend { getDao().patchGameDb(version) }
        return CoroutinesRequestHandler
            .commRequest(f, retryCount, forceDownload, timeoutMillis)
            .flowOn(Dispatchers.Main)
    }

    internal suspend fun downloadFile(u: String, fullDb: Boolean): String? {
        // A full database goes to a .tmp file and replaces the live file only after its hash
        // matches.
        val localPath: String = if (fullDb) {
            "$dbPath.tmp"
        } else {
            // lastIndexOf keeps the slash, so a URL ending in x/y/p1.sql is saved as patchDir +
            // "/p1.sql".
            patchDir + u.substring(u.lastIndexOf('/'))
        }
        var hash: String? = null
        try {
            val file = File(localPath)
            val call = fetchPatchCall(u)
            val resp = call.awaitResponse()
            // The header is read before the body. A response without it ends in deletion and null
            // below.
            hash = resp.headers()["x-cos-meta-md5"]
            val ips = resp.body()?.byteStream()
            FileUtils.createFileByDeleteOldFile(file)
            file.outputStream().use { os ->
                ips?.let {
                    copyStream(it, os)
                } ?: return null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (hash != null) {
            val fileMd5: String = FileUtils.getFileMD5ToString(localPath).lowercase()
            hash = hash.lowercase()
            if (fileMd5 == hash) {
                // The path of a verified patch file is returned so the caller can apply it later.
                if (!fullDb) {
                    return localPath
                }
                // If the rename fails, the temp file falls through to deletion and null.
                if (File(localPath).renameTo(File(dbPath))) {
                    return dbPath
                }
            }
        }
        FileUtils.delete(localPath)
        return null
    }

    private fun copyStream(ips: InputStream, os: OutputStream) {
        val buffer = ByteArray(1024)
        var length: Int = ips.read(buffer)
        while (length != -1) {
            os.write(buffer, 0, length)
            length = ips.read(buffer)
        }
        os.flush()
        ips.close()
        os.close()
    }

    private fun applyPatch(path: String) {
        try {
            val file = File(path)
            if (file.exists()) {
                // Each line is run as one SQL statement, so a statement spread over several lines
                // would fail.
                val sqls = file.readLines()
                val db = TapTapGameDatabase.getDatabase().openHelper.writableDatabase
                // Running every line in one transaction means a file's statements are committed
                // together or not at all.
                db.beginTransaction()
                try {
                    for (sql in sqls) {
                        db.execSQL(sql)
                    }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        } catch (e: Exception) {
            LogUtils.e("YY", "applyPatch failed!", e)
            // The rethrow is what lets checkUpdateResult stop applying later patches.
            throw e
        }
    }

    private fun getDao() = daoLazy.value

    private fun fetchPatchCall(url: String) = getDao().fetchPatch(url)

    private fun queryVersion(): String {
        var cursor: Cursor? = null
        return try {
            // The version is the v column of the info row whose key k is 'version'.
            val sql = "select v from info where k='version'"
            cursor = TapTapGameDatabase.getDatabase().query(sql, null)
            // If there is no such row, getString throws and the catch returns the fallback.
            cursor.moveToFirst()
            return cursor.getString(0)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        } finally {
            cursor?.close()
        }
    }
}
