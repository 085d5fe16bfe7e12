/*
 * Holds remote settings read by Gson, mostly as strings. Three of them are nested JSON strings
 * that the getters decode on demand through GsonProvider and keep in private cache fields. Each
 * getter parses only while its cache is null, so after a successful read the raw string is not
 * used again. The URL and third-platform getters fall back to default-built objects on a parse
 * error, while the common-config getter leaves its cache null.
 */
package com.zenlelix.rocket.commonlibrary.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.taptap.compat.account.base.bean.SocialConfig
import com.zenlelix.rocket.commonlibrary.network.GsonProvider

/**
 * 从远端拉取的一些配置
 */
class RemoteConfig {
    // 线路展示信息
    @Expose
    @SerializedName("download_lines")
    val downloadLines: String? = null

    @Expose
    @SerializedName("download_source_tip")
    val downloadSourceTip: String? = null

    // 检测服务地址
    @Expose
    @SerializedName("check_host")
    val checkHost: String? = null

    // 是否启用游客登录
    @Expose
    @SerializedName("enable_guest")
    val enableGuest: String? = null

    @Expose
    @SerializedName("enable_download")
    val enableDownload: String? = null

    @Expose
    @SerializedName("frozen_config")
    val frozenConfig: String? = null

    @Expose
    @SerializedName("show_skip_register_bind_number")
    val showSkipRegisterBindNumber: String? = "true"

    @Expose
    @SerializedName("socials_config")
    val socialsConfig: List<SocialConfig>? = null

    @Expose
    @SerializedName("ip")
    val ipAddress: String? = null

    // 应用 ID 列表，以逗号分隔
    @Expose
    @SerializedName("forbid_app_id_list")
    val forbidAppIdList: String? = "149136,74303,133720"

    @Expose
    @SerializedName("gms_app_pkg_list")
    val gmsAppPkgList: String? = "com.goplaycn.googleinstall"

    // 内置网址配置
    @Expose
    @SerializedName("inner_url_config")
    private val innerUrlConfig: String? = null

    // 第三方平台配置（QQ群）
    @Expose
    @SerializedName("third_platform_config")
    private val thirdPlatformConfig: String? = null

    // 一些配置，例如协议版本
    @Expose
    @SerializedName("inner_common_config")
    private val innerCommonConfig: String? = null

    // cached values
    private var cachedThirdPlatformConfig: ThirdPlatformConfig? = null

    private var cachedInnerUrlConfig: InnerUrlConfig? = null

    private var cachedCommonConfig: CommonConfig? = null

    /**
     * A null thirdPlatformConfig makes Gson return null, which leaves the cache empty, so the
     * parse repeats on each call; a parse error stores the default ThirdPlatformConfig for good.
     */
    fun getThirdPlatformConfig(): ThirdPlatformConfig? {
        if (cachedThirdPlatformConfig == null) {
            cachedThirdPlatformConfig = try {
                GsonProvider.getGson().fromJson(thirdPlatformConfig, ThirdPlatformConfig::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                ThirdPlatformConfig()
            }
        }
        return cachedThirdPlatformConfig
    }

    /**
     * Unlike the other getters, a failed parse leaves the cache null and returns null, so later
     * calls parse again.
     */
    fun getInnerCommonConfig(): CommonConfig? {
        if (cachedCommonConfig == null) {
            try {
                cachedCommonConfig =
                    GsonProvider.getGson().fromJson(innerCommonConfig, CommonConfig::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return cachedCommonConfig
    }

    /**
     * Same pattern as getThirdPlatformConfig: a parse error caches a default InnerUrlConfig
     * carrying its built-in guide URLs.
     */
    fun getInnerUrlConfig(): InnerUrlConfig? {
        if (cachedInnerUrlConfig == null) {
            cachedInnerUrlConfig = try {
                GsonProvider.getGson().fromJson(innerUrlConfig, InnerUrlConfig::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                InnerUrlConfig()
            }
        }
        return cachedInnerUrlConfig
    }


}
