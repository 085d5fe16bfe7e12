// Stand-in for the LeanCloud storage SDK (a cloud backend that can't be had here, and no registry
// serves its SDK): an object is saved through the REST paths of its class on the local stand-in
// server, which the "rocket.server" setting names.
package cn.leancloud

import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

open class AVObject(val className: String) {
    var objectId: String? = null
        protected set
    protected val fields = LinkedHashMap<String, Any?>()

    fun put(key: String, value: Any?) {
        fields[key] = value
    }

    fun get(key: String): Any? = fields[key]

    protected open fun body(): RequestBody = Gson().toJson(fields).toRequestBody("application/json".toMediaType())

    protected open fun path(): String = "/1.1/classes/$className" + (objectId?.let { "/$it" } ?: "")

    /** Saves on a background thread; emits this object with the fields the server answered. */
    open fun saveInBackground(): Observable<out AVObject> = Observable.fromCallable {
        val server = System.getProperty("rocket.server") ?: error("no storage server")
        val request = Request.Builder().url(server + path()).post(body()).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("storage answered ${response.code}")
            val answer = Gson().fromJson(response.body?.string(), JsonObject::class.java)
            answer.entrySet().forEach { (k, v) -> if (k == "objectId") objectId = v.asString else fields[k] = v.asString }
        }
        this
    }.subscribeOn(io.reactivex.schedulers.Schedulers.io())

    companion object {
        internal val client by lazy { OkHttpClient() }
    }
}
