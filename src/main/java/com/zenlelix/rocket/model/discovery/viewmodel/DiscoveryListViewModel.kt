/*
 * Keeps the discovery list state for one area. initObserver turns each repository emission into a
 * merged, converted app list, refreshList refetches it and tracks the request as Loading, Success
 * or Fail, and setPage pages through the stored list. Each page of apps is handed to
 * GameButtonOauthHelper, and fetchCount in state records the next offset to page from.
 */
package com.zenlelix.rocket.model.discovery.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.airbnb.mvrx.Fail
import com.airbnb.mvrx.Loading
import com.airbnb.mvrx.Success
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.mvvm.BaseViewModel
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.oauth.GameButtonOauthHelper
import com.zenlelix.rocket.download.app.convertApp
import com.zenlelix.rocket.game.repository.GameRepositoryV2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.kodein.di.Instance
import org.kodein.di.TT

class DiscoveryListViewModel(
    initial: DiscoveryState = DiscoveryState()
): BaseViewModel<DiscoveryState>(initial) {

    /**
     * Resolved through the application's Kodein container with the
     * DiscoveryListGameRepositoryProvider type token, on first use.
     */
    private val gameRepository: GameRepositoryV2 by BaseApplication.instance.kodein.Instance(
        TT(DiscoveryListGameRepositoryProvider()),
        null
    )

    /**
     * 重新拉取游戏列表，并通过 [request] 状态反映加载结果。
     */
    fun refreshList() {
        setState { copy(request = Loading()) }
        viewModelScope.launch(Dispatchers.Default) {
            gameRepository.updateGameList(
                isFirst = true,
                onSuccess = {
                    launch(Dispatchers.Main) {
                        setState {
                            // Runs with the current state as receiver, so the stored fetchCount
                            // becomes the offset and the page loads only when that offset is 0.
                            loadAppsPage(0, gameList, fetchCount)
                            copy(request = Success(gameList))
                        }
                    }
                },
                onError = { message ->
                    launch(Dispatchers.Main) {
                        setState { copy(request = Fail(message)) }
                    }
                }
            )
        }
    }

    /**
     * Most recent merge coroutine, cancelled when a newer emission arrives so only the latest list
     * is committed.
     */
    private var mergeJob: Job? = null

    fun initObserver(owner: LifecycleOwner, area: String) {
        gameRepository.getGamesLiveByArea(area).observe(owner, Observer {
            mergeJob?.cancel()
            mergeJob = viewModelScope.launch(Dispatchers.Default) {
                val filter = gameRepository.filterAndMergeGames(it)
                val convert = filter.map { game ->
                    game.convertApp()
                }
                // A first argument of 0 with offset 0 passes the guard for any non-empty list, so
                // the first page is requested at once.
                loadAppsPage(0, convert, 0)
                GameStateCache.refreshGameStates(convert)
                // A cancelled job stops here, so a stale list never overwrites the newer one.
                if (!isActive) return@launch
                setState { copy(gameList = convert, fetchCount = 0 + PAGE_COUNT) }
            }
        })
    }

    /**
     * Loads only when page is at least the stored fetchCount, which loadAppsPage uses as the
     * offset.
     */
    fun setPage(page: Int) {
        withState {
            this.loadAppsPage(page, it.gameList, it.fetchCount)
        }
    }

    /**
     * Returns early when the first argument is below offset or offset is past the list end.
     * Otherwise endIndex is clamped to the last index: with 15 items and offset 0, endIndex 20
     * becomes 14 and slice 0..14 sends all 15. fetchCount then advances to offset + 20.
     */
    private fun loadAppsPage(fetchCount: Int, list: List<AppInfo>, offset: Int) {
        if (fetchCount < offset || list.size <= offset) {
            return
        }
        var endIndex  = offset + PAGE_COUNT
        if (list.size <= endIndex) {
            endIndex = list.size - 1
        }
        GameButtonOauthHelper.instance.request(list.slice(offset..endIndex))
        val nextFetchCount = offset + PAGE_COUNT
        setState { copy(fetchCount = nextFetchCount) }
    }

    companion object {

        private const val PAGE_COUNT = 20
    }
}
