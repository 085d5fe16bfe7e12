/*
 * Authorization listener with onAuth and onCancel per platform, plus the inherited onError.
 */
package com.zenlelix.rocket.social.callback

import com.zenlelix.rocket.social.model.PlatformType

interface AuthCallback: ShareErrorCallback {
    fun onAuth(platformType: PlatformType)
    fun onCancel(platformType: PlatformType)
}
