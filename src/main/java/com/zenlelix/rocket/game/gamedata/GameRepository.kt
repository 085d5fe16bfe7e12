package com.zenlelix.rocket.game.gamedata

import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameBean
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameExBean
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.game.gamedata.GameListStore
import com.zenlelix.rocket.game.repository.api.GameListResponse
import kotlinx.coroutines.flow.FlowCollector

class GameRepository {

    private suspend fun createWithResponses(
        gameResponse: GameListResponse<BoosterGameBean>?,
        boosterExResponse: GameListResponse<BoosterGameExBean>?,
        language: String
    ): List<BoosterGameBean>? {
        if (boosterExResponse?.success == true) {
            saveBoosterGameEx(boosterExResponse.list, boosterExResponse.version)
        }
        if (gameResponse?.success == true) {
            // A changed API language forces the stored game list to be replaced
            val isLanguageChange = AppPreferences.apiLanguage != language
            // The comparison above must read the stored language before this overwrite, or a
            // language change would never be detected.
            AppPreferences.apiLanguage = language

            saveBoosterGames(gameResponse.list, gameResponse.version, isLanguageChange)
        }
        // Runs even when both responses are null or unsuccessful, so the returned list then comes
        // from previously stored data.
        syncGameData()
        return gameManager.fetchBoosterGames()
    }

    private fun onUpdateGameListStart() {
        isUpdatingGameTimes = true
    }

    /**
     * A null error is still passed to the callback.
     */
    private fun handleUpdateError(error: Throwable?, callback: ((Throwable?) -> Unit)?) {
        error?.printStackTrace()
        callback?.invoke(error)
    }

    inner class GameListCollector(
        private val startCallback: (() -> Unit)?,
        private val finishCallback: (() -> Unit)?
    ) : FlowCollector<List<BoosterGameBean>> {

        override suspend fun emit(value: List<BoosterGameBean>) {
            startCallback?.invoke()
            // Start fires on every emission, but finish fires only when useCache is set.
            if (useCache) {
                finishCallback?.invoke()
            }
        }
    }
}
