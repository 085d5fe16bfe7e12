package com.zenlelix.rocket.analytics

import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.brirorex.analytics.log.AnalyticsTracker
import com.brirorex.analytics.tracking.Analytics
import com.zenlelix.rocket.commonlibrary.bean.log.LogAction
import org.json.JSONObject

/**
 * The analytics component on the CC bus ("name.analytics"): what AnalyticsActions sends goes to
 * the tracker.
 */
class AnalyticsActionHandler : IComponent {

    override fun getName() = "name.analytics"

    override fun onCall(cc: CC): Boolean {
        val sent = when (cc.actionName) {
            "action.analytics.loggers.send.pv" ->
                Analytics.trackPageView(cc.getParamItem("action.analytics.loggers.send.pv.path"), cc.getParamItem("action.analytics.loggers.send.pv.pre.path"))
            "action.analytics.loggers.send.event" ->
                Analytics.trackEvent(cc.getParamItem("action.analytics.loggers.send.pv.path"), cc.getParamItem<JSONObject?>("action.analytics.loggers.send.pv.pre.path"))
            "action.analytics.tap.log.send.event.user" ->
                cc.getParamItem<JSONObject?>("action.analytics.tap.log.send.event.extra")?.let { AnalyticsTracker.logClientUser(it) } ?: Unit
            "action.analytics.tap.log.send.event.log.action" ->
                AnalyticsTracker.logAction(cc.getParamItem<LogAction?>("action.analytics.tap.log.send.event.extra"))
            "action.analytics.loggers.send.push.click.event" ->
                Analytics.trackEvent("push_click", JSONObject()
                    .put("open_url", cc.getParamItem<String>("action.analytics.loggers.key.push.open.url"))
                    .put("content", cc.getParamItem<String?>("action.analytics.loggers.key.push.content")))
            else -> null
        }
        CC.sendCCResult(cc.callId, if (sent == null) CCResult.errorUnsupportedActionName() else CCResult.success())
        return false
    }
}
