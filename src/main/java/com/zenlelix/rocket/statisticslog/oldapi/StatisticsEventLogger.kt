/*
 * Turns login, node-list and network-check actions into StatisticsEvent objects and hands each one
 * to StatisticsManager.trackEvent. The object holds no state, so calls can come in any order and
 * from any caller.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import com.zenlelix.rocket.statisticslog.StatisticsManager
import com.zenlelix.rocket.statisticslog.event.StatisticsEvent

/**
 * Each method builds one event and passes it straight to StatisticsManager.trackEvent, with no filtering
 * or batching here.
 */
object StatisticsEventLogger {

    fun logClickNodeListBtn(time: Long, nodeId: String, nodeType: Int) {
        val event = StatisticsEvent.ClickNodeListBtnEvent(time, nodeId, nodeType)

        StatisticsManager.trackEvent(event)
    }

    /**
     * gameId is a Long here but a String in logNetworkCheck, so callers must convert it for each
     * method.
     */
    fun logWindowLogin(fromPage: Int, loginTrigger: Int, gameId: Long) {
        val event = StatisticsEvent.WindowLoginEvent(fromPage, loginTrigger, gameId)

        StatisticsManager.trackEvent(event)
    }

    /**
     * This method takes no arguments and builds a fresh HeaderLogin instance on every call.
     */
    fun logHeaderLogin() {
        val event = StatisticsEvent.HeaderLogin()

        StatisticsManager.trackEvent(event)
    }

    fun logWindowLoginAction(fromPage: Int, fromWindow: Int, actionType: Int) {
        val event = StatisticsEvent.WindowLoginActionEvent(fromPage, fromWindow, actionType)

        StatisticsManager.trackEvent(event)
    }

    /**
     * This uses the same fromPage and loginTrigger pair as logWindowLogin, but without gameId.
     */
    fun logLoginSuccess(fromPage: Int, loginTrigger: Int) {
        val event = StatisticsEvent.LoginSuccessEvent(fromPage, loginTrigger)

        StatisticsManager.trackEvent(event)
    }

    /**
     * All twelve values arrive as strings, so any numeric formatting of delay, loss and signal
     * readings must happen before this call.
     */
    fun logNetworkCheck(
        gameId: String,
        taptapId: String,
        region: String,
        model: String,
        wifiDelay: String,
        mobileNetDelay: String,
        wifiRouterDelay: String,
        wifiRouterLost: String,
        mobileStationDelay: String,
        mobileStationLost: String,
        wifiDbm: String,
        mobileNetDbm: String
    ) {
        // Arguments are passed by position in parameter order. Since every one is a String,
        // swapping two of them would still compile but would silently put values in the wrong
        // fields.
        val event = StatisticsEvent.NetworkCheckEvent(gameId, taptapId, region, model, wifiDelay,
                    mobileNetDelay, wifiRouterDelay, wifiRouterLost, mobileStationDelay, mobileStationLost, wifiDbm, mobileNetDbm)

        StatisticsManager.trackEvent(event)
    }

}
