/*
 * Measures round-trip time to a node over UDP by sending numbered, timestamped datagrams and
 * matching the replies back to per-ping records. start() opens a socket and launches a send loop
 * and a receive loop on GlobalScope with the IO dispatcher. Both loops share the socket, the
 * isStart flag and recordList. The sender puts a new record at the front for each packet. The
 * receiver stamps receivedTime on the record whose id the reply carries, or marks the oldest
 * pending record timed out when a receive times out. With a positive pingTimes, once that many
 * records are settled, finishCallBack gets the list and stop() closes everything.
 */
package com.zenlelix.rocket.brirorex.ping

import android.net.Network
import android.os.Build
import android.os.SystemClock
import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import com.zenlelix.rocket.brirorex.ping.PingConfig.Companion.DATA_DELIMITER
import com.zenlelix.rocket.brirorex.ping.PingConfig.Companion.DATA_LENGTH
import com.zenlelix.rocket.brirorex.ping.PingConfig.Companion.PACKET_HEADER
import com.zenlelix.rocket.brirorex.ping.PingConfig.Companion.SOCKET_TIMEOUT
import com.zenlelix.rocket.brirorex.ping.PingConfig.Companion.pingLog
import com.zenlelix.rocket.brirorex.ping.PingConfig.Companion.socketCellPort
import com.zenlelix.rocket.brirorex.ping.PingConfig.Companion.socketWifiPort
import com.zenlelix.rocket.brirorex.ping.PingConfig.PingType
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 节点ping工具类
 * pingTimes {-1 为持续ping}
 */
