// Stand-in for the TapTap account SDK's request interceptor (a sign-in service, not rebuilt here):
// TapTap API requests get the full URL on the TapTap domain, the X-UA header and the signed-in
// user's MAC Authorization (or the device token), and their {"success", "data"} answer is read into
// the request's class; an answer with success false becomes a TapServerError.
package com.taptap.compat.account.tap.net

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.taptap.compat.account.base.bean.TapServerError
import com.taptap.compat.account.base.display.AccountCookieUtils
import com.taptap.compat.account.base.extension.toHttpString
import com.taptap.compat.account.tap.net.auth.token.TokenManager
import com.taptap.compat.account.tap.net.bean.ApiResponse
import kotlinx.coroutines.flow.FlowCollector
import retrofit2.Response
import tap.net.api.core.HttpMethod
import tap.net.api.core.Interceptor
import tap.net.api.core.TapRequest
import tap.net.api.core.TapResult

internal open class RequestIntercept(
    private val context: Context,
    private val defaultDomain: String,
    private val gson: Gson,
    private val getter: RequestHandler
) : Interceptor {

    /** Fills the headers and parameters sent and returns the URL. */
    open suspend fun <T> request(
        FlowCollector: FlowCollector<TapResult<T>>,
        request: TapRequest<T>,
        requestHeaders: HashMap<String, String>?,
        extraHeaders: HashMap<String, String>?,
        streamSign: String?
    ): String {
        val post = request.method == HttpMethod.POST
        val url = TapNet.url(request.url, true, emptyMap())
        val headers = requestHeaders ?: HashMap()
        headers["X-UA"] = AccountCookieUtils.getUserAgent(context).toHttpString()
        val auth = AccountCookieUtils.getAuthorization(url, request.method.name)
        (auth ?: TokenManager.getInstance().getToken()?.let { "Bearer $it" })?.let { headers["Authorization"] = it }
        if (post) extraHeaders?.putAll(request.params)
        return url
    }

    open fun <T> onRequestError(params: TapRequest<T>, error: TapServerError) {}

    open suspend fun <T> onHttpRequestError(FlowCollector: FlowCollector<TapResult<T>>, error: Throwable): Boolean = false

    override suspend fun <T> interceptRequest(
        collector: FlowCollector<TapResult<T>>,
        request: TapRequest<T>,
        headers: MutableMap<String, String>,
        params: MutableMap<String, String>?,
        url: String?
    ): String? {
        val sentHeaders = HashMap<String, String>()
        val sentParams = HashMap<String, String>()
        val target = request(collector, request, sentHeaders, sentParams, null)
        if (params == null) {
            // A GET: TapApiManager sends this one map as its query.
            headers.putAll(request.params)
        } else {
            headers.putAll(sentHeaders)
            params.putAll(sentParams)
        }
        return target
    }

    override suspend fun <T> interceptSuccess(
        collector: FlowCollector<TapResult<T>>,
        response: Response<JsonElement>?,
        request: TapRequest<T>
    ): Boolean {
        val body = response?.body() ?: response?.errorBody()?.string()?.let { gson.fromJson(it, JsonElement::class.java) }
        val answer = gson.fromJson(body, ApiResponse::class.java)
        if (answer != null && answer.success) {
            collector.emit(TapResult.SuccessResult(gson.fromJson(answer.data, request.clazz)))
        } else {
            val error = TapServerError.fromJson(answer?.data, response?.code() ?: 0)
            onRequestError(request, error)
            collector.emit(TapResult.ErrorResult(error))
        }
        return true
    }

    override suspend fun <T> interceptError(collector: FlowCollector<TapResult<T>>, throwable: Throwable): Boolean =
        onHttpRequestError(collector, throwable)
}
