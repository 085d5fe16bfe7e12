/*
 * Forwards each boosterAuth response from the upstream flow to the downstream collector unchanged.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.api.BoosterAuthResponseBean
import kotlinx.coroutines.flow.FlowCollector

/**
 * 返回 boosterAuth 接口请求结果
 */
class BoosterAuthMapCollector(
    private val collector: FlowCollector<BoosterAuthResponseBean>,
    private val outer: BoosterAuthMapFlow
): FlowCollector<BoosterAuthResponseBean> {

    override suspend fun emit(value: BoosterAuthResponseBean) {

        // Suspends until the downstream collector has handled the value.
        collector.emit(value)
    }
}
