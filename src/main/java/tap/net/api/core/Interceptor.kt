package tap.net.api.core

import com.google.gson.JsonElement
import kotlinx.coroutines.flow.FlowCollector
import retrofit2.Response

/**
 * TapApiManager's hooks around each request. interceptRequest fills the maps sent (for GET the
 * query, for POST the headers and the form) and returns the url, given the previous interceptor's;
 * interceptSuccess and interceptError return true when they have emitted the result themselves.
 */
interface Interceptor {
    suspend fun <T> interceptRequest(
        collector: FlowCollector<TapResult<T>>,
        request: TapRequest<T>,
        headers: MutableMap<String, String>,
        params: MutableMap<String, String>?,
        url: String?
    ): String?

    suspend fun <T> interceptSuccess(
        collector: FlowCollector<TapResult<T>>,
        response: Response<JsonElement>?,
        request: TapRequest<T>
    ): Boolean

    suspend fun <T> interceptError(collector: FlowCollector<TapResult<T>>, throwable: Throwable): Boolean
}
