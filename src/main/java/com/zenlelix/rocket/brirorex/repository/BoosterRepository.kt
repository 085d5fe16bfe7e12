/*
 * Singleton facade that sends booster work to three lazily built data sources: a key-value cache
 * for settings, a local store for the game list and game-to-node bindings, and a remote source for
 * network calls. Game-list reads pick the local or remote path from the cached list version and
 * the gameListUpdate flag. The updating flag stops a second refresh from starting through
 * updateGameList. Settings are saved as strings and parsed back with defaults. Several lookups
 * collect a flow into a result-or-error pair.
 */
package com.zenlelix.rocket.brirorex.repository

import androidx.lifecycle.Transformations
import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.bean.BoosterGame
import com.zenlelix.rocket.brirorex.bean.BoosterRegion
import com.zenlelix.rocket.brirorex.config.BoosterMode
import com.zenlelix.rocket.brirorex.repository.api.BoosterStatusReportReqBean
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import com.zenlelix.rocket.brirorex.repository.datasource.BoosterCacheDataSource
import com.zenlelix.rocket.brirorex.repository.datasource.BoosterLocalDataSource
import com.zenlelix.rocket.brirorex.repository.datasource.BoosterRemoteDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

object BoosterRepository {

    /**
     * Each source is created on first access, so touching one setting does not build the remote
     * source.
     */
    internal val cacheDataSource: BoosterCacheDataSource by lazy { BoosterCacheDataSource() }
    internal val localDataSource: BoosterLocalDataSource by lazy { BoosterLocalDataSource() }
    internal val remoteDataSource: BoosterRemoteDataSource by lazy { BoosterRemoteDataSource() }

    /**
     * When true, getGameList reads through the local update block instead of the network, and
     * updateGameList skips unless ignorePk is set.
     */
    internal var gameListUpdate = false
    /**
     * Set to true by updateGameList and getGameList. While it is true, updateGameList returns at
     * once.
     */
    internal var updating = false

    /**
     * 添加游戏时长
     */
    suspend fun addGameTime(time: Long, gameId: Int, token: String) = remoteDataSource.addGameTime(time, gameId, token)

    /**
     * 加速授权
     */
    suspend fun boosterAuth(
        coreCode: Long,
        authCode: String,
        nodes: List<String>
    ) = remoteDataSource.boosterAuth(coreCode, authCode, nodes).boosterAuthMap()

    /**
     * 开启加速
     */
    suspend fun boosterStart(coreCode: Long, nodeId: String) = remoteDataSource.boosterStart(coreCode, nodeId).boosterStartMap()

    /**
     * 加速状态上报
     */
    suspend fun boosterStatusReport(
        gameId: Long,
        status: BoosterStatusReportReqBean.BoosterStatus,
        error: String? = null,
        errorData: String? = null,
        node: String? = null
    ) = remoteDataSource.boosterStatusReport(gameId, status, error, errorData, node)

    /**
     * 下载文件
     */
    suspend fun downloadFile(address: String, filePath: String) = remoteDataSource.downloadFile(address, filePath)

    /**
     * 通用
     */

    fun clearCacheData() {
        // Goes to the local data source, not to the key-value cache that holds the settings below.
        localDataSource.clearCacheData()
    }

    /**
     * 获取加速器ip的地址信息
     */
    suspend fun getIpLoc() = remoteDataSource.getIpLoc()

    /**
     * 获取区服列表
     */
    suspend fun getRegionList(gameId: Long) = remoteDataSource.getRegionList(BriroRex.config?.apiLanguage ?: "", gameId).getRegionListMap()

    /**
     * 用户授权
     */
    suspend fun userOauth(token: String) = remoteDataSource.userOauth(token)

    /**
     * 游戏列表管理
     */

    /**
     * 更新游戏列表
     */
    fun updateGameList(
        coroutineScope: CoroutineScope = GlobalScope,
        success: ((List<BoosterGameBean>) -> Unit)? = null,
        error: ((Throwable) -> Unit)? = null,
        ignorePk: Boolean = false
    ) {
        // The updating check comes first, so ignorePk cannot force a refresh while one is running.
        if (updating) return
        if (gameListUpdate && !ignorePk) return
        // Set before launch, so a call made before the coroutine starts is rejected too.
        updating = true
        // Runs on the Main dispatcher. The success and error callbacks go to updateGameListBlock.
        coroutineScope.launch(Dispatchers.Main) {
            updateGameListBlock(error, success)
        }
    }

