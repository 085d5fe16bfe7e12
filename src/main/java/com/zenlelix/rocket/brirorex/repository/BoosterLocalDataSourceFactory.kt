/*
 * Supplies a new BoosterLocalDataSource on every invocation, wherever a zero-argument function is
 * expected.
 */
package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.repository.datasource.BoosterLocalDataSource

private object BoosterLocalDataSourceFactory : () -> BoosterLocalDataSource {
    override fun invoke(): BoosterLocalDataSource = BoosterLocalDataSource()
}
