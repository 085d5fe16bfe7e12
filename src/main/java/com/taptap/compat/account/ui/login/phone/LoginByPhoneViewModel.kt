/*
 * Keeps the phone number and country and region codes for the phone login screen, requests an SMS
 * code and checks the number. The codes are read from the core observer once, when the instance is
 * built, so later observer changes reach an existing instance only if assigned here.
 */
package com.taptap.compat.account.ui.login.phone

import androidx.lifecycle.viewModelScope
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.display.PhoneValidator
import com.taptap.compat.account.ui.source.local.CompatAccountCore
import com.taptap.compat.account.ui.source.remote.CaptchaApi
import com.taptap.compat.account.ui.login.common.LoginBaseViewModel
import com.taptap.compat.account.ui.login.common.LoginState
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

internal class LoginByPhoneViewModel : LoginBaseViewModel() {

	var phoneNumber: String? = null
	val repository = CaptchaApi()
	var countryCode: String? = CompatAccountCore.countryCodeObserver.code
	var regionCode: String? = CompatAccountCore.countryCodeObserver.regionCode

	override fun fetchCaptcha(action: String) {
		// Falls back to a fresh state when none has been posted yet
		state.postValue((state.value ?: LoginState::class.java.newInstance()).copy(isLoading = true))
		viewModelScope.launch {
			// The country code goes as a separate argument here, unlike submission, which prefixes
			// it onto the number.
			repository.requestPhoneCaptcha(phoneNumber, action, countryCode).collect {
				when (it) {
					is AccountInfo.ResultSuccess -> state.postValue(LoginState(it.data, isLoading = false))
					is AccountInfo.ResultError -> state.postValue(LoginState(error = it.error, isLoading = false))
					else -> {}
				}
			}
		}
	}

	/**
	 * A null number counts as invalid without consulting the validator.
	 */
	fun isPhoneNumberValid() = phoneNumber?.let { PhoneValidator.isValid(it) } ?: false
}
