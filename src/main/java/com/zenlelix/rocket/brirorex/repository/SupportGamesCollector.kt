/*
 * Captures each emitted game list into a shared result pair with a null error. Every emission
 * overwrites the previous one.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class SupportGamesCollector(private val result: Ref.ObjectRef<Pair<List<BoosterGameBean>?, Throwable?>>) : FlowCollector<List<BoosterGameBean>> {
    override suspend fun emit(value: List<BoosterGameBean>) {
        result.element = value to null
    }
}
