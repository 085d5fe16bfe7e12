/*
 * Keeps one shared analytics SDK instance in a companion object and reports sessions, page views
 * and custom events through it. init must run first: every later call goes through the nullable
 * sdk field and does nothing while it is still null. trackPageView saves the last page name in
 * screenName, and trackEvent adds that name to each custom event, so the two methods share state.
 * Each tracked event is flushed right away.
 */
package com.brirorex.analytics.tracking

import android.content.Context
import cn.thinkingdata.android.ThinkingAnalyticsSDK
import com.zenlelix.rocket.utils.ServerHost
import org.json.JSONException
import org.json.JSONObject

class Analytics {
    companion object Tracker {
        /**
         * Auto-tracking covers only app start, app end and crash. superProperties is applied only
         * when it is non-null. Calling init again replaces sdk with whatever sharedInstance
         * returns.
         */
        fun init(context: Context?, appKey: String?, superProperties: JSONObject?) {
            sdk = ThinkingAnalyticsSDK.sharedInstance(
                context,
                appKey,
                ServerHost.of("https://analytics-receiver.example")
            )
            superProperties?.let {
                sdk?.setSuperProperties(superProperties)
            }
            sdk?.enableAutoTrack(
                listOf(
                    ThinkingAnalyticsSDK.AutoTrackEventType.APP_START,
                    ThinkingAnalyticsSDK.AutoTrackEventType.APP_END,
                    ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH
                )
            )
        }

        fun login(userId: String?) {
            userId?.run {
                sdk?.login(this)
            }
        }

        fun logout() {
            sdk?.logout()
        }

        fun trackPageView(pageName: String?, referrer: String?) {
            // screenName is set before the empty check, so a null or empty page name still
            // overwrites the name that trackEvent later attaches.
            screenName = pageName
            if (pageName == null || pageName.isEmpty()) {
                return
            }
            val properties = JSONObject()
            try {
                properties.put("#url", pageName)
                properties.put("#screen_name", pageName)
                // The referrer is added only when it is non-empty, so a first page sends only #url
                // and #screen_name.
                if (!referrer.isNullOrEmpty()) {
                    properties.put("#referrer", referrer)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            sdk?.track("ta_app_view", properties)
            sdk?.flush()
        }

        fun trackEvent(eventName: String, properties: JSONObject?) {
            // When the caller passes a JSONObject, that same object is changed in place to include
            // #screen_name.
            val properties0 = properties ?: JSONObject()
            try {
                // With a null screenName, JSONObject.put removes the key instead of storing a null
                // value.
                properties0.put("#screen_name", screenName)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            sdk?.track(eventName, properties0)
            sdk?.flush()
        }

        /**
         * Volatile makes a write from one thread visible to others, but no lock guards init or the
         * screenName update.
         */
        @Volatile
        private var sdk: ThinkingAnalyticsSDK? = null

        @Volatile
        private var screenName: String? = null
    }
}
