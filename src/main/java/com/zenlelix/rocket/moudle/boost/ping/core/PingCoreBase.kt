/*
 * Measures round-trip delay to a set of UDP addresses over one socket. Every 40 ms a send
 * coroutine writes a fixed header plus "id-timestamp" to each registered address and appends a
 * DelayRecord for that send. A receive coroutine reads the echoed packets and stamps the received
 * time on the matching record. addNode gives each address an id, which the peer must send back
 * unchanged, and getDelays reads the history back. Both loops run only while running is true,
 * which openReceiveSocket sets and closeSocket clears.
 */
package com.zenlelix.rocket.moudle.boost.ping.core

import android.os.Build
import android.os.SystemClock
import androidx.annotation.RequiresApi
import com.zenlelix.rocket.moudle.boost.ping.PingModule
import com.zenlelix.rocket.moudle.boost.data.record.AddressRecord
import com.zenlelix.rocket.moudle.boost.data.record.DelayRecord
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class PingCoreBase(
    private var receiveTimeout: Int = 0,
    private val receiveOnStart: Boolean = true,
    private val sendOnStart: Boolean = true
) {
    protected var socket: DatagramSocket? = null
    /**
     * nextSequence increments before returning, so the first node added gets id 2, the next gets
     * 3, and so on.
     */
    private var sequence = 1
    private val nextSequence: Int
        get() = ++sequence
    private var sendJob: Job? = null
    private var receiveJob: Job? = null
    private var running: Boolean = false
    protected var tag = "default"

    /**
     * 记录响应时间
     * identifier: 标识请求 address 的 ID ，服务器需原封返回此 ID
     */
    private val maxSamples = 520
    /**
     * The send loop and the receive loop use these maps from separate IO coroutines. Each id's
     * history holds at most maxSamples (520) entries.
     */
    private val addressIds = ConcurrentHashMap<InetSocketAddress, Int>()
    private val identifierDelays = ConcurrentHashMap<Int, AddressRecord>()

    /**
     * The receive coroutine reuses this buffer for every packet, and bytes past 1024 in a datagram
     * are cut off.
     */
    private val receiveBuffer = ByteArray(1024)
    private val receivePacket = DatagramPacket(receiveBuffer, receiveBuffer.size)

    /**
     * The receive socket must open first: it sets running, and the send loop stops at once while
     * running is false.
     */
    init {
        if (receiveOnStart) {
            openReceiveSocket()
        }
        if (sendOnStart) {
            openSendSocket()
        }
    }

    /**
     * Closing the socket makes a receive that is blocked throw. The exception is caught and
     * logged, and clearing running then ends both loops.
     */
    private fun closeSocket() {
        receiveJob?.cancel()
        receiveJob = null
        socket?.close()
        socket = null
        running = false
    }

    /**
     * Port 0 binds any free port. A nonzero timeout makes receive throw after that many
     * milliseconds, so the loop checks isActive and running again.
     */
    protected fun openReceiveSocket(port: Int = 0) {
        PingModule.log("${tag}:openReceiveSocket $port")
        closeSocket()
        running = true
        socket = DatagramSocket(port).apply {
            if (receiveTimeout != 0) {
                soTimeout = receiveTimeout
            }
        }
        receiveJob = CoroutineScope(Dispatchers.IO).launch {
            PingModule.log("${tag}:receiveJob${Thread.currentThread().id}:${Thread.currentThread().name} port:${socket?.localPort}")
            while (isActive && running) {
                receive()
            }
        }
    }

    open fun receive() {
        try {
            if (socket == null || socket?.isClosed == true) {
                PingModule.log("$tag:socket Close")
                return
            }

            socket?.receive(receivePacket)
            // 10 bytes is the 8-byte header plus the shortest body, such as "2-".
            if (receivePacket.length < 10) {
                PingModule.log("$tag:malformed packet from ${receivePacket.address.hostName}: ${receivePacket.data}")
                return
            }
            // For example, header + "2-12345" splits into ["2","12345"], which gives identifier 2
            // and sentTimestamp 12345. A number that won't parse throws and is caught below.
            val data = receivePacket.data
                .sliceArray(packetHeader.size..receivePacket.length - 1)
                .toString(Charsets.UTF_8)
                .split("-")
            val identifier = data.getOrNull(0)?.toInt()
            val sentTimestamp = data.getOrNull(1)?.toLong()

            // findLast takes the newest send with that timestamp. A reply with an unknown id or
            // timestamp is ignored.
            identifierDelays[identifier]?.apply {
                delayRecord?.findLast { it.sentTime == sentTimestamp }?.also {
                    it.receivedTime = SystemClock.elapsedRealtime()
                    PingModule.log(
                        "$tag:receive " +
                                "|| " +
                                " {id:$identifier,time:$sentTimestamp} " +
                                "from [${receivePacket.address.hostAddress}] " +
                                "cost ${it.receivedTime - (sentTimestamp ?: 0)}ms"
                    )
                }
            }
        } catch (e: Exception) {
            PingModule.log("$tag:receive Exception" + e.message + " " + e.localizedMessage)
        }
    }

    fun clearDelays() {
        identifierDelays.values.forEach {
            it.delayRecord.clear()
        }
    }

    open fun send() {
        try {
            if (socket == null || socket?.isClosed == true) {
                PingModule.log("$tag:socket Close")
                return
            }

            addressIds.forEach { (addr, id) ->
                val now = SystemClock.elapsedRealtime()
                PingModule.log("$tag:send    " +
                        "|| " +
                        " {id:$id,time:$now} " +
                        "to   [$addr]")

                // The timestamp is elapsedRealtime, the same clock the receive side uses, so the
                // cost in the receive log is a plain subtraction.
                val data = "$id-$now".toByteArray()
                val sendData = packetHeader + data
                socket?.send(DatagramPacket(sendData, sendData.size, addr))
                identifierDelays[id]?.also {
                    it.delayRecord?.also { list ->
                        // The delay record sure get initialized when pinging the address,
                        // therefore here would not sure be null
                        if (list.size >= maxSamples) {
                            list.firstOrNull()?.also { record ->
                                list.remove(record)
                            }
                        }
                        list.add(DelayRecord(now))
                    }
                }
            }

        } catch (e: IOException) {
            // Only IOException is caught here. It cancels the send job and closes the socket.
            stop()
            PingModule.log("${tag}:sendException" + e.message + " " + e.cause?.message)
        }
    }

    protected fun openSendSocket() {
        PingModule.log("$tag:openSendSocket")
        cancelSendJob()
        sendJob = CoroutineScope(Dispatchers.IO).launch {
            PingModule.log("${tag}-sendJob:${Thread.currentThread().id}:${Thread.currentThread().name}")
            while (isActive && running) {
                send()
                // This delay sets the 40 ms interval between rounds of sends to every address.
                delay(40L)
            }
        }
    }

    protected fun cancelSendJob() {
        sendJob?.cancel()
        sendJob = null
    }

    open fun stop() {
        cancelSendJob()
        closeSocket()
        PingModule.log("$tag:stopTask")
    }

    open fun addNode(node: InetSocketAddress) {
        val id = nextSequence
        // Adding the same address again maps it to a new id with an empty record.
        addressIds[node] = id
        identifierDelays[id] = AddressRecord()
    }


    @RequiresApi(Build.VERSION_CODES.KITKAT)
    open fun getDelays(address: InetSocketAddress): List<DelayRecord>? {
        // If the exact lookup fails, this matches by hostString and port, so an address whose
        // resolved state differs from the stored one is still found.
        val id = addressIds[address] ?: addressIds.filter {
            it.key.hostString == address.hostString && it.key.port == address.port
        }.values.firstOrNull()
        // toList returns a snapshot, so the caller never iterates the list that the send loop
        // keeps changing.
        return id?.let { identifierDelays[id] }?.delayRecord?.toList()
    }


    companion object {
        /**
         * This fixed 8-byte prefix goes before every payload. Receive skips that many bytes before
         * parsing.
         */
        private val packetHeader = byteArrayOf(
            0x08, 0x00, 0x00, 0x00, 0x01, 0x01, 0x01, 0x99.toByte()
        ).copyOf(8)
    }
}
