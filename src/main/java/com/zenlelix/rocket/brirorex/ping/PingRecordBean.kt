/*
 * Records one ping to a node, with its send time and the time its pong was received.
 */
package com.zenlelix.rocket.brirorex.ping

data class PingRecordBean(
    val nodeId: String,
    var pingId: Int,
    var sendTime: Long,             //Ping指令发出的时间
    var receivedTime: Long?,        //Pong指令接收到的时间
    var isTimeOut: Boolean = false  //标志位：Ping是否超时，默认为否
) {
    /**
     * Received time minus send time as an Int, or 460 when no pong has been received.
     */
    val delay get() = (receivedTime?.minus(sendTime))?.toInt() ?: 460
}
