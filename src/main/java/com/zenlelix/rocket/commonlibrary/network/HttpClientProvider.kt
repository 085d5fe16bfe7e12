/*
 * Lazily creates and caches two OkHttp clients and two Retrofit instances built on them. The
 * client getters lock on the provider object, and both clients reuse the one disk cache held in
 * sharedCache. Each Retrofit keeps the base URL from its first call. When debug mode is on, both
 * clients log full request and response bodies.
 */
package com.zenlelix.rocket.commonlibrary.network

import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.booster.SystemUtils
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

object HttpClientProvider {
    private var retrofit: Retrofit? = null
    private var retrofitShortTimeout: Retrofit? = null
    private var longTimeoutClient: OkHttpClient? = null
    private var shortTimeoutClient: OkHttpClient? = null
    /**
     * Set by whichever client getter runs first, so both clients share one Cache object on the
     * same directory.
     */
    private var sharedCache: Cache? = null

    /**
     * Builds under the object lock, so concurrent first calls create only one client. No connect
     * timeout is set, so OkHttp's default applies; read and write wait up to 60 s.
     */
    fun getShortTimeoutClient(): OkHttpClient{
        synchronized(this){
            if (shortTimeoutClient == null){
                val builder = OkHttpClient.Builder()
                // Both clients share one cache in the v3cache directory under filesDir, capped at 10
                // MiB (10 × 1024 × 1024 = 10,485,760 bytes).
                val cacheDir = File(BaseApplication.instance.filesDir, "v3cache")
                builder.cache(sharedCache ?: Cache(cacheDir, 10L * 1024 * 1024).also { sharedCache = it })
                builder.protocols(listOf(Protocol.HTTP_1_1, Protocol.HTTP_2))
                builder.readTimeout(60, TimeUnit.SECONDS)
                builder.writeTimeout(60, TimeUnit.SECONDS)

                // BODY level logs headers and complete bodies of every request and response
                // through this client.
                if (SystemUtils.isDebugOpen()) {
                    val logger = HttpLoggingInterceptor()
                    logger.level = HttpLoggingInterceptor.Level.BODY
                    builder.addInterceptor(logger)
                }

                shortTimeoutClient = builder.build()
            }

            return shortTimeoutClient!!
        }
    }

    /**
     * Built like the short client but with 120 s connect, read and write timeouts.
     */
    fun getLongTimeoutClient(): OkHttpClient {
        synchronized(this) {
            if (longTimeoutClient == null){
                val builder = OkHttpClient.Builder()
                val cacheDir = File(BaseApplication.instance.filesDir, "v3cache")
                builder.cache(sharedCache ?: Cache(cacheDir, 10L * 1024 * 1024).also { sharedCache = it })
                builder.connectTimeout(120, TimeUnit.SECONDS)
                builder.readTimeout(120, TimeUnit.SECONDS)
                builder.writeTimeout(120, TimeUnit.SECONDS)
                val protocols = listOf(Protocol.HTTP_1_1, Protocol.HTTP_2)
                builder.protocols(protocols)

                if (SystemUtils.isDebugOpen()) {
                    val logger = HttpLoggingInterceptor()
                    logger.level = HttpLoggingInterceptor.Level.BODY
                    builder.addInterceptor(logger)
                }
                longTimeoutClient = builder.build()
            }
            return longTimeoutClient!!
        }
    }

    fun getRetrofit(bastUrl: String): Retrofit {
        if (retrofit == null) {
            val builder = Retrofit.Builder()
            builder.addConverterFactory(GsonConverterFactory.create())
            builder.client(getLongTimeoutClient())
            builder.baseUrl(bastUrl)
            retrofit = builder.build()
        }
        return retrofit!!
    }

    /**
     * Same first-URL rule as getRetrofit, but on the short-timeout client with its 60 s read and
     * write limits.
     */
    fun getRetrofitShortTimeout(bastUrl: String): Retrofit {
        if (retrofitShortTimeout == null) {
            val logger = HttpLoggingInterceptor()
            logger.level = HttpLoggingInterceptor.Level.NONE
            val builder = Retrofit.Builder()
            builder.addConverterFactory(GsonConverterFactory.create())
            builder.baseUrl(bastUrl)
            builder.client(getShortTimeoutClient())
            retrofitShortTimeout = builder.build()
        }
        return retrofitShortTimeout!!
    }
}
