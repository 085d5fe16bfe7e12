/*
 * Submits a solved captcha ticket as a login-or-register request and passes each resulting account
 * response to the login redirector. Callers set avatar, nickname and captcha before calling
 * submit, because submit reads them only when it builds the request. Avatar and nickname are left
 * out of the request map while they are null, and a null captcha is sent as an empty string.
 */
package com.taptap.compat.account.ui.login.preregister

import android.content.Context
import com.taptap.compat.account.ui.captcha.CaptchaProvider
import com.taptap.compat.account.ui.login.LoginRedirector
import com.taptap.compat.account.ui.source.remote.CaptchaApi
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.bean.RegisterResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

class PreRegisterCaptchaProvider : CaptchaProvider<RegisterResponse> {
    private var avatar: String? = null
    private var nickname: String? = null
    private var captcha: String? = null
    fun setAvatar(avatar: String?) {
        this.avatar = avatar
    }

    fun getCaptcha(): String? {
        return captcha
    }

    override fun getType(): String {
        return "login_or_register"
    }

    fun setNickname(nickname: String?) {
        this.nickname = nickname
    }

    fun setCaptcha(captcha: String?) {
        this.captcha = captcha
    }

    private val requester = CaptchaApi()
    override suspend fun submit(context: Context, ticket: String): Flow<AccountInfo<RegisterResponse>> {
        return requester.loginWithCaptcha(HashMap<String, String>().apply {
            // The method key is always "ticket", and ticket_token carries the ticket passed in to
            // submit.
            put("method", "ticket")
            avatar?.let {
                put("avatar", it)
            }
            nickname?.let {
                put("nickname", it)
            }
            ticket?.let {
                put("ticket_token", it)
            }
        }, captcha ?: "").onEach {
            // The redirect runs inside onEach, so it happens for each emitted item only once the
            // returned flow is collected.
            LoginRedirector.redirect(it, context, getCaptcha() ?: "")
        }
    }
}
