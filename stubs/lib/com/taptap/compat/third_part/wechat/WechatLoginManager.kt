// Stand-in for the Wechat sign-in SDK (a sign-in service, not rebuilt here); see SocialLoginManager.
package com.taptap.compat.third_part.wechat

import com.taptap.compat.third_part.SocialLoginManager

class WechatLoginManager private constructor() : SocialLoginManager("WeChat", "com.tencent.mm") {
    companion object {
        private val instance = WechatLoginManager()

        @JvmStatic
        fun getInstance() = instance
    }

    var appKey: String? = null
    var appSecret: String? = null
}
