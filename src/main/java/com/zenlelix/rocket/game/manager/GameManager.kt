/*
 * Keeps the game catalogue in local database tables and the MMKV store, handing reads and writes
 * to DAOs from two databases. Almost every method wraps its DAO call in try/catch, prints the
 * stack trace and falls back to an empty list, null, false or a LiveData with no value, so
 * exceptions are not thrown to callers. The booster and user game lists are linked through the
 * pendingSync flag: refreshGameList sets it when the booster table is empty and saveBoosterGames
 * clears it after saving the cached user list again. Cache versions live in MMKV but are reported
 * only while their table has rows.
 */
package com.zenlelix.rocket.game.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenlelix.rocket.base.store.AppBootstrap
import com.zenlelix.rocket.base.store.MmkvStore
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameBean
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameChannel
import com.zenlelix.rocket.commonlibrary.bean.game.BoosterGameExBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameBean
import com.zenlelix.rocket.commonlibrary.bean.game.GameTimeBean
import com.zenlelix.rocket.commonlibrary.bean.game.UserGameBean
import com.zenlelix.rocket.commonlibrary.bean.game.UserGameListBean
import com.zenlelix.rocket.game.info.dao.TapTapGameBean
import com.zenlelix.rocket.game.repository.database.BriroRexGameDatabase
import com.zenlelix.rocket.game.repository.database.TapTapGameDatabase

class GameManager : AppBootstrap() {
    /**
     * Run by refreshGameList only when it finds the booster table empty, just before it marks a
     * sync as pending; when null, nobody is told.
     */
    var onSyncFinished: (() -> Unit)? = null
    /**
     * True while the user game list must be written again once booster games arrive; set by
     * refreshGameList on an empty cache or by saveBoosterGames with needSync, and cleared only in
     * saveBoosterGames.
     */
    private var pendingSync = false

    private val boosterGameDao by lazy { BriroRexGameDatabase.boosterGameDao() }
    private val boosterGameExDao by lazy { BriroRexGameDatabase.boosterGameExDao() }
    private val gameDao by lazy { BriroRexGameDatabase.gameDao() }
    private val gameTimeDao by lazy { BriroRexGameDatabase.gameTimeDao() }
    private val userGameDao by lazy { BriroRexGameDatabase.userGameDao() }
    private val userGameListDao by lazy { BriroRexGameDatabase.userGameListDao() }
    private val tapTapPosterItemDao by lazy { BriroRexGameDatabase.tapTapPosterItemDao() }

    /**
     * Comes from a separate database from the DAOs above and holds TapTapGameBean rows.
     */
    private val tapTapGameDao by lazy {
        TapTapGameDatabase.gameDao()
    }

    /**
     * Fed by refreshGameList through postValue, which may be called off the main thread.
     */
    private val gameListLiveData = MutableLiveData<List<GameBean>>()

    /**
     * Last user list read by refreshGameList; replaced on each refresh that gets past the
     * empty-cache check.
     */
    private var userGameList: List<UserGameListBean> = listOf()

