/*
 * Supplies one page of tap-box apps as a flow. requestData collects the repository's list first.
 * When that list carries package names, it streams the remote data source's results for those
 * names onto the same channel. Exceptions from the repository flow are sent as an ErrorResult
 * rather than thrown, and all upstream work runs on the IO dispatcher.
 */
package com.zenlelix.rocket.component.tapbox.ui.list

import com.zenlelix.rocket.commonlibrary.bean.app.AppInfoArrayParser
import com.zenlelix.rocket.commonlibrary.net.list.params.PageParams
import com.zenlelix.rocket.component.tapbox.repository.TapBoxRepo
import com.zenlelix.rocket.tap.app.datasource.AppInfoRemoteDS
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import tap.net.api.core.TapResult

class TapBoxPageRequest : PageParams<AppInfoArrayParser>() {

    private val repo by lazy { TapBoxRepo() }

    private val helper by lazy { AppInfoRemoteDS() }

    /**
     * No query parameters are added, so the map is left as given.
     */
    override fun fillParams(params: HashMap<String, String>) {
    }

    override suspend fun requestData() = channelFlow {
        repo.getTapBoxList().catch {
            send(TapResult.ErrorResult<AppInfoArrayParser>(it))
        }.collect { result ->
            val gamePkgNames = result?.GamePkgNames
            // A null result and null GamePkgNames both land here and produce an empty success
            // result.
            if (gamePkgNames == null) {
                // Nothing to look up: send an empty result
                send(TapResult.SuccessResult<AppInfoArrayParser>(AppInfoArrayParser()))
            } else {
                helper.request(gamePkgNames).collect { bean ->
                    send(bean)
                }
            }
        }
    }.flowOn(Dispatchers.IO)
}
