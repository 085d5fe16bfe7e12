// Stand-in for the TapTap account SDK's theme choice (a sign-in service, not rebuilt here).
package com.taptap.compat.account.base.theme

enum class ThemeMode { None, Night }
