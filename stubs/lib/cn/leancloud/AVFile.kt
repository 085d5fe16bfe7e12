// Stand-in for the LeanCloud storage SDK's file (see AVObject): its bytes are saved under its name.
package cn.leancloud

import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class AVFile(val name: String, private val data: ByteArray) : AVObject("_File") {
    val url: String? get() = get("url") as String?

    override fun body(): RequestBody = data.toRequestBody("application/octet-stream".toMediaType())

    override fun path() = "/1.1/files/$name"

    @Suppress("UNCHECKED_CAST")
    override fun saveInBackground(): Observable<AVFile> = super.saveInBackground() as Observable<AVFile>
}
