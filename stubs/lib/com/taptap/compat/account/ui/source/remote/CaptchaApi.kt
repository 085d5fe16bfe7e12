// Stand-in for the TapTap account SDK's captcha requests (a sign-in service, not rebuilt here): it
// asks the account host to send a code by mail or phone, then signs in (or binds a phone) with it.
package com.taptap.compat.account.ui.source.remote

import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.bean.RegisterResponse
import com.taptap.compat.account.base.bean.RetryAfter
import com.taptap.compat.account.base.bean.UserInfo
import com.taptap.compat.account.base.net.HttpClient
import com.taptap.compat.account.base.net.HttpRequest
import kotlinx.coroutines.flow.Flow

class CaptchaApi {
    private fun send(params: Map<String, String?>): Flow<AccountInfo<RetryAfter>> = HttpClient.request(
        HttpRequest(true, true, "/account/captcha/v1/send", params.filterValues { it != null }.mapValues { it.value!! }, RetryAfter::class.java)
    )

    fun requestCaptcha(email: String?, action: String) =
        send(mapOf("method" to "email", "email_address" to email, "action" to action))

    fun requestPhoneCaptcha(phone: String?, action: String, countryCode: String?) =
        send(mapOf("method" to "phone", "phone_number" to countryCode.orEmpty() + phone.orEmpty(), "action" to action))

    /** A code for the signed-in user's phone: binding a new number, or unbinding. */
    fun requestCaptcha(phone: String?, action: String, token: String?) =
        send(mapOf("method" to "phone", "phone_number" to phone, "action" to action, "token" to token))

    fun loginWithCaptcha(params: Map<String, String>, method: String): Flow<AccountInfo<RegisterResponse>> =
        HttpClient.request(HttpRequest(true, true, "/account/captcha/v1/login", params + ("type" to method), RegisterResponse::class.java))

    fun bindPhone(phone: String?, captcha: String, token: String?): Flow<AccountInfo<UserInfo>> =
        HttpClient.request(HttpRequest(true, true, "/account/phone/v1/bind",
            listOfNotNull(phone?.let { "phone_number" to it }, "phone_code" to captcha, token?.let { "token" to it }).toMap(), UserInfo::class.java))

    fun unbindPhone(captcha: String): Flow<AccountInfo<UserInfo>> =
        HttpClient.request(HttpRequest(true, true, "/account/phone/v1/unbind", mapOf("phone_code" to captcha), UserInfo::class.java))
}
