/*
 * Implements the patch bridge by forwarding each call to PatchUtil, with load mapped to loadLib.
 */
package com.zenlelix.rocket.download.bridge

import xmx.patch.PatchUtil

/**
 * A pass-through to PatchUtil: arguments reach it unchanged, and results are
 * returned as given.
 */
class PatchBridge : app.brivatia.patch.PatchBridge {
    override fun load() {
        PatchUtil.loadLib()
    }

    override fun endPatch(id: Long) {
        PatchUtil.endPatch(id)
    }

    /**
     * A null hash from PatchUtil is passed on as null.
     */
    override fun getDstFileHash(id: Long): String? {
        return PatchUtil.getDstFileHash(id)
    }

    /**
     * The returned Long is the handle that updatePatch, savePatch, getDstFileHash, endPatch and
     * release take as id.
     */
    override fun initPatch(srcPath: String, dstPath: String, patchPath: String): Long {
        return PatchUtil.initPatch(srcPath, dstPath, patchPath)
    }

    override fun updatePatch(id: Long, buff: ByteArray, offset: Int) {
        PatchUtil.updatePatch(id, buff, offset)
    }

    override fun release(id: Long) {
        PatchUtil.release(id)
    }

    override fun savePatch(id: Long, dstPath: String) {
        return PatchUtil.savePatch(id, dstPath)
    }
}
