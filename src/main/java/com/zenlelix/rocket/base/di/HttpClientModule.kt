package com.zenlelix.rocket.base.di

import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.base.net.http.converter.AppGsonConverterFactory
import com.zenlelix.rocket.base.net.ssl.TrustStoreLoader
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonConfiguration
import o.k_2
import o.v
import o.w
import o.z
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.singleton
import r.u
import java.util.concurrent.TimeUnit

class HttpClientModule {
    companion object {
        val clientTag = Kodein.Module("kodein_module_client_tag") {
            // Held as a singleton, so the z binding below configures this same shared builder.
            bind<z.a>() with singleton {
                z.a()
            }

            bind<u.b>() with singleton {
                u.b()
            }

            bind<z>() with singleton {
                instance<z.a>().apply {
                    b(30, TimeUnit.SECONDS)
                    d(30, TimeUnit.SECONDS)
                    // Every element of the bound List<w> is passed to a in list order; the
                    // container must bind that list.
                    instance<List<w>>().forEach(::a)
                    val httpConfig = TrustStoreLoader.createCertificatePinner(BaseApplication.instance)
                    a(k_2(5, 5, TimeUnit.SECONDS))
                    // socket factory and trust manager
                    a(httpConfig.b(), httpConfig.c())
                    // This runs last, so it can override anything set above.
                    clientConfigurator?.invoke(this)
                }.a()
            }

            val mediaType = o.x.f.a("application/json")
            // Built once when the module is defined, not when u is first resolved.
            val jsonConverterFactory =
                j.g.a.a.a.a.c.a(Json(JsonConfiguration.Default.copy(ignoreUnknownKeys = true, isLenient = true, serializeSpecialFloatingPointValues = true, useArrayPolymorphism = true)), mediaType)

            bind<u>() with singleton {
                instance<u.b>().apply {
                    a(instance<v>())
                    a(instance<z>())
                    a(r.z.a.h_2.a())
                    a(jsonConverterFactory)
                    a(AppGsonConverterFactory.gson)
                }.a()
            }
        }

        /**
         * Must be set before z is first resolved; later changes never reach the cached singleton.
         */
        var clientConfigurator: ((z.a) -> Unit)? = null
    }
}
