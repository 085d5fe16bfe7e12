package com.zenlelix.rocket.base.http.interceptor

import com.zenlelix.rocket.base.gzip.HttpInterceptor
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Runs an [HttpInterceptor] in the client: it may replace each request, then sees the response
 * with its body as text (read without consuming it).
 */
class RequestInterceptor(private val interceptor: HttpInterceptor) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(interceptor.intercept(chain, chain.request()))
        return interceptor.interceptResult(response.peekBody(Long.MAX_VALUE).string(), chain, response)
    }
}
