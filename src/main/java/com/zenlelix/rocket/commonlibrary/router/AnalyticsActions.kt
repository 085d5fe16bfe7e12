/*
 * Thin wrappers that send analytics data synchronously to the "name.analytics" component through
 * CC. Each one names an action, attaches its arguments as params and returns the component's
 * CCResult to the caller.
 */
package com.zenlelix.rocket.commonlibrary.router

import android.content.Context
import com.zenlelix.rocket.commonlibrary.bean.log.LogAction
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import org.json.JSONObject

interface AnalyticsActions {
    companion object {
        /**
         * 发送页面浏览
         */
        fun sendPageView(context: Context, path: String, preRoutePath: String?): CCResult {
            return CC.obtainBuilder("name.analytics")
                .setContext(context)
                .setActionName("action.analytics.loggers.send.pv")
                .addParam("action.analytics.loggers.send.pv.path", path)
                .addParam("action.analytics.loggers.send.pv.pre.path", preRoutePath)
                .build()
                .call()
        }

        /**
         * 发送事件
         */
        fun sendEvent(context: Context, eventName: String, params: JSONObject?): CCResult {
            // Uses the same param keys as sendPageView: the event name goes under the path key and
            // the JSON params go under the previous-path key.
            return CC.obtainBuilder("name.analytics")
                .setContext(context)
                .setActionName("action.analytics.loggers.send.event")
                .addParam("action.analytics.loggers.send.pv.path", eventName)
                .addParam("action.analytics.loggers.send.pv.pre.path", params)
                .build()
                .call()
        }

        /**
         * 发送用户事件
         */
        fun sendUserEvent(context: Context, extra: JSONObject?): CCResult {
            // The user event carries no name of its own; the component receives only the JSON
            // extra.
            return CC.obtainBuilder("name.analytics")
                .setContext(context)
                .setActionName("action.analytics.tap.log.send.event.user")
                .addParam("action.analytics.tap.log.send.event.extra", extra)
                .build()
                .call()
        }

        /**
         * Unlike the first three calls, this sets no Context, so the component receives the call
         * without one; the LogAction travels under the same extra key as sendUserEvent.
         */
        fun sendLogAction(action: LogAction?): CCResult {
            return CC.obtainBuilder("name.analytics")
                .setActionName("action.analytics.tap.log.send.event.log.action")
                .addParam("action.analytics.tap.log.send.event.extra", action)
                .build()
                .call()
        }

        /**
         * Also sets no Context; the opened URL is required, while the push content may be null.
         */
        fun sendPushClickEvent(openUrl: String, content: String?): CCResult {
            return CC.obtainBuilder("name.analytics")
                .setActionName("action.analytics.loggers.send.push.click.event")
                .addParam("action.analytics.loggers.key.push.open.url", openUrl)
                .addParam("action.analytics.loggers.key.push.content", content)
                .build()
                .call()
        }
    }
}
