/*
 * Resets gameRepository.isUpdatingGameTimes to false and ignores th, undoing
 * UpdateGameTimesCollector's flag whether or not an error occurred.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.commonlibrary.bean.game.GameTimeBean
import kotlinx.coroutines.flow.FlowCollector

// 更新游戏时间 -> 完成时重置更新状态
internal class UpdateGameTimesFinalHandler(val gameRepository: GameRepository) {

    suspend operator fun invoke(collector: FlowCollector<List<GameTimeBean>?>, th: Throwable?) {
        gameRepository.isUpdatingGameTimes = false
    }
}
