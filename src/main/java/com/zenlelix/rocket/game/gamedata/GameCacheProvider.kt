/*
 * Every call returns a freshly constructed GameManager; no instance is cached here.
 */
package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.game.manager.GameManager

internal object GameCacheProvider: Function0<GameManager> {

    override fun invoke(): GameManager {
        return GameManager()
    }
}
