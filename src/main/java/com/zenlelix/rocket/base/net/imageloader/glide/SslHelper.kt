/*
 * Supplies the platform's default certificate and hostname checks to the OkHttp client built in
 * ProgressManager. One trust manager is shared between the socket factory and the client.
 */
package com.zenlelix.rocket.base.net.imageloader.glide

import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SslHelper{

    // 使用系统默认的证书校验
    private val defaultTrustManager : X509TrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
        // A null KeyStore loads the system's default trusted certificates. first throws if no
        // X509TrustManager is returned.
        init(null as KeyStore?)
        trustManagers.first { it is X509TrustManager } as X509TrustManager
    }

    fun getHostnameVerifier(): HostnameVerifier{
        return HttpsURLConnection.getDefaultHostnameVerifier()
    }

    fun getSSLSocketFactory(): SSLSocketFactory {
        try {
            // A new SSLContext is built on each call, and setup exceptions are rethrown as
            // unchecked exceptions.
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, arrayOf(defaultTrustManager), SecureRandom())
            return sslContext.socketFactory
        }catch (e: Exception){
           throw RuntimeException(e)
        }
    }

    fun getTrustManager(): X509TrustManager{
        return defaultTrustManager
    }
}
