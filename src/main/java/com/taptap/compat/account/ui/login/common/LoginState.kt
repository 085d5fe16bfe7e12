/*
 * Immutable outcome of a captcha request, holding retry info, an error, or a loading flag, each
 * empty by default.
 */
package com.taptap.compat.account.ui.login.common

import com.taptap.compat.account.base.bean.RetryAfter

/**
 * 用户提交信息后的状态
 */
data class LoginState(
    val retry: RetryAfter? = null,
    val error: Throwable? = null,
    val isLoading: Boolean = false
) {
    override fun toString(): String =
        "LoginAndRegisterState(retry=${retry}, error=${error}, isLoading=${isLoading})"
}
