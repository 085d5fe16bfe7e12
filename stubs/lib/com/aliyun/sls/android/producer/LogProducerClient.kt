// Stand-in for the Aliyun log service's Android producer (an outside log service, not rebuilt here;
// no registry serves the client): a client gathers logs for one project, store and topic and posts
// them as one JSON batch to "<endpoint>/logstores/<store>" once the batch holds packetLogCount logs
// or packetTimeout ms have passed since its first log. Logs older than maxLogDelayTime are dropped
// when dropDelayLog is set; a batch that fails to go is kept and tried again after packetTimeout.
package com.aliyun.sls.android.producer

import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class Log {
    internal var time: Long = System.currentTimeMillis() / 1000
    internal val contents = LinkedHashMap<String, String>()

    fun setLogTime(seconds: Long) {
        time = seconds
    }

    fun putContent(key: String, value: String) {
        contents[key] = value
    }
}

class LogProducerConfig(
    internal val endpoint: String,
    internal val project: String?,
    internal val logStore: String?,
    internal val accessKeyId: String?,
    internal val accessKeySecret: String?
) {
    internal var topic: String? = null
    internal var packetLogCount = 1024
    internal var packetTimeout = 3000
    internal var connectTimeoutSec = 10
    internal var sendTimeoutSec = 15
    internal var maxLogDelayTime = 0
    internal var dropDelayLog = 0

    fun setTopic(topic: String?) { this.topic = topic }
    fun setPacketLogCount(count: Int) { packetLogCount = count }
    fun setPacketTimeout(ms: Int) { packetTimeout = ms }
    fun setConnectTimeoutSec(seconds: Int) { connectTimeoutSec = seconds }
    fun setSendTimeoutSec(seconds: Int) { sendTimeoutSec = seconds }
    fun setMaxLogDelayTime(seconds: Int) { maxLogDelayTime = seconds }
    fun setDropDelayLog(drop: Int) { dropDelayLog = drop }

    // Buffering, threads, on-disk persistence, compression and time sync are the native
    // producer's: this client keeps its batch in memory and sends it uncompressed.
    fun setPacketLogBytes(bytes: Int) {}
    fun setMaxBufferLimit(bytes: Int) {}
    fun setSendThreadCount(count: Int) {}
    fun setPersistent(persistent: Int) {}
    fun setPersistentFilePath(path: String) {}
    fun setPersistentForceFlush(flush: Int) {}
    fun setPersistentMaxFileCount(count: Int) {}
    fun setPersistentMaxFileSize(bytes: Int) {}
    fun setPersistentMaxLogCount(count: Int) {}
    fun setDestroyFlusherWaitSec(seconds: Int) {}
    fun setDestroySenderWaitSec(seconds: Int) {}
    fun setCompressType(type: Int) {}
    fun setNtpTimeOffset(seconds: Int) {}
    fun setDropUnauthorizedLog(drop: Int) {}
}

class LogProducerClient(private val config: LogProducerConfig) {
    private val batch = mutableListOf<Log>()
    private val sender = Executors.newSingleThreadScheduledExecutor()

    fun addLog(log: Log) {
        val now = System.currentTimeMillis() / 1000
        if (config.dropDelayLog != 0 && config.maxLogDelayTime > 0 && now - log.time > config.maxLogDelayTime) return
        synchronized(batch) {
            batch.add(log)
            if (batch.size >= config.packetLogCount) sender.execute { send() }
            else if (batch.size == 1) sender.schedule({ send() }, config.packetTimeout.toLong(), TimeUnit.MILLISECONDS)
        }
    }

    private fun send() {
        val logs = synchronized(batch) { batch.toList().also { batch.clear() } }
        if (logs.isEmpty()) return
        val body = JSONObject().put("__topic__", config.topic ?: "").put("__logs__", JSONArray(logs.map { log ->
            JSONObject(log.contents as Map<*, *>).put("__time__", log.time)
        }))
        val sent = runCatching {
            val connection = URL(config.endpoint.trimEnd('/') + "/logstores/" + config.logStore).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = config.connectTimeoutSec * 1000
            connection.readTimeout = config.sendTimeoutSec * 1000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("x-log-project", config.project ?: "")
            connection.setRequestProperty("x-log-accesskeyid", config.accessKeyId ?: "")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            connection.responseCode.also { connection.disconnect() } in 200..299
        }.getOrDefault(false)
        if (!sent) synchronized(batch) {
            batch.addAll(0, logs)
            sender.schedule({ send() }, config.packetTimeout.toLong(), TimeUnit.MILLISECONDS)
        }
    }
}
