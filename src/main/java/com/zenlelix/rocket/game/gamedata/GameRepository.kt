/*
 * Keeps the locally stored game catalogue in step with the server and with the apps installed on
 * the device. Requests go through CoroutinesRequestHandler to GameApiRepository. loadGameList
 * combines the game-list and sub-game responses, writes them to GameManager when the server marks
 * them updated, and then reconciles the user's game list against installed packages in
 * syncUserGames. updateGameList and updateGameTimes run those flows behind busy flags so that
 * overlapping refreshes are turned away, and the init block chains both after each local sync.
 * Lookup helpers merge games that share a main game, summing their counters and relabelling the
 * region.
 */
package com.zenlelix.rocket.game.gamedata

import android.os.SystemClock
import androidx.lifecycle.LiveData
import com.blankj.utilcode.util.AppUtils
import com.zenlelix.rocket.base.net.coroutines.CoroutinesRequestHandler
import com.zenlelix.rocket.base.store.MmkvStore
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameBean
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameExBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameBoard
import com.zenlelix.rocket.commonlibrary.bean.game.GameOperatorData
import com.zenlelix.rocket.commonlibrary.bean.game.GameTimeBean
import com.zenlelix.rocket.commonlibrary.bean.game.UserGameListBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.bean.user.TopWordItem
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import com.zenlelix.rocket.commonlibrary.booster.language.LanguageManager
import com.zenlelix.rocket.game.info.dao.TapTapGameBean
import com.zenlelix.rocket.game.manager.GameApiRepository
import com.zenlelix.rocket.game.manager.GameManager
import com.zenlelix.rocket.game.repository.api.GameListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

class GameRepository {
    /**
     * Guard flag for updateGameList. It is set under synchronized(this) there and cleared in both
     * onCompletion and finally, so a failed load never leaves it stuck at true.
     */
    @Volatile
    internal var isLoadingGameList = false
    private var useCache = false
    /**
     * Busy flag for updateGameTimes. It is read without a lock and set only once the flow starts,
     * so two calls made close together can both get past the check.
     */
    internal var isUpdatingGameTimes = false
    private val remoteSource: GameApiRepository by lazy { GameApiRepository() }
    internal val localSource: GameManager by lazy { GameManager() }
    /**
     * Retry count passed to most remote requests; getLocalGameInfoList and getBulletinBoard pass 0
     * instead.
     */
    private val retryCount = 2
    private val timeoutMillis = 100L
    /**
     * True when no installed package matches either a TapTap game or a booster game. syncUserGames
     * then returns without touching the saved user game list.
     */
    private var isNoGameData = false

    init {
        // Runs after every local sync. It does a full refresh (isFirst = true, so the versions
        // sent are empty), and only if that load emits does it start a game-time refresh on its
        // own IO coroutine.
        localSource.onSyncFinished = {
            GlobalScope.launch(Dispatchers.IO) {
                updateGameList(true, {
                    GlobalScope.launch(Dispatchers.IO) {
                        updateGameTimes()
                    }
                })
            }
        }
    }

