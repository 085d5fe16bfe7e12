/*
 * Sends analytics events without waiting for a result: each public method starts a coroutine in
 * GlobalScope on the IO dispatcher, calls one AnalyticsRepository method and collects the returned
 * flow with an empty body, so callers return at once and get nothing back.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

object AnalyticsCenter {

    /**
     * The repository is built on the first use of service, not when this object is first loaded.
     */
    private val serviceLazy = lazy { AnalyticsRepository() }
    private val service: AnalyticsRepository by serviceLazy

    fun vpnPermission(enable: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            // The empty collect consumes the flow and drops each value it emits.
            service.vpnPermission(AnalyticsVPNPermissionReq(enable)).collect {}
        }
    }

    fun basic(data: AnalyticsBasicReq) {
        GlobalScope.launch(Dispatchers.IO) {
            service.basic(data).collect {}
        }
    }

    fun quality(data: AnalyticsQualityReq) {
        GlobalScope.launch(Dispatchers.IO) {
            service.quality(data).collect {}
        }
    }

    fun lifetime(data: AnalyticsLifeTimeReq) {
        GlobalScope.launch(Dispatchers.IO) {
            service.lifetime(data).collect {}
        }
    }

    fun remain(data: AnalyticsRemainReq) {
        GlobalScope.launch(Dispatchers.IO) {
            service.remain(data).collect {}
        }
    }

    fun search(data: AnalyticsSearchReq) {
        GlobalScope.launch(Dispatchers.IO) {
            service.search(data).collect {}
        }
    }

    fun changeDualChannel(enable: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            service.changeDualChannel(ChangeDualChannelReq(enable)).collect {}
        }
    }

    fun shareRecord(data: ShareEventReq) {
        GlobalScope.launch(Dispatchers.IO) {
            service.shareRecord(data).collect {}
        }
    }

    fun gameAccelerate(gameId: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            // Only this call catches flow errors; the other methods do not catch an exception from
            // their flow, so it ends that coroutine.
            service.gameAccelerate(GameAccelerateReq(gameId))
                .catch {
                    // Ignore
                }.collect {}
        }
    }

}
