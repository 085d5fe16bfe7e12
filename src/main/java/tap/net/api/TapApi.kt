package tap.net.api

import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The two calls TapApiManager sends: a GET with its query, a form POST with its headers.
 */
interface TapApi {
    @GET
    suspend fun get(@Url url: String, @QueryMap params: Map<String, String>): Response<JsonElement>

    @FormUrlEncoded
    @POST
    suspend fun post(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @FieldMap params: Map<String, String>
    ): Response<JsonElement>
}
