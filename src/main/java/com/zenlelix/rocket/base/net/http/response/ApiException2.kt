package com.zenlelix.rocket.base.net.http.response

/**
 * Exception() gets errMsg as its message here, so only cause stays null.
 */
open class ApiException2(
    val result: Result,
    val errMsg: String? = null
) : Exception(errMsg)
