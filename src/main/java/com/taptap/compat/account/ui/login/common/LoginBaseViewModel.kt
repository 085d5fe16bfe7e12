/*
 * Base view model whose subclasses request a captcha for an action and publish outcomes on the
 * single-event state.
 */
package com.taptap.compat.account.ui.login.common

import androidx.lifecycle.ViewModel
import com.taptap.compat.account.base.utils.lifecycle.SingleLiveEvent

abstract class LoginBaseViewModel : ViewModel() {

    val state = SingleLiveEvent<LoginState>()

    abstract fun fetchCaptcha(action: String)

}
