/*
 * Wraps an upstream flow of boosterAuth responses so that each value passes through a
 * BoosterAuthMapCollector on its way to the caller's collector.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.api.BoosterAuthResponseBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 返回 boosterAuth 接口请求结果
 */
class BoosterAuthMapFlow(
    private val upstream: Flow<BoosterAuthResponseBean>
): Flow<BoosterAuthResponseBean> {

    override suspend fun collect(collector: FlowCollector<BoosterAuthResponseBean>) {
        // A new collector is built for every collect call.
        upstream.collect(BoosterAuthMapCollector(collector, this))
    }
}
