/*
 * Fetches the game's region list for the booster request, stores it on the request and then passes
 * control to the next step through chainProceed. A request that already carries an error skips the
 * fetch and is forwarded unchanged. A missing game id or a failed fetch is turned into a
 * BoosterCoreError and forwarded instead.
 */
package com.zenlelix.rocket.brirorex.booster.interceptor

import com.zenlelix.rocket.brirorex.booster.chain.BoosterChain
import com.zenlelix.rocket.brirorex.booster.request.BoosterRequest
import com.zenlelix.rocket.brirorex.exception.BoosterCoreError
import com.zenlelix.rocket.brirorex.exception.BoosterErrorType
import com.zenlelix.rocket.brirorex.exception.transToLog
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.brirorex.service.BoosterStep
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal class NodeListInterceptor: BoosterInterceptor {

    override val boosterStep: BoosterStep
        get() = BoosterStep.NodeList

    private suspend fun getNodeList(chain: BoosterChain, request: BoosterRequest) {
        val id = request.gameBean?.gameId
        if (id == null) {
            // Without a game id there is nothing to query, so the chain continues with a
            // GetNodeListFailed error rather than stopping.
            chainProceed(chain, BoosterCoreError(BoosterErrorType.GetNodeListFailed, "game id is null"))
            return
        }
        BoosterRepository.getRegionList(id).catch {
            // A failure counts as NoNetWork only when both Wi-Fi and cellular are unavailable; any
            // other failure is GetNodeListFailed with the cause attached.
            if (!chain.request.isWifiAvailability && !chain.request.isCellularAvailability) {
                chainProceed(chain, BoosterCoreError(BoosterErrorType.NoNetWork, "BoosterRepository getRegionList error! no network!", it))
            } else {
                chainProceed(chain, BoosterCoreError(BoosterErrorType.GetNodeListFailed, it.transToLog(), it))
            }
        }.collect {
            // Each emitted list overwrites nodeList and advances the chain again.
            request.nodeList = it
            chainProceed(chain)
        }
    }

    override suspend fun intercept(chain: BoosterChain) {
        chain.request.log("NodeListInterceptor intercept start.")
        // An earlier step already failed, so the fetch is skipped.
        if (chain.request.isError) {
            chainProceed(chain)
            return
        }
        getNodeList(chain, chain.request)
    }

}
