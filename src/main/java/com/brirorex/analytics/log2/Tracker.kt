/*
 * Public facade: init forwards settings to LogConfig, and log wraps its arguments in a LogBean,
 * which takes its timestamp on the caller's thread, then queues it on the shared sender.
 */
package com.brirorex.analytics.log2

import android.content.Context
import com.brirorex.analytics.log.config.LogConfig
import org.json.JSONObject

object Tracker {
    fun init(context: Context?, endpoint: String?, accessKeyId: String?, accessKeySecret: String?) {
        LogConfig.init(context, endpoint, accessKeyId, accessKeySecret)
    }

    fun log(project: String?, logStore: String?, topic: String?, content: JSONObject?) {
        AliyunLogSender.instance.enqueue(LogBean(project, logStore, topic, content))
    }
}
