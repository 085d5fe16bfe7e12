/*
 * Declares a monitor that keeps a list of socket addresses, sends and receives datagram packets,
 * and exposes per-address delay records and loss/delay summaries. @Keep stops code shrinking from
 * removing or renaming these methods.
 */
package com.zenlelix.rocket.brirorex.networkmonitoring.protocol

import androidx.annotation.Keep
import com.zenlelix.rocket.brirorex.networkmonitoring.data.DelayRecord
import com.zenlelix.rocket.brirorex.networkmonitoring.data.NodeSummary
import java.net.InetSocketAddress

@Keep
interface NetworkMonitoring {

    fun addIPAddress(address: InetSocketAddress)

    fun addIPAddresses(addressList: List<InetSocketAddress>)

    /**
     * 获取用于测延迟的IP地址列表
     * @return List
     */
    fun getIPAddressList(): List<InetSocketAddress>

    /**
     * 获取IP的延迟统计数据
     * @param ip IP地址
     * @return 延迟统计数据NodeSummary
     */
    fun getIPAddressStats(ip: InetSocketAddress): NodeSummary

    /**
     * Variant of the stats lookup above that takes the address as a String; how the string is
     * matched is left to each implementation.
     */
    fun getIPAddressStats(address: String): NodeSummary

    /**
     * 获取IP的延迟记录
     * @param ip IP地址
     * @return 延迟统计记录结果
     */
    fun getIPAddressDelayRecords(ip: InetSocketAddress): List<DelayRecord>

    fun clearIPAddressList()

    fun sendDatagramPacket()

    fun receiveDatagramPacket()

    fun stopTask()
}
