/*
 * Supplies the paged list of installed games shown by MyGameFragment, which is held only through a
 * weak reference, so every call to it is skipped once it is gone. On the first page, transformFlow
 * merges the server page with local app, game and play-time flows into one cachedList.
 * postTapResult then refreshes GameStateCache and loads operator data for owned games in blocks
 * before passing the result on. observeData must be called to register the forever observers and
 * booster listener that onCleared removes; between those calls, live-data events hide, refresh or
 * recheck items in the fragment's current list.
 */
package com.zenlelix.rocket.moudle.mygame.viewmodle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope

import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.app.NestedAppInfoParser
import com.zenlelix.rocket.commonlibrary.bean.game.GameOperator
import com.zenlelix.rocket.commonlibrary.bean.game.GameOperatorData
import com.zenlelix.rocket.commonlibrary.booster.BoosterLogListener
import com.zenlelix.rocket.commonlibrary.booster.GameStateCache
import com.zenlelix.rocket.commonlibrary.config.MarketConfig
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.GameInstallNotifier
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.net.list.params.PageParams
import com.zenlelix.rocket.commonlibrary.net.list.utils.ListUtils
import com.zenlelix.rocket.commonlibrary.net.list.viewmodel.PageModel
import com.zenlelix.rocket.commonlibrary.oauth.GameButtonOauthHelper
import com.zenlelix.rocket.commonlibrary.widget.gameactionbtn.gms.GmsAssistant
import com.zenlelix.rocket.game.repository.GameRepositoryV2
import com.zenlelix.rocket.moudle.mygame.MyGameFragment
import com.zenlelix.rocket.moudle.mygame.sort.AppSorter
import com.zenlelix.rocket.moudle.mygame.sort.impl.AppSorterImpl
import com.zenlelix.rocket.tap.app.AppRepository
import com.zenlelix.rocket.brirorex.BriroRex

import tap.net.api.core.TapResult

import org.kodein.di.generic.instance

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

import java.lang.ref.WeakReference

class MyGamePageModel(weakMyGame: WeakReference<MyGameFragment>) : PageModel<AppInfo, NestedAppInfoParser>() {

    private val appRepository by BaseApplication.instance.kodein.instance<AppRepository>()

    private val gameRepository by BaseApplication.instance.kodein.instance<GameRepositoryV2>()

    private val gameManager: AppSorter? = AppSorterImpl(appRepository, gameRepository)

    /**
     * Set in started and read in ended, so ended removes the last started game a second time; it
     * is never cleared.
     */
    private var boostingGameId: Long? = null

    /**
     * Holds the latest play-time refresh so that updateGameTimes can cancel it before launching a
     * new one.
     */
    private var timesJob: Job? = null

    val fragmentRef = weakMyGame

    /**
     * Never reassigned here, so both loadGameList calls in transformFlow always receive true.
     */
    private var enableCache = true

    /**
     * For a non-null package name, the empty state is rechecked only when the fragment's current
     * items exist and none has that identifier. If the fragment or its list is gone, info is null,
     * -1 == null is false, and nothing happens.
     */
    private val packageRemovedObserver = Observer<String?> {
        if (null != it) {
            val info = fragmentRef.get()?.getProgressBar()?.items as? List<AppInfo>
            if (-1 == info?.indexOfFirst { info -> info.identifier == it }) {
                fragmentRef.get()?.updateEmptyState()
            }
        }
    }

    private val boosterListener = object : BoosterLogListener {

        override fun started(gameId: Long) {
            // 记录正在加速的游戏ID
            boostingGameId = gameId
            viewModelScope.launch(Dispatchers.IO) {
                gameRepository.removeGame(gameId)
            }
        }

        // Removes the game recorded by the last started call, then refreshes play times; if
        // started never ran, only the refresh happens.
        override fun ended() {
            viewModelScope.launch(Dispatchers.IO) {
                boostingGameId?.let { gameRepository.removeGame(it) }
            }
            updateGameTimes()
        }
    }

    /**
     * Hiding is saved first, so filterList also drops this package on every later load; the item
     * is then removed from the current list.
     */
    private val appInfoObserver = Observer<AppInfo?> {
        if (null != it) {
            AppPreferences.addHideGamePackage(it.identifier)
            removeItem(it, true)
        }
    }

    private val appUpdateObserver = Observer<String?> { packageName ->
        if (null != packageName) {
            val info = fragmentRef.get()?.getProgressBar()?.items as? List<AppInfo>
            if (null != info) {
                // Finds the position of the changed package in the fragment's current items and
                // hands it, with the item at that position, to updateItem.
                val index = info.indexOfFirst { info -> info.identifier == packageName }
                val item = info.getOrNull(index)
                fragmentRef.get()?.getProgressBar()?.updateItem(index, item)
            }
        }
    }

