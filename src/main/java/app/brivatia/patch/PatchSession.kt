/*
 * Wraps one patch handle for a resumable patch. The constructor opens the handle, update streams
 * bytes in, and save writes progress to the state file. Finish ends the patch, keeps the output
 * hash and releases the handle. A handle of -1 means it has been released, and from then on every
 * method does nothing.
 */
package app.brivatia.patch

import java.io.File

class PatchSession @Throws(PatchException::class) constructor(
    offset: Long,
    originFile: File?,
    dstFile: File,
    stateFile: File
) {
    private var handle: Long = -1L
    private val stateFile: File = stateFile
    private var hash: String? = null

    init {
        if (originFile == null || !originFile.exists()) {
            throw PatchException("origin file for patch not exist!")
        }
        // A zero offset means the patch starts over, so any saved state is deleted and an empty
        // state path is passed below.
        if (offset == 0L && this.stateFile.exists()) {
            this.stateFile.delete()
        }

        handle = PatchProxy.initPatch(
            originFile.absolutePath,
            dstFile.absolutePath,
            if (this.stateFile.exists()) this.stateFile.absolutePath else ""
        )
    }

    @Throws(PatchException::class)
    fun update(buffer: ByteArray, len: Int) {
        if (handle != -1L) {
            PatchProxy.updatePatch(handle, buffer, len)
        }
    }

    fun getHash(): String? {
        return hash
    }

    @Throws(PatchException::class)
    fun release() {
        if (handle != -1L) {
            PatchProxy.release(handle)
            handle = -1L
        }
    }

    @Throws(PatchException::class)
    fun save() {
        if (handle != -1L) {
            PatchProxy.savePatch(handle, stateFile.absolutePath)
        }
    }

    @Throws(PatchException::class)
    fun finish() {
        if (handle != -1L) {
            PatchProxy.endPatch(handle)
            // The hash must be read before release, because release sets the handle to -1.
            hash = PatchProxy.getDstFileHash(handle)
            release()
            handle = -1L
        }
    }
}
