package app.brivatia.patch

import com.taptap.compat.download.DownloadManagerHolder

object PatchProxy {
    /**
     * Runs once, on first access. A bridge configured later is used by calls but never loaded
     * here.
     */
    init {
        DownloadManagerHolder.getInstance().getConfig().getPatchBridge()?.load()
    }
    fun initPatch(
        originPath: String,
        dstPath: String,
        statePath: String
    ):Long{
        // Returns 0 when no bridge is configured. The other methods then do nothing, and
        // getDstFileHash returns null.
        return DownloadManagerHolder.getInstance().getConfig().getPatchBridge()?.initPatch(originPath, dstPath, statePath)?:0
    }

    fun endPatch(handle: Long){
        DownloadManagerHolder.getInstance().getConfig().getPatchBridge()?.endPatch(handle)
    }

    fun getDstFileHash(handle:Long):String?{
        return DownloadManagerHolder.getInstance().getConfig().getPatchBridge()?.getDstFileHash(handle)
    }

    fun release(handle: Long){
        DownloadManagerHolder.getInstance().getConfig().getPatchBridge()?.release(handle)
    }

    fun savePatch(handle: Long, path: String){
        DownloadManagerHolder.getInstance().getConfig().getPatchBridge()?.savePatch(handle, path)
    }

    fun updatePatch(handle: Long, buffer: ByteArray, len: Int){
        DownloadManagerHolder.getInstance().getConfig().getPatchBridge()?.updatePatch(handle, buffer, len)
    }
}