class NodePing(
    val nodeBean: BoosterNodeBean,
    val pingType: PingType = PingType.default,
    val interval :Int = 1000,
    val pingTimes: Int = -1,
    private val socketTimeout: Int = SOCKET_TIMEOUT,
    val network: Network? = null
) {

    /**
     * These are allocated once and reused for every reply, so only the receive loop should touch
     * them.
     */
    private val receiveBytes = ByteArray(DATA_LENGTH)
    private val receivePacket = DatagramPacket(receiveBytes, DATA_LENGTH)
    /**
     * Created on the first send with the destination address, then only its data and length are
     * replaced for later pings.
     */
    private var sendPacket: DatagramPacket? = null

    private var address : InetSocketAddress? = null

    /**
     * Incremented before each send, so the first packet carries id 1; it also bounds finite runs
     * in the send loop.
     */
    private var pingId = 0
    /**
     * The newest record sits at index 0; a copy-on-write list is used because the send and receive
     * loops change it from different threads.
     */
    val recordList = CopyOnWriteArrayList<PingRecordBean>()

    var isStart : Boolean = false
        private set

    private val receiveScope = GlobalScope
    private val sendScope = receiveScope
    private var sendJob: Job? = null
    private var receiveJob: Job? = null

    var finishCallBack: ((List<PingRecordBean>) -> Unit)? = null

    private var socket: DatagramSocket? = null

    /**
     * In continuous mode the list stops growing at this size and the oldest record is recycled
     * instead.
     */
    private var pingRecordCacheSize = 30

    /**
     * If the node gives no ping address, no socket is opened here.
     */
    private fun initSocket() {
        address = nodeBean.pingSocketAddress()
        if (address == null) return
        pingLog("NodePing initSocket node=${nodeBean.title};pingType=${pingType};network=${network}")
        try {
            when (pingType) {
                PingType.wifi -> {
                    // The first bound local port is stored in PingConfig and reused by later pings
                    // of the same type until resetPort(). For example, an ephemeral bind to 51000
                    // sets socketWifiPort to 51000, and the next wifi ping binds 51000 directly.
                    if (socketWifiPort != 0) {
                        socket = DatagramSocket(socketWifiPort)
                    } else {
                        socket = DatagramSocket()
                        socketWifiPort = socket?.localPort ?: 0
                    }
                    // Network.bindSocket for DatagramSocket needs API 22; otherwise, or with a
                    // null network, the default route is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        network?.bindSocket(socket)
                    }
                }
                PingType.cellular -> {
                    if (socketCellPort != 0) {
                        socket = DatagramSocket(socketCellPort)
                    } else {
                        socket = DatagramSocket()
                        socketCellPort = socket?.localPort ?: 0
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        network?.bindSocket(socket)
                    }
                }
                PingType.default -> {
                    socket = DatagramSocket()
                }
            }
        } catch (e : Exception) {
            // Failures are only logged, so socket may stay null and the loops then clear isStart.
            pingLog("NodePing initSocket node=${nodeBean.title} 失败${e.message}")
        }
        socket?.reuseAddress = true
        // soTimeout makes receive() throw after socketTimeout ms without a reply, which drives the
        // timeout marking below.
        socket?.soTimeout = socketTimeout
    }

    private fun receive() {
        if (!isStart || socket==null) {
            isStart = false
            return
        }
        // Cancelling any previous job keeps a single reader on the shared receive buffer.
        receiveJob?.cancel()
        receiveJob = sendScope.launch(Dispatchers.IO) {
            while (isActive && isStart) {
                try {
                    socket?.receive(receivePacket)
                    if (isActive && isStart) {
                        // The fixed header bytes are skipped; a payload such as "7-123456" yields
                        // id 7.
                        val dataStr = String(receiveBytes.sliceArray(PACKET_HEADER.size..receivePacket.length-1))
                        if (dataStr.contains(DATA_DELIMITER)) {
                            val id = dataStr.split(DATA_DELIMITER)[0].toIntOrNull()
                            if(id!=null){
                                // Replies are matched by id only, so a reply whose record was
                                // recycled or never made finds no bean and is ignored.
                                val bean = recordList.firstOrNull { it.pingId == id }
                                bean?.receivedTime = SystemClock.elapsedRealtime()
                                pingLog("NodePing ${Thread.currentThread().name} ${pingType} ${nodeBean.title} $id 收包 delay=${bean?.delay}")
                            }
                        }else{
                            pingLog("NodePing ${Thread.currentThread().name} ${pingType} ${nodeBean.title} 收包数据异常 data : $dataStr")
                        }
                        // Settled means answered or timed out; with pingTimes 3 the callback fires
                        // when the third record settles.
                        if (pingTimes != -1 && recordList.filter { it.receivedTime != null || it.isTimeOut }.size >= pingTimes) {
                            finishCallBack?.invoke(recordList)
                            stop()
                        }

                    }
                } catch (e: Exception) {
                    // Errors raised after stop(), such as from closing the socket, are ignored
                    // because isStart is already false.
                    if (isActive && isStart) {
                        pingLog("NodePing ${Thread.currentThread().name} ${pingType} ${nodeBean.title} 接收异常:${e.message}")
                        // Each receive timeout marks one pending record as timed out. The list is
                        // newest first, so this is the oldest unanswered record.
                        recordList.lastOrNull { it.receivedTime == null && !it.isTimeOut }?.apply {
                            isTimeOut = true
                        }
                        //once 场景下 最后一条超时 失败
                        if (pingTimes != -1 && recordList.filter { it.receivedTime != null || it.isTimeOut }.size >= pingTimes) {
                            finishCallBack?.invoke(recordList)
                            stop()
                        }
                    }
                }
            }
        }
    }

    private fun send() {
        if (!isStart || socket==null) {
            isStart = false
            return
        }
        sendJob?.cancel()
        sendJob = receiveScope.launch(Dispatchers.IO) {
            // With pingTimes 3 this sends ids 1, 2 and 3 and exits, while the receiver keeps
            // waiting for the outcomes.
            while (isActive && socket != null && (pingTimes == -1 || pingTimes > pingId)) {
                pingId ++
                val businessData = "$pingId${DATA_DELIMITER}${SystemClock.elapsedRealtime()}".toByteArray()
                val data = PACKET_HEADER+businessData
                sendPacket?.apply {
                    this.data = data
                    this.length = data.size
                } ?: let {
                    sendPacket = DatagramPacket(data, data.size, address)
                }
                // The oldest record is taken off the end, reset with the new id and time, and
                // reinserted at the front, so the size stays at the cache limit.
                val pingRecordBean = if(pingTimes == -1&& recordList.size >= pingRecordCacheSize){
                    recordList.last().apply {
                        recordList.remove(this)
                        this.pingId = pingId
                        this.sendTime = SystemClock.elapsedRealtime()
                        this.receivedTime = null
                        this.isTimeOut = false
                    }
                }else{
                    PingRecordBean(nodeBean.name,pingId,SystemClock.elapsedRealtime(), null)
                }
                // The record is added before sending so that a fast reply can find it.
                recordList.add(0, pingRecordBean)
                try {
                    if (sendPacket!=null && socket?.isClosed == false) {
                        socket?.send(sendPacket)
                        pingLog("NodePing ${Thread.currentThread().name} ${pingType} ${nodeBean.title} 发包 ${pingId};length=${data.size}")
                    }
                } catch (e: Exception) {
                    pingLog("NodePing ${Thread.currentThread().name} ${pingType} ${nodeBean.title} 发包失败：${e.message}")
                }
                // Pacing is fixed by interval and does not wait for replies.
                delay(interval.toLong())
            }

        }
    }

    /**
     * isStart is set before receive() and send() because both return at once while it is false.
     */
    fun start() {
        if(isStart)return
        pingId = 0
        recordList.clear()
        initSocket()
        isStart = true
        receive()
        send()
    }

    /**
     * Clearing isStart first makes both loops exit, and closing the socket unblocks a pending
     * receive.
     */
    fun stop() {
        isStart = false
        receiveJob?.cancel()
        sendJob?.cancel()
        socket?.close()
    }
}
