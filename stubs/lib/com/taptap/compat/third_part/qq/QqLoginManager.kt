// Stand-in for the Qq sign-in SDK (a sign-in service, not rebuilt here); see SocialLoginManager.
package com.taptap.compat.third_part.qq

import com.taptap.compat.third_part.SocialLoginManager

class QqLoginManager private constructor() : SocialLoginManager("QQ", "com.tencent.mobileqq") {
    companion object {
        private val instance = QqLoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
