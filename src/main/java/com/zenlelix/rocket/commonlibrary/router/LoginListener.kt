package com.zenlelix.rocket.commonlibrary.router

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponentCallback

interface LoginListener : IComponentCallback {

  /**
   * Called when user login success
   */
  fun onLoginSuccess()

  /**
   * Called when user login canceled
   */
  fun onLoginCancel()

  /**
   * Called when required to bind new account
   */
  fun onLoginBindRequired()

  /**
   * Called when user login error
   */
  fun onLoginError()

  /**
   * Dispatches the login result to this listener
   */
  override fun onResult(cc: CC?, cr: CCResult?) {
    // Codes, as the user module sends them: 1 signed in, 0 cancel, -1 error, 2 bind required (guest
    // allowed); a missing or unknown code calls nothing, and a non-Int value throws.
    when (cr?.getDataItem<Any>("key.user.loginResult") as Int?) {
      1 -> onLoginSuccess()
      -1 -> onLoginError()
      0 -> onLoginCancel()
      2 -> onLoginBindRequired()
    }
  }
}
