/*
 * Fetches AppInfo for a list of identifiers by splitting it into pages of at most 100, sending one
 * MiniMultiGetRequest per page and combining the page flows into one result. combine emits once
 * every page flow has emitted, and again whenever any of them emits anew. An empty identifier list
 * gives a flow with a single empty success.
 */
package com.zenlelix.rocket.tap.app.datasource

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfo
import com.zenlelix.rocket.commonlibrary.bean.app.AppInfoArrayParser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import tap.net.api.core.TapResult

class AppInfoRemoteDS {

    suspend fun request(identifiers: List<String>): Flow<TapResult<AppInfoArrayParser>> {
        val count = identifiers.size
        // One more step than there are full pages: 250 ids give 3 steps (0..99, 100..199,
        // 200..249); 200 ids also give 3, but the third slice 200..199 is empty and skipped, as is
        // the only slice for 0 ids.
        val steps = count / 100 + 1
        val flows = mutableListOf<Flow<TapResult<AppInfoArrayParser>>>()
        var i = 0
        while (i < steps) {
            val start = i * 100
            var end = start + 99
            if (end >= identifiers.size) end = identifiers.size - 1
            val list = identifiers.slice(start..end).toMutableList()
            if (list.isNotEmpty()) {
                flows.add(MiniMultiGetRequest(list).execute())
            }
            i++
        }
        if (flows.isEmpty()) {
            return flow {
                emit(
                    TapResult.SuccessResult(AppInfoArrayParser())
                )
            }
        }
        // Merge the page results; apps without an identifier or with one already seen are dropped
        return combine(flows) { results ->
            val appList = mutableListOf<AppInfo>()
            val appIds = mutableListOf<String>()
            var total = 0
            // The first ErrorResult in page order replaces the whole result, discarding pages that
            // succeeded; results of any other kind add nothing.
            for (oi in 0 until results.size) {
                val result = results[oi]
                if (result is TapResult.SuccessResult) {
                    val parser = result.data
                    if (parser != null) {
                        val list = parser.cachedList
                        if (list != null) {
                            // Apps with no identifier are dropped, as are those whose identifier
                            // was collected from an earlier page.
                            val uniqueList = list.filter { item ->
                                item.identifier?.let {
                                    !appIds.contains(it)
                                } ?: false
                            }.toMutableList()
                            appList.addAll(uniqueList)
                            appIds.addAll(
                                uniqueList.mapNotNull { info ->
                                    info.identifier
                                }
                            )
                        }
                        // Each page's own total is added, so the sum is not reduced by dropped
                        // apps.
                        total += parser.total
                    }
                } else if (result is TapResult.ErrorResult) {
                    return@combine TapResult.ErrorResult(result.error)
                }
            }
            TapResult.SuccessResult(
                (AppInfoArrayParser()).apply {
                    this.total = total
                    this.cachedList = appList
                }
            )
        }
    }

    companion object
}
