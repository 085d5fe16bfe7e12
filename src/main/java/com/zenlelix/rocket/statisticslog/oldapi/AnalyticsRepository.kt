/*
 * Sends several kinds of analytics payloads to a remote API. Each public suspend method wraps one
 * AnalyticsApiClient post call in a lambda, passes it to CoroutinesRequestHandler.commRequest and
 * returns the Flow<Unit> it gives back. When, and how often, the network call runs is decided by
 * commRequest. All methods share one lazily built client and the same three settings, so changing
 * a field affects every request.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import com.zenlelix.rocket.base.net.coroutines.CoroutinesRequestHandler
import kotlinx.coroutines.flow.Flow

class AnalyticsRepository {
    /**
     * The client is built on first use through getService, so creating the repository builds no
     * client. Kotlin's default synchronized lazy means concurrent first calls share one instance.
     */
    private val apiService by lazy { AnalyticsApiClient() }

    /**
     * retryTimes, enabled and timeoutMillis go unchanged as the second to fourth arguments of
     * every commRequest call. Their effect is defined there.
     */
    private val retryTimes = 1
    private val timeoutMillis = 100L
    private val enabled = true

    /**
     * This is the single access point to the client, and every request method goes through it.
     */
    private fun getService() = apiService

    suspend fun basic(req: AnalyticsBasicReq): Flow<Unit> {
        return CoroutinesRequestHandler.commRequest({
            getService().postAnalyticsBasic(req)
        }, retryTimes, enabled, timeoutMillis)
    }

    suspend fun quality(req: AnalyticsQualityReq): Flow<Unit> {
        return CoroutinesRequestHandler.commRequest({
            getService().postAnalyticsQuality(req)
        }, retryTimes, enabled, timeoutMillis)
    }

    suspend fun vpnPermission(req: AnalyticsVPNPermissionReq): Flow<Unit> {
        return CoroutinesRequestHandler.commRequest({
            getService().postAnalyticsVpnPermission(req)
        }, retryTimes, enabled, timeoutMillis)
    }

    suspend fun lifetime(req: AnalyticsLifeTimeReq): Flow<Unit> {
        return CoroutinesRequestHandler.commRequest({
            getService().postAnalyticsLifeTime(req)
        }, retryTimes, enabled, timeoutMillis)
    }

    suspend fun remain(req: AnalyticsRemainReq): Flow<Unit> {
        return CoroutinesRequestHandler.commRequest({
            getService().postAnalyticsRemain(req)
        }, retryTimes, enabled, timeoutMillis)
    }

    suspend fun search(req: AnalyticsSearchReq): Flow<Unit> {
        return CoroutinesRequestHandler.commRequest({
            getService().postAnalyticsSearch(req)
        }, retryTimes, enabled, timeoutMillis)
    }

    /**
     * The method name does not match the client call: this request is posted through
     * postChannelAlert.
     */
    suspend fun changeDualChannel(req: ChangeDualChannelReq): Flow<Unit> {
        return CoroutinesRequestHandler.commRequest({
            getService().postChannelAlert(req)
        }, retryTimes, enabled, timeoutMillis)
    }

    suspend fun shareRecord(req: ShareEventReq): Flow<Unit> {
        return CoroutinesRequestHandler.commRequest({
            getService().postShareEvent(req)
        }, retryTimes, enabled, timeoutMillis)
    }

    suspend fun gameAccelerate(req: GameAccelerateReq): Flow<Unit> {
        return CoroutinesRequestHandler.commRequest({
            getService().postGameAccelerate(req)
        }, retryTimes, enabled, timeoutMillis)
    }
}
