package com.zenlelix.rocket.commonlibrary.bean.extension

import com.zenlelix.rocket.commonlibrary.bean.user.LoginInfoDto

val LoginInfoDto.isExpire: Boolean get() {
    val now = System.currentTimeMillis() / 1000
    // expire is in epoch seconds, and a value of 0 never counts as expired.
    return expire != 0L && now >= expire
}

val LoginInfoDto.valid: Boolean get() = token.isNotEmpty() && userInfo.tapId > 0L

val LoginInfoDto.isGuest: Boolean get() = client_inner_login_guest

val LoginInfoDto.guestRestDays: Int get() = (expire - System.currentTimeMillis() / 1000).toInt().ceilDays()

val LoginInfoDto.guestUseTimeAll: Int get() = (expire - (createAt ?: 0L)).toInt().ceilDays()

// Converts seconds to days, counting a remainder of more than a minute as one more day
private fun Int.ceilDays(): Int {
    // For example, 90061 s is 1 day plus 3661 s, giving 2, while 86430 s leaves 30 s and gives 1.
    val days = this / 3600 / 24
    val modDays = days * (3600 * 24)
    return if (this - modDays > 60) days + 1 else days
}
