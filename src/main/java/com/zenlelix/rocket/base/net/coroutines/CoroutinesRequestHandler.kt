/*
 * Wraps a Retrofit call that returns a BaseResponse envelope in a cold Flow that emits the data
 * field once. HTTP failures become HttpException, and a non-OK errno becomes ApiException2. The
 * call runs on Dispatchers.IO, other failures are retried, and the final error is either rethrown
 * or swallowed.
 */
package com.zenlelix.rocket.base.net.coroutines

import com.zenlelix.rocket.base.net.http.response.ApiException2
import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.base.net.http.response.Errno
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.retryWhen
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response

object CoroutinesRequestHandler {

    /**
     * retryWhen counts index from 0, so retryCount 2 allows up to three attempts; its delay runs
     * before each decision, even for an ApiException2 that stops retrying.
     */
    suspend fun <T> commRequest(
        block: suspend () -> Response<BaseResponse<T>>,
        retryCount: Int,
        ignoreErrors: Boolean,
        retryDelay: Long
    ) = flow<T> {
        // Runs on every collection and again on every retry, since the flow is cold.
        val response = block.invoke()
        val httpResponse = response.body()
        // A successful status with a null body also counts as a failure here.
        if (!(response.isSuccessful && httpResponse != null)) {
            // 发起请求结果错误
            val string = response.errorBody()?.string()
            val builder = StringBuilder().also {
                if (string != null) {
                    try {
                        val jsonObject = JSONObject(string)
                        it.append(jsonObject.getString("message"))
                    } catch (e: JSONException) {
                        // ignore
                    }
                    it.append("\n")
                }
            }
            throw HttpException(response)
        }

        // A non-OK business code is never retried, because retryWhen rejects ApiException2.
        if (httpResponse.result.errno != Errno.OK.value) {
            // 业务状态错误
            throw ApiException2(httpResponse.result)
        }
        emit(httpResponse.data as T)
    }.flowOn(Dispatchers.IO)
        .retryWhen { cause, index ->
            delay(retryDelay)
            // 业务错误不重试
            cause !is ApiException2 && index < retryCount
        }
        .catch { exception ->
            if (!ignoreErrors) {
                // Reached once retries are exhausted or skipped; with ignoreErrors true, the flow
                // completes without emitting.
                throw exception
            }
        }
}
