package com.zenlelix.rocket.tgb

import android.content.Context
import android.content.pm.PackageManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.security.MessageDigest

/**
 * Stand-in for the native libtgb, which can't be had here: a Robolectric shadow of the first
 * commit's TGB that implements its JNI method. sign(context) is the MD5 of the app's signing
 * certificate, in hex; with no certificate (or no context), of the data's text.
 */
@Implements(TGB::class)
class ShadowTGB {

    @Implementation
    fun sign(data: Any): String {
        @Suppress("DEPRECATION")
        val cert = (data as? Context)?.let {
            it.packageManager.getPackageInfo(it.packageName, PackageManager.GET_SIGNATURES).signatures?.firstOrNull()?.toByteArray()
        }
        return MessageDigest.getInstance("MD5").digest(cert ?: data.toString().toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
