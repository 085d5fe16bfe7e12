package com.zenlelix.rocket.model.discovery.viewmodel

import com.zenlelix.rocket.game.repository.GameRepositoryV2
import q.d.a.f0

/**
 * Passed to j0.a when resolving gameRepository in DiscoveryViewModel.
 */
class DiscoveryGameRepositoryProvider : f0<GameRepositoryV2>()
