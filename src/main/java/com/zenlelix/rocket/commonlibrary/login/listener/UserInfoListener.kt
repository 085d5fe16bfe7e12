/*
 * Receives the outcome of a user-info load: the loaded data or the error.
 */
package com.zenlelix.rocket.commonlibrary.login.listener

import com.zenlelix.rocket.commonlibrary.bean.user.UserInfoDto

interface UserInfoListener {

    fun onUserInfoLoaded(dto: UserInfoDto)

    fun onError(e: Throwable)
}
