/*
 * Share listener that adds onStart and onSuccess to onError; the extra map passed to onSuccess is
 * nullable and mutable.
 */
package com.zenlelix.rocket.social.callback

import com.zenlelix.rocket.social.model.PlatformType

interface ShareSuccessCallback: ShareErrorCallback {
    fun onStart(platformType: PlatformType)
    fun onSuccess(platformType: PlatformType, extra: MutableMap<String, String>?)
}
