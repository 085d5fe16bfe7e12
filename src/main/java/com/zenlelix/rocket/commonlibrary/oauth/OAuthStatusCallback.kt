/*
 * Receives an app's new GameOAuthStatus, keyed by app id and package name.
 */
package com.zenlelix.rocket.commonlibrary.oauth

import com.zenlelix.rocket.commonlibrary.bean.app.GameOAuthStatus

interface OAuthStatusCallback {
    fun onStatusChanged(appId: String, packageName: String, status: GameOAuthStatus)
}
