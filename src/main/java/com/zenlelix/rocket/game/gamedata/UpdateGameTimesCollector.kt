/*
 * Sets gameRepository.isUpdatingGameTimes to true without emitting anything;
 * UpdateGameTimesFinalHandler is what sets it back to false.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.commonlibrary.bean.game.GameTimeBean
import kotlinx.coroutines.flow.FlowCollector

// 更新游戏时间 -> 开始时标记为正在更新
internal class UpdateGameTimesCollector(val gameRepository: GameRepository) {

    suspend operator fun invoke(collector: FlowCollector<List<GameTimeBean>?>) {
        gameRepository.isUpdatingGameTimes = true
    }
}
