/*
 * Stores each emitted game list in a shared reference, paired with null; a later emission
 * overwrites the earlier one, so only the last list remains.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class GamesByPackageResultCollector(
    private val result: Ref.ObjectRef<Pair<List<BoosterGameBean>, Any?>?>
): FlowCollector<List<BoosterGameBean>> {

    override suspend fun emit(value: List<BoosterGameBean>) {
        result.element = value to null
    }
}
