/*
 * Supplies a new BoosterRemoteDataSource on every invocation, wherever a zero-argument function is
 * expected.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.datasource.BoosterRemoteDataSource

private object BoosterRemoteDataSourceFactory : () -> BoosterRemoteDataSource {
    override fun invoke(): BoosterRemoteDataSource = BoosterRemoteDataSource()
}
