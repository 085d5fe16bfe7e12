/*
 * Holds unrelated static helpers. The main path is md5OfFile, which streams a file through
 * MessageDigest in 128 KiB chunks, checks a caller-owned stop flag between chunks and passes the
 * digest to toHex. The other helpers check for an installed package through the download config,
 * launch work on GlobalScope, and delete a file with logging.
 */
package app.patch

import android.content.Context
import android.util.Log
import com.taptap.compat.download.DownloadManager
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FileUtil {
    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return kotlin.runCatching {
            // This return exits the function directly, so runCatching only turns a thrown lookup
            // into false.
            return DownloadManager.getInstance().getConfig().getPackageInfoProvider()
                .getPackageInfo(context, packageName, 0) != null
        }.getOrNull() ?: false
    }

    @JvmStatic
    fun runInThread(logic: () -> Unit) {
        GlobalScope.launch {
            logic.invoke()
        }
    }

    @JvmStatic
    fun deleteFile(file: File?) {
        if (file != null) {
            try {
                file.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.d("delete", file.absolutePath)
            Log.d("delete", Log.getStackTraceString(Throwable()))
        }
    }

    @JvmStatic
    fun md5OfFile(path: String, stop: AtomicBoolean?): String? {
        var inputStream: FileInputStream? = null
        var hash: String? = null
        try {
            inputStream = FileInputStream(path)
            val buffer = ByteArray(128 * 1024)
            var len: Int
            val messageDigest = MessageDigest.getInstance("MD5")
            // The loop ends at end of stream, when read returns -1. If the stop flag is set, the
            // method returns null instead of a partial hash.
            while (inputStream.read(buffer).also { len = it } > 0) {
                if (stop != null && stop.get()) {
                    try {
                        inputStream.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    return null
                }
                messageDigest.update(buffer, 0, len)
            }
            val digest = messageDigest.digest()
            hash = toHex(digest)
        } catch (e: Exception) {
            // swallow
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // This is null when the file cannot be opened or read, or when hashing was stopped.
        return hash
    }

    private val HEX_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    )

    @JvmStatic
    fun toHex(bytes: ByteArray): String {
        val ret = StringBuilder(bytes.size shl 1)
        var i = 0
        val length = bytes.size
        while (i < length) {
            // For example, byte 0xA7 is -89 as an Int. And 240 gives 0xA0, and shr 4 gives 10
            // ('a'). And 15 on the next line gives 7, so the byte becomes "a7".
            ret.append(HEX_DIGITS[bytes[i].toInt() and 240 shr 4])
            ret.append(HEX_DIGITS[bytes[i++].toInt() and 15])
        }
        return ret.toString()
    }
}
