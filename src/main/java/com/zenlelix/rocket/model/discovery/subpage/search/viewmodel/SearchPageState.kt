/*
 * Holds the search page's immutable screen state: the typed text, optional history tags, newly
 * added games with their request status, a loading flag that starts true, and an optional top
 * word.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.viewmodel

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.user.TopWordItem

data class SearchPageState(
    val inputText: String = "",
    val historyTags: List<String>? = null,
    val newAddedGames: List<@JvmSuppressWildcards AppInfo> = emptyList(),
    val requestNewAdded: Async<Any> = Uninitialized,
    val isShowLoading: Boolean = true,
    val topWord: TopWordItem? = null,
): MvRxState
