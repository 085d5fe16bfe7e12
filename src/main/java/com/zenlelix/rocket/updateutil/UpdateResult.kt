/*
 * Serializable model of the update-check JSON that UpdateParser decodes, with each serial name
 * matching its property and defaults filling any key missing from the reply.
 */
package com.zenlelix.rocket.updateutil

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * UpdateParser reads the Markdown notes, version, title, download URL and size from this model,
 * and ApkSize falls back to 2048 when the reply has no such key.
 */
@Serializable
data class UpdateResult(
    @SerialName("VersionCode")
    val VersionCode: Int = 1,
    @SerialName("VersionName")
    val VersionName: String = "0.0.1",
    @SerialName("ModifyContent")
    val ModifyContent: String = "",
    @SerialName("ModifyContentMD")
    val ModifyContentMD: String = "",
    @SerialName("MaintenanceContent")
    val MaintenanceContent: String = "",
    @SerialName("MaintenanceContentMD")
    val MaintenanceContentMD: String = "",
    @SerialName("AppStore")
    val AppStore: String = "",
    @SerialName("DownloadUrl")
    val DownloadUrl: String = "",
    @SerialName("ApkSize")
    val ApkSize: Long = 2048,
    @SerialName("ApkMd5")
    val ApkMd5: String = "",
    @SerialName("Title")
    val Title: String = ""
)
