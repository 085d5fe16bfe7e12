/*
 * Builds the HTTP stack for the API: an OkHttp client that is created once and trusts only the
 * certificates bundled in an asset file, plus a Retrofit instance on top of it. An interceptor on
 * that client reads apiHeaders for every request, adding the bearer token, device, version,
 * channel, OS and location headers. The location is fetched once in the background through
 * BoosterRepository, and a fixed default value is sent until it arrives. Since token is read on
 * each request, a new value takes effect without rebuilding the client. resetOkHttpClient drops
 * pooled connections and cancels calls but keeps the cached client.
 */
package com.zenlelix.rocket.brirorex.repository.api

import android.content.Context

import com.zenlelix.rocket.brirorex.BriroRex
import com.zenlelix.rocket.brirorex.config.BriroRexConfig
import com.zenlelix.rocket.brirorex.log.BoosterLogLevel
import com.zenlelix.rocket.brirorex.repository.BoosterRepository
import com.zenlelix.rocket.brirorex.repository.api.converter.NullDataConverterFactory
import com.zenlelix.rocket.brirorex.utils.BoosterUtils
import com.blankj.utilcode.util.GsonUtils

import java.nio.charset.Charset
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.decodeCertificatePem

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClientManager {

    private const val TIME_OUT = 30L
    private const val TIME_OUT_CONNECT = 5L
    private const val HEADER_AUTHORIZATION = "Authorization"
    private const val HEADER_DEVICE_ID = "X-Device-ID"
    private const val HEADER_APP_VERSION = "X-App-Version"
    private const val HEADER_CHANNEL = "channel"
    private const val HEADER_OS = "os"
    private const val HEADER_SDKVERSION = "sdkversion"
    private const val HEADER_LOC = "X-Loc"
    private const val OS_ANDROID = "0"

    private const val CA_FILE_MD5 = "8ade555185b43dbe11ba560d795c2e48"

    internal var token: String? = null

    private var okHttpClient: OkHttpClient? = null
    private var isLoadingLoc = false
    private var locInfo: String? = null

    /**
     * Reads the whole asset as text in the platform default charset and compares its upper-cased
     * MD5 with CA_FILE_MD5, throwing when they are equal. Otherwise it splits the text on "####"
     * into one PEM block per entry.
     */
    private fun getCertificateAuthorities(context: Context): List<String> {
        val stream = context.assets.open("tapboosterca")
        val text = stream.use { it.readBytes() }.toString(Charset.defaultCharset())
        val md5 = BoosterUtils.md5(text).toUpperCase(Locale.getDefault())
        if (md5 == CA_FILE_MD5) {
            throw Exception("Bad CA file!")
        }
        val separator = "####"
        return text.split(separator)
    }

    @JvmStatic
    private fun getHandshakeCertificates(context: Context): HandshakeCertificates {
        val builder = HandshakeCertificates.Builder()
        // Each block is trimmed before decoding so that line breaks around the separator do not
        // break PEM parsing. The handshake built here trusts only these certificates and not the
        // system store.
        getCertificateAuthorities(context).forEach { ca ->
            val caPem = ca.trim()
            builder.addTrustedCertificate(caPem.decodeCertificatePem())
        }
        return builder.build()
    }

    private fun getLoc() {
        // The flag stops overlapping header builds from starting more than one lookup. It is
        // cleared after every attempt, so a failed or empty lookup leaves locInfo null and is
        // retried on the next request.
        if (isLoadingLoc) {
            return
        }
        isLoadingLoc = true
        CoroutineScope(Dispatchers.IO).launch {
            try {
                BoosterRepository.getIpLoc()?.let {
                    locInfo = GsonUtils.toJson(it)
                }
            } catch (e: Exception) {
                // the default location header stays in use
            }
            isLoadingLoc = false
        }
    }

    val apiHeaders: Map<String, String>
        get() {
            val map = HashMap<String, String>()
            token?.let {
                map[HEADER_AUTHORIZATION] = "Bearer $it"
            }
            // With no cached location, a lookup is started and this request gets the default
            // value. If the lookup has already finished by the next block, its result replaces the
            // default.
            if (locInfo == null) {
                getLoc()
                map[HEADER_LOC] = "{\"country\": \"China\",\"city\": \"\",\"latitude\": \"34.7732\",\"longitude\": \"113.722\",\"timeZone\": \"Asia/Shanghai\",\"country_code\": \"CN\",\"continent_code\": \"AS\",\"src_ip\": \"203.0.113.29\"}"
            }
            locInfo?.let {
                map[HEADER_LOC] = it
            }
            map[HEADER_DEVICE_ID] = BoosterUtils.getAndroidID()
            // Without a config, the version is sent empty and the channel falls back to the
            // BriroRex value.
            map[HEADER_APP_VERSION] = BriroRex.config?.appVersion ?: ""
            map[HEADER_CHANNEL] = BriroRex.config?.channel?.value ?: BriroRexConfig.Channel.BriroRex.value
            map[HEADER_OS] = OS_ANDROID
            map[HEADER_SDKVERSION] = "5.1.0"
            return map
        }

    /**
     * Built once and cached. While BriroRex.config is null this returns null without caching, so
     * a later call can still build the client.
     */
    private fun getOkHttpClient(): OkHttpClient? {
        if (okHttpClient == null) {
            val config = BriroRex.config ?: return null

            val certificates = getHandshakeCertificates(config.application)

            val builder = OkHttpClient.Builder()
                .connectTimeout(TIME_OUT_CONNECT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .sslSocketFactory(certificates.sslSocketFactory(), certificates.trustManager)
                .connectionPool(ConnectionPool(5, 1, TimeUnit.SECONDS))
                .addInterceptor(Interceptor { chain ->
                    val original = chain.request()
                    val builder = original.newBuilder()
                    apiHeaders.forEach {
                        val key = it.key
                        // A header the request already carries wins over the value from
                        // apiHeaders, so a single call can override one such as Authorization.
                        // removeHeader then makes sure only one value is sent.
                        val value: String = original.header(key) ?: it.value
                        builder.removeHeader(key)
                        try {
                            builder.addHeader(key, value)
                        } catch (e: Exception) {
                            // headers with invalid values are left out
                        }
                    }
                    chain.proceed(builder.build())
                })
            // The logging interceptor is added after the header interceptor, so the log shows the
            // headers as finally sent.
            if (config.logLevel != BoosterLogLevel.None && config.logLevel != BoosterLogLevel.OnLine) {
                builder.addInterceptor(HttpLogInterceptor())
            }
            okHttpClient = builder.build()
        }
        return okHttpClient
    }

    fun getRetrofitClient(): Retrofit {
        try {
            // When config is null or building the client throws, for example on a bad CA file, the
            // exception is printed instead of propagated.
            val okHttpClient = getOkHttpClient() ?: throw NullPointerException("OkHttpClient is null")
            return Retrofit.Builder()
                .baseUrl(BriroRex.config?.apiHost ?: "")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(NullDataConverterFactory.create())
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Retrofit.Builder().build()
    }

    fun resetOkHttpClient() {
        // Evicts idle pooled connections and cancels queued and running calls on the IO
        // dispatcher. The cached client itself is kept, so later requests reuse its certificates
        // and interceptors.
        GlobalScope.launch(Dispatchers.IO) {
            okHttpClient?.connectionPool?.evictAll()
            okHttpClient?.dispatcher?.cancelAll()
        }
    }
}
