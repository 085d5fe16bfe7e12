package com.zenlelix.rocket.commonlibrary.router

import android.content.Context
import com.zenlelix.rocket.commonlibrary.bean.log.LogAction
import j.b.b.a.a.a
import j.b.b.a.a.c
import org.json.JSONObject

interface AnalyticsActions {
    companion object {
        /**
         * 发送页面浏览
         */
        fun sendPageView(context: Context, path: String, preRoutePath: String?): c {
            return a.c("name.analytics")
                .a(context)
                .b("action.analytics.loggers.send.pv")
                .a("action.analytics.loggers.send.pv.path", path)
                .a("action.analytics.loggers.send.pv.pre.path", preRoutePath)
                .a()
                .b()
        }

        /**
         * 发送事件
         */
        fun sendEvent(context: Context, eventName: String, params: JSONObject?): c {
            // The event name and params travel under the page-view path keys, so those keys must
            // stay the same as in sendPageView.
            return a.c("name.analytics")
                .a(context)
                .b("action.analytics.loggers.send.event")
                .a("action.analytics.loggers.send.pv.path", eventName)
                .a("action.analytics.loggers.send.pv.pre.path", params)
                .a()
                .b()
        }

        /**
         * 发送用户事件
         */
        fun sendUserEvent(context: Context, extra: JSONObject?): c {
            // This shares its extra key with sendLogAction; only the action name tells the two
            // apart.
            return a.c("name.analytics")
                .a(context)
                .b("action.analytics.tap.log.send.event.user")
                .a("action.analytics.tap.log.send.event.extra", extra)
                .a()
                .b()
        }

        /**
         * No context is attached, so this can be sent from code that holds none.
         */
        fun sendLogAction(action: LogAction?): c {
            return a.c("name.analytics")
                .b("action.analytics.tap.log.send.event.log.action")
                .a("action.analytics.tap.log.send.event.extra", action)
                .a()
                .b()
        }

        /**
         * openUrl is required, while content may be null.
         */
        fun sendPushClickEvent(openUrl: String, content: String?): c {
            return a.c("name.analytics")
                .b("action.analytics.loggers.send.push.click.event")
                .a("action.analytics.loggers.key.push.open.url", openUrl)
                .a("action.analytics.loggers.key.push.content", content)
                .a()
                .b()
        }
    }
}
