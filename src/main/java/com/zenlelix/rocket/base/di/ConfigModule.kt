package com.zenlelix.rocket.base.di

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance

/**
 * What the modules configure before the HTTP client is built: the base URL and the interceptors,
 * bound for HttpClientModule's client and Retrofit.
 */
class ConfigModule private constructor(private val baseUrl: HttpUrl, private val interceptors: List<Interceptor>) {

    fun getModule() = Kodein.Module("kodein_module_config") {
        bind<HttpUrl>() with instance(baseUrl)
        bind<List<Interceptor>>() with instance(interceptors)
    }

    class Builder {
        private var baseUrl: String? = null
        private val interceptors = ArrayList<Interceptor>()

        fun baseUrl(url: String) = apply { baseUrl = url }

        fun addInterceptor(interceptor: Interceptor) = apply { interceptors.add(interceptor) }

        fun build() = ConfigModule(requireNotNull(baseUrl).toHttpUrl(), interceptors)
    }
}
