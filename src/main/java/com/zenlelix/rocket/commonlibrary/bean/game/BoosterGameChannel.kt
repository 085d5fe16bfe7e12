/*
 * Serializable pair of a package name and a channel, both nullable and null by default.
 */
package com.zenlelix.rocket.commonlibrary.bean.game

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class BoosterGameChannel(
    val packageName: String? = null,
    val channel: String? = null
)
