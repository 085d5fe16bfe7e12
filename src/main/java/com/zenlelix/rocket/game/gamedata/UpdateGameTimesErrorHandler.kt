/*
 * Hands the throwable to the optional onStartException callback; it emits nothing, and a null
 * callback just drops the error.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.commonlibrary.bean.game.GameTimeBean
import kotlinx.coroutines.flow.FlowCollector

// 更新游戏时间 -> 异常捕获器
internal class UpdateGameTimesErrorHandler(val onStartException: ((Throwable) -> Unit)?) {

    suspend operator fun invoke(collector: FlowCollector<List<GameTimeBean>?>, th: Throwable) {
        onStartException?.invoke(th)
    }

}