    /**
     * Reconciles the stored user game list with the packages installed now. It adds newly matched
     * games, drops ones no longer matched and keeps the rest in their saved order.
     */
    internal suspend fun syncUserGames() {
        val userAppPkgs = SystemUtils.getInstalledPackageNames()

        // 已安装包名下的游戏列表（gameid）和子游戏（apkName）
        val gameList = sortAppsByPackage(userAppPkgs)
        val boosterExGames = getBoostersByPackages(userAppPkgs)
        this.isNoGameData = gameList.isEmpty() && boosterExGames.isEmpty()

        val localGameIdList = mutableListOf<Long>()
        gameList.forEach {
            localGameIdList.add(it.id?.toLong() ?: return@forEach)
        }
        localGameIdList.addAll(
            boosterExGames.mapNotNull {
                it.parentID
            }
        )

        // If the booster cache is empty or nothing matched, the stored list is left as it is
        // instead of being emptied.
        if (localSource.isBoosterGameCacheEmpty() || isNoGameData) {
            // no update
            return
        }

        // 包名不属于任何加速游戏的本地 TapTap 游戏
        val existChildPackageNames = boosterExGames.mapNotNull {
            it.packageName
        }
        // Only TapTap games whose package no booster game claims are kept, so an app matched by
        // both appears once, as the booster game.
        val localChildGames = gameList.filter {
            !existChildPackageNames.contains(it.package_name)
        }
        val userGameList = mutableListOf<Long>()
        userGameList.addAll(
            boosterExGames.map {
                it.gameId
            }
        )
        // TapTap 游戏 id 加上 100000000 以区分加速游戏 id
        userGameList.addAll(
            localChildGames.mapNotNull {
                it.id
            }.map {
                // Example: TapTap id 42 becomes 100000042. The same offset lets the branch below
                // and getGameById tell the two kinds of id apart.
                100000000L + it
            }
        )

        // 更新用户游戏列表
        val origin = localSource.loadUserGameList()
        val origIdList = origin.map { it.gameId }
        // Example: stored [5, 100000042] and current [5, 7] give fromId [7] and delId [100000042].
        val fromId = userGameList.filter { !origIdList.contains(it) }
        val delId = origIdList.filter { !userGameList.contains(it) }
        if (fromId.isNotEmpty() || delId.isNotEmpty()) {
            // Remaining entries keep their saved order; new entries are added around them below.
            val result = origin.filter { !delId.contains(it.gameId) }.toMutableList()
            fromId.forEach { id ->
                if (id > 100000000) {
                    // tap game
                    val t = id - 100000000
                    // If no TapTap game has the decoded id, nothing is saved or added for it.
                    localChildGames.firstOrNull { it.id == t.toInt() }
                        ?.also { tapGameBean ->
                            localSource.saveTapTapGame(tapGameBean)
                            UserGameListBean(id, t, tapGameBean.package_name ?: "", true).also {
                                result.add(it)
                            }
                        }
                    return@forEach
                }
                // booster game
                localSource.getBoosterGame(id)?.also {
                    UserGameListBean(it.gameId, it.taptapID, it.packageName ?: "", false).also { bean ->
                        result.add(0, bean)
                    }
                }
            }
            // The list is written only when something was added or removed.
            localSource.saveUserGameList(result)
        }
    }

    /**
     * combine emits again whenever either request flow emits, pairing it with the latest value of
     * the other. It saves each part only when its update flag is true, runs syncUserGames, and
     * returns the games from the response rather than from the database, or an empty list when the
     * response has none.
     */
    suspend fun loadGameList(isFirst: Boolean): Flow<List<BoosterGameBean>> {
        val language = LanguageManager.getSimplifiedLanguageTag()
        // 同时更新游戏列表和子游戏信息
        val gameListFlow = fetchBoosterGameList(isFirst)
        val gameExFlow = fetchBoosterGameEx(isFirst)
        return combine(gameListFlow, gameExFlow) { games, gameExes ->
            // 1: 有数据更新
            if (games.update == true) {
                // The last argument is true only when the current language tag equals the EnUs
                // tag.
                saveBoosterGames(games.games, games.version, language == LanguageManager.LanguageTag.EnUs.tag)
            }
            if (gameExes.update == true) {
                saveBoosterGameEx(gameExes.games, gameExes.version)
            }
            syncUserGames()
            games.games ?: emptyList()
        }
    }

    fun getUserGameList(): List<UserGameListBean> {
        return localSource.loadUserGameList()
    }

    internal suspend fun fetchBoosterGameList(isFirst: Boolean): Flow<GameListResponse<BoosterGameBean>> {
        val language = LanguageManager.getSimplifiedLanguageTag()
        // 语言未变时才按缓存版本增量请求
        val fv = if (!isFirst && AppPreferences.apiLanguage == language) localSource.getGameListCacheVersion() else ""
        return CoroutinesRequestHandler.commRequest({
            remoteSource.fetchBoosterGames(fv)
        }, retryCount, useCache, timeoutMillis)
    }

