/*
 * Wraps a suspending Retrofit call in a Flow that emits the data of a successful ApiResponse. The
 * request runs on the IO dispatcher. A failed HTTP status raises HttpException, and a non-OK errno
 * raises ApiException. retryWhen then re-runs the whole request for other errors, and catch either
 * logs or rethrows whatever is left.
 */
package com.zenlelix.rocket.brirorex.repository.api

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.retryWhen

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException
import retrofit2.Response

object ApiCoroutinesHandler {

    suspend fun <T> commRequestHandler(
        request: suspend () -> Response<ApiResponse<T>>,
        retryTimes: Int = 2,
        handlerError: Boolean = true,
        delayTime: Long = 100L
    ): Flow<T> {
        return flow {
            val response = request()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                // Upper-casing with Locale.ROOT keeps the errno match independent of the device
                // locale.
                when (body.result.errno.uppercase(Locale.ROOT)) {
                    Errno.OK.value -> {
                        @Suppress("UNCHECKED_CAST")
                        emit(body.data as T)
                    }
                    else -> {
                        throw ApiException(body.result)
                    }
                }
            } else {
                // Reads the error body and its "message" field; the result is not passed on
                val errorBody = response.errorBody()?.string()
                val message = StringBuilder()
                if (errorBody != null) {
                    try {
                        message.append(JSONObject(errorBody).getString("message"))
                    } catch (e: JSONException) {
                    }
                    message.append("\n")
                }
                throw HttpException(response)
            }
        }.flowOn(Dispatchers.IO)
            .retryWhen { cause, attempt ->
                // Waits before every decision; API errors are never retried
                delay(delayTime)
                // attempt starts at 0, so with retryTimes = 2 a failure is retried at attempts 0
                // and 1, giving at most three requests.
                return@retryWhen if (cause is ApiException || attempt >= retryTimes) {
                    false
                } else {
                    true
                }
            }
            .catch {
                // When handling, the error is printed and the flow completes without emitting, so
                // collectors receive no value.
                if (handlerError) {
                    it.printStackTrace()
                } else {
                    throw it
                }
            }
    }

}
