/*
 * Receives login-state events; only onLoginUpdate must be implemented, every other callback
 * defaults to doing nothing.
 */
package com.zenlelix.rocket.commonlibrary.login.listener

import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto

interface LoginListener {

    fun onLoginUpdate(dto: LoginInfoDto?)

    fun onStart2() {}

    fun onLoginSuccess(dto: LoginInfoDto?) {}

    fun onLoginError(e: Throwable?) {}

    fun onLogoutComplete() {}
}
