/*
 * Declares suspending calls that pick or order socket addresses; their default bodies return null
 * and an empty list.
 */
package com.zenlelix.rocket.brirorex.networkmonitoring.protocol

import java.net.InetSocketAddress

interface NetworkDetection {

    suspend fun getBestAddress(addressList: List<InetSocketAddress>): InetSocketAddress? = null

    suspend fun sortByDelay(addressList: List<InetSocketAddress>): List<InetSocketAddress> = emptyList()

}
