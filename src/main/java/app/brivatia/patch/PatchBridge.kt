/*
 * Contract for a native patch engine: initPatch returns a handle, and every other call acts on
 * that handle.
 */
package app.brivatia.patch

interface PatchBridge {
    fun load()

    fun initPatch(
        originPath: String,
        dstPath: String,
        statePath: String
    ): Long

    fun release(handle: Long)

    fun savePatch(handle: Long, path: String)

    fun updatePatch(handle: Long, buffer: ByteArray, len: Int)

    fun endPatch(handle: Long)

    fun getDstFileHash(handle: Long): String?
}
