package com.zenlelix.rocket.commonlibrary.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

// 第三方平台配置（QQ群）
data class ThirdPlatformConfig(
    @Expose
    @SerializedName("qqGroup")
    val qqGroup: String? = "100000000",
    @Expose
    @SerializedName("qqGroupKey")
    val qqGroupKey: String? = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DQQ_GROUP_KEY"
)
