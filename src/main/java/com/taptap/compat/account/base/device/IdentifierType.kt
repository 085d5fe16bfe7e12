/*
 * Lists four device identifier kinds; each constant's ordinal follows its declaration order.
 */
package com.taptap.compat.account.base.device

enum class IdentifierType {
    XSMFP,

    OAID,

    SIGN,

    DNT
}
