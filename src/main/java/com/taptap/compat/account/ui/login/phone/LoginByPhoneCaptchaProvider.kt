/*
 * Submits an SMS verification code to log in or register, taking the number and country code from
 * the shared phone view model. Every result the flow emits goes to the redirector with the phone
 * channel before reaching the collector.
 */
package com.taptap.compat.account.ui.login.phone

import android.content.Context
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.bean.RegisterResponse
import com.taptap.compat.account.ui.captcha.CaptchaProvider
import com.taptap.compat.account.ui.source.remote.CaptchaApi
import com.taptap.compat.account.ui.login.LoginRedirector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

internal class LoginByPhoneCaptchaProvider(private val viewModel: LoginByPhoneViewModel) : CaptchaProvider<RegisterResponse> {
	private val repository = CaptchaApi()

	override fun getType() = "login_or_register"

	override suspend fun submit(context: Context, code: String): Flow<AccountInfo<RegisterResponse>> {
		val params = hashMapOf<String, String>("method" to "phone")
		if (viewModel.phoneNumber != null) {
			// The country code is prefixed straight onto the number with no separator, e.g. "44"
			// and "7000" give "447000"; a null code adds nothing, and a null number leaves the key
			// out entirely.
			params["phone_number"] = (viewModel.countryCode.orEmpty()) + viewModel.phoneNumber
		}
		code?.let {
			params["phone_code"] = it
		}
		return repository.loginWithCaptcha(params, "phone").onEach {
			LoginRedirector.redirect(it, context, "phone")
		}
	}
}
