/*
 * Builds the HTTP stack for the container: a shared OkHttpClient.Builder is configured once into
 * the OkHttpClient singleton, and the Retrofit singleton combines a bound HttpUrl, that client, an
 * RxJava2 call adapter and two converters. The container must also bind HttpUrl and
 * List<Interceptor>. Set clientConfigurator before the client is first resolved.
 */
package com.zenlelix.rocket.base.di

import com.zenlelix.rocket.base.app.BaseApplication
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.zenlelix.rocket.base.net.interceptor.gson.GsonConverterFactory
import com.zenlelix.rocket.base.net.ssl.TrustStoreLoader
import kotlinx.serialization.json.Json
import okhttp3.ConnectionPool
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

class HttpClientModule {
    companion object {
        val clientTag = Kodein.Module("kodein_module_client_tag") {
            // One builder instance is shared, and the OkHttpClient binding mutates it, so later
            // users of this binding see those settings.
            bind<OkHttpClient.Builder>() with singleton {
                OkHttpClient.Builder()
            }

            bind<Retrofit.Builder>() with singleton {
                Retrofit.Builder()
            }

            bind<OkHttpClient>() with singleton {
                instance<OkHttpClient.Builder>().apply {
                    connectTimeout(30, TimeUnit.SECONDS)
                    readTimeout(30, TimeUnit.SECONDS)
                    // Every element of the bound List<Interceptor> is added in list order; the
                    // container must bind that list.
                    instance<List<Interceptor>>().forEach { addInterceptor(it) }
                    // Builds the pinning SSL setup from the application instance; sslSocketFactory
                    // below takes both its factory and its trust manager.
                    val httpConfig = TrustStoreLoader.createCertificatePinner(BaseApplication.instance)
                    // Keeps at most 5 idle connections, each for up to 5 seconds.
                    connectionPool(ConnectionPool(5, 5, TimeUnit.SECONDS))
                    // socket factory and trust manager
                    sslSocketFactory(httpConfig.sslSocketFactory(), httpConfig.trustManager)
                    // Runs last, so a configurator can override every setting above; it is read
                    // only when this singleton is first created.
                    clientConfigurator?.invoke(this)
                }.build()
            }

            val mediaType = "application/json".toMediaType()
            // Built once with the module: unknown keys are skipped, lenient input and NaN or
            // Infinity are accepted, and polymorphic values use array form.
            val jsonConverterFactory =
                Json {
                    ignoreUnknownKeys = true
                    isLenient = true
                    allowSpecialFloatingPointValues = true
                    useArrayPolymorphism = true
                }.asConverterFactory(mediaType)

            bind<Retrofit>() with singleton {
                instance<Retrofit.Builder>().apply {
                    baseUrl(instance<HttpUrl>())
                    client(instance<OkHttpClient>())
                    addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    // Retrofit asks converter factories in the order added, so this one is
                    // consulted before the Gson one.
                    addConverterFactory(jsonConverterFactory)
                    addConverterFactory(GsonConverterFactory.create())
                }.build()
            }
        }

        var clientConfigurator: ((OkHttpClient.Builder) -> Unit)? = null
    }
}
