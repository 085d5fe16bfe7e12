/*
 * Captcha provider for unbinding a phone. It reports the type "unbind" and submits the entered
 * captcha through CaptchaApi.
 */
package com.taptap.compat.account.ui.bind.phone

import android.content.Context
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.bean.UserInfo
import com.taptap.compat.account.ui.captcha.CaptchaProvider
import com.taptap.compat.account.ui.bind.phone.viewmodel.BindPhoneViewModel
import com.taptap.compat.account.ui.source.remote.CaptchaApi
import kotlinx.coroutines.flow.Flow

class UnbindAction(viewModel: BindPhoneViewModel) : CaptchaProvider<UserInfo> {
    private val repository = CaptchaApi()

    override fun getType(): String {
        return "unbind"
    }

    override suspend fun submit(
        context: Context,
        captcha: String
    ): Flow<AccountInfo<UserInfo>> {
        // The captcha is the only argument sent; phone and token are not part of this request.
        return repository.unbindPhone(captcha)
    }
}
