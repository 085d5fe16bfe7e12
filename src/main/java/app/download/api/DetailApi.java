/*
 * Two Retrofit calls, each aimed at the URL given per call and sending caller-built headers, parse
 * the response body into a Gson JsonElement.
 */
package app.download.api;

import com.google.gson.JsonElement;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The detail requests of ApkDetailTask, on signed full URLs.
 */
public interface DetailApi {
    /**
     * The field map is sent form-url-encoded in the POST body.
     */
    @FormUrlEncoded
    @POST
    Call<JsonElement> post(@Url String url, @HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @GET
    Call<JsonElement> get(@Url String url, @HeaderMap Map<String, String> headers);
}
