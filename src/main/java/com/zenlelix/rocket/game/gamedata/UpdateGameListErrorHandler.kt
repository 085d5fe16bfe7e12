/*
 * Clears gameRepository.isLoadingGameList and ignores the collector and throwable, so the flag
 * resets whether or not th is null.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameBean
import kotlinx.coroutines.flow.FlowCollector

// 更新游戏列表 -> 完成时重置更新状态
internal class UpdateGameListErrorHandler(val gameRepository: GameRepository) {

    suspend operator fun invoke(collector: FlowCollector<List<BoosterGameBean>>, th: Throwable?) {
        gameRepository.isLoadingGameList = false
    }
}
