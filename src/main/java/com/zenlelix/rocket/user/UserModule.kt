package com.zenlelix.rocket.user

import com.zenlelix.rocket.commonlibrary.login.listener.AccountService
import com.zenlelix.rocket.user.login.TapTapLoginManager

class UserModule {

    companion object {

        fun createUserService(): AccountService {
            return TapTapLoginManager()
        }
    }
}