    internal suspend fun fetchBoosterGameEx(isFirst: Boolean): Flow<GameListResponse<BoosterGameExBean>> {
        // Unlike the game list, the sub-game version ignores any language change.
        val fv = if (isFirst) "" else localSource.getGameExCacheVersion()
        return CoroutinesRequestHandler.commRequest({
            remoteSource.fetchBoosterGameExes(fv)
        }, retryCount, useCache, timeoutMillis)
    }

    fun getBoostersByPackages(userAppPkgs: List<String>): List<BoosterGameBean> {
        // Results are ordered by ascending gameId, which sets the order in which new booster games
        // are handled in syncUserGames.
        return localSource.getBoosterGamesByPackages(userAppPkgs).sortedBy { it.gameId }
    }

    private fun sortAppsByPackage(userAppPkgs: List<String>): List<TapTapGameBean> {
        return localSource.getTapTapGamesByPackages(userAppPkgs).sortedBy { it.id }
    }

    internal suspend fun saveBoosterGames(
        gameList: List<BoosterGameBean>?,
        version: String?,
        isEnglish: Boolean,
    ) {
        // A null version is stored as an empty string, so the next request fetches the full list.
        localSource.setGameListCacheVersion(version ?: "")
        localSource.saveBoosterGames(gameList ?: emptyList(), isEnglish)
    }

    internal suspend fun saveBoosterGameEx(list: List<BoosterGameExBean>?, version: String?) {
        localSource.setGameExCacheVersion(version ?: "")
        localSource.saveBoosterGameEx(list ?: emptyList())
    }

    fun getGameCountLive(): LiveData<Int> = localSource.getBoosterGameCount()

    fun getGamesLiveByArea(areaName: String): LiveData<List<GameBean>> = localSource.getGamesByArea(areaName)

    suspend fun getGameTimeList(): Flow<List<GameTimeBean>?> {
        // The raw request flow is wrapped together with a reference to this repository.
        return GameTimeListFlow(CoroutinesRequestHandler.commRequest({
            remoteSource.fetchGameLifeList()
        }, retryCount, useCache, timeoutMillis), this)
    }

    suspend fun getLatestAddedGames(): Flow<List<Long>?> {
        return LatestAddedFlow(CoroutinesRequestHandler.commRequest({
            remoteSource.fetchNewAddedGames()
        }, retryCount, useCache, timeoutMillis))
    }

    suspend fun getLocalGameInfoList(localGameIds: List<String>): Flow<GameOperatorData> {
        // A retry count of 0 is passed here, unlike the calls that use retryCount.
        return CoroutinesRequestHandler.commRequest({
            remoteSource.fetchOperatorData(localGameIds)
        }, 0, useCache, timeoutMillis)
    }

