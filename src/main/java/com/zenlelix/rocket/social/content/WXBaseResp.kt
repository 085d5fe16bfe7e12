/*
 * Nullable error code, message, transaction and openId; equality comes from the data class.
 */
package com.zenlelix.rocket.social.content

data class WXBaseResp(
    val errCode: Int?,
    val errStr: String?,
    val transaction: String?,
    val openId: String?
)
