/*
 * Turns a throwable into log text: API errors give errno and errmsg, any other throwable its
 * message or an empty string.
 */
package com.zenlelix.rocket.brirorex.exception

import com.zenlelix.rocket.brirorex.repository.api.ApiException

internal fun Throwable.transToLog(): String {
    return if (this is ApiException) {
        "errno:${result.errno};errMsg:${result.errmsg}"
    } else {
        message ?: ""
    }
}
