/*
 * Holds an uploaded feedback image's stored and authorized URLs, each empty when absent.
 */
package com.zenlelix.rocket.commonlibrary.bean.user

import kotlinx.serialization.Serializable

@Serializable
data class ResponseFeedBackImage(
    val fileUrl: String = "", // 文件上传后的地址
    val authUrl: String = "" // 文件授权后的地址
)
