// Stand-in for the TapTap account SDK's phone number check (a sign-in service, not rebuilt here).
package com.taptap.compat.account.base.display

object PhoneValidator {
    /** Digits only, 5 to 15 of them (the length limits of international numbers). */
    fun isValid(phone: String): Boolean = phone.length in 5..15 && phone.all { it.isDigit() }
}