    /**
     * Builds the list in the order of the sorted user list. Entries with gameId 0 are skipped,
     * local entries are resolved through getUserGameById and the rest through getBoosterGameById,
     * and ids with no matching row are dropped. For example, entries [0, 12 local found, 40 remote
     * missing] yield a one-item list.
     */
    private fun refreshGameList() {
        try {
            // If the count query throws, isBoosterGameCacheEmpty reports false and the rebuild
            // goes ahead.
            if (isBoosterGameCacheEmpty()) {
                onSyncFinished?.invoke()
                pendingSync = true
                return
            }
            userGameList = loadUserGameList()
            val data = mutableListOf<GameBean>()
            userGameList.forEach {
                if (it.gameId != 0L) {
                    if (it.isLocal) {
                        val localItem = gameDao.getUserGameById(it.gameId)
                        if (localItem != null) data.add(localItem)
                    } else {
                        val remoteItem = gameDao.getBoosterGameById(it.gameId)
                        if (remoteItem != null) data.add(remoteItem)
                    }
                }
            }
            gameListLiveData.postValue(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The rebuild runs only after the time rows are written; if replaceAll throws, the rebuild is
     * skipped.
     */
    suspend fun updateGameTimes(times: List<GameTimeBean>) {
        try {
            gameTimeDao.replaceAll(times)
            refreshGameList()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Once the table is empty, getGameListCacheVersion returns an empty string and the next
     * refreshGameList takes the empty-cache path.
     */
    fun clearBoosterGameCache() {
        try {
            boosterGameDao.deleteAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setGameExCacheVersion(value: String) {
        MmkvStore.defaultMmkv.putString(KEY_CACHE_VERSION_GAME_EX, value)
    }

    fun setGameListCacheVersion(value: String) {
        MmkvStore.defaultMmkv.putString(KEY_CACHE_VERSION_GAME_LIST, value)
    }

    // The stored version only counts while the matching table has rows
    fun getGameExCacheVersion(): String =
        (MmkvStore.defaultMmkv.decodeString(KEY_CACHE_VERSION_GAME_EX) ?: "")
            .takeIf { boosterGameExDao.count() > 0 } ?: ""

    /**
     * Follows the same rule as the extension version but checks the booster table's countAll; a
     * missing key and an empty table both give an empty string.
     */
    fun getGameListCacheVersion(): String =
        (MmkvStore.defaultMmkv.decodeString(KEY_CACHE_VERSION_GAME_LIST) ?: "")
            .takeIf { boosterGameDao.countAll() > 0 } ?: ""

    fun loadUserGameList(): List<UserGameListBean> {
        return try {
            userGameListDao.getAllSorted()
        } catch (e: Exception) {
            e.printStackTrace()
            listOf()
        }
    }

    suspend fun fetchBoosterGames(): List<BoosterGameBean> {
        return try {
            boosterGameDao.findAll()
        } catch (e: Exception) {
            e.printStackTrace()
            listOf()
        }
    }

    fun getGamesByGroupId(groupId: Long): List<GameBean> {
        return try {
            gameDao.getByIdOrParentId(groupId)
        } catch (e: Exception) {
            e.printStackTrace()
            listOf()
        }
    }

    /**
     * Reads through getUserGameById, the lookup refreshGameList uses for local entries, while
     * getGameDetail uses getBoosterGameById.
     */
    fun getGameById(gameId: Long): GameBean? {
        return try {
            gameDao.getUserGameById(gameId)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getCachedUserGameList(): List<UserGameListBean> {
        return try {
            userGameListDao.getAllOrdered()
        } catch (e: Exception) {
            e.printStackTrace()
            listOf()
        }
    }

    /**
     * On failure the returned LiveData never receives a value, so its observers are never called.
     */
    fun getBoosterGameCount(): LiveData<Int> {
        return try {
            boosterGameDao.observeCount()
        } catch (e: Exception) {
            e.printStackTrace()
            MutableLiveData()
        }
    }

    /**
     * A database error answers false, so callers treat the cache as filled.
     */
    fun isBoosterGameCacheEmpty(): Boolean {
        return try {
            boosterGameDao.countAll() == 0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun getAllGames(): List<GameBean> {
        return try {
            gameDao.getAll()
        } catch (e: Exception) {
            e.printStackTrace()
            listOf()
        }
    }

    fun getTapTapGamesByPackage(pkgName: String): List<TapTapGameBean> {
        return try {
            tapTapGameDao.findByPackageName(pkgName)
        } catch (e: Exception) {
            e.printStackTrace()
            listOf()
        }
    }

    /**
     * Same fallback as getBoosterGameCount: on error the LiveData stays without a value.
     */
    fun getGamesByArea(areaName: String): LiveData<List<GameBean>> {
        return try {
            gameDao.getLiveByArea(areaName)
        } catch (e: Exception) {
            e.printStackTrace()
            MutableLiveData()
        }
    }

    fun searchGamesByPackage(packageName: String): List<GameBean> {
        return try {
            // match the package name as a quoted string
            gameDao.getByPackageChannel("\"${packageName}\"")
        } catch (e: Exception) {
            e.printStackTrace()
            listOf()
        }
    }

    /**
     * Numbers each item by its list position before removing duplicate gameIds, so the first
     * occurrence wins and orders can skip. For example, ids [5, 7, 5, 9] are stored with orders 0,
     * 1 and 3. The caller's items are changed in place.
     */
    fun saveUserGameList(list: List<UserGameListBean>) {
        try {
            list.forEachIndexed { index, item ->
                item.order = index
            }
            userGameListDao.replaceAll(list.distinctBy { it.gameId })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getTapTapGamesByPackages(pkgNames: List<String>): List<TapTapGameBean> {
        return try {
            tapTapGameDao.findByPackageNames(pkgNames)
        } catch (e: Exception) {
            e.printStackTrace()
            listOf()
        }
    }

    fun getGameDetail(gameId: Long): GameBean? {
        return try {
            gameDao.getBoosterGameById(gameId)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * On error the returned LiveData stays without a value.
     */
    fun getGamesByIds(ids: List<Long>): LiveData<List<GameBean>> {
        return try {
            gameDao.getLiveByIds(ids)
        } catch (e: Exception) {
            e.printStackTrace()
            MutableLiveData()
        }
    }

    fun getBoosterGamesByPackages(pkgNames: List<String>): List<BoosterGameBean> {
        return try {
            boosterGameDao.findByPackageNames(pkgNames)
        } catch (e: Exception) {
            e.printStackTrace()
            listOf()
        }
    }

    /**
     * A local game goes to the user-game table and any other game to the booster table. The
     * extension row is always written.
     */
    fun saveGame(game: GameBean) {
        try {
            // Only the booster variant is given download; the user-game row is built without it.
            if (game.isLocal) {
                userGameDao.update(
                    UserGameBean(
                        gameId = game.gameId,
                        name = game.name,
                        largeIconUrl = game.largeIconUrl,
                        smallIconUrlWebp = game.smallIconUrlWebp,
                        schemeUrl = game.schemeUrl,
                        webPlatform = game.webPlatform,
                        url = game.url,
                        taptapID = game.taptapID,
                        areaCode = game.areaCode,
                        areaName = game.areaName,
                        keyword = game.keyword,
                        packageChannel = game.packageChannel,
                        packageHide = game.packageHide,
                        packageName = game.packageName,
                        isLocal = game.isLocal,
                        parentID = game.parentID,
                        region = game.region,
                        localUpdateTime = game.localUpdateTime
                    )
                )
            } else {
                boosterGameDao.update(
                    BoosterGameBean(
                        gameId = game.gameId,
                        name = game.name,
                        largeIconUrl = game.largeIconUrl,
                        smallIconUrlWebp = game.smallIconUrlWebp,
                        schemeUrl = game.schemeUrl,
                        webPlatform = game.webPlatform,
                        url = game.url,
                        taptapID = game.taptapID,
                        areaCode = game.areaCode,
                        areaName = game.areaName,
                        keyword = game.keyword,
                        packageChannel = game.packageChannel,
                        download = game.download,
                        packageHide = game.packageHide,
                        packageName = game.packageName,
                        isLocal = game.isLocal,
                        parentID = game.parentID,
                        region = game.region,
                        localUpdateTime = game.localUpdateTime
                    )
                )
            }
            // Written for local and remote games alike, copying the like, acceleration and rank
            // fields from the bean.
            boosterGameExDao.insert(
                BoosterGameExBean(
                    gameId = game.gameId,
                    accelerateTimes = game.accelerateTimes,
                    likeCount = game.likeCount,
                    isLike = game.isLike,
                    rank = game.rank
                )
            )
            // A time row is written only for a positive time; zero leaves any existing row
            // untouched.
            if (game.time > 0L) {
                gameTimeDao.update(
                    GameTimeBean(
                        gameId = game.gameId,
                        time = game.time,
                        showCardTime = game.showCardTime
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getBoosterGame(gameId: Long): BoosterGameBean? {
        return try {
            boosterGameDao.findByGameId(gameId)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun saveTapTapGame(tapTapGameBean: TapTapGameBean) {
        try {
            // A bean with no id is skipped without writing anything.
            val tapGameId = tapTapGameBean.id ?: return
            // TapTap games are stored under ids shifted into their own range
            val gameId = 100000000L + tapGameId.toLong()
            // The entry is marked local, with its package name as the only channel, so
            // refreshGameList resolves it through getUserGameById.
            userGameDao.insertIfAbsent(
                UserGameBean(
                    gameId = gameId,
                    name = tapTapGameBean.name.orEmpty(),
                    taptapID = tapGameId.toLong(),
                    packageChannel = listOf(BoosterGameChannel(tapTapGameBean.package_name)),
                    packageName = tapTapGameBean.package_name,
                    isLocal = true,
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A gameId with no booster row returns without writing; otherwise localUpdateTime becomes the
     * current epoch milliseconds.
     */
    suspend fun touchBoosterGame(gameId: Long) {
        try {
            val item = boosterGameDao.findByGameId(gameId) ?: return
            item.localUpdateTime = System.currentTimeMillis()
            boosterGameDao.update(item)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Derives each packageName from the first channel, or null when a game has none, then replaces
     * the booster rows. When a sync is pending and a cached user list exists, that list goes back
     * through saveUserGameList, which renumbers and dedups it. With no cached list, the pending
     * flag is simply dropped.
     */
    suspend fun saveBoosterGames(list: List<BoosterGameBean>, needSync: Boolean) {
        try {
            list.forEach {
                it.packageName = it.packageChannel.firstOrNull()?.packageName
            }
            boosterGameDao.replaceAll(list)
            if (needSync) {
                pendingSync = true
            }
            if (getCachedUserGameList().isNotEmpty()) {
                if (pendingSync) {
                    saveUserGameList(getCachedUserGameList())
                    pendingSync = false
                }
            } else {
                pendingSync = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rank is overwritten with list position, so the received order decides it: the third item
     * gets rank 2.
     */
    suspend fun saveBoosterGameEx(list: List<BoosterGameExBean>) {
        try {
            list.forEachIndexed { index, item ->
                item.rank = index
            }
            boosterGameExDao.replaceAll(list)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val KEY_CACHE_VERSION_GAME_LIST = "key_cache_version_game_list"
        private const val KEY_CACHE_VERSION_GAME_EX = "key_cache_version_game_ex"
    }
}
