/*
 * Keeps string key/value pairs in the cache table. Writes run in call order on one private thread.
 * getCache reads on the caller's thread, so it may not yet see a write that is still queued.
 */
package com.zenlelix.rocket.brirorex.repository.datasource

import com.zenlelix.rocket.brirorex.repository.database.BriroRexDatabase
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterCacheBean

import java.util.concurrent.Executors

class BoosterCacheDataSource {

    private val cacheDao : BoosterCacheBean.Dao by lazy {
        BriroRexDatabase.cacheDao
    }

    private val singleThreadExecutor = Executors.newSingleThreadExecutor()

    fun addCache(key: String, value: String) {
        singleThreadExecutor.execute {
            // An empty key is ignored and nothing is stored.
            if (key.isNotEmpty()) {
                // Removing any existing row first leaves at most one value per key.
                cacheDao.get(key)?.let {
                    cacheDao.deleteByKey(key)
                }
                val cache = BoosterCacheBean(
                    key = key,
                    value = value
                )
                cacheDao.add(cache)
            }
        }
    }

    fun deleteCache(key: String) {
        singleThreadExecutor.execute {
            cacheDao.deleteByKey(key)
        }
    }

    fun deleteAll() {
        singleThreadExecutor.execute {
            cacheDao.deleteAll()
        }
    }

    fun getCache(key: String): String? {
        return cacheDao.get(key)?.value
    }
}
