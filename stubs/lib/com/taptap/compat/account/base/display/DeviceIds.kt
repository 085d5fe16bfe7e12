// Stand-in for the TapTap account SDK's device ids (a sign-in service, not rebuilt here): the
// device's Android id.
package com.taptap.compat.account.base.display

import com.blankj.utilcode.util.DeviceUtils

object DeviceIds {
    @JvmStatic
    fun getAid(): String? = DeviceUtils.getAndroidID()
}
