package app.tap.md5

import org.bouncycastle.crypto.digests.MD5Digest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Stand-in for the MD5 half of the native libtap-patch (the first commit's TapMd5 declares its
 * JNI methods). A resumable MD5: save() hands out the digest's state and init(state) carries on
 * from it, through BouncyCastle's MD5Digest.
 */
object TapMd5 {
    private val digests = ConcurrentHashMap<Long, MD5Digest>()
    private val nextHandle = AtomicLong(1)

    fun loadLib() {}

    fun init(state: ByteArray?): Long {
        val handle = nextHandle.getAndIncrement()
        digests[handle] = if (state == null || state.isEmpty()) MD5Digest() else MD5Digest(state)
        return handle
    }

    fun release(handle: Long) {
        digests.remove(handle)
    }

    fun update(handle: Long, buffer: ByteArray, len: Int) {
        digests[handle]?.update(buffer, 0, len)
    }

    fun digest(handle: Long): String? {
        val md5 = digests[handle]?.let { MD5Digest(it) } ?: return null
        val out = ByteArray(md5.digestSize)
        md5.doFinal(out, 0)
        return out.joinToString("") { "%02x".format(it) }
    }

    fun save(handle: Long): ByteArray? = digests[handle]?.encodedState
}
