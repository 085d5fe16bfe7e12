package com.zenlelix.rocket.analytics

import android.content.Context
import com.taptap.compat.account.tap.net.f
import com.zenlelix.rocket.commonlibrary.network.GsonProvider
import com.zenlelix.rocket.commonlibrary.network.HttpClientProvider

object NetworkInitializer {
    private fun configure(context: Context){
        // Arguments are positional. The short-timeout Retrofit comes before the regular one, and
        // both use the same base URL.
        f.a(
            context,
            "https://api.service.example",
            GsonProvider.gson,
            HttpClientProvider.getRetrofitShortTimeout("https://api.service.example"),
            HttpClientProvider.getRetrofit("https://api.service.example")
        )
    }

    fun initialize(context: Context){
        configure(context)
    }
}
