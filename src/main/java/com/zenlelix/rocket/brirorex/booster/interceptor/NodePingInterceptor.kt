/*
 * Reorders the request's node list by measured ping before the next step and logs the first node
 * of the sorted list. Requests that carry an error, or that have a null or empty list, move on
 * unchanged.
 */
package com.zenlelix.rocket.brirorex.booster.interceptor

import com.zenlelix.rocket.brirorex.booster.chain.BoosterChain
import com.zenlelix.rocket.brirorex.ping.NodeListSortPing
import com.zenlelix.rocket.brirorex.service.BoosterStep

internal class NodePingInterceptor: BoosterInterceptor {

    override val boosterStep: BoosterStep
        get() = BoosterStep.NodePing

    override suspend fun intercept(chain: BoosterChain) {
        chain.request.log("NodePingInterceptor intercept start.")
        if (chain.request.isError) {
            chainProceed(chain)
            return
        }

        with(chain.request) {
            nodeList?.let {
                // The return leaves intercept itself, so the chainProceed call at the end is not
                // reached a second time.
                if (it.isEmpty()) {
                    chainProceed(chain)
                    return
                }
                // The list produced by pingSort replaces the old one, and the later steps see only
                // this new order.
                nodeList = NodeListSortPing(it).pingSort()
                nodeList?.apply {
                    firstOrNull()?.let { nodeMinPing ->
                        log("延迟最低节点:${nodeMinPing.title}(delay:${nodeMinPing.delay})")
                    }
                }
            }
        }
        chainProceed(chain)
    }
}
