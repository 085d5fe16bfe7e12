package com.zenlelix.rocket.game.manager

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.base.store.ServiceLocator
import com.zenlelix.rocket.game.repository.api.TapGameDbApi
import com.zenlelix.rocket.game.repository.api.TapGameDbPatchReq
import com.zenlelix.rocket.game.repository.api.TapGameDbPatchResponse
import o.e0
import r.d
import r.t

class GameDbRepository: ServiceLocator() {

    /**
     * Built on first access and then reused by every later call on this repository instance.
     */
    private val repositoryManager: TapGameDbApi by lazy { createService(TapGameDbApi::class.java) }

    suspend fun patchGameDb(version: String): t<BaseResponse<TapGameDbPatchResponse>> {
        return getApi().patchTapGameDb(TapGameDbPatchReq(version))
    }

    /**
     * Not suspending: returns the result of downloadByUrl directly, for the caller to run.
     */
    fun fetchPatch(url: String): d<e0> {
        return getApi().downloadByUrl(url)
    }

    private fun getApi(): TapGameDbApi {
        return repositoryManager
    }
}
