/*
 * Keeps the email typed on the mail login screen and requests a verification code for it,
 * publishing loading, response or error through the inherited state. The captcha provider reads
 * the email from here, so the value current at submission is what gets sent.
 */
package com.taptap.compat.account.ui.login.mail

import androidx.lifecycle.viewModelScope
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.ui.source.remote.CaptchaApi
import com.taptap.compat.account.ui.login.common.LoginBaseViewModel
import com.taptap.compat.account.ui.login.common.LoginState
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal class LoginByMailViewModel : LoginBaseViewModel() {

	var email: String? = null

	private val repository = CaptchaApi()

	override fun fetchCaptcha(action: String) {
		// Falls back to a fresh state when none has been posted yet
		state.postValue((state.value ?: LoginState::class.java.newInstance()).copy(isLoading = true))
		viewModelScope.launch {
			// Success replaces the whole state with the response, dropping any earlier error;
			// other result kinds post nothing, so loading stays set until a success or an error
			// arrives.
			repository.requestCaptcha(email, action).collect {
				when (it) {
					is AccountInfo.ResultSuccess -> state.postValue(LoginState(it.data, isLoading = false))
					is AccountInfo.ResultError -> state.postValue(LoginState(error = it.error, isLoading = false))
					else -> {}
				}
			}
		}
	}
}
