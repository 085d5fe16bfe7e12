/*
 * Wraps an upstream boosterStart flow so that every collect call builds a new
 * BoosterStartMapCollector, which logs and forwards each value.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.api.BoosterStartBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 返回 boosterStart 接口数据并记录日志
 */
class BoosterStartMapFlow(
    private val upstream: Flow<BoosterStartBean>
): Flow<BoosterStartBean> {

    override suspend fun collect(collector: FlowCollector<BoosterStartBean>) {
        upstream.collect(BoosterStartMapCollector(collector, this))
    }
}
