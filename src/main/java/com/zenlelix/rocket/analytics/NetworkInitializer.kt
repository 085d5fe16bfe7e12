/*
 * Initializes TapNet once per call with the context, a server host, the shared Gson, and a
 * short-timeout and a regular Retrofit instance, all built for the same host string. initialize
 * only delegates to configure.
 */
package com.zenlelix.rocket.analytics

import android.content.Context
import com.taptap.compat.account.tap.net.TapNet
import com.zenlelix.rocket.commonlibrary.network.GsonProvider
import com.zenlelix.rocket.commonlibrary.network.HttpClientProvider
import com.zenlelix.rocket.utils.ServerHost

object NetworkInitializer {
    private fun configure(context: Context){
        // ServerHost.of is called three times with the same URL, once for TapNet and once for each
        // Retrofit client.
        TapNet.init(
            context,
            ServerHost.of("https://api.service.example"),
            GsonProvider.getGson(),
            HttpClientProvider.getRetrofitShortTimeout(ServerHost.of("https://api.service.example")),
            HttpClientProvider.getRetrofit(ServerHost.of("https://api.service.example"))
        )
    }

    fun initialize(context: Context){
        configure(context)
    }
}
