/*
 * Status report request: the game ID and status string are required, while node ID, node info and
 * failure type default to null. The nested enum lists five booster states.
 */
package com.zenlelix.rocket.brirorex.repository.api

import androidx.annotation.Keep

@Keep
data class BoosterStatusReportReqBean(
    val gameID: Long,
    val status: String,
    val nodeID: String? = null,
    val nodeInfo: String? = null,
    val failedType: String? = null
){
    enum class BoosterStatus {
        // 无状态
        BoosterStatus_None,
        // 启动成功
        BoosterStatus_Start,
        // 被停止
        BoosterStatus_Stop,
        // 启动失败
        BoosterStatus_Exception,
        // 启动中断
        BoosterStatus_Interrupt
    }
}