    /**
     * Builds a display list in which sub-games and regional servers of a locally known game
     * collapse into one entry for the main game. Games unknown locally pass through unchanged.
     */
    suspend fun filterAndMergeGames(gameList: List<GameBean>): List<GameBean> {
        SystemClock.elapsedRealtime()
        // 过滤子游戏 - 主游戏，地区服 - 主游戏
        val filterList = mutableListOf<GameBean>()

        val localGames = localSource.getAllGames()
        // 本地游戏的主游戏 id
        val parentSet = HashSet<Long>()
        // Collects the parent ids of local games, so that a main game with local children counts
        // as local even when it is not stored itself.
        localGames.forEach {
            val parentId = it.parentID ?: return@forEach
            parentSet.add(parentId)
        }
        val localIdSet = mutableListOf<Long>()
        localGames.forEach {
            localIdSet.add(it.gameId)
        }
        gameList.forEach { game ->
            if (game.parentID != null && getGameById(game.parentID ?: 0L) == null) {
                // 不存在主游戏的子游戏跳过
                return@forEach
            }
            // 防止同名游戏还有重复的问题
            if (filterList.firstOrNull { it.gameId == game.gameId || it.gameId == game.parentID } != null) {
                return@forEach
            }

            if (game.gameId !in localIdSet && game.gameId !in parentSet) {
                // 不存在于本地游戏，直接加入列表
                filterList.add(game)
                return@forEach
            }
            // 本地已有的游戏，按主游戏 id 取同组游戏
            val id = game.parentID ?: game.gameId
            val items = getGamesByListId(id)
            if (items != null && items.size > 1) {
                // 多个相同加速游戏，合并加速时长
                val item = items.find { it.parentID == null || it.parentID == 0L }
                if (item == null) {
                    filterList.add(game)
                    return@forEach
                }
                // This changes the returned object directly. Example: members with 10, 20 and 5
                // give accelerateTimes 35, and likeCount is summed the same way.
                item.accelerateTimes = items.sumOf { it.accelerateTimes }
                item.likeCount = items.sumOf { it.likeCount }
                val language = LanguageManager.getSimplifiedLanguageTag()
                item.region = (
                    when (language) {
                        LanguageManager.LanguageTag.ZhHans.tag -> "国际服"
                        LanguageManager.LanguageTag.ZhHant.tag -> "國際服"
                        else -> "Global"
                    }
                )
                filterList.add(item)
            } else {
                filterList.add(game)
            }
        }
        return filterList
    }

    suspend fun getBulletinBoard(): Flow<GameBoard?> {
        return CoroutinesRequestHandler.commRequest({
            remoteSource.fetchGameBoard()
        }, 0, useCache, timeoutMillis)
    }

    suspend fun updateGameList(isFirst: Boolean = false, onSuccess: (() -> Unit)? = null, onFinish: (() -> Unit)? = null, onError: ((Throwable) -> Unit)? = null) {
        // The check and the set happen in one locked step, so only one caller can move the flag
        // from false to true.
        val busy = synchronized(this) {
            if (isLoadingGameList) {
                true
            } else {
                isLoadingGameList = true
                false
            }
        }
        if (busy) {
            // A refused call reports a Throwable whose message is "isLoadingGameList" and does not
            // call onSuccess or onFinish.
            onError?.invoke(Throwable("isLoadingGameList"))
            return
        }
        try {
            loadGameList(isFirst)
                .onStart { isLoadingGameList = true }
                .catch { onError?.invoke(it) }
                .onCompletion { isLoadingGameList = false }
                .collect {
                    // Both callbacks run on every emission. Because combine can emit more than
                    // once, they may run several times for one update.
                    onSuccess?.invoke()
                    onFinish?.invoke()
                }
        } finally {
            isLoadingGameList = false
        }
    }

    suspend fun updateGameTimes(onSuccess: (() -> Unit)? = null, onError: ((Throwable?) -> Unit)? = null) {
        // A call made while another is running returns at once, without calling either callback.
        if (isUpdatingGameTimes) {
            return
        }
        getGameTimeList()
            .onStart { isUpdatingGameTimes = true }
            .catch { onError?.invoke(it) }
            .onCompletion { isUpdatingGameTimes = false }
            .collect {
                onSuccess?.invoke()
            }
    }

    suspend fun getTopWordList(): Flow<TopWordItem?> {
        return TopWordItemFlow(CoroutinesRequestHandler.commRequest({
            remoteSource.fetchTopWords()
        }, retryCount, useCache, timeoutMillis))
    }

    suspend fun removeGame(gameId: Long) {
        localSource.touchBoosterGame(gameId)
    }

    fun saveGame(game: GameBean) {
        localSource.saveGame(game)
    }

    // 查找
    fun getGameById(gameId: Long) = if (gameId > 100000000L) localSource.getGameById(gameId) else localSource.getGameDetail(gameId)

