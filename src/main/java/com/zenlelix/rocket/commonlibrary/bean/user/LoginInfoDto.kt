/*
 * Holds a login session's user info, uid, expiry, tokens and login time as a kotlinx-serializable
 * value, kept from shrinking, so it can be stored or sent as JSON.
 */
package com.zenlelix.rocket.commonlibrary.bean.user

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
@Keep
data class LoginInfoDto(
    val userInfo: UserInfoDto = UserInfoDto(),
    var uid: Long = 0,
    var expire: Long = -1L,
    var token: String = "",
    var nodeToken: String = "",
    var createAt: Long? = null,//登录时间
    var newUID: String = "",
    var client_inner_login_guest: Boolean = false,//客户端内部自己申请的游客登录
) {
    /**
     * Default Json leaves out properties still equal to their defaults, so only changed fields
     * appear in the text.
     */
    override fun toString(): String {
        return Json.encodeToString(serializer(), this)
    }
}
