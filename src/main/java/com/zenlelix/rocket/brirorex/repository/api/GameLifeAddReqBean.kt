/*
 * Request with a game ID, a count of times and a node ID, all required.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

@Keep
data class GameLifeAddReqBean(
    val gameID: Long,
    val times: Int,
    val nodeId: String
)
