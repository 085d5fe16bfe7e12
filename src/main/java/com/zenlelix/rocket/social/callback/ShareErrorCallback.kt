/*
 * Base listener for every callback here; onError takes a numeric code and a nullable message.
 */
package com.zenlelix.rocket.social.callback

import com.zenlelix.rocket.social.model.PlatformType

interface ShareErrorCallback {
    fun onError(platformType: PlatformType, errCode: Int, errMsg: String?)
}
