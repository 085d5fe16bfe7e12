// Stand-in for the booster's native tunnel engine (libtcl, JNI), which can't be had here. It reads
// the config the chain wrote, checks it, reaches the first node over UDP (the nodes are echo
// endpoints), reports started or a terminate reason through the callbacks, keeps measuring the
// node's round trip until terminate() and then reports TERMINATE_EXIT. It moves no tunnel traffic.
package com.zenlelix.rocket

import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import org.json.JSONObject

class TCL(
    private val onStarted: () -> Unit,
    private val onStop: (Int) -> Unit,
    private val onProtectSocketAtDefault: (Int) -> Int,
    private val onProtectSocketAtCellular: (Int) -> Int
) {

    enum class TerminateReason(val code: Int, private val message: String) {
        TERMINATE_EXIT(0, "terminated by the app"),
        TERMINATE_CONFIG_ERROR(1, "config file missing or invalid"),
        TERMINATE_TUN_ERROR(2, "tun device invalid"),
        TERMINATE_NO_NETWORK(3, "no network available"),
        TERMINATE_NODE_UNREACHABLE(4, "node did not answer"),
        TERMINATE_KICK_OFFLINE(5, "kicked offline by the node"),
        TERMINATE_UNKNOWN(-1, "unknown");

        fun getMessage() = message

        companion object {
            fun fromCode(code: Int) = values().firstOrNull { it.code == code } ?: TERMINATE_UNKNOWN
        }
    }

    var logLevel: Int = 99

    @Volatile
    private var running = false
    private var thread: Thread? = null
    private val rttLog = StringBuilder()

    fun libVersion() = "stand-in"

    fun gitVersion() = "0"

    /**
     * Runs the engine on its own thread; the outcome comes back through onStarted or onStop.
     */
    fun start(fd: Int, configFile: String, wifi: Int, cellular: Int) {
        running = true
        thread = Thread({ run(fd, configFile, wifi, cellular) }, "tcl").apply { start() }
    }

    private fun run(fd: Int, configFile: String, wifi: Int, cellular: Int) {
        val node = try {
            JSONObject(File(configFile).readText()).getJSONArray("nodes").getJSONObject(0)
        } catch (e: Exception) {
            return finish(TerminateReason.TERMINATE_CONFIG_ERROR)
        }
        if (fd < 0) return finish(TerminateReason.TERMINATE_TUN_ERROR)
        if (wifi == 0 && cellular == 0) return finish(TerminateReason.TERMINATE_NO_NETWORK)
        val address = InetSocketAddress(node.getString("host"), node.getInt("port"))
        DatagramSocket().use { socket ->
            socket.soTimeout = 1000
            if (roundTrip(socket, address, node.optString("tag")) == null) {
                return finish(TerminateReason.TERMINATE_NODE_UNREACHABLE)
            }
            onStarted()
            while (running) {
                val rtt = roundTrip(socket, address, node.optString("tag"))
                synchronized(rttLog) { rttLog.append("${System.currentTimeMillis()} ${rtt ?: "timeout"}\n") }
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                }
            }
        }
        finish(TerminateReason.TERMINATE_EXIT)
    }

    /** Sends one probe to the node and waits for its echo; the round trip in ms, or null. */
    private fun roundTrip(socket: DatagramSocket, address: InetSocketAddress, tag: String): Long? = try {
        val sent = System.nanoTime()
        val data = "tcl-$tag-$sent".toByteArray()
        socket.send(DatagramPacket(data, data.size, address))
        val reply = DatagramPacket(ByteArray(512), 512)
        socket.receive(reply)
        (System.nanoTime() - sent) / 1_000_000
    } catch (e: Exception) {
        null
    }

    private fun finish(reason: TerminateReason) {
        running = false
        onStop(reason.code)
    }

    fun terminate() {
        running = false
        thread?.interrupt()
        thread?.join(3000)
    }

    fun threadRun() = if (running) 1 else 0

    fun notifyPlatformEvent(event: Int, info: String = "") {
        synchronized(rttLog) { rttLog.append("${System.currentTimeMillis()} event $event $info\n") }
    }

    /**
     * Copies the round-trip log into the buffer and returns its full length, which may exceed size.
     */
    fun rttInfo(buffer: ByteArray, size: Int): Int {
        val bytes = synchronized(rttLog) { rttLog.toString() }.toByteArray()
        System.arraycopy(bytes, 0, buffer, 0, minOf(bytes.size, size, buffer.size))
        return bytes.size
    }
}
