/*
 * Keeps one LiveData of booster-button state per package name, plus GameOperator objects keyed by
 * game id. Screens get a LiveData from getLiveData, even before any data exists;
 * refreshGameStates, run off the main thread, looks each app up in GameRepository and posts the
 * built state into those LiveData. Both maps are concurrent because worker-thread refreshes and
 * main-thread readers share them.
 */
package com.zenlelix.rocket.commonlibrary.booster

import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData

import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameOperator
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.game.gamedata.GameRepository

import org.kodein.di.generic.instance

import java.util.concurrent.ConcurrentHashMap

object GameStateCache {
    // 状态 LiveData
    private val cacheMap = ConcurrentHashMap<String, MutableLiveData<BoosterButtonData>>()

    // 按 gameId 缓存的 GameOperator
    private val operatorMap = ConcurrentHashMap<String, GameOperator>()
    private val gameRepository by BaseApplication.instance.kodein.instance<GameRepository>()

    /**
     * If two threads miss at once, putIfAbsent hands both the winner's instance, so a package
     * always maps to one LiveData.
     */
    fun getLiveData(mPkg: String): MutableLiveData<BoosterButtonData> {
        var liveData = cacheMap[mPkg]
        if (liveData == null) {
            liveData = MutableLiveData()
            liveData = cacheMap.putIfAbsent(mPkg, liveData) ?: liveData
        }
        return liveData
    }

    fun getAllGameStates(): List<GameBean?> {
        return cacheMap.values.map { it.value?.parentGame }
    }

    fun getOperator(gameId: String): GameOperator? {
        return operatorMap[gameId]
    }

    fun clearOperators() {
        operatorMap.clear()
    }

    fun putOperator(gameId: String, gameOperatorData: GameOperator) {
        operatorMap[gameId] = gameOperatorData
    }

    @WorkerThread
    fun refreshGameStates(appList: List<AppInfo>) {
        appList.forEach { appInfo ->
            val packageName = appInfo.identifier
            if (!packageName.isNullOrEmpty()) {
                val matchedGameCenterData: GameBean? = gameRepository.getGameByPackage(packageName)
                if (matchedGameCenterData == null) {
                    // Clears the game on an existing entry but never creates an entry for a
                    // package nobody has asked about.
                    cacheMap[packageName]?.postValue(BoosterButtonData(parentGame = null, gameIsMutiArea = false, gameSelectedAreaText = null))
                } else {
                    var isMultiRegion = false
                    val gamesByPackageName = gameRepository.getGamesByPackageName(packageName)
                    if (gamesByPackageName.isNotEmpty()) {
                        isMultiRegion = gamesByPackageName.size > 1
                    }
                    // The region choice is stored under the parent id, else the game's own id, so
                    // regional variants share one setting; a stored 0 means no choice and leaves
                    // region null.
                    val pid = matchedGameCenterData.parentID
                        ?: matchedGameCenterData.gameId
                    // 判断用户是否设置了版本
                    val gameId = AppPreferences.getRegionValue(pid)

                    // 记录游戏版本
                    val region =
                        if (gameId != 0L) gameRepository.getGameById(gameId)?.region else null
                    val newData = BoosterButtonData(
                        matchedGameCenterData,
                        gamesByPackageName,
                        isMultiRegion,
                        region
                    )
                    // Null means a fresh LiveData already holding newData was inserted; otherwise
                    // post only when the value differs by equals, sparing observers a redundant
                    // update.
                    val liveData = cacheMap.putIfAbsent(packageName, MutableLiveData(newData))
                    if (liveData == null) {
                    } else {
                        if (liveData.value != newData) {
                            liveData.postValue(newData)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the value as it is now; postValue delivers later on the main thread, so right after a
     * refresh this can still be stale.
     */
    fun getGameState(mPkg: String?): BoosterButtonData? {
        if (mPkg == null) {
            return null
        }
        return cacheMap[mPkg]?.value
    }

    /**
     * The list helpers callers reach as GameStateCache.ListUtils.
     */
    object ListUtils {
        /**
         * Moves the apps that have a booster game ahead of the rest; each part keeps its order.
         */
        fun sort(list: MutableList<AppInfo>) {
            list.sortBy { gameRepository.getGameByPackage(it.identifier) == null }
        }

        /**
         * Runs the repository lookups on the caller's thread, so keep it off the main thread.
         */
        fun checkGameStateWithList(list: List<AppInfo>) = refreshGameStates(list)
    }
}