    /**
     * Detaches the three forever observers and the booster listener added in observeData; forever
     * observers are bound to no lifecycle, so they stay attached until they are removed here.
     */
    override fun onCleared() {
        BriroRexState.toastText.removeObserver(packageRemovedObserver)
        BriroRexState.appInfo.removeObserver(appInfoObserver)
        BriroRexState.packageName.removeObserver(appUpdateObserver)
        BriroRex.removeGameBoosterListener(boosterListener)
        super.onCleared()
    }

    init {
        // Raises the base class's retry limit to the largest Int.
        maxRetry = Int.MAX_VALUE
    }

    /**
     * Removes items in place, in this order: hidden packages, whitelisted packages, forbidden app
     * ids, and any app matched by the GMS assistant's current value. A null set or a null list
     * leaves the list as it is.
     */
    private fun filterList(list: MutableList<AppInfo>?) {
        list?.removeAll { AppPreferences.hideGamePackages?.contains(it.identifier) == true }
        list?.removeAll { MarketConfig.whitelistPackages.contains(it.identifier) }
        list?.removeAll { AppPreferences.forbidAppIdList?.contains(it.appId) == true }
        list?.removeAll { GmsAssistant.appInfoLiveData.value?.matches(it) == true }
    }

    private fun saveAppList(list: List<AppInfo>?) {
        // 更新缓存
        GameStateCache.refreshGameStates(list.orEmpty())
    }

    override fun createPageApi(): PageParams<NestedAppInfoParser> = UserAppListRequest()

    override fun onItemsLoaded(list: List<AppInfo>?) {
        super.onItemsLoaded(list)
        // Filtering runs after super.onItemsLoaded and edits that same list instance; a list that
        // is not a MutableList casts to null and stays unfiltered.
        filterList(list as? MutableList<AppInfo>)
        list?.let { GameButtonOauthHelper.instance.request(it) }
        // 请求游戏公告
        if (0 == page) {
            fetchGameNotification()
        }
    }

    fun observeData(owner: LifecycleOwner) {
        BriroRexState.toastText.observeForever(packageRemovedObserver)
        // 应用隐藏（不显示）
        BriroRexState.appInfo.observeForever(appInfoObserver)
        // 应用信息发生变化时
        BriroRexState.packageName.observeForever(appUpdateObserver)
        // 监听加速行为
        BriroRex.addGameBoosterListener(boosterListener)
        // 监听应用安装
        GameInstallNotifier.observe(
            owner,
            {
                // A newly installed app is saved with forceSave and announced by a toast; the
                // second callback only rechecks the empty state.
                appRepository.saveAppInfo(it, null, forceSave = true)
                BriroRexState.showToast(it)
            },
            {
                fragmentRef.get()?.updateEmptyState()
            }
        )
    }

    private fun fetchGameNotification() {
        // In lite mode the board is cleared with null instead of fetched. Otherwise any error from
        // the bulletin flow is swallowed and the board keeps its content.
        if (AppPreferences.isMyGameLiteMode) {
            fragmentRef.get()?.updateNotificationBoard(null)
        } else {
            // 获取游戏公告信息。
            viewModelScope.launch(Dispatchers.Main) {
                gameRepository.getBulletinBoard().catch { }.collect {
                    fragmentRef.get()?.updateNotificationBoard(it?.items)
                }
            }
        }
    }

    private fun updateGameTimes() {
        timesJob?.cancel()
        timesJob = viewModelScope.launch(Dispatchers.IO) {
            gameRepository.updateGameTimes {
                // do nothing
            }
        }
    }

