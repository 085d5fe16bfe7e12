/*
 * Thin remote source that forwards each fetch to a TapBoxApi built through the inherited
 * createService; it adds no mapping or error handling and returns the Response unchanged.
 */
package com.zenlelix.rocket.component.tapbox.repository.remote

import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.base.store.ServiceLocator
import com.zenlelix.rocket.component.tapbox.repo.bean.TapBoxBean
import com.zenlelix.rocket.component.tapbox.repo.bean.TapBoxListBean
import com.zenlelix.rocket.component.tapbox.repository.api.TapBoxApi
import retrofit2.Response

internal class TapBoxRemoteSource : ServiceLocator() {

    /**
     * Created on the first fetch, so the service is not built until a request is made.
     */
    private val tapBoxApi: TapBoxApi by lazy {
        createService(TapBoxApi::class.java)
    }

    suspend fun fetchVersion(): Response<BaseResponse<TapBoxBean>> {
        return tapBoxApi.fetchVersion()
    }

    suspend fun fetchList(): Response<BaseResponse<TapBoxListBean>> {
        return tapBoxApi.fetchList()
    }

}
