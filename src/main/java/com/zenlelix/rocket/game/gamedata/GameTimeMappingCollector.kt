/*
 * Turns each GameLifeListBean into GameTimeBean entries, saves non-null results locally, then
 * passes them on.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.commonlibrary.bean.game.GameLifeListBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameTimeBean
import kotlinx.coroutines.flow.FlowCollector

internal class GameTimeMappingCollector(
    val collector: FlowCollector<List<GameTimeBean>?>,
    val flow: GameTimeListFlow
) : FlowCollector<GameLifeListBean?> {
    override suspend fun emit(value: GameLifeListBean?) {
        // A null bean or an empty gameTime gives null, which skips the local save but is still
        // emitted.
        val list =
            if (value == null || value.gameTime.isEmpty()) null
            else value.gameTime.map {
                GameTimeBean(it.key, it.value, value.config.showCardTime.toLong())
            }
        if (list != null) {
            // The save runs before the emit, so downstream collectors receive a list that is
            // already stored locally.
            flow.gameRepository.localSource.updateGameTimes(list)
        }
        collector.emit(list)
    }
}
