// Stand-in for the Line sign-in SDK (a sign-in service, not rebuilt here); see SocialLoginManager.
package com.taptap.compat.third_part.line

import com.taptap.compat.third_part.SocialLoginManager

class LineLoginManager private constructor() : SocialLoginManager("Line", "jp.naver.line.android") {
    companion object {
        private val instance = LineLoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
