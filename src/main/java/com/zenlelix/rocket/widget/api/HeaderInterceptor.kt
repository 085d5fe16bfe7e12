/*
 * Copies the shared header map into each outgoing request and adds a lang query parameter to GET
 * requests; each response body is passed to VersionVerifier and the response is returned
 * unchanged.
 */
package com.zenlelix.rocket.widget.api

import com.zenlelix.rocket.base.gzip.HttpInterceptor
import com.zenlelix.rocket.commonlibrary.booster.language.LanguageManager
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.download.VersionVerifier
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor: HttpInterceptor {

    override fun interceptResult(httpResult: String, chain: Interceptor.Chain, response: Response): Response {
        VersionVerifier.verifyVersion(httpResult, response)
        return response
    }

    override fun intercept(chain: Interceptor.Chain, request: Request): Request {
        val newRequest = request.newBuilder()

        val headers = HeaderManger.getInstance().buildHeaders()
        // A header already on the request wins over the built value. Remove-then-add leaves one
        // value per key, and runCatching drops a header OkHttp rejects (such as a value with
        // illegal characters) instead of failing the request, leaving that key with no value at
        // all.
        headers.forEach { (key, value) ->
            var headerValue: String = value
            val header = request.header(key)
            header?.let {
                headerValue = it
            }
            newRequest.removeHeader(key)
            runCatching {
                newRequest.addHeader(key, headerValue)
            }
        }
        // addQueryParameter appends rather than replaces, so a lang parameter already in the URL
        // stays alongside the new one.
        if (request.method == "GET") {
            val httpUrl = request.url
            val lang = LanguageManager.getSimplifiedLanguageTag()
            val url = httpUrl.newBuilder().apply {
                addQueryParameter("lang", lang)
            }.build()
            newRequest.url(url)
            return newRequest.build()
        }
        return newRequest.build()
    }

}