    override suspend fun transformFlow(flow: Flow<TapResult<NestedAppInfoParser>>): Flow<TapResult<NestedAppInfoParser>> {
        // Only page 0 is merged with local data. Each source catches its own errors into a value
        // so that combine never fails: page and app errors become ErrorResult, game errors an
        // empty list, time errors null. The block reruns whenever any source emits; game and time
        // values are ignored, but each source must emit once before the first result.
        if (0 != page) {
            return flow
        }
        // 异常处理
        val pageFlow = flow.catch { emit(TapResult.ErrorResult(it)) }
        // 本地应用数据
        val userAppFlow = appRepository.loadGameList(enableCache).catch { emit(TapResult.ErrorResult(it)) }
        // 游戏数据
        val gameFlow = gameRepository.loadGameList(enableCache).catch { emit(emptyList()) }
        // 游戏时长
        val timesFlow = gameRepository.getGameTimeList().catch { emit(null) }
        // 合并多个数据源
        return combine(pageFlow, userAppFlow, gameFlow, timesFlow) { pageResult, appResult, _, _ ->
            val data = (pageResult as? TapResult.SuccessResult<NestedAppInfoParser>)?.data ?: NestedAppInfoParser()
            // A failed page still yields an empty NestedAppInfoParser, so local apps can be listed
            // without server data.
            if (null == data.cachedList) {
                data.cachedList = mutableListOf()
            }
            // Unless AppPreferences.isLiteModeCached is true, any cached list from the server is
            // dropped and nextPage is emptied.
            if (!AppPreferences.isLiteModeCached) {
                data.cachedList = mutableListOf()
                data.nextPage = ""
            }
            // A non-success app result is treated as an ErrorResult and replaces the whole result,
            // even when the page itself succeeded.
            if (appResult !is TapResult.SuccessResult) {
                return@combine TapResult.ErrorResult((appResult as TapResult.ErrorResult).error)
            }
            val appList = appResult.data ?: return@combine TapResult.SuccessResult(data)
            GameButtonOauthHelper.instance.fetchGameOauthData(appList)
            val cache = data.cachedList
            if (null != cache) {
                // The new cachedList is the sorted app list followed by whatever
                // ListUtils.excludeMatched returns for those apps against the previous cache. A
                // null cast result keeps the previous cache.
                val appSortList = gameManager?.sort(appList.toMutableList()) ?: appList
                val appLeftList = ListUtils.excludeMatched(appSortList.toMutableList(), cache.toMutableList(), null, true) as? MutableList<AppInfo>
                if (null != appLeftList) {
                    appLeftList.addAll(0, appSortList)
                    data.cachedList = appLeftList
                }
            }
            return@combine TapResult.SuccessResult(data)
        }.flowOn(Dispatchers.IO)
    }

    /**
     * In lite mode, operators are cleared at once and the returned flow only saves cachedList and
     * re-emits. An error goes to the base class. Otherwise the list is saved, operators are loaded
     * for owned games, and the same tapResult is emitted.
     */
    override fun postTapResult(tapResult: TapResult<NestedAppInfoParser>): Flow<TapResult<NestedAppInfoParser>> {
        val cacheFlow = flow {
            val data = (tapResult as? TapResult.SuccessResult<NestedAppInfoParser>)?.data?.cachedList
            if (null != data) {
                saveAppList(data)
            }
            emit(tapResult)
        }.flowOn(Dispatchers.IO)
        if (AppPreferences.isMyGameLiteMode) {
            GameStateCache.clearOperators()
            return cacheFlow
        }
        if (tapResult is TapResult.ErrorResult) {
            return super.postTapResult(tapResult)
        }
        return flow {
            // A success without data or without cachedList completes the flow without emitting
            // anything.
            val data = (tapResult as? TapResult.SuccessResult<NestedAppInfoParser>)?.data ?: return@flow
            val appList = data.cachedList ?: return@flow
            // 更新缓存
            saveAppList(appList)
            // 筛选出当前拥有的游戏列表
            val currentList = GameStateCache.getAllGameStates().filter {
                // A cached game counts as owned when the package name of its first package channel
                // equals an app identifier.
                appList.any { app -> app.identifier == it?.packageChannel?.firstOrNull()?.packageName }
            }
            // 获取游戏营运信息
            val gameIdList = currentList?.mapNotNull { it?.gameId?.toString() }.orEmpty()
            if (gameIdList.isEmpty()) {
                emit(tapResult)
                return@flow
            }
            // An error in the operator fetch emits the result unchanged. Each combined emission
            // clears operators on page 0, stores each operator by game id and emits the same
            // result again.
            fetchGameInfoList(gameIdList).catch { this@flow.emit(tapResult) }.collect {
                if (0 == page) {
                    // 当页数为0的时候，移除所有的游戏缓存。
                    GameStateCache.clearOperators()
                }
                it.forEach { o -> GameStateCache.putOperator(o.gameId, o) }
                emit(tapResult)
            }
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Splits the ids into blocks of at most 100, requests one repository flow per block, and
     * combines them into one flat operator list; the caller only calls this with a non-empty list.
     */
    internal suspend fun fetchGameInfoList(gameIdList: List<String>): Flow<List<GameOperator>> {
        // 计算请求块
        val maxSize = 100
        val blockCount = gameIdList.size / maxSize + 1
        val list = mutableListOf<Flow<GameOperatorData>>()
        (0 until blockCount).forEach {
            val left = it * maxSize
            // Right clamps to the last index. For 250 ids, blockCount is 3, giving 0..99, 100..199
            // and 200..249. For 200 ids, blockCount is also 3, and the third block is 200..199, an
            // empty slice that isNotEmpty skips.
            val right = if (left + maxSize - 1 >= gameIdList.size) gameIdList.size - 1 else left + maxSize - 1
            val sublist = gameIdList.slice(left..right)
            if (sublist.isNotEmpty()) {
                list.add(gameRepository.getLocalGameInfoList(sublist))
            }
        }
        return combine(list) {
            mutableListOf<GameOperator>().apply {
                it.forEach {
                    // A block whose data or games list is null adds nothing to the result.
                    it?.games?.let { addAll(it) }
                }
            }
        }
    }
}
