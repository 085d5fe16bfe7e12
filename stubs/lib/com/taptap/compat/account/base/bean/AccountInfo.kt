// Stand-in for the TapTap account SDK's request result (a sign-in service, not rebuilt here).
package com.taptap.compat.account.base.bean

sealed class AccountInfo<out T> {
    class ResultSuccess<T>(val data: T?) : AccountInfo<T>()
    class ResultError<T>(val error: Throwable) : AccountInfo<T>()
    class ResultLoading<T>(val previous: AccountInfo<*>? = null) : AccountInfo<T>()
}
