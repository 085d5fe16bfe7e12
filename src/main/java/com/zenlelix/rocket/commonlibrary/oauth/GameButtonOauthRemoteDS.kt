/*
 * Fetches button-flag statuses for any number of app ids by splitting them into pages of
 * PAGE_SIZE, running one ButtonFlagRequest per page and combining the page flows into one. The
 * combined flow yields either one merged GameOAuthStatusListParser or the first page error. An
 * empty id list yields a success with null data and starts no request.
 */
package com.zenlelix.rocket.commonlibrary.oauth

import com.zenlelix.rocket.commonlibrary.bean.app.GameOAuthStatus
import com.zenlelix.rocket.commonlibrary.bean.app.GameOAuthStatusListParser
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import tap.net.api.core.TapResult
import tap.net.api.core.TapResult.ErrorResult
import tap.net.api.core.TapResult.SuccessResult

class GameButtonOauthRemoteDS {

    suspend fun request(appIds: List<String>): Flow<TapResult<GameOAuthStatusListParser>> {
        val allFlows = mutableListOf<Flow<TapResult<GameOAuthStatusListParser>>>()
        // Ids are requested in pages of PAGE_SIZE
        val pages = appIds.size / PAGE_SIZE + 1
        for (page in 0 until pages) {
            val offset = page * PAGE_SIZE
            // Clamps the end to the last index: with 250 ids, page 2 spans 200..249; with 200 ids,
            // page 2 spans 200..199, an empty slice.
            val to = if (offset + PAGE_SIZE - 1 >= appIds.size) {
                appIds.size - 1
            } else {
                offset + PAGE_SIZE - 1
            }

            val ids = appIds.slice(offset..to)
            // Skips the empty trailing page that appears when the size is a multiple of PAGE_SIZE,
            // zero included.
            if (ids.isNotEmpty()) {
                allFlows.add(ButtonFlagRequest(ids).execute())
            }
        }
        if (allFlows.isEmpty()) {
            return flow {
                emit(SuccessResult(null))
            }
        } else {
            // combine waits until every page flow has emitted, then hands over each flow's latest
            // result in page order.
            return combine(*allFlows.toTypedArray()) {
                var errorResult: TapResult<GameOAuthStatusListParser>? = null
                var total = 0

                val mergeAppList = mutableListOf<GameOAuthStatus>()
                val mergePackageNameList = mutableListOf<String>()

                val results = it
                // Merge all pages; the first error wins, duplicate package names are dropped
                for (result in results) {
                    if (result is SuccessResult) {
                        val listParser = result.data
                        if (listParser != null) {
                            // Entries with a null package name are dropped too.
                            listParser.cachedList?.let { list ->
                                val filterList = list.filter { it.packageName != null && !mergePackageNameList.contains(it.packageName) }
                                mergePackageNameList.addAll(filterList.mapNotNull { it.packageName })
                                mergeAppList.addAll(filterList)
                            }
                            // Sums each page's reported total, not the size of the deduplicated
                            // list.
                            total += listParser.total
                        }
                    } else if (result is ErrorResult) {
                        errorResult = ErrorResult(result.error)
                    }

                    // Breaking here discards the pages merged so far.
                    if (errorResult != null) {
                        break
                    }
                }

                if (errorResult == null) {
                    errorResult = SuccessResult(
                        GameOAuthStatusListParser().apply {
                            this.total = total
                            this.cachedList = mergeAppList
                        }
                    )
                }
                // Cannot be null, as the block above fills it when no error was met.
                errorResult!!
            }
        }
    }

    companion object {
        private const val PAGE_SIZE = 100
    }
}
