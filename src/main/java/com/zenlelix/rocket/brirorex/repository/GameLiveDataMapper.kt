/*
 * Maps the games that share one package name into a single BoosterGame, using the first entry's
 * name and one region per entry; an empty list maps to null.
 */
package com.zenlelix.rocket.brirorex.repository

import androidx.arch.core.util.Function
import com.zenlelix.rocket.brirorex.bean.BoosterGame
import com.zenlelix.rocket.brirorex.bean.BoosterRegion
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean

class GameLiveDataMapper(
    private val packageName: String
): Function<List<BoosterGameBean>, BoosterGame?> {

    override fun apply(list: List<BoosterGameBean>): BoosterGame? {
        return if (list.isNotEmpty()) {
            BoosterGame(
                packageName = packageName,
                name = list.first().name,
                regions = list.map {
                    BoosterRegion(
                        it.gameId,
                        it.region
                    )
                }
            )
        } else null
    }
}
