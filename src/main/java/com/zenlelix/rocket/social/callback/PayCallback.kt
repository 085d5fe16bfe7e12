/*
 * Payment listener that adds onPay and onCancel to the inherited onError, per platform.
 */
package com.zenlelix.rocket.social.callback

import com.zenlelix.rocket.social.model.PlatformType

interface PayCallback: ShareErrorCallback{
    fun onPay(platformType: PlatformType)
    fun onCancel(platformType: PlatformType)
}
