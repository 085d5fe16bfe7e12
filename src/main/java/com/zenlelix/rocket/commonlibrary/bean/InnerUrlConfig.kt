package com.zenlelix.rocket.commonlibrary.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

// 内置网址配置
data class InnerUrlConfig(
    @Expose
    @SerializedName("guideUrl")
    val guideUrl: String? = null,
    @Expose
    @SerializedName("weeklyUrl")
    val weeklyUrl: String? = null,
    @Expose
    @SerializedName("tapbox_guide_url")
    val tapBoxGuideUrl: String? = "https://assets.example/SandBoxGuide/index.html",
    @Expose
    @SerializedName("tapbox_permission_guide_url")
    val tapBoxPermissionGuideUrl: String? = "https://assets.example/GameOperator/cbb37d27-7796-45b3-8fcf-8c1c9f97d65b/StartAuthority.html",
    @Expose
    @SerializedName("appealUrl")
    val appealUrl: String? = null,
)
