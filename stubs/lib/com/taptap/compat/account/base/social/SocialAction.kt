// Stand-in for the TapTap account SDK's third-party sign-in purposes (a sign-in service, not rebuilt here).
package com.taptap.compat.account.base.social

enum class SocialAction { BIND, REQUEST_CODE, LOGIN }
