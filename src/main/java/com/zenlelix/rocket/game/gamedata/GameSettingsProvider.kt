/*
 * Every call constructs and returns a new GameApiRepository; nothing is cached between calls.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.game.manager.GameApiRepository

internal object GameSettingsProvider: Function0<GameApiRepository> {

    override fun invoke(): GameApiRepository {
        return GameApiRepository()
    }
}
