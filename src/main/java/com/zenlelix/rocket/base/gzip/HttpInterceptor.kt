package com.zenlelix.rocket.base.gzip

import o.b0
import o.d0
import o.w

interface HttpInterceptor {
    companion object {
        /** Pass-through interceptor that leaves requests and responses unchanged. */
        val noop: HttpInterceptor = object : HttpInterceptor {
            override fun intercept(chain: w.a, request: b0): b0 {
                return request
            }

            override fun interceptResult(httpResult: String, chain: w.a, response: d0): d0 {
                return response
            }
        }
    }


    /**
     * Returns the request to use in place of the one given; noop returns it as is.
     */
    fun intercept(chain: w.a, request: b0): b0

    fun interceptResult(
        httpResult: String,
        chain: w.a,
        response: d0
    ): d0
}
