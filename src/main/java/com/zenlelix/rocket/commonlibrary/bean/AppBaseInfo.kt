/*
 * Gson-mapped description of the device, the app build and its language settings. Every field is a
 * nullable String, versionCode included, so numeric values arrive as text and absent keys stay
 * null. @Expose marks each field for a Gson instance that excludes unannotated fields. @Keep and
 * the explicit key names keep the JSON shape independent of any renaming.
 */
package com.zenlelix.rocket.commonlibrary.bean

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class AppBaseInfo(
    @Expose
    @SerializedName(value = "brand")
    val brand: String?,
    @Expose
    @SerializedName(value = "model")
    val model: String?,
    @Expose
    @SerializedName(value = "language")
    val language: String?,
    @Expose
    @SerializedName(value = "tapLanguage")
    val tapLanguage: String?,
    @Expose
    @SerializedName(value = "versionName")
    val versionName: String?,
    @Expose
    @SerializedName(value = "versionCode")
    val versionCode: String?,
    @Expose
    @SerializedName(value = "platform")
    val platform: String?,
    @Expose
    @SerializedName(value = "channel")
    val channel: String?,
    @Expose
    @SerializedName(value = "screenResolution")
    val screenResolution: String?,
    @Expose
    @SerializedName(value = "systemVersion")
    val systemVersion: String?,
    @Expose
    @SerializedName(value = "uuid")
    val uuid: String?,
    @Expose
    @SerializedName(value = "deviceId")
    val deviceId: String?,
    @Expose
    @SerializedName(value = "projectName")
    val projectName: String?,
)
