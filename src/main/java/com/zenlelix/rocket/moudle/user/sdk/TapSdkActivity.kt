/*
 * Shows the TapTap account SDK login screen. It first sets up networking, the account SDK and
 * third-party login with the application context. It then picks the first login tab by channel.
 */
package com.zenlelix.rocket.moudle.user.sdk

import com.taptap.compat.account.ui.login.LoginMethod
import com.taptap.compat.account.ui.sdk.BaseTapAccountSdkActivity
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.user.account.AccountSdkInitializer
import com.zenlelix.rocket.user.account.ThirdPartyLoginManager

/**
 * TapTap SDK 的自有登录的 Activity
 * */
class TapSdkActivity : BaseTapAccountSdkActivity() {

    /**
     * Networking is set up first, then the account SDK, then third-party login.
     */
    override fun onInit() {
        AppActions.initNet(applicationContext)
        AccountSdkInitializer.init(applicationContext)
        ThirdPartyLoginManager.init(applicationContext)
    }

    override fun getDefaultMethod(): LoginMethod {
        // 切换登录默认 Tab 为邮箱登录，或者手机号（默认）登录
        return if (SystemUtils.isIoChannel()) LoginMethod.Mail else LoginMethod.Phone
    }
}
