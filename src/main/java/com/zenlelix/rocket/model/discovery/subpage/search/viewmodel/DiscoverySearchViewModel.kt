/*
 * Drives the discovery search page state: it tracks the input text, keeps a most-recent-first
 * keyword history mirrored into AppPreferences, loads top words and builds the newly added games
 * list. Search actions go through selectSearchItem, which reports the search to analytics and then
 * puts the current input at the front of the history via saveHistory or addToHistory.
 * observeSearchResults chains a repository flow of game ids into a LiveData observed on the main
 * thread. Each LiveData emission starts a background merge tracked by mergeJob. Every state change
 * is a copy passed to setState on the SearchPageState held by BaseViewModel.
 */
package com.zenlelix.rocket.model.discovery.subpage.search.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.mvvm.BaseViewModel
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.bean.user.SendFeedbackMsg
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.booster.StringResHelper
import com.zenlelix.rocket.commonlibrary.booster.ToastHelper
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.oauth.GameButtonOauthHelper
import com.zenlelix.rocket.download.app.convertApp
import com.zenlelix.rocket.game.gamedata.GameRepository
import com.zenlelix.rocket.model.discovery.R
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsCenter
import com.zenlelix.rocket.statisticslog.oldapi.AnalyticsSearchReq
import com.zenlelix.rocket.user.login.UserAboutRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.kodein.di.Instance
import org.kodein.di.TT
import org.kodein.di.TypeReference

