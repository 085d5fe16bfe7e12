// Stand-in for the TapTap account SDK's device token (a sign-in service, not rebuilt here): the
// token that identifies this install to the TapTap APIs while no one is signed in, fetched from the
// token endpoint with the app's client id and secret, and fetched anew when a request is denied.
package com.taptap.compat.account.tap.net.auth.token

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.taptap.compat.account.tap.net.RequestHandler
import com.taptap.compat.account.tap.net.RequestParam
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

class TokenManager private constructor() {
    companion object {
        private val instance = TokenManager()

        @JvmStatic
        fun getInstance() = instance
    }

    private val client by lazy { OkHttpClient() }
    private var handler: RequestHandler? = null
    private var gson = Gson()
    private var tokenUrl: String? = null
    @Volatile
    private var token: String? = null

    internal fun init(context: Context, handler: RequestHandler, gson: Gson, tokenUrl: String) {
        this.handler = handler
        this.gson = gson
        this.tokenUrl = tokenUrl
    }

    fun getToken(): String? = token

    /** Fetches a device token when there is none yet. */
    fun ensureToken() {
        if (token == null) fetch()
    }

    /** Drops the token the server denied and fetches a new one. */
    fun refresh() {
        token = null
        fetch()
    }

    @Synchronized
    private fun fetch() {
        if (token != null) return
        val url = tokenUrl ?: return
        val form = FormBody.Builder().add("grant_type", "client_credentials")
        (handler?.invoke(RequestParam.ClientId) as? String)?.let { form.add("client_id", it) }
        (handler?.invoke(RequestParam.ClientSecret) as? String)?.let { form.add("client_secret", it) }
        token = runCatching {
            client.newCall(Request.Builder().url(url).post(form.build()).build()).execute().use {
                gson.fromJson(it.body?.string(), JsonObject::class.java)?.getAsJsonObject("data")?.get("device_token")?.asString
            }
        }.getOrNull()
    }
}
