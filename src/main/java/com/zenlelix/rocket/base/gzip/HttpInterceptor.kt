/*
 * Defines a two-stage hook around an OkHttp call: intercept may swap the outgoing request, and
 * interceptResult may swap the response. The noop instance returns both inputs unchanged.
 */
package com.zenlelix.rocket.base.gzip

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

interface HttpInterceptor {
    companion object {
        /** Pass-through interceptor that leaves requests and responses unchanged. */
        val noop: HttpInterceptor = object : HttpInterceptor {
            override fun intercept(chain: Interceptor.Chain, request: Request): Request {
                return request
            }

            override fun interceptResult(httpResult: String, chain: Interceptor.Chain, response: Response): Response {
                return response
            }
        }
    }


    fun intercept(chain: Interceptor.Chain, request: Request): Request

    /**
     * Receives the response body already read as a string, so an implementation can inspect it
     * without consuming the body again.
     */
    fun interceptResult(
        httpResult: String,
        chain: Interceptor.Chain,
        response: Response
    ): Response
}
