package com.zenlelix.rocket.commonlibrary.livedata

data class AppBuildConfig(
    val DEBUG: Boolean,
    val APPLICATION_ID: String,
    val BUILD_TYPE: String,
    val FLAVOR: String,
    val VERSION_CODE: Int,
    val VERSION_NAME: String,
    val API_HOST: String,
    val AREA: String,
    val SERVER_TYPE: String,
    val UPDATE_HOST: String,
    val VERSIONTYPE_CODE: String,
    val VERSION_TYPE: String,
    val TAPTAPID: String,
    val CLIENT_ID: String,
    val CLIENT_SECRET: String,
    val PN: String,
    val LOGGERS_ID: String,
    val ALI_LOG_END_POINT: String,
    val ALI_LOG_KEY_ID: String,
    val ALI_LOG_KEY_SECRET: String,
    val ALI_LOG_PROJECT: String,
    val CHANNEL: String
) {
    /**
     * Follows SERVER_TYPE, not DEBUG or BUILD_TYPE, and matches only the exact, case-sensitive
     * text "Release".
     */
    val isRelease: Boolean
        get() {
            return SERVER_TYPE == "Release"
        }
}
