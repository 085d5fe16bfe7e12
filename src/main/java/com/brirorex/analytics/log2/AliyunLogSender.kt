/*
 * Sends log records to an Aliyun Log Service producer off the caller's thread. enqueue posts each
 * LogBean to one HandlerThread, whose handler adds the shared common fields and then copies the
 * bean's JSON content into a producer Log. One LogProducerClient is built per cacheKey and kept in
 * a map touched only on that thread. Endpoint and credentials are read from LogConfig only when a
 * key's client is first created, so LogConfig.init must run before then.
 */
package com.brirorex.analytics.log2

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import androidx.collection.ArrayMap
import com.aliyun.sls.android.producer.Log
import com.aliyun.sls.android.producer.LogProducerClient
import com.aliyun.sls.android.producer.LogProducerConfig
import com.brirorex.analytics.log.config.LogConfig
import org.json.JSONObject

class AliyunLogSender private constructor() {

    companion object {
        val instance: AliyunLogSender = AliyunLogSender()
    }

    private val logThread = HandlerThread("log_alibaba_thread", 10)
    private val clients = ArrayMap<String, LogProducerClient>()
    private val handler: Handler

    init {
        logThread.start()
        handler = object : Handler(logThread.looper) {
            override fun handleMessage(msg: Message) {
                // Code 0 is the only kind enqueue sends; other codes are ignored.
                if (msg.what == 0) {
                    val bean = msg.obj as LogBean
                    fillCommonFields(bean)
                    // A send failure, including a missing endpoint, is printed and that log is
                    // dropped, so the thread keeps serving later messages.
                    try {
                        sendLog(bean)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun enqueue(logBean: LogBean) {
        val message = Message.obtain()
        message.what = 0
        message.obj = logBean
        handler.sendMessage(message)
    }

    private fun fillCommonFields(bean: LogBean) {
        // A bean with null content gets a fresh JSONObject stored on it, so the common fields are
        // still sent.
        val content = bean.content ?: JSONObject().also { bean.content = it }
        CommonLogFields.addCommonFields(content)
    }

    private fun sendLog(bean: LogBean) {
        val endpoint = LogConfig.endpoint ?: throw NullPointerException()
        val finalEndpoint = if (endpoint.startsWith("http")) endpoint else "https://$endpoint"
        var client = clients[bean.cacheKey]
        // Clients are created once per key; later changes to LogConfig endpoint or credentials do
        // not reach an existing client.
        if (client == null) {
            val clientConfig = LogProducerConfig(
                finalEndpoint,
                bean.project,
                bean.logStore,
                LogConfig.accessKeyId,
                LogConfig.accessKeySecret
            )
            configureProducer(clientConfig, bean)
            client = LogProducerClient(clientConfig)
            clients.put(bean.cacheKey, client)
        }

        try {
            val aliLog = Log()
            val content = bean.content
            if (content != null) {
                val it = content.keys()
                // The log time is set only when there is content, and each value is written as a
                // string through optString.
                aliLog.setLogTime(bean.timestamp)
                while (it.hasNext()) {
                    val key = it.next()
                    val value = content.optString(key)
                    aliLog.putContent(key, value)
                }
            }
            client.addLog(aliLog)
        } catch (e: Throwable) {
            e.printStackTrace()
            // After a failure, a garbage collection is requested; the log is not retried.
            System.gc()
        }
    }

    private fun configureProducer(config: LogProducerConfig, bean: LogBean) {
        config.setTopic(bean.topic)

        config.setPacketLogBytes(1024 * 1024)
        config.setPacketLogCount(1024)
        config.setPacketTimeout(3000)
        config.setMaxBufferLimit(64 * 1024 * 1024)
        config.setSendThreadCount(1)
        config.setPersistent(1)
        // Each key persists to its own .dat file in the app's files directory, named from
        // bean.fileName.
        config.setPersistentFilePath(
            LogConfig.context?.filesDir.toString() + '/' + bean.fileName + ".dat"
        )
        config.setPersistentForceFlush(1)
        config.setPersistentMaxFileCount(10)
        config.setPersistentMaxFileSize(1024 * 1024)
        config.setPersistentMaxLogCount(64 * 1024)
        config.setConnectTimeoutSec(10)
        config.setSendTimeoutSec(15)
        config.setDestroyFlusherWaitSec(2)
        config.setDestroySenderWaitSec(2)
        config.setCompressType(1)
        config.setNtpTimeOffset(3)
        // 86400 * 30 evaluates to 2,592,000.
        config.setMaxLogDelayTime(86400 * 30)
        config.setDropDelayLog(1)
        config.setDropUnauthorizedLog(0)
    }
}
