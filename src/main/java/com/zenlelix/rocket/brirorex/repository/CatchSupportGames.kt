/*
 * Stores a caught throwable into a shared result pair, with the game list set to null.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlin.jvm.internal.Ref

private fun catchSupportGames(result: Ref.ObjectRef<Pair<List<BoosterGameBean>?, Throwable?>>, it: Throwable) {
    result.element = null to it
}
