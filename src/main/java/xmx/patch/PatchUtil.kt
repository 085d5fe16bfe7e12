package xmx.patch

import androidx.annotation.Keep

@Keep
object PatchUtil {
    fun loadLib() {
        // A load failure is reported, not thrown. The external functions then throw
        // UnsatisfiedLinkError when called.
        runCatching { System.loadLibrary("tap-patch") }.onFailure { it.printStackTrace() }
    }

    external fun initPatch(
        originPath: String,
        dstPath: String,
        statePath: String
    ): Long

    external fun endPatch(handle: Long)

    external fun getDstFileHash(handle: Long): String?

    external fun release(handle: Long)

    external fun savePatch(handle: Long, statePath: String)

    external fun updatePatch(handle: Long, buffer: ByteArray, len: Int)

    /**
     * One-shot patch that needs no handle.
     */
    external fun patchFile(originPath: String, diffPath: String, dstPath: String): Boolean

}
