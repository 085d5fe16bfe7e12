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

    fun logWindowLogin(type: Int, result: Int, time: Long) {
        val event = StatisticsEvent.WindowLoginEvent(type, result, time)

        StatisticsManager.trackEvent(event)
    }

    fun logHeaderLogin() {
        val event = StatisticsEvent.HeaderLogin()

        StatisticsManager.trackEvent(event)
    }

    /**
     * The parameter order differs from logWindowLogin: here time is the second Int, while there
     * result is second and time is a Long.
     */
    fun logWindowLoginAction(type: Int, time: Int, result: Int) {
        val event = StatisticsEvent.WindowLoginActionEvent(type, time, result)

        StatisticsManager.trackEvent(event)
    }

    fun logLoginSuccess(type: Int, way: Int) {
        val event = StatisticsEvent.LoginSuccessEvent(type, way)

        StatisticsManager.trackEvent(event)
    }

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
        // All twelve are Strings passed by position, so a swapped argument still compiles.
        val event = StatisticsEvent.NetworkCheckEvent(gameId, taptapId, region, model, wifiDelay,
                    mobileNetDelay, wifiRouterDelay, wifiRouterLost, mobileStationDelay, mobileStationLost, wifiDbm, mobileNetDbm)

        StatisticsManager.trackEvent(event)
    }

}
