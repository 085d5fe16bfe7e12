/*
 * When this module attaches, it registers two listeners on the user service. One stops the booster
 * once logout completes. The other passes each loaded user info to the frozen-account dialog and
 * the migration dialog, and each of those decides for itself whether to appear.
 */
package com.zenlelix.rocket.moudle.user.app

import android.content.Context
import com.zenlelix.rocket.base.integration.AppModule
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.bean.user.UserInfoDto
import com.zenlelix.rocket.commonlibrary.booster.BoosterManager
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.commonlibrary.login.listener.UserInfoListener
import com.zenlelix.rocket.moudle.user.UserModule
import com.zenlelix.rocket.moudle.user.frozen.FrozenActivateDialog
import com.zenlelix.rocket.moudle.user.migrate.MigrateHelper

class CompUserConfig : AppModule {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        UserModule.service.addUserInfoListener(UserInfoCallback())
        UserModule.service.addLoginListener(LoginCallback())
    }

    private class LoginCallback : LoginListener {
        /**
         * Login updates need no action here; only logout and user-info events matter.
         */
        override fun onLoginUpdate(dto: LoginInfoDto?) {}
        override fun onLogoutComplete() {
            super.onLogoutComplete()
            // 退出登录时，关闭加速
            BoosterManager.stopBooster()
        }
    }

    /**
     * 账号冻结时弹出窗口
     */
    private class UserInfoCallback : UserInfoListener {
        /**
         * This runs on every user-info load, so both dialogs are offered each time;
         * FrozenActivateDialog.showDialog returns at once when one is already showing or the
         * account is not deactivated.
         */
        override fun onUserInfoLoaded(userInfoDto: UserInfoDto) {
            FrozenActivateDialog.showDialog(userInfoDto)
            MigrateHelper.showDialog(userInfoDto)
        }

        /**
         * Load failures are ignored, so no dialog appears for them.
         */
        override fun onError(throwable: Throwable) {

        }
    }

}
