// Stand-in for the TapTap account SDK's HTTP client (a sign-in service, not rebuilt here): it calls
// the configured account host with the app's X-UA and the signed-in token's MAC Authorization, and
// reads the {"success", "data"} envelope into a result.
package com.taptap.compat.account.base.net

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.bean.TapServerError
import com.taptap.compat.account.base.display.AccountCookieUtils
import com.taptap.compat.account.base.extension.toHttpString
import com.taptap.compat.account.base.session.AccountSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class HttpRequest<T>(
    val post: Boolean,
    val showError: Boolean,
    val path: String,
    val params: Map<String, String>?,
    val classOfT: Class<T>
)

object HttpClient {
    private val client by lazy { OkHttpClient() }

    fun <T> request(request: HttpRequest<T>): Flow<AccountInfo<T>> = flow {
        val config = AccountSession.getInstance().getAccountInfo()
        val gson = config?.gson ?: com.google.gson.Gson()
        val base = request.path.takeIf { it.startsWith("http") } ?: (config?.host.orEmpty().trimEnd('/') + request.path)
        val builder = Request.Builder()
        if (request.post) {
            val form = FormBody.Builder()
            request.params?.forEach { (k, v) -> form.add(k, v) }
            builder.url(base).post(form.build())
        } else {
            val url = base.toHttpUrl().newBuilder()
            request.params?.forEach { (k, v) -> url.addQueryParameter(k, v) }
            builder.url(url.build())
        }
        config?.getContext()?.let { builder.header("X-UA", AccountCookieUtils.getUserAgent(it).toHttpString()) }
        AccountCookieUtils.getAuthorization(base, if (request.post) "POST" else "GET")?.let { builder.header("Authorization", it) }
        val result = runCatching {
            client.newCall(builder.build()).execute().use { response ->
                val body = gson.fromJson(response.body?.string(), JsonObject::class.java)
                val data: JsonElement? = body?.get("data")
                if (response.isSuccessful && body?.get("success")?.asBoolean == true) {
                    AccountInfo.ResultSuccess(gson.fromJson(data, request.classOfT))
                } else {
                    AccountInfo.ResultError<T>(TapServerError.fromJson(data, response.code))
                }
            }
        }.getOrElse { AccountInfo.ResultError(it) }
        emit(result)
    }.flowOn(Dispatchers.IO)
}
