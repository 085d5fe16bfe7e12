/*
 * Holds phone-binding input and requests a captcha for it, publishing progress on the inherited
 * state event. phone is filled in by the UI. token and areaCode are read once, from the session
 * and the country code observer, when the view model is created.
 */
package com.taptap.compat.account.ui.bind.phone.viewmodel

import androidx.lifecycle.viewModelScope
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.display.PhoneValidator
import com.taptap.compat.account.ui.source.remote.CaptchaApi
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.ui.source.local.CompatAccountCore
import com.taptap.compat.account.ui.login.common.LoginBaseViewModel
import com.taptap.compat.account.ui.login.common.LoginState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class BindPhoneViewModel : LoginBaseViewModel() {

    var phone: String? = null
    var token: String? = AccountSession.getInstance().getLoginInfo().value?.token
    var areaCode: String? = CompatAccountCore.countryCodeObserver.code

    val repository: CaptchaApi = CaptchaApi()

    fun isPhoneValid(): Boolean {
        // A null phone is invalid without reaching PhoneValidator.
        return phone != null && PhoneValidator.isValid(phone!!)
    }

    override fun fetchCaptcha(
        action: String
    ) {
        val value = state.value ?: LoginState()
        // Loading is posted as a copy, so the earlier retry and error stay visible while waiting.
        state.postValue(value.copy(isLoading = true))
        viewModelScope.launch {
            repository.requestCaptcha(
                phone,
                action,
                token,
            ).collectLatest {
                if (it is AccountInfo.ResultSuccess) {
                    // A fresh LoginState replaces the loading copy, so isLoading drops back to
                    // false; a failure likewise leaves only the error.
                    state.postValue(LoginState(it.data))
                }
                if (it is AccountInfo.ResultError) {
                    state.postValue(LoginState(error = it.error))
                }
            }
        }
    }

}
