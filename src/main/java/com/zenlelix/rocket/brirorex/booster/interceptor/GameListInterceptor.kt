/*
 * Loads the game list as the GameList step of a booster chain and passes control on with or
 * without an error. A request that already carries an error skips loading. Otherwise the
 * repository flow is collected: a failure becomes a BoosterCoreError whose type depends on the
 * request's network flags, and a success is logged and proceeds.
 */
package com.zenlelix.rocket.brirorex.booster.interceptor

import com.zenlelix.rocket.brirorex.booster.chain.BoosterChain
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.exception.BoosterErrorType
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.brirorex.service.BoosterStep
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

/**
 *游戏列表请求接口
 */
internal class GameListInterceptor : BoosterInterceptor {
    override val boosterStep: BoosterStep
        get() = BoosterStep.GameList

    override suspend fun intercept(chain: BoosterChain) {
        chain.request.log(msg = "GameListInterceptor intercept start.")
        // Once an earlier step has marked the request as failed, the list is not loaded and the
        // chain moves straight on.
        if (chain.request.isError) {
            chainProceed(chain)
            return
        }
        // The catch operator only handles failures raised upstream by loadGameList, not exceptions
        // thrown by chainProceed inside collect.
        BoosterRepository.loadGameList().catch { t->
            // 这个地方需要拿本地去获取网络状态，分情况返回异常对象
            if (chain.request.isWifiAvailability || chain.request.isCellularAvailability) {
                // 有网络（接口服务器不可用？）
                chainProceed(
                    chain,
                    BoosterCoreError(
                        type = BoosterErrorType.LoadGameListError,
                        log = "BoosterRepository getGameList error!",
                        exception = t
                    )
                )
            } else {
                // When neither Wi-Fi nor cellular is available, the failure is classed as
                // NoNetWork rather than LoadGameListError.
                chainProceed(
                    chain,
                    BoosterCoreError(
                        type = BoosterErrorType.NoNetWork,
                        log = "BoosterRepository getGameList error! no network!",
                        exception = t
                    )
                )
            }
        }.collect {
            chain.request.log(msg = "GameListInterceptor game list load success size=${it.size}.")
            // This runs once for every list the flow emits.
            chainProceed(chain)
        }
    }
}
