/*
 * Starts a guest login on a logged-out screen when the remote config enables guests, then shows a
 * toast about the guest account. bind hooks the config observer and a login listener to an
 * activity. currentCallback holds only one listener, and binding a new activity removes the
 * previous one. Nothing is registered if the user is already logged in.
 */
package com.zenlelix.rocket.moudle.user.login

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.Observer
import com.zenlelix.rocket.commonlibrary.bean.RemoteConfig
import com.zenlelix.rocket.commonlibrary.bean.extension.guestRestDays
import com.zenlelix.rocket.commonlibrary.bean.extension.guestUseTimeAll
import com.zenlelix.rocket.commonlibrary.bean.extension.isExpire
import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.login.listener.LoginListener
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import com.zenlelix.rocket.moudle.user.R

object LoginHelper {
    private var currentCallback: LoginCallback? = null

    fun bind(activity: AppCompatActivity) {
        //登陆状态不监听
        if (UserRouter.getUserDataInterface().isLoggedIn() == true) {
            return
        }
        // The lifecycle-bound observer is dropped when the activity is destroyed. It runs again on
        // each new boostEvent value, and every bind call adds a new one.
        BriroRexState.boostEvent.observe(activity, LoginObserver(activity))
        currentCallback?.let { UserRouter.getUserDataInterface().removeLoginListener(it) }
        LoginCallback(activity).apply {
            UserRouter.getUserDataInterface().addLoginListener(this)
            currentCallback = this
            val callback = this
            activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    UserRouter.getUserDataInterface().removeLoginListener(callback)
                    // The shared field is cleared only if no later bind has replaced it, so
                    // another activity's listener stays tracked.
                    if (currentCallback === callback) currentCallback = null
                }
            })
        }
    }

    private class LoginObserver(private val activity: AppCompatActivity) : Observer<RemoteConfig?> {

        override fun onChanged(t: RemoteConfig?) {
            // enableGuest is compared with the string "true". A null config or any other value
            // does nothing.
            if (t?.enableGuest == "true") {
                UserRouter.getUserDataInterface().startLogin(activity)
            }
        }
    }

    private class LoginCallback(private val activity: AppCompatActivity) : LoginListener {

        override fun onLoginSuccess(response: LoginInfoDto?) {
            super.onLoginSuccess(response)
            if (response != null) {
                // Expired guests see their total guest use time, and others see their remaining
                // days, each put into a string resource.
                if (response.isExpire) ToastHelper.showLongToast(activity.getString(R.string.account_guest_login_expire_toast, response.guestUseTimeAll.toString())) else ToastHelper.showLongToast(activity.getString(R.string.account_guest_login_toast, response.guestRestDays.toString()))
            }
        }

        override fun onLoginUpdate(response: LoginInfoDto?) {
        }

        override fun onLogoutComplete() {
            super.onLogoutComplete()
            // After logout, a new guest login starts only if the latest config value still enables
            // guests.
            if (BriroRexState.boostEvent.value?.enableGuest == "true") {
                UserRouter.getUserDataInterface().startLogin(activity)
            }
        }
    }
}
