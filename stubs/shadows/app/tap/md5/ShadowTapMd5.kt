package app.tap.md5

import org.bouncycastle.crypto.digests.MD5Digest
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Stand-in for the MD5 half of the native libtap-patch, which can't be had here: a Robolectric
 * shadow of the first commit's TapMd5 that implements its JNI methods. A resumable MD5: save()
 * hands out the digest's state and init(state) carries on from it (an empty state starts a new
 * digest), through BouncyCastle's MD5Digest.
 */
@Implements(TapMd5::class)
class ShadowTapMd5 {
    private val digests = ConcurrentHashMap<Long, MD5Digest>()
    private val nextHandle = AtomicLong(1)

    @Implementation
    fun init(state: ByteArray?): Long {
        val handle = nextHandle.getAndIncrement()
        digests[handle] = if (state == null || state.isEmpty()) MD5Digest() else MD5Digest(state)
        return handle
    }

    @Implementation
    fun release(handle: Long) {
        digests.remove(handle)
    }

    @Implementation
    fun update(handle: Long, buffer: ByteArray, len: Int) {
        digests[handle]?.update(buffer, 0, len)
    }

    @Implementation
    fun digest(handle: Long): String? {
        val md5 = digests[handle]?.let { MD5Digest(it) } ?: return null
        val out = ByteArray(md5.digestSize)
        md5.doFinal(out, 0)
        return out.joinToString("") { "%02x".format(it) }
    }

    @Implementation
    fun save(handle: Long): ByteArray? = digests[handle]?.encodedState
}
