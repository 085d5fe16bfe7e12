package com.zenlelix.rocket.widget.api

import com.zenlelix.rocket.base.gzip.HttpInterceptor
import com.zenlelix.rocket.commonlibrary.booster.language.LanguageManager
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.download.VersionVerifier
import o.b0
import o.d0
import o.w

class HeaderInterceptor: HttpInterceptor {

    /**
     * Passes the response body to the version check and returns the response unchanged.
     */
    override fun interceptResult(httpResult: String, chain: w.a, response: d0): d0 {
        VersionVerifier.verifyVersion(httpResult, response)
        return response
    }

    override fun intercept(chain: w.a, request: b0): b0 {
        val newRequest = request.g()

        val headers = HeaderManger.getInstance().buildHeaders()
        headers.forEach { (key, value) ->
            var headerValue: String = value
            // A non-null value from request.a(key) wins over the default from buildHeaders.
            val header = request.a(key)
            header?.let {
                headerValue = it
            }
            newRequest.a(key)
            // A failure while setting one header is swallowed, so the other headers are still
            // applied and the request still proceeds.
            runCatching {
                newRequest.a(key, headerValue)
            }
        }
        // Only GET requests get the "lang" query parameter.
        if (request.f() == "GET") {
            val httpUrl = request.h()
            val lang = LanguageManager.getSimplifiedLanguageTag()
            val url = httpUrl.i().apply {
                a("lang", lang)
            }.a()
            newRequest.a(url)
            return newRequest.a()
        }
        return newRequest.a()
    }

}
