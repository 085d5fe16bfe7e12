package com.zenlelix.rocket.commonlibrary.router

import j.b.b.a.a.a
import j.b.b.a.a.c
import j.b.b.a.a.k_2

interface LoginListener : k_2 {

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
  override fun a(cc: a?, cr: c?) {
    // Codes: 0 success, 1 error, -1 cancel, 2 bind required; a missing or unknown code calls
    // nothing, and a non-Int value throws.
    when (cr?.a("key.user.loginResult") as Int?) {
      0 -> onLoginSuccess()
      1 -> onLoginError()
      -1 -> onLoginCancel()
      2 -> onLoginBindRequired()
    }
  }
}
