/*
 * Sends a revoke request in the background and calls the caller's callback when a result arrives,
 * or when the request fails or takes longer than 200 ms. A single job field holds the running
 * request, and each new call cancels the one before it.
 */
package com.taptap.compat.account.base.repo

import com.google.gson.JsonElement
import com.taptap.compat.account.base.net.HttpClient
import com.taptap.compat.account.base.net.HttpRequest
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

object LogoutRepository {
    private var job: Job? = null
    fun logout(resultBack: () -> Unit) {
        job?.cancel()
        job = GlobalScope.launch {
            val t = runCatching {
                withTimeout(200L) {
                    HttpClient.request(
                        HttpRequest(
                            post = true,
                            showError = false,
                            "/oauth/v1/revoke",
                            null,
                            classOfT = JsonElement::class.java
                        )
                    ).collect {
                        // The callback runs once for each value the request flow emits.
                        resultBack()
                    }
                }
            }
            // 请求失败或超时也回调
            if (t.exceptionOrNull() != null) {
                resultBack()
            }
        }
    }

}
