package com.taptap.compat.account.ui.bind.phone.viewmodel

import androidx.lifecycle.viewModelScope
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.display.PhoneUtils
import com.taptap.compat.account.ui.core.api.CaptchaApi
import com.taptap.compat.account.ui.core.login.CompatLoginManager
import com.taptap.compat.account.ui.login.common.LoginBaseViewModel
import com.taptap.compat.account.ui.login.common.LoginState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class BindPhoneViewModel : LoginBaseViewModel() {

    var phone: String? = null
    /**
     * Token and area code are read once, when the view model is created, and do not follow later
     * login changes.
     */
    var token: String? = CompatLoginManager.accessToken()
    var areaCode: String? = CompatLoginManager.areaCode()

    val repository: CaptchaApi = CaptchaApi()

    fun isPhoneValid(): Boolean {
        // The null check short-circuits, so phone!! never throws here.
        return phone != null && PhoneUtils.isValid(phone!!)
    }

    fun fetchCaptcha(
        action: String
    ) {
        val value = state.value ?: LoginState()
        // copy keeps the previous retry and error while the loading flag is shown.
        state.postValue(value.copy(isLoading = true))
        viewModelScope.launch {
            repository.requestCaptcha(
                phone,
                action,
                token,
            ).collectLatest {
                if (it is AccountInfo.Success) {
                    // Success and failure each replace the whole state, so isLoading falls back to
                    // false and old fields are dropped.
                    state.postValue(LoginState(it.data))
                }
                if (it is AccountInfo.Failure) {
                    state.postValue(LoginState(error = it.error))
                }
            }
        }
    }

}
