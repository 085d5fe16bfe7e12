/*
 * Serializable game report; every field has a default, so any key may be absent when decoded.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.serialization.Serializable

@Serializable
data class SendLocalGameReportReq(
    val name: String = "",
    val packageName:String = "",
    val taptapId:Long? = null,
    val nodeName:String = "",
    val regionId:Int = 0,
    val accelerationTime:Int = 0,
    val approve:Boolean = true
)
