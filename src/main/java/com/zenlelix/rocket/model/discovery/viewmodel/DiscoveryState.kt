package com.zenlelix.rocket.model.discovery.viewmodel

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo

/**
 * One region's list: its games, how many of them have had their button flags requested, and the
 * last pull-to-refresh request.
 */
data class DiscoveryState(
    val gameList: List<@JvmSuppressWildcards AppInfo> = emptyList(),
    val fetchCount: Int = 0,
    val request: Async<Any> = Uninitialized,
) : MvRxState
