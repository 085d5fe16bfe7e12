/*
 * Sends GET and POST calls through Retrofit and returns each outcome as a cold Flow of TapResult
 * that runs on the IO dispatcher. The public builders only set the method and the cache and
 * remoteFirst flags of a TapRequest, then hand it to getInner or postInner; getRequest and
 * postRequest reach those two directly. In both, the shared interceptor list first fills the maps
 * and picks the url, and may then take over the response or the error. Otherwise the body is
 * emitted as a success, or the throwable is mapped to a timeout, no-connection or other error.
 */
package tap.net.api

import com.google.gson.JsonElement
import com.taptap.compat.net.errors.TapError
import com.taptap.compat.net.errors.TapNoConnectError
import com.taptap.compat.net.errors.TapOtherError
import com.taptap.compat.net.errors.TapTimeoutError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.Dispatchers
import org.apache.http.conn.ConnectTimeoutException
import retrofit2.Response
import retrofit2.Retrofit
import tap.net.api.core.HttpMethod
import tap.net.api.core.Interceptor
import tap.net.api.core.TapRequest
import tap.net.api.core.TapResult
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CopyOnWriteArrayList

class TapApiManager private constructor() {

    /**
     * Used only by getInner. Only setRetrofits changes it, and while it is null getInner sends
     * nothing and works with a null response.
     */
    var retrofit: Retrofit? = null
        private set
    /**
     * Counterpart read by postInner for POST calls. It is set together with retrofit.
     */
    var retrofitForPost: Retrofit? = null
        private set

    /**
     * Call this before collecting any request flow. Both flows read these fields when they are
     * collected, not when they are built.
     */
    fun setRetrofits(retrofit: Retrofit, retrofitForPost: Retrofit) {
        this.retrofit = retrofit
        this.retrofitForPost = retrofitForPost
    }

    /**
     * INSTANCE is created once by JVM class initialization, so instance always yields the same
     * manager.
     */
    private object Holder {
        val INSTANCE = TapApiManager()
    }

    companion object {
        val instance = Holder.INSTANCE
    }

    /**
     * Plain GET with cache and remoteFirst both false, the same flags postPlain gives a POST.
     */
    suspend fun <T> get(
        url: String,
        params: Map<String, String>,
        clazz: Class<T>
    ): Flow<TapResult<T>> {
        return getInner(
            TapRequest(
                HttpMethod.GET,
                cache = false,
                remoteFirst = false,
                url = url,
                params = params,
                clazz = clazz
            )
        )
    }

    /**
     * The cache argument fills the same slot as in the GET builders. postLocal passes
     * true/false, postRemote false/true and postPlain false/false, as getCached and getUncached do.
     */
    suspend fun <T> postWith(
        cache: Boolean,
        remoteFirst: Boolean,
        url: String,
        params: Map<String, String>,
        clazz: Class<T>
    ): Flow<TapResult<T>> {
        return postInner(
            TapRequest(
                HttpMethod.POST,
                cache,
                remoteFirst,
                url,
                params,
                clazz
            )
        )
    }

    suspend fun <T> postLocal(
        url: String,
        params: Map<String, String>,
        clazz: Class<T>
    ): Flow<TapResult<T>> {
        return postWith(true, false, url, params, clazz)
    }

    suspend fun <T> postRemote(
        url: String,
        params: Map<String, String>,
        clazz: Class<T>
    ): Flow<TapResult<T>> {
        return postWith(false, true, url, params, clazz)
    }

    /**
     * The manager never reads cache or remoteFirst itself. They reach only the interceptors,
     * through the request, so their effect depends entirely on those interceptors.
     */
    suspend fun <T> getCached(
        url: String,
        params: Map<String, String>,
        clazz: Class<T>
    ): Flow<TapResult<T>> {
        return getInner(
            TapRequest(
                HttpMethod.GET,
                cache = true,
                remoteFirst = false,
                url = url,
                params = params,
                clazz = clazz
            )
        )
    }

    suspend fun <T> getUncached(
        url: String,
        params: Map<String, String>,
        clazz: Class<T>
    ): Flow<TapResult<T>> {
        return getInner(
            TapRequest(
                HttpMethod.GET,
                cache = false,
                remoteFirst = true,
                url = url,
                params = params,
                clazz = clazz
            )
        )
    }

    suspend fun <T> postPlain(
        url: String,
        params: Map<String, String>,
        clazz: Class<T>
    ): Flow<TapResult<T>> {
        return postWith(false, false, url, params, clazz)
    }