    fun getGamesByIds(ids: List<Long>) = localSource.getGamesByIds(ids)

    fun getGamesByListId(listId: Long) = localSource.getGamesByGroupId(listId)

    fun findByPackage(packageName: String) = localSource.getTapTapGamesByPackage(packageName)

    fun getGamesByPackageName(packageName: String): List<GameBean> {
        return localSource.searchGamesByPackage(packageName)
    }

    /**
     * Returns null for a null package or when nothing matches, and returns the single match as it
     * is. With several matches it merges them into the last one whose parentID is null, or returns
     * the last match unmerged if every match has a parent. Unlike filterAndMergeGames, a parentID
     * of 0 does not count as a main game here.
     */
    fun getGameByPackage(packageName: String?): GameBean? {
        if (packageName == null) {
            return null
        }
        val games = getGamesByPackageName(packageName)
        if (games.isEmpty()) {
            return null
        }
        if (games.size == 1) {
            return games.last()
        }
        // 本地有多个游戏，合并游戏加速时长
        val gameBean = games.findLast { it.parentID == null } ?: return games.last()
        // Example: two matches with 4 and 6 accelerateTimes give 10 on the returned bean.
        gameBean.accelerateTimes = games.sumOf { it.accelerateTimes }
        gameBean.likeCount = games.sumOf { it.likeCount }
        val language = LanguageManager.getSimplifiedLanguageTag()
        gameBean.region = (
            when (language) {
                LanguageManager.LanguageTag.ZhHans.tag -> "国际服"
                LanguageManager.LanguageTag.ZhHant.tag -> "國際服"
                else -> "Global"
            }
        )
        return gameBean
    }

    /**
     * Runs its body once per app version name. A mismatch with the saved name stores the new one,
     * resets the list version so the next fetch is full, and clears the booster cache on an IO
     * coroutine.
     */
    fun cleanOldData() {
        // 每个版本更新清理一次
        val version = MmkvStore.defaultMmkv.decodeString("CACHE_GAME_APP_VERSION")
        val aVersion = AppUtils.getAppVersionName()
        if (version != aVersion) {
            MmkvStore.defaultMmkv.putString("CACHE_GAME_APP_VERSION", aVersion)
            // 清除数据库
            localSource.setGameListCacheVersion("")
            GlobalScope.launch(Dispatchers.IO) {
                localSource.clearBoosterGameCache()
            }
        }
    }

    private suspend fun createWithResponses(
        gameResponse: GameListResponse<BoosterGameBean>?,
        boosterExResponse: GameListResponse<BoosterGameExBean>?,
        language: String
    ): List<BoosterGameBean>? {
        if (boosterExResponse?.update == true) {
            saveBoosterGameEx(boosterExResponse.games, boosterExResponse.version)
        }
        if (gameResponse?.update == true) {
            // A changed API language forces the stored game list to be replaced
            val isLanguageChange = AppPreferences.apiLanguage != language
            AppPreferences.apiLanguage = language

            saveBoosterGames(gameResponse.games, gameResponse.version, isLanguageChange)
        }
        syncUserGames()
        return localSource.fetchBoosterGames()
    }

    private fun onUpdateGameListStart() {
        isUpdatingGameTimes = true
    }

    private fun handleUpdateError(error: Throwable?, callback: ((Throwable?) -> Unit)?) {
        error?.printStackTrace()
        callback?.invoke(error)
    }

    inner class GameListCollector(
        private val startCallback: (() -> Unit)?,
        private val finishCallback: (() -> Unit)?
    ) : FlowCollector<List<BoosterGameBean>> {

        /**
         * startCallback runs on every emitted list; finishCallback runs only while useCache is
         * true.
         */
        override suspend fun emit(value: List<BoosterGameBean>) {
            startCallback?.invoke()
            if (useCache) {
                finishCallback?.invoke()
            }
        }
    }

    companion object
}
