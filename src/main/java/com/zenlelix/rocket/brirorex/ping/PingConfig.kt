/*
 * Shared settings for the UDP ping: the local ports remembered for wifi and cellular sockets, the
 * header put before every payload, the timeout, buffer size and delimiter, and a log helper that
 * writes only when debugPing is on.
 */
package com.zenlelix.rocket.brirorex.ping

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.utils.BoosterLogger

class PingConfig {

    companion object {

        /**
         * 0 means no port is remembered yet.
         */
        var socketWifiPort : Int = 0
        var socketCellPort : Int = 0

        fun resetPort(){
            socketWifiPort = 0
            socketCellPort = 0
        }

        const val PACKET_NUMBER_FOR_LOSS: Int = 10
        const val DELAY_MAX: Int = 460
        const val LOSS_MAX: Int = 100

        private const val TAP_HEADER_SIZE: Int = 8
        val PACKET_HEADER: ByteArray = byteArrayOf(0x8, 0x0, 0x0, 0x0, 0x01, 0x01, 0x01, 0x99.toByte()).copyOf(TAP_HEADER_SIZE)

        const val SOCKET_TIMEOUT: Int = 2000   // UDP接收前缓冲区超过2s无消息会抛出SocketTimeoutException异常
        const val DATA_DELIMITER: String = "-"
        const val DATA_LENGTH: Int = 1024

        fun pingLog(log:String){
            BriroRex.config?.let {
                if(it.debugPing){
                    BoosterLogger.i(log)
                }
            }
        }
    }

    enum class PingType{
        wifi,
        cellular,
        default
    }

}
