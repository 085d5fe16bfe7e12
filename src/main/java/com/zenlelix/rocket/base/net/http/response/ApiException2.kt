package com.zenlelix.rocket.base.net.http.response

/**
 * Exception() gets no arguments here, so message and cause stay null.
 */
open class ApiException2(
    result: Result,
    errMsg: String? = null
) : Exception()
