/*
 * Gives access to the tap game database API, which can request a patch for a given version or
 * download a patch file by URL. Both calls go through one service instance that is created lazily.
 */
package com.zenlelix.rocket.game.manager

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.base.store.ServiceLocator
import com.zenlelix.rocket.game.repository.api.TapGameDbApi
import com.zenlelix.rocket.game.repository.api.TapGameDbPatchReq
import com.zenlelix.rocket.game.repository.api.TapGameDbPatchResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class GameDbRepository: ServiceLocator() {

    /**
     * Built by the inherited createService on first use, then reused by both calls.
     */
    private val repositoryManager: TapGameDbApi by lazy { createService(TapGameDbApi::class.java) }

    suspend fun patchGameDb(version: String): Response<BaseResponse<TapGameDbPatchResponse>> {
        return getApi().patchTapGameDb(TapGameDbPatchReq(version))
    }

    /**
     * Returns a Retrofit Call that has not run yet, so the caller must execute or enqueue it and
     * close the response body.
     */
    fun fetchPatch(url: String): Call<ResponseBody> {
        return getApi().downloadByUrl(url)
    }

    private fun getApi(): TapGameDbApi {
        return repositoryManager
    }
}
