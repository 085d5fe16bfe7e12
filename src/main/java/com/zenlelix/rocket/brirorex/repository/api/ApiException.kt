/*
 * Error holding a server Result, with its message built as errno:errmsg.
 */
package com.zenlelix.rocket.brirorex.repository.api

open class ApiException(
    var result: Result,
    var msg: String? = null
) : Throwable(result.errno + ":" + result.errmsg)
