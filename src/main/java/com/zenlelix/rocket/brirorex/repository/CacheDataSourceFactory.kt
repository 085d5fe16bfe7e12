/*
 * Singleton function object that builds a new BoosterCacheDataSource each time it is invoked.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.datasource.BoosterCacheDataSource

internal object CacheDataSourceFactory : () -> BoosterCacheDataSource {
    override fun invoke(): BoosterCacheDataSource {
        return BoosterCacheDataSource()
    }
}