    suspend fun loadGameList() = localDataSource.getGameListVersion().let {
        // A stored version counts only if the local table has rows. For example, a stored version
        // "12" with zero cached games becomes "", which forces a full remote fetch.
        val version = when {
            localDataSource.getCacheGameListCount() == 0 -> ""
            else -> it ?: ""
        }

        // 无缓存版本时从服务器拉取
        if (version.isEmpty()) {
            // Passes update=false. Load errors are handled by loadGameListCatch before mapping.
            remoteDataSource.getGameList(BriroRex.config?.apiLanguage ?: "", version, false)
                .loadGameListCatch()
                .loadGameListMap()
                .flowOn(Dispatchers.IO)
        } else flow(getGameListUpdateBlock()).flowOn(Dispatchers.IO)
    }

    /**
     * 获取游戏列表
     */
    suspend fun getGameList(
        update: Boolean = true
    ) = if (gameListUpdate) flow(getGameListUpdateBlock()).flowOn(Dispatchers.IO) else localDataSource.getGameListVersion().let {
        // Uses the same version rule as loadGameList: an empty local table means an empty version.
        val version = when {
            localDataSource.getCacheGameListCount() == 0 -> ""
            else -> it ?: ""
        }
        // Marks a refresh as in progress, so a later updateGameList call is ignored.
        updating = true
        // The caller's update flag goes to the remote request with the derived version.
        remoteDataSource.getGameList(BriroRex.config?.apiLanguage ?: "", version, update).getGameListMap().flowOn(Dispatchers.IO)
    }

    /**
     * 获取游戏列表根据包名
     */
    suspend fun getGameByPackageName(pkg: String) = getGameList().getGameByPackageNameMap(pkg)

    /**
     * 获取游戏列表根据包名
     */
    suspend fun getGamesByPackageName(pkg: String): Pair<List<BoosterGameBean>?, Throwable?> {
        // Stays null to null if the flow ends without emitting. Each emission replaces the result,
        // so the last value wins.
        var result: Pair<List<BoosterGameBean>?, Throwable?> = null to null
        getGameList().getGamesByPackageNameMap(pkg)
            .flowOn(Dispatchers.IO)
            .catch { result = null to it }
            .collect { result = it to null }
        return result
    }

    /**
     * 获取多个游戏列表根据包名
     */
    suspend fun getSupportGames(pkg: List<String>): Pair<List<BoosterGameBean>?, Throwable?> {
        // Same collection pattern as getGamesByPackageName, but it matches a list of package
        // names.
        var result: Pair<List<BoosterGameBean>?, Throwable?> = null to null
        getGameList().getSupportGamesMap(pkg)
            .flowOn(Dispatchers.IO)
            .catch { result = null to it }
            .collect { result = it to null }
        return result
    }

    /**
     * 获取游戏信息根据游戏id
     */
    suspend fun getGameById(id: Long) = localDataSource.getGameById(id)?.let {
        // A local hit is wrapped in a one-item flow. A miss falls back to searching the full game
        // list.
        flow { emit(it) }
    } ?: getGameList().getGameByIdMap(id)

    /**
     * 关联游戏包名和区服
     */
    fun setGameNode(gameId: Long, nodeName: String) {
        localDataSource.setGameNode(gameId, nodeName)
    }

    /**
     * 获取游戏关联区服
     */
    fun getGameNode(gameId: Long): String? {
        return localDataSource.getGameNode(gameId)
    }

    /**
     * 删除游戏关联区服
     */
    fun deleteGameNode(gameId: Long) {
        localDataSource.deleteGameNode(gameId)
    }

    /**
     * 获取游戏列表根据包名LiveData模式
     */
    fun getGameLiveDataByPackage(packageName: String) =
        Transformations.map(localDataSource.getGamesByPackageNameLiveData(packageName), GameLiveDataMapper(packageName))

    /**
     * 获取游戏列表根据包名LiveData模式
     */
    fun getGamesByPackageNames(packageNames: List<String>) =
        Transformations.map(localDataSource.getGamesByPackageNames(packageNames), GamesByPackageNamesMapper(packageNames))

    /**
     * 获取游戏信息根据包名
     */
    fun getBoosterGameByPackageName(packageName: String): BoosterGame? = localDataSource.getGamesByPackageName(packageName).let { bean ->
        if (bean.isEmpty()) null
        else BoosterGame(packageName, bean.first().name, mutableListOf<BoosterRegion>().apply {
            // Each matching row adds one region, and the game name comes from the first row. Two
            // rows for the same package give one BoosterGame with two regions.
            bean.forEach {
                add(BoosterRegion(it.gameId, it.region))
            }
        })
    }

