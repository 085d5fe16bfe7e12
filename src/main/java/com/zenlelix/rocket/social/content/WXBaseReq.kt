/*
 * Immutable pair of a nullable transaction and openId; the data class supplies equality and
 * copying.
 */
package com.zenlelix.rocket.social.content

data class WXBaseReq(
    val transaction: String?,
    val openId: String?
)
