package com.zenlelix.rocket.brirorex.repository

import com.zenlelix.rocket.brirorex.bean.BoosterNodeBean
import com.zenlelix.rocket.brirorex.repository.api.BaseListResponse
import com.zenlelix.rocket.brirorex.repository.api.BoosterAuthResponseBean
import com.zenlelix.rocket.brirorex.repository.api.BoosterStartBean
import com.zenlelix.rocket.brirorex.repository.api.ResponseGames
import com.zenlelix.rocket.brirorex.repository.database.bean.BoosterGameBean
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch

/**
 * The steps BoosterRepository chains onto its data sources, each handing on to the flow or mapper
 * that does the work.
 */
internal fun Flow<BoosterAuthResponseBean>.boosterAuthMap() = BoosterAuthMapFlow(this)

internal fun Flow<BoosterStartBean>.boosterStartMap() = BoosterStartMapFlow(this)

internal fun Flow<BaseListResponse<BoosterNodeBean>?>.getRegionListMap() = RegionListMappedFlow(this)

/**
 * A failed full load clears the updating flag and goes on to the caller as the error.
 */
internal fun Flow<ResponseGames?>.loadGameListCatch() = catch {
    BoosterRepository.updating = false
    throw it
}

internal fun Flow<ResponseGames?>.loadGameListMap() = UpdatedGameListFlow(this)

internal fun Flow<ResponseGames?>.getGameListMap() = GameListFlow(this)

internal fun getGameListUpdateBlock(): suspend FlowCollector<List<BoosterGameBean>>.() -> Unit = { emitCachedGameList() }

internal fun getCacheAsyBlock(key: String): suspend FlowCollector<String?>.() -> Unit = { emitCache(key) }

internal fun Flow<List<BoosterGameBean>>.getGameByPackageNameMap(packageName: String) = GameByPackageNameFlow(this, packageName)

internal fun Flow<List<BoosterGameBean>>.getGamesByPackageNameMap(packageName: String) = GamesByPackageFlow(this, packageName)

internal fun Flow<List<BoosterGameBean>>.getSupportGamesMap(packages: List<String>) = SupportGamesFlow(this, packages)

internal fun Flow<List<BoosterGameBean>>.getGameByIdMap(id: Long) = GameByIdFlow(this, id)

/**
 * Stores a freshly fetched list and its version, as UpdatedGameListFlow does, and gives the list.
 */
internal fun ResponseGames?.mapGameList(): List<BoosterGameBean> {
    BoosterRepository.localDataSource.setGameListVersion(this?.version)
    val games = this?.games ?: emptyList()
    BoosterRepository.localDataSource.updateGameList(games) {
        BoosterRepository.updating = false
    }
    return games
}
