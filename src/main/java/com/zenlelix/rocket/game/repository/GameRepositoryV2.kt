package com.zenlelix.rocket.game.repository

import com.zenlelix.rocket.game.gamedata.GameRepository

/**
 * The game repository under the name most callers use: one class, bound once in GameConfig.
 */
typealias GameRepositoryV2 = GameRepository
