/*
 * Submits an emailed verification code to log in or register, reading the address from the shared
 * mail view model. The request map is rebuilt on each call, and every result the flow emits goes
 * to the redirector with the email channel before reaching the collector.
 */
package com.taptap.compat.account.ui.login.mail

import android.content.Context
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.bean.RegisterResponse
import com.taptap.compat.account.ui.captcha.CaptchaProvider
import com.taptap.compat.account.ui.source.remote.CaptchaApi
import com.taptap.compat.account.ui.login.LoginRedirector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

internal class LoginByMailCaptchaProvider(private val viewModel: LoginByMailViewModel) : CaptchaProvider<RegisterResponse> {
	private val repository = CaptchaApi()

	override fun getType() = "login_or_register"

	override suspend fun submit(context: Context, code: String): Flow<AccountInfo<RegisterResponse>> {
		val params = hashMapOf<String, String>("method" to "email")
		// When no email has been set, the request carries only the method and the code.
		viewModel.email?.let {
			params["email_address"] = it
		}
		code?.let {
			params["email_code"] = it
		}
		return repository.loginWithCaptcha(params, "email").onEach {
			LoginRedirector.redirect(it, context, "email")
		}
	}
}
