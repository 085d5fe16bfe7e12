/*
 * Wraps a GameLifeListBean flow; collecting it feeds each upstream value through
 * GameTimeMappingCollector, which maps it to GameTimeBean lists, saves them through gameRepository
 * and re-emits them.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.commonlibrary.bean.game.GameLifeListBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameTimeBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class GameTimeListFlow(val source: Flow<GameLifeListBean?>, val gameRepository: GameRepository) : Flow<List<GameTimeBean>?> {

    override suspend fun collect(collector: FlowCollector<List<GameTimeBean>?>) {
        source.collect(GameTimeMappingCollector(collector, this))
    }
}
