package com.zenlelix.rocket.commonlibrary.bean

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * 带有Json化的属性必须向后兼容，否则会导致数据解析失败
 * 尽量不要随意修改LocBean的属性名称，如果实在需要修改
 * 请查看是否存在需要兼容的地方
 */
@Keep
@Serializable
data class LocBean(
    var country: String? = null,
    var city: String? = null,
    var latitude: String? = null,
    var longitude: String? = null,
    var timeZone: String? = null,
    var country_code: String? = null,
    var continent_code: String? = null,
    var src_ip: String? = null,
)
