/*
 * Exposes the analytics endpoints through a client that builds the Retrofit service on the first
 * call and forwards every call to it. The Retrofit instance comes from the application's Kodein
 * container, so BaseApplication.instance must be ready before any post method runs. After that,
 * every forwarder reuses the same AnalyticsApi proxy.
 */
package com.zenlelix.rocket.statisticslog.oldapi

import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.store.ServiceLocator

import org.kodein.di.Instance
import org.kodein.di.TT
import org.kodein.di.TypeReference

import retrofit2.Retrofit

class AnalyticsApiClient : ServiceLocator() {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls create one proxy. If the
     * initializer throws, no value is stored and the next access tries again.
     */
    private val serviceLazy = lazy(ApiServiceInitializer)

    /**
     * The subclass captures the generic type Retrofit so Kodein can find the binding at runtime.
     */
    class RetrofitTypeToken : TypeReference<Retrofit>()

    private object ApiServiceInitializer : () -> AnalyticsApi {

        override fun invoke(): AnalyticsApi {
            // Retrofit instance is taken from the application's DI container
            val retrofit: Retrofit by BaseApplication.instance.kodein.Instance(TT(RetrofitTypeToken()), null)
            return retrofit.create(AnalyticsApi::class.java)
        }
    }

    suspend fun postAnalyticsBasic(req: AnalyticsBasicReq) = repositoryManager.postAnalyticsBasic(req)
    suspend fun postAnalyticsQuality(req: AnalyticsQualityReq) = repositoryManager.postAnalyticsQuality(req)
    suspend fun postAnalyticsVpnPermission(req: AnalyticsVPNPermissionReq) = repositoryManager.postAnalyticsVpnPermission(req)
    suspend fun postAnalyticsLifeTime(req: AnalyticsLifeTimeReq) = repositoryManager.postAnalyticsLifeTime(req)
    suspend fun postAnalyticsRemain(req: AnalyticsRemainReq) = repositoryManager.postAnalyticsRemain(req)
    suspend fun postAnalyticsSearch(req: AnalyticsSearchReq) = repositoryManager.postAnalyticsSearch(req)
    suspend fun postChannelAlert(req: ChangeDualChannelReq) = repositoryManager.postChannelAlert(req)
    suspend fun postShareEvent(req: ShareEventReq) = repositoryManager.postShareEvent(req)
    suspend fun postGameAccelerate(req: GameAccelerateReq) = repositoryManager.postGameAccelerate(req)

    /**
     * The getter reads the lazy each time, so the first forwarded call triggers creation.
     */
    private val repositoryManager: AnalyticsApi
        get() = serviceLazy.value
}
