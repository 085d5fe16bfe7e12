/*
 * Keys passed to RequestHandler.invoke to pick which value or action is requested.
 */
package com.taptap.compat.account.tap.net

internal enum class RequestParam {
    Login, XUA, Authorization, XUT, XDT, XSMFP, ClientId, ClientSecret, AndroidId, Oaid, Sign, ErrorDialog, DNT
}
