// Stand-in for the TapTap account SDK's network set-up (a sign-in service, not rebuilt here): the
// TapTap API domain, each GET signed as it goes out, the full URL of an API path, the parameters every request carries and the
// signature of a parameter set (MD5 over the sorted "key=value" pairs and the secret).
package com.taptap.compat.account.tap.net

import android.content.Context
import com.google.gson.Gson
import com.taptap.compat.account.base.bean.TapServerError
import com.taptap.compat.account.base.display.AccountCookieUtils
import com.taptap.compat.account.base.extension.toHttpString
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.base.ui.dialog.AlertDialogHelper
import com.taptap.compat.account.base.utils.lifecycle.ActivityLifecycleTracker
import com.taptap.compat.account.tap.net.auth.token.TokenManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import tap.net.api.TapApiManager
import java.net.URLEncoder
import java.security.MessageDigest

object TapNet {
    var domain: String = ""
        internal set

    /** Answers the interceptor's questions from the account settings. */
    private val handler = RequestHandler { key, args ->
        val config = AccountSession.getInstance().getAccountInfo()
        when (key) {
            RequestParam.ClientId -> config?.clientId
            RequestParam.ClientSecret -> config?.clientSecret
            RequestParam.ErrorDialog -> (args.firstOrNull() as? TapServerError)?.errorDialog?.let { bean ->
                ActivityLifecycleTracker.currentActivity()?.let { AlertDialogHelper.show(it, bean, null) }
            }
            else -> null
        }
    }

    /** Sends TapApiManager's requests to the TapTap API domain through the SDK's interceptor. */
    @JvmStatic
    fun init(context: Context, domain: String, gson: Gson, retrofitShort: Retrofit, retrofit: Retrofit) {
        this.domain = domain
        // TapApiManager hands a GET's interceptor its query alone, so the client signs each GET as it goes out.
        val signing = (retrofitShort.callFactory() as OkHttpClient).newBuilder().addInterceptor { chain ->
            val sent = chain.request()
            val auth = AccountCookieUtils.getAuthorization(sent.url.toString(), sent.method) ?: TokenManager.getInstance().getToken()?.let { "Bearer $it" }
            chain.proceed(if (sent.header("Authorization") == null && auth != null) sent.newBuilder().header("Authorization", auth).build() else sent)
        }.build()
        TapApiManager.instance.setRetrofits(retrofitShort.newBuilder().client(signing).build(), retrofit)
        TapApiManager.instance.addInterceptor(TapRequestIntercept(context.applicationContext, domain, gson, handler))
    }

    /** The full URL of a TapTap API path; a GET carries params in its query. */
    @JvmStatic
    fun url(path: String, isPost: Boolean, params: Map<String, String>): String {
        val base = if (path.startsWith("http")) path else domain.trimEnd('/') + "/" + path.trimStart('/')
        if (isPost || params.isEmpty()) return base
        return base + (if ('?' in base) "&" else "?") +
            params.entries.joinToString("&") { "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}" }
    }

    @JvmStatic
    @JvmOverloads
    fun commonParams(userId: Long? = null): Map<String, String> {
        val params = LinkedHashMap<String, String>()
        AccountSession.getInstance().getAccountInfo()?.getContext()?.let { params["X-UA"] = AccountCookieUtils.getUserAgent(it).toHttpString() }
        userId?.let { params["uid"] = it.toString() }
        return params
    }

    @JvmStatic
    fun sign(secret: String?, params: Map<String, String>): String {
        val text = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + secret.orEmpty()
        return MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
