/*
 * Carries game download details for kotlinx.serialization; absent fields fall back to false or
 * empty strings.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
@Serializable
data class GameDownloadBean(
    val can: Boolean = false,
    val url: String = "",
    val version: String = "",
    val size: String = "",
    val md5: String = "",
    val source: String = ""
)
