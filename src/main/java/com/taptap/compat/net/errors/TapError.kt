package com.taptap.compat.net.errors

/**
 * A failed request as TapApiManager emits it: the cause is what the call threw.
 */
open class TapError(cause: Throwable? = null) : Exception(cause?.message, cause)

class TapTimeoutError(cause: Throwable) : TapError(cause)

class TapNoConnectError(cause: Throwable) : TapError(cause)

class TapOtherError(cause: Throwable) : TapError(cause)
