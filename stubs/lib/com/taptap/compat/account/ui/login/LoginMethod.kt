// Stand-in for the TapTap account SDK's sign-in tabs (a sign-in service, not rebuilt here).
package com.taptap.compat.account.ui.login

enum class LoginMethod { Phone, Mail, Sdk }
