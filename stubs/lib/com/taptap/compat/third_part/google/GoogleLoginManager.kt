// Stand-in for the Google sign-in SDK (a sign-in service, not rebuilt here); see SocialLoginManager.
package com.taptap.compat.third_part.google

import com.taptap.compat.third_part.SocialLoginManager

class GoogleLoginManager private constructor() : SocialLoginManager("Google", "com.google.android.gms") {
    companion object {
        private val instance = GoogleLoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
