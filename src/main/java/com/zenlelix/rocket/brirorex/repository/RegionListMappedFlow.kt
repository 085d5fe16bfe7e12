/*
 * Unwraps each region-list response into its node list. An empty list is emitted when the response
 * or its list is null, so collectors never receive null.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import com.zenlelix.rocket.brirorex.repository.api.BaseListResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

class RegionListMappedFlow(private val source: Flow<BaseListResponse<BoosterNodeBean>?>) : Flow<List<BoosterNodeBean>> {
    override suspend fun collect(collector: FlowCollector<List<BoosterNodeBean>>) = source.collect {
        collector.emit(it?.list ?: emptyList())
    }
}