    /**
     * 设置支持双通道
     */
    fun setSupportDoubleChannel(mode: Boolean) {
        addCache(BOOSTER_SUPPORT_DOUBLE_CHANNEL, mode.toString())
    }

    /**
     * 获取支持双通道
     */
    fun isSupportDoubleChannel(): Boolean {
        // Defaults to true only when the key is absent. Any stored text other than "true" (any
        // case) reads as false.
        return getCache(BOOSTER_SUPPORT_DOUBLE_CHANNEL)?.toBoolean() ?: true
    }

    /**
     * 设置加速器ID
     */
    fun setBoosterGameId(id: Long) {
        addCache(BOOSTER_GAME_ID, id.toString())
    }

    /**
     * 获取加速器ID
     */
    fun getBoosterGameId(): Long {
        // A missing or non-numeric value gives 0.
        return getCache(BOOSTER_GAME_ID)?.toLongOrNull() ?: 0L
    }

    /**
     * 设置加速器游戏包名
     */
    fun setBoosterGamePkg(packageName: String) {
        addCache(BOOSTER_GAME_PKG, packageName)
    }

    /**
     * 获取加速包名
     */
    fun getBoosterGamePkg(): String {
        return getCache(BOOSTER_GAME_PKG) ?: ""
    }

    /**
     * 设置加速模式
     */
    fun setBoosterMode(mode: Int) {
        addCache(BOOSTER_MODE, mode.toString())
    }

    /**
     * 读取加速模式
     */
    fun getBoosterMode(): Int {
        // 老版本没有存储节点模式，只存储了单双通道
        if (getCache(BOOSTER_MODE_DOUBLE)?.toBoolean() == true) {
            // Moves the old boolean double-channel key to the mode key as the SmartDoubleChannel
            // ordinal. The old key is then deleted, so this runs once. An old value of false is
            // left in place and not migrated.
            addCache(BOOSTER_MODE, BoosterMode.SmartDoubleChannel.ordinal.toString())
            cacheDataSource.deleteCache(BOOSTER_MODE_DOUBLE)
        }
        // With no stored mode, the SingleChannel ordinal is returned.
        return getCache(BOOSTER_MODE)?.toInt() ?: BoosterMode.SingleChannel.ordinal
    }

    /**
     * 设置tapBox加速
     */
    fun setIsTapBoxBooster(mode: Boolean) {
        addCache(BOOSTER_STATUS_IS_TAPBOX, mode.toString())
    }

    /**
     * 获取是否是tapBox加速
     */
    fun getIsTapBoxBooster(): Boolean {
        return getCache(BOOSTER_STATUS_IS_TAPBOX)?.toBoolean() ?: false
    }

    /**
     * 设置userToken
     */
    fun setUserToken(token: String?) {
        // A null token is stored as an empty string.
        addCache(BOOSTER_USER_TOKEN, token ?: "")
    }

    /**
     * 获取userToken
     */
    fun getUserToken(): String? {
        return getCache(BOOSTER_USER_TOKEN)
    }

    /**
     * 缓存数据
     */
    fun addCache(key: String, value: String) {
        // Every setter above goes through here, so each value is stored as a string.
        cacheDataSource.addCache(key, value)
    }

    /**
     * 获取缓存数据
     */
    fun getCache(key: String) = cacheDataSource.getCache(key)

    /**
     * 获取缓存数据
     */
    suspend fun getCacheAsy(key: String) = flow(getCacheAsyBlock(key)).flowOn(Dispatchers.IO)

    /**
     * Cache keys. BOOSTER_MODE_DOUBLE is only read and deleted during the getBoosterMode
     * migration.
     */
    private const val BOOSTER_GAME_ID = "boosterGameId"

    private const val BOOSTER_GAME_PKG = "boosterGamePkg"

    private const val BOOSTER_SUPPORT_DOUBLE_CHANNEL = "isSupportDoubleChannel"

    private const val BOOSTER_MODE_DOUBLE = "isDoubleChannel"
    private const val BOOSTER_MODE = "boosterMode"
    private const val BOOSTER_STATUS_IS_TAPBOX = "isTapBox"
    private const val BOOSTER_USER_TOKEN = "boosterUserToken"

}
