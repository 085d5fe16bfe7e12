/*
 * Declares the account operations an implementation provides: starting a login or account binding
 * from an Activity and receiving its activity results, callback-based login and logout,
 * registering login and user-info listeners, refreshing user info, and querying the login state
 * and current LoginInfoDto.
 */
package com.zenlelix.rocket.commonlibrary.login.listener

import android.app.Activity
import android.content.Intent

import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto

interface AccountService {
    fun startLogin(activity: Activity)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun bindAccount(activity: Activity)
    fun loginWithCallback(isForced: Boolean, callback: (String?) -> Unit)
    fun logoutWithCallback(isForced: Boolean, callback: (String?) -> Unit)
    fun addLoginListener(listener: LoginListener)
    fun removeLoginListener(listener: LoginListener)
    fun addUserInfoListener(listener: UserInfoListener)
    fun removeUserInfoListener(listener: UserInfoListener)
    fun refreshUserInfo()
    fun getLoginInfo(): LoginInfoDto?
    fun isLoggingIn(): Boolean
    fun logout()
    fun isLoggedIn(): Boolean
}
