/*
 * Captcha provider for binding a phone. It reports the action type "bind" and submits the captcha
 * with the phone and token from the shared BindPhoneViewModel.
 */
package com.taptap.compat.account.ui.bind.phone

import android.content.Context
import com.taptap.compat.account.base.bean.AccountInfo
import com.taptap.compat.account.base.bean.UserInfo
import com.taptap.compat.account.ui.captcha.CaptchaProvider
import com.taptap.compat.account.ui.bind.phone.viewmodel.BindPhoneViewModel
import com.taptap.compat.account.ui.source.remote.CaptchaApi
import kotlinx.coroutines.flow.Flow

class BindAction(private val viewModel: BindPhoneViewModel) : CaptchaProvider<UserInfo> {
    private val repository = CaptchaApi()

    override fun getType(): String {
        return "bind"
    }

    override suspend fun submit(
        context: Context,
        captcha: String
    ): Flow<AccountInfo<UserInfo>> {
        // Phone and token are read at submit time, so later edits on the view model are used;
        // either may be null.
        return repository.bindPhone(
            viewModel.phone,
            captcha,
            viewModel.token
        )
    }
}
