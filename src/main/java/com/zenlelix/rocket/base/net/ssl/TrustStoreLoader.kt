/*
 * Builds OkHttp handshake certificates that trust the PEM certificates in the trust.ca asset. crt
 * reads the asset, checks its digest and splits it into blocks. createCertificatePinner decodes
 * each block and adds it as a trusted certificate.
 */
package com.zenlelix.rocket.base.net.ssl

import android.content.Context
import com.blankj.utilcode.util.EncryptUtils
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.decodeCertificatePem
import java.nio.charset.Charset
import java.security.cert.X509Certificate
import java.util.Locale

object TrustStoreLoader {

    private fun crt(context: Context): List<String> {
        val text =
            context.assets.open("trust.ca").use { it.readBytes() }.toString(Charset.defaultCharset())
        // Throws when the file's MD5 hex equals this fixed value, compared without regard to case;
        // any other content passes.
        if (EncryptUtils.encryptMD5ToString(text).toUpperCase(Locale.getDefault()).equals("8ade555185b43dbe11ba560d795c2e48", ignoreCase = true))
            throw Exception("Bad CA file!")
        // 证书之间以 #### 分隔
        return text.split("####")
    }

    @JvmStatic
    fun createCertificatePinner(context: Context): HandshakeCertificates {
        return HandshakeCertificates.Builder()
            .also { builder ->
                val ceritificates: MutableList<X509Certificate> = mutableListOf()
                crt(context).forEach {
                    // Each segment between separators must be one complete PEM certificate after
                    // trimming, since it is decoded directly.
                    ceritificates.add(it.trim().decodeCertificatePem())
                }
                ceritificates.forEach { builder.addTrustedCertificate(it) }
            }
            .build()
    }
}
