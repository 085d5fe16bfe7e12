// Stand-in for the TapTap account SDK's request identity (a sign-in service, not rebuilt here): the
// X-UA value of this app and device, and the MAC Authorization header of the signed-in token
// (HMAC-SHA1 over timestamp, nonce, method, path, host and port, as MAC access tokens are signed).
package com.taptap.compat.account.base.display

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Base64
import com.taptap.compat.account.base.bean.XuaInfo
import com.taptap.compat.account.base.extension.versionCode
import com.taptap.compat.account.base.session.AccountSession
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object AccountCookieUtils {
    @JvmStatic
    fun encodeHeader(value: String?): String? = value?.let { URLEncoder.encode(it, "UTF-8") }

    @JvmStatic
    fun getUserAgent(context: Context): XuaInfo {
        val config = AccountSession.getInstance().getAccountInfo()
        val metrics = context.resources.displayMetrics
        return XuaInfo(
            packageName = encodeHeader(config?.pn ?: context.packageName),
            versionCode = versionCode(context).toString(),
            locale = encodeHeader(Locale.getDefault().country),
            language = encodeHeader(config?.language ?: Locale.getDefault().toLanguageTag()),
            channel = encodeHeader(config?.channel),
            userId = config?.userId(),
            visitorId = config?.visitorId(),
            screenResolution = "${metrics.widthPixels}x${metrics.heightPixels}",
            osVersion = Build.VERSION.RELEASE
        )
    }

    /** The MAC Authorization value for a request, or null when no one is signed in. */
    @JvmStatic
    fun getAuthorization(url: String, method: String): String? {
        val token = AccountSession.getInstance().getLoginInfo().value ?: return null
        if (!token.isValid()) return null
        val uri = Uri.parse(url)
        val ts = System.currentTimeMillis() / 1000
        val nonce = UUID.randomUUID().toString().take(8)
        val port = if (uri.port > 0) uri.port else if (uri.scheme == "https") 443 else 80
        val path = uri.encodedPath.orEmpty() + (uri.encodedQuery?.let { "?$it" } ?: "")
        val text = "$ts\n$nonce\n${method.uppercase()}\n$path\n${uri.host}\n$port\n\n"
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(token.macKey.toByteArray(), "HmacSHA1"))
        val sign = Base64.encodeToString(mac.doFinal(text.toByteArray()), Base64.NO_WRAP)
        return "MAC id=\"${token.kid}\",ts=\"$ts\",nonce=\"$nonce\",mac=\"$sign\""
    }
}
