package xmx.patch

import io.sigpipe.jbsdiff.Patch
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Stand-in for the patch half of the native libtap-patch, which can't be had here: a Robolectric
 * shadow of the first commit's PatchUtil that implements its JNI methods. Patches are in the
 * bsdiff format, applied through jbsdiff. While a patch streams in, its bytes are kept in the
 * destination file and the state file records how many of them are saved, so a session can
 * resume; endPatch applies the patch to the origin file and leaves the result in the destination
 * file, and its MD5 as the session's hash. A patch that does not apply leaves no file and no hash.
 */
@Implements(PatchUtil::class)
class ShadowPatchUtil {
    private class Session(val origin: File, val dst: RandomAccessFile, val dstFile: File) {
        var hash: String? = null
    }

    private val sessions = ConcurrentHashMap<Long, Session>()
    private val nextHandle = AtomicLong(1)

    @Implementation
    fun initPatch(originPath: String, dstPath: String, statePath: String): Long {
        val dstFile = File(dstPath)
        val dst = RandomAccessFile(dstFile, "rw")
        // Without a saved state the patch starts from its first byte.
        val saved = if (statePath.isNotEmpty() && File(statePath).exists()) {
            File(statePath).readText().trim().toLongOrNull() ?: 0L
        } else 0L
        dst.setLength(minOf(saved, dst.length()))
        dst.seek(dst.length())
        val handle = nextHandle.getAndIncrement()
        sessions[handle] = Session(File(originPath), dst, dstFile)
        return handle
    }

    @Implementation
    fun updatePatch(handle: Long, buffer: ByteArray, len: Int) {
        sessions[handle]?.dst?.write(buffer, 0, len)
    }

    @Implementation
    fun savePatch(handle: Long, statePath: String) {
        val session = sessions[handle] ?: return
        session.dst.fd.sync()
        File(statePath).writeText(session.dst.length().toString())
    }

    @Implementation
    fun endPatch(handle: Long) {
        val session = sessions[handle] ?: return
        session.dst.close()
        val tmp = File(session.dstFile.path + ".out")
        val applied = runCatching {
            tmp.outputStream().use { Patch.patch(session.origin.readBytes(), session.dstFile.readBytes(), it) }
        }.isSuccess && tmp.renameTo(session.dstFile)
        if (!applied) {
            tmp.delete()
            session.dstFile.delete()
            return
        }
        session.hash = MessageDigest.getInstance("MD5").digest(session.dstFile.readBytes())
            .joinToString("") { "%02x".format(it) }
    }

    @Implementation
    fun getDstFileHash(handle: Long): String? = sessions[handle]?.hash

    @Implementation
    fun release(handle: Long) {
        sessions.remove(handle)?.let { runCatching { it.dst.close() } }
    }

    @Implementation
    fun patchFile(originPath: String, diffPath: String, dstPath: String): Boolean = runCatching {
        File(dstPath).outputStream().use { Patch.patch(File(originPath).readBytes(), File(diffPath).readBytes(), it) }
    }.isSuccess
}