    /**
     * Each for loop walks a snapshot of this copy-on-write list, so adding or clearing
     * interceptors mid-request cannot break a loop. The request, success and error loops may still
     * each see a different set.
     */
    private val interceptors: CopyOnWriteArrayList<Interceptor> = CopyOnWriteArrayList()

    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }

    fun clearInterceptors() {
        interceptors.clear()
    }

    /**
     * Sends a caller-built request as it is, without checking its method field; this always takes
     * the GET path.
     */
    suspend fun <T> getRequest(request: TapRequest<T>): Flow<TapResult<T>> {
        return getInner(request)
    }

    suspend fun <T> postRequest(request: TapRequest<T>): Flow<TapResult<T>> {
        return postInner(request)
    }

    private suspend fun <T> getInner(
        request: TapRequest<T>
    ): Flow<TapResult<T>> = flow<TapResult<T>> {
        val params: MutableMap<String, String> = hashMapOf()
        var finalUrl: String? = null
        try {
            // Each interceptor may fill the params and rewrite the url of the previous one.
            var tempUrl: String? = null
            // With no interceptors, tempUrl stays null. No call is then sent, and a null body is
            // emitted as a success.
            for (interceptor in interceptors) {
                tempUrl = interceptor.interceptRequest(
                    this,
                    request,
                    params,
                    null,
                    tempUrl
                )
            }
            finalUrl = tempUrl
            val api = retrofit?.create(TapApi::class.java)
            val call: Response<JsonElement>? =
                if (finalUrl != null && api != null) api.get(finalUrl, params) else null
            // An interceptor returning true has handled the response; nothing is emitted then.
            for (interceptor in interceptors) {
                if (interceptor.interceptSuccess(this, call, request)) {
                    return@flow
                }
            }
            // Because of erasure, the cast to T is unchecked at run time. A type mismatch surfaces
            // only where the collector uses the value.
            emit(TapResult.SuccessResult(call?.body() as T))
        } catch (throwable: Throwable) {
            // Interceptors get the raw throwable first. The first one that returns true ends the
            // flow with nothing emitted.
            for (interceptor in interceptors) {
                if (interceptor.interceptError(this, throwable)) {
                    return@flow
                }
            }
            // Branch order matters because the socket-timeout, connect-timeout, connect and
            // unknown-host exceptions are all IOExceptions. For example, a SocketTimeoutException
            // becomes a TapTimeoutError here, but it would become a TapOtherError if the
            // IOException branch came first.
            when (throwable) {
                is TapError -> emit(TapResult.ErrorResult(throwable))
                is SocketTimeoutException -> emit(TapResult.ErrorResult(TapTimeoutError(throwable)))
                is ConnectTimeoutException -> emit(TapResult.ErrorResult(TapTimeoutError(throwable)))
                is ConnectException -> emit(TapResult.ErrorResult(TapNoConnectError(throwable)))
                is UnknownHostException -> emit(TapResult.ErrorResult(TapNoConnectError(throwable)))
                is IOException -> emit(TapResult.ErrorResult(TapOtherError(throwable)))
                else -> emit(TapResult.ErrorResult(TapOtherError(throwable)))
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Same path as getInner, except that a separate headers map goes to the interceptors and to
     * api.post, and retrofitForPost is used in place of retrofit.
     */
    private suspend fun <T> postInner(
        request: TapRequest<T>
    ): Flow<TapResult<T>> = flow<TapResult<T>> {
        val headers: MutableMap<String, String> = hashMapOf()
        val params: MutableMap<String, String> = hashMapOf()
        var finalUrl: String? = null
        try {
            // Each interceptor may fill both maps and rewrite the url of the previous one.
            var tempUrl: String? = null
            for (interceptor in interceptors) {
                tempUrl = interceptor.interceptRequest(
                    this,
                    request,
                    headers,
                    params,
                    tempUrl
                )
            }
            finalUrl = tempUrl
            // If setRetrofits has not run, api is null and, as in getInner, the interceptors still
            // receive a null response.
            val api = retrofitForPost?.create(TapApi::class.java)
            val call: Response<JsonElement>? =
                if (finalUrl != null && api != null) api.post(finalUrl, headers, params) else null
            // An interceptor returning true has handled the response; nothing is emitted then.
            for (interceptor in interceptors) {
                if (interceptor.interceptSuccess(this, call, request)) {
                    return@flow
                }
            }
            emit(
                TapResult.SuccessResult(
                    call?.body() as T
                )
            )
        } catch (throwable: Throwable) {
            for (interceptor in interceptors) {
                if (interceptor.interceptError(this, throwable)) {
                    return@flow
                }
            }
            // Same mapping as in getInner. An IOException that is none of the four named types,
            // and any other throwable, both become TapOtherError.
            when (throwable) {
                is TapError -> emit(TapResult.ErrorResult(throwable))
                is SocketTimeoutException -> emit(TapResult.ErrorResult(TapTimeoutError(throwable)))
                is ConnectTimeoutException -> emit(TapResult.ErrorResult(TapTimeoutError(throwable)))
                is ConnectException -> emit(TapResult.ErrorResult(TapNoConnectError(throwable)))
                is UnknownHostException -> emit(TapResult.ErrorResult(TapNoConnectError(throwable)))
                is IOException -> emit(TapResult.ErrorResult(TapOtherError(throwable)))
                else -> emit(TapResult.ErrorResult(TapOtherError(throwable)))
            }
        }
    }.flowOn(Dispatchers.IO)
}
