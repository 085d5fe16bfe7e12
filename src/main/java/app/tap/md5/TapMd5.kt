package app.tap.md5

import androidx.annotation.Keep

/**
 * @Description Md5
 */

@Keep
object TapMd5 {
    fun loadLib() {
        runCatching {
            // UnsatisfiedLinkError is an Error, so this catch takes Throwable to report it
            // before the outer runCatching.
            try {
                System.loadLibrary("tap-patch")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    external fun init(state: ByteArray): Long

    external fun release(handle:Long)

    external fun update(handle:Long,buffer: ByteArray, len: Int)

    external fun digest(handle: Long) : String?

    external fun save(handle: Long): ByteArray?

}
