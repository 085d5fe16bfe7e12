/*
 * Forwards each patch call to the PatchBridge that the download manager's config returns, looking
 * it up again on every call. When no bridge is configured, the calls do nothing, initPatch yields
 * 0 and getDstFileHash yields null.
 */
package app.brivatia.patch

import com.taptap.compat.download.DownloadManager

object PatchProxy {
    /**
     * Runs once, on first access to the object, so the bridge is loaded before any forwarded call.
     */
    init {
        DownloadManager.getInstance().getConfig().getPatchBridge()?.load()
    }
    fun initPatch(
        originPath: String,
        dstPath: String,
        statePath: String
    ):Long{
        return DownloadManager.getInstance().getConfig().getPatchBridge()?.initPatch(originPath, dstPath, statePath)?:0
    }

    fun endPatch(handle: Long){
        DownloadManager.getInstance().getConfig().getPatchBridge()?.endPatch(handle)
    }

    fun getDstFileHash(handle:Long):String?{
        return DownloadManager.getInstance().getConfig().getPatchBridge()?.getDstFileHash(handle)
    }

    fun release(handle: Long){
        DownloadManager.getInstance().getConfig().getPatchBridge()?.release(handle)
    }

    fun savePatch(handle: Long, path: String){
        DownloadManager.getInstance().getConfig().getPatchBridge()?.savePatch(handle, path)
    }

    fun updatePatch(handle: Long, buffer: ByteArray, len: Int){
        DownloadManager.getInstance().getConfig().getPatchBridge()?.updatePatch(handle, buffer, len)
    }
}
