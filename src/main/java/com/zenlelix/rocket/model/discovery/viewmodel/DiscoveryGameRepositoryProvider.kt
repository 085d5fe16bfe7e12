package com.zenlelix.rocket.model.discovery.viewmodel

import com.zenlelix.rocket.game.repository.GameRepositoryV2
import org.kodein.di.TypeReference

/**
 * Passed to TT when resolving gameRepository in DiscoveryViewModel.
 */
class DiscoveryGameRepositoryProvider : TypeReference<GameRepositoryV2>()