class DiscoverySearchViewModel(
    initial: SearchPageState = SearchPageState()
) : BaseViewModel<SearchPageState>(initial) {

    /**
     * Both repositories are obtained from the application's Kodein container by property
     * delegation, keyed by their generic type with no tag.
     */
    private val gameRepository: GameRepository by BaseApplication.instance.kodein.Instance(TT(object : TypeReference<GameRepository>() {}), null)
    private val userAboutRepository: UserAboutRepository by BaseApplication.instance.kodein.Instance(TT(object : TypeReference<UserAboutRepository>() {}), null)
    /**
     * Holds the latest merge started by the games observer; a newer emission cancels it so only
     * the newest list is published.
     */
    private var mergeJob: Job? = null

    /**
     * Clears both the persisted keywords and the history tags in state.
     */
    fun clearSearchHistory() {
        saveHistory(listOf())
        setState { copy(historyTags = listOf()) }
    }

    /**
     * Reruns the history step for the current input with no game id, so analytics receives 0 as
     * the game.
     */
    fun retrySearch() = selectSearchItem(null)

    fun reloadSearch() = selectSearchItem(null)

    fun refreshSearch() = selectSearchItem(null)

    /**
     * Only reorders: a keyword already in the history moves to the front, e.g. [a, b, c] with b
     * gives [b, a, c]; text not in the list leaves it unchanged.
     */
    private fun addToHistory(text: String) = withState {
        if (it.historyTags?.contains(text) == true) {
            saveHistory(listOf(text) + (it.historyTags - text))
        }
    }

    fun loadTopWords() {
        viewModelScope.launch(Dispatchers.IO) {
            // Errors are swallowed, so topWord keeps its previous value; each emitted value
            // replaces it.
            gameRepository.getTopWordList()
                .catch {
                    // failures are ignored
                }
                .collect {
                    setState { copy(topWord = it) }
                }
        }
    }


    private fun reportSearch(text: String, gameId: Long?) {
        // A missing game id is sent as 0L.
        AnalyticsCenter.search(
            AnalyticsSearchReq(
                text = text,
                gameID = gameId ?: 0L,
            )
        )
    }

    /**
     * Typing updates the input and reorders a matching existing keyword, but never adds a new one;
     * adding happens only in selectSearchItem.
     */
    fun onSearchTextChanged(text: String) {
        updateSearchText(text)
        addToHistory(text)
    }

    fun sendMissingGameFeedback(desc: String) {
        // Runs in a standalone scope rather than viewModelScope, so the request is not cancelled
        // when the ViewModel is cleared; toasts are posted back on the main dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            this@DiscoverySearchViewModel.userAboutRepository.feedbackMsg(SendFeedbackMsg(StringResHelper.getFormattedString(R.string.feedbackPageIssueTypeMissingGame), desc))
                .catch {
                    launch(Dispatchers.Main) {
                        ToastHelper.showShortToast(StringResHelper.getFormattedString(R.string.send_failed))
                    }
                }
                .collect {
                    launch(Dispatchers.Main) {
                        ToastHelper.showShortToast(StringResHelper.getFormattedString(R.string.send_success))
                    }
                }
        }
    }

    fun observeSearchResults(lifecycleOwner: LifecycleOwner) {
        viewModelScope.launch(Dispatchers.IO) {
            gameRepository.getLatestAddedGames()
                .catch {
                    // On failure or a null id list, the page falls back to the stored history and
                    // stops the loading indicator.
                    setState { copy(historyTags = AppPreferences.searchHistoryKeywords, isShowLoading = false) }
                }
                .collect { gameIdList ->
                    if (gameIdList == null) {
                        setState { copy(historyTags = AppPreferences.searchHistoryKeywords, isShowLoading = false) }
                        return@collect
                    }
                    val gamesLiveData : LiveData<List<GameBean>> = gameRepository.getGamesByIds(gameIdList)
                    // LiveData.observe must be called on the main thread, hence the switch away
                    // from IO.
                    launch(Dispatchers.Main) {
                        gamesLiveData.observe(lifecycleOwner, Observer { newAddedList ->
                            mergeJob?.cancel()
                            // Each emission runs filtering, conversion, OAuth requests and the
                            // game-state refresh off the main thread.
                            mergeJob = viewModelScope.launch(Dispatchers.IO) {
                                val mergedList = gameRepository.filterAndMergeGames(newAddedList)
                                val newAddedGames = mergedList.map { it.convertApp() }
                                GameButtonOauthHelper.instance.request(newAddedGames)
                                GameStateCache.refreshGameStates(newAddedGames)
                                // A cancel from a newer emission may arrive while the work above
                                // runs; this check keeps a superseded merge from publishing its
                                // list.
                                if (!isActive) return@launch
                                setState { copy(historyTags = AppPreferences.searchHistoryKeywords, newAddedGames = newAddedGames, isShowLoading = false) }
                            }
                        })
                    }
                }
        }
    }

    fun updateSearchText(text : String) = withState {
        // Skips setState when the text is unchanged.
        if (text == it.inputText) return@withState
        setState {
            copy(inputText = text)
        }
    }

    fun onGameClicked(bean: GameBean?) = selectSearchItem(bean?.gameId)

    private fun selectSearchItem(gameId : Long?) = withState {
        // Reporting happens before validation, so blank input is still sent to analytics.
        reportSearch(it.inputText, gameId)
        // A null input throws here instead of being ignored.
        val inputText = it.inputText ?: throw NullPointerException("null cannot be cast to non-null type kotlin.CharSequence")

        // Whitespace-only input is not stored; non-blank input is stored untrimmed.
        if (inputText.trim().isBlank()) {
            return@withState
        }
        if (it.historyTags.isNullOrEmpty()) {
            saveHistory(listOf(inputText))
        } else {
            if (!it.historyTags.contains(inputText)) {
                // A new keyword goes to the front, e.g. [x, y] with z gives [z, x, y].
                saveHistory(listOf(inputText) + it.historyTags)
            } else {
                // 已有关键字，刷新排序
                addToHistory(inputText)
            }
        }
    }

    /**
     * Updates state first, then persists the same list to AppPreferences, which
     * observeSearchResults reads back into historyTags.
     */
    private fun saveHistory(list: List<String>) {
        setState { copy(historyTags = list) }
        AppPreferences.searchHistoryKeywords = list
    }
}
