/*
 * Extends the base request interceptor with token handling and server-error reporting.
 * Construction sets up the shared TokenManager singleton with the handler, Gson and the domain's
 * token endpoint. Each request may first wait for a token, then delegates to the base class. A
 * server error passes through three steps in order. First comes access-denied handling, with a
 * toast plus a token refresh or a logout. Next, an error dialog is requested from the handler on
 * the main thread. Last, a NetworkError analytics event is reported.
 */
package com.taptap.compat.account.tap.net

import android.content.Context
import com.google.gson.Gson
import com.taptap.compat.account.base.analytics.EventTracker
import com.taptap.compat.account.base.bean.TapServerError
import com.taptap.compat.account.base.display.ToastHelper
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.tap.net.auth.token.TokenManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import tap.net.api.core.TapRequest
import tap.net.api.core.TapResult

internal class TapRequestIntercept(
    context: Context,
    defaultDomain: String,
    gson: Gson,
    val getter: RequestHandler
) : RequestIntercept(context, defaultDomain, gson, getter) {
    private val mNetDomain: String = defaultDomain

    /**
     * Runs during construction, so the token endpoint is configured before the first request
     * passes through this interceptor.
     */
    init {
        TokenManager.getInstance().init(context, getter, gson, "$mNetDomain/oauth/v1/token")
    }

    override suspend fun <T> request(FlowCollector: FlowCollector<TapResult<T>>, request: TapRequest<T>, requestHeaders: HashMap<String, String>?, extraHeaders: HashMap<String, String>?, streamSign: String?
        ): String {
        // Only requests with needAuth false wait on ensureToken; the others reach the base request
        // directly.
        if (!request.needAuth) {
            TokenManager.getInstance().ensureToken()
        }
        return super.request(FlowCollector, request, requestHeaders, extraHeaders, streamSign)
    }

    override fun <T> onRequestError(params: TapRequest<T>, error: TapServerError) {
        super.onRequestError(params, error)
        // needAuth false is passed as isTap, which selects token refresh over logout in
        // handleAccessDenied.
        handleAccessDenied(error, !params.needAuth)
        checkDialog(error)
        reportNetworkError(params, error)
    }

    override suspend fun <T> onHttpRequestError(FlowCollector: FlowCollector<TapResult<T>>, error: Throwable): Boolean {
        // A TapServerError is emitted to the collector as an ErrorResult, and true reports it
        // handled; any other throwable falls back to the base class.
        return if (error is TapServerError) {
            FlowCollector.emit(TapResult.ErrorResult(error))
            true
        } else {
            super.onHttpRequestError(FlowCollector, error)
        }
    }

    private fun handleAccessDenied(error: TapServerError, isTap: Boolean) {
        // Only an access_denied code, compared ignoring case, triggers the toast and the refresh
        // or logout; logout runs only while a session is logged in.
        if ("access_denied".equals(error.error, ignoreCase =true)) {
            error.mesage?.let {
                ToastHelper.showToast(it)
            }
            if (isTap) {
                TokenManager.getInstance().refresh()
            } else {
                if (AccountSession.getInstance().isLogin()) {
                    AccountSession.getInstance().logout(true)
                }
            }
        }
    }

    private fun <T> reportNetworkError(
        params: TapRequest<T>, error: TapServerError
    ) {
        var p = params.url
        // Relative paths get the domain prefix, e.g. "user/info" and "/user/info" both become
        // "$mNetDomain/user/info". Anything starting with "http" is kept as is.
        p = if (!p.startsWith("http")) {
            if (p.startsWith("/")) {
                "$mNetDomain${p}"
            } else {
                "$mNetDomain/$p"
            }
        } else {
            p
        }
        val code = error.statusCode
        val error0 = error.error
        val errDesc = error.error_description
        // A failure while tracking is printed and caught, so it does not propagate out of
        // onRequestError.
        try {
            EventTracker.trackEvent("NetworkError", HashMap<String, String>().apply {
                put("path", p)
                put("status_code", code.toString())
                error0?.let {
                    put("error", error0)
                }
                errDesc?.let {
                    put("error_description", errDesc)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkDialog(serverError: TapServerError) {
        @Suppress("OPT_IN_USAGE")
        GlobalScope.launch(Dispatchers.Main) {
            getter.invoke(RequestParam.ErrorDialog, serverError)
        }
    }
}
