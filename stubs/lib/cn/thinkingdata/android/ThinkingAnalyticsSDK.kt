// Stand-in for the ThinkingData analytics SDK (an analytics service, not rebuilt here; no registry
// serves it): one instance per app id keeps the tracked events with the super properties and the
// signed-in account, and flush() posts them as a JSON array to the receiver URL it was given. The
// auto-tracked events are the app's first activity starting, its last one stopping and a crash.
package cn.thinkingdata.android

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

class ThinkingAnalyticsSDK private constructor(private val context: Context?, private val appId: String?, private val serverUrl: String) {

    /**
     * Only three auto-track types exist in this stub, while the ThinkingData SDK also offers
     * others, such as install, screen-view and click events.
     */
    enum class AutoTrackEventType(val eventName: String) {
        APP_START("ta_app_start"), APP_END("ta_app_end"), APP_CRASH("ta_app_crash")
    }

    companion object {
        private val instances = HashMap<String, ThinkingAnalyticsSDK>()
        private val sender = Executors.newSingleThreadExecutor()

        @JvmStatic
        @Synchronized
        fun sharedInstance(context: Context?, appId: String?, serverUrl: String): ThinkingAnalyticsSDK =
            instances.getOrPut("$appId@$serverUrl") { ThinkingAnalyticsSDK(context?.applicationContext, appId, serverUrl) }
    }

    /**
     * Events are kept only in memory in this stub, unlike the ThinkingData SDK, which stores them
     * on the device so they outlive the process.
     */
    private val queue = mutableListOf<JSONObject>()
    private var superProperties = JSONObject()
    @Volatile
    private var accountId: String? = null
    private var autoTracking = false

    fun setSuperProperties(properties: JSONObject) {
        superProperties = JSONObject(properties.toString())
    }

    fun login(accountId: String) {
        this.accountId = accountId
    }

    fun logout() {
        accountId = null
    }

    /**
     * Tracking only queues the event here, and nothing is sent until flush() or an auto-tracked
     * event calls it, whereas the ThinkingData SDK also uploads by itself once enough events
     * gather or its flush interval passes.
     */
    fun track(eventName: String, properties: JSONObject?) {
        val merged = JSONObject(superProperties.toString())
        properties?.keys()?.forEach { merged.put(it, properties.get(it)) }
        val event = JSONObject().put("#event_name", eventName).put("#time", System.currentTimeMillis())
            .put("#account_id", accountId).put("properties", merged)
        synchronized(queue) { queue.add(event) }
    }

    /** Sends what is queued, in one post; what fails to go stays queued for the next flush. */
    fun flush() {
        val batch = synchronized(queue) { queue.toList().also { queue.clear() } }
        if (batch.isEmpty()) return
        sender.execute {
            val sent = runCatching {
                val connection = URL(serverUrl.trimEnd('/') + "/sync").openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                val body = JSONObject().put("#app_id", appId).put("data", JSONArray(batch))
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
                connection.responseCode.also { connection.disconnect() } in 200..299
            }.getOrDefault(false)
            if (!sent) synchronized(queue) { queue.addAll(0, batch) }
        }
    }

    fun enableAutoTrack(types: List<AutoTrackEventType>) {
        val application = context as? Application ?: return
        if (autoTracking) return
        autoTracking = true
        if (AutoTrackEventType.APP_CRASH in types) {
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, error ->
                track(AutoTrackEventType.APP_CRASH.eventName, JSONObject().put("#app_crashed_reason", error.toString()))
                flush()
                previous?.uncaughtException(thread, error)
            }
        }
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            private var started = 0
            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0 && AutoTrackEventType.APP_START in types) {
                    track(AutoTrackEventType.APP_START.eventName, null)
                    flush()
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (--started == 0 && AutoTrackEventType.APP_END in types) {
                    track(AutoTrackEventType.APP_END.eventName, null)
                    flush()
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
