// Stand-in for the TapTap account SDK's captcha step (a sign-in service, not rebuilt here): what a
// sign-in page sends once the user has typed the code the account service sent.
package com.taptap.compat.account.ui.captcha

import android.content.Context
import com.taptap.compat.account.base.bean.AccountInfo
import kotlinx.coroutines.flow.Flow

interface CaptchaProvider<T> {
    /** The captcha action this step asks the service for. */
    fun getType(): String

    suspend fun submit(context: Context, captcha: String): Flow<AccountInfo<T>>
}
