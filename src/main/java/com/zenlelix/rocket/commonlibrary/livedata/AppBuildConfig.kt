/*
 * AppBuildConfig is an immutable holder for build and server settings. As a data class, its
 * equals, hashCode, copy and toString cover only the constructor fields.
 */
package com.zenlelix.rocket.commonlibrary.livedata

data class AppBuildConfig(
    val debug: Boolean,
    val applicationId: String,
    val buildType: String,
    val flavor: String,
    val versionCode: Int,
    val versionName: String,
    val apiHost: String,
    val area: String,
    val serverType: String,
    val updateHost: String,
    val versionTypeCode: String,
    val versionType: String,
    val taptapId: String,
    val clientId: String,
    val clientSecret: String,
    val pn: String,
    val loggersId: String,
    val aliLogEndPoint: String,
    val aliLogKeyId: String,
    val aliLogKeySecret: String,
    val aliLogProject: String,
    val channel: String
) {
    /**
     * Follows serverType, not DEBUG or BUILD_TYPE, and matches only the exact, case-sensitive
     * text "Release".
     */
    val isRelease: Boolean
        get() {
            // For example, "release" or "Release " gives false. The value is computed on each read
            // and is not part of equals.
            return serverType == "Release"
        }
}
