/*
 * Local store for the booster game list, its version, per-game node names and the rocket logs,
 * built on four DAOs that are created lazily. Reads go straight to the DAOs on the calling thread.
 * Writes are queued on one single-thread executor and run in submission order, so a clearCacheData
 * call made after updateGameList runs after it.
 */
package com.zenlelix.rocket.brirorex.repository.datasource

import com.zenlelix.rocket.brirorex.repository.database.BriroRexDatabase
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterCacheBean
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameNodeBean
import com.zenlelix.rocket.brirorex.repository.database.bean.RocketLogDbBean

import java.util.concurrent.Executors

class BoosterLocalDataSource {

    companion object {
        /**
         * The cache key under which the game list version is stored.
         */
        private const val KEY_CACHE_GAMELIST_VERSION = "key_cache_gamelist_version"
    }

    private val gameDao : BoosterGameBean.Dao by lazy {
        BriroRexDatabase.gameDao
    }

    private val cacheDao : BoosterCacheBean.Dao by lazy {
        BriroRexDatabase.cacheDao
    }

    private val logDao: RocketLogDbBean.Dao by lazy {
        BriroRexDatabase.logDao
    }

    private val boosterGameNodeBeanDao: BoosterGameNodeBean.Dao by lazy {
        BriroRexDatabase.boosterGameNodeBeanDao
    }

    private val singleThreadExecutor = Executors.newSingleThreadExecutor()

    fun getGamesByPackageNameLiveData(packageName: String) = gameDao.getGamesByPackageNameLiveData(packageName)

    fun getGamesByPackageName(packageName: String) = gameDao.getGamesByPackageName(packageName)

    fun getGamesByPackageNames(packageNames: List<String>) = gameDao.getGamesByPackageNames(packageNames)

    fun getAllGamesLiveData() = gameDao.getAllLiveData()

    /**
     * Runs a new query on every access. Nothing is held in memory.
     */
    val cacheGameList get() = gameDao.getAll()

    fun getCacheGameListCount() = gameDao.count()

    fun getGameById(id: Long) = gameDao.get(id)

    fun updateGameList(list: List<BoosterGameBean>, onSuccess: () -> Unit) {
        singleThreadExecutor.execute {
            try {
                // 使用 packageChannel ! ! !
                val games = list.filter { gameInfo ->
                    return@filter !gameInfo.packageChannel?.firstOrNull()?.packageName.isNullOrEmpty()
                }

                games.forEach {
                    // 使用 packageChannel ! ! !
                    val packageName = it.packageChannel?.firstOrNull()
                    // After the filter, each kept game's first channel name is copied into
                    // packageName.
                    it.packageName = packageName?.packageName ?: "0"
                }

                gameDao.updateAll(games)
                // Runs on the executor thread. If anything above throws, the exception is
                // swallowed, onSuccess is skipped and the caller gets no signal.
                onSuccess.invoke()
            } catch (e: Exception) {
            }
        }
    }

    fun setGameListVersion(version: String?) {
        singleThreadExecutor.execute {
            // A null version is stored as an empty string. getGameListVersion then returns "", not
            // null.
            cacheDao.add(BoosterCacheBean(key = KEY_CACHE_GAMELIST_VERSION, value = version ?: ""))
        }
    }

    fun getGameListVersion(): String? {
        // Reads synchronously on the caller's thread, so it may miss a version write that is still
        // queued.
        val cahce = cacheDao.get(KEY_CACHE_GAMELIST_VERSION)
        return cahce?.value
    }

    fun clearCacheData() {
        // Empties all four tables, including the rocket logs.
        singleThreadExecutor.execute {
            cacheDao.deleteAll()
            gameDao.deleteAll()
            boosterGameNodeBeanDao.deleteAll()
            logDao.deleteAll()
        }
    }

    fun setGameNode(gameId: Long, nodeName: String) {
        singleThreadExecutor.execute {
            boosterGameNodeBeanDao.set(BoosterGameNodeBean(gameId, nodeName))
        }
    }

    fun getGameNode(gameId: Long): String? {
        // Returns null when no node is stored for this game.
        return boosterGameNodeBeanDao.get(gameId)?.nodeName
    }

    fun deleteGameNode(gameId: Long) {
        singleThreadExecutor.execute {
            boosterGameNodeBeanDao.delete(gameId)
        }
    }
}
