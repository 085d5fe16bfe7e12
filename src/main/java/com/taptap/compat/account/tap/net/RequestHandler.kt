/*
 * Callback that answers a RequestParam key, given optional extra arguments.
 */
package com.taptap.compat.account.tap.net

internal fun interface RequestHandler {
    fun invoke(key: RequestParam, vararg args: Any): Any?
}
