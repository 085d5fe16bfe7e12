package com.zenlelix.rocket.module.ticket

import android.content.Context
import androidx.lifecycle.MutableLiveData
import cn.leancloud.AVFile
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenlelix.rocket.module.ticket.ui.TicketWebPageActivity
import com.zenlelix.rocket.module.ticket.userinfo.TickerUserInfo
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * The feedback (ticket) service: the user signs in to it with their account, its pages list their
 * tickets, and the unread replies are counted for the Mine tab and the main screen.
 */
class TicketService private constructor() {
    companion object {
        val instance = TicketService()
    }

    private val client by lazy { OkHttpClient() }

    /** Unread replies to the user's tickets. */
    val unreadCount = MutableLiveData(0L)

    private var token: String? = null

    fun getToken(): String? = token

    fun openTicketPage(context: Context, isLoggedIn: Boolean, url: String = TicketUrlConfig.TICKET_URL) {
        TicketWebPageActivity.launch(context, url, isLoggedIn)
    }

    /** Signs in to the ticket service as this user; its token then goes with the ticket pages. */
    internal fun getUserInfo(info: TickerUserInfo) {
        call("/ticket/v1/login", mapOf("token" to info.token.orEmpty(), "tap_id" to info.tapId.toString(), "name" to info.name.orEmpty())) {
            token = it.get("ticket_token")?.asString
        }
    }

    fun refreshTickets(isRefresh: Boolean, showLoading: Boolean, onLoaded: () -> Unit) {
        if (!isRefresh && token != null) {
            onLoaded()
            return
        }
        call("/ticket/v1/tickets", emptyMap(), onEnd = { GlobalScope.launch(Dispatchers.Main) { onLoaded() } }) {}
    }

    fun refreshUnreadCount() {
        if (token == null) return
        call("/ticket/v1/unread", emptyMap()) { unreadCount.postValue(it.get("count")?.asLong ?: 0L) }
    }

    /** Uploads the booster log file at this path. */
    fun uploadFile(onlineLog: String): Observable<AVFile> =
        AVFile(File(onlineLog).name, File(onlineLog).readBytes()).saveInBackground()

    fun addFileToTicket(objectId: String, file: AVFile) {
        call("/ticket/v1/tickets/$objectId/files", mapOf("file_id" to file.objectId.orEmpty(), "url" to file.url.orEmpty())) {}
    }

    /**
     * Posts the form with the ticket token; hands the JSON answer to onAnswer off the main thread. A failed call is
     * printed, and onEnd runs after the call either way.
     */
    private fun call(path: String, form: Map<String, String>, onEnd: () -> Unit = {}, onAnswer: (JsonObject) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            runCatching {
                val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
                val request = Request.Builder().url(TicketUrlConfig.HOST + path).post(body)
                token?.let { request.header("ticket-token", it) }
                client.newCall(request.build()).execute().use { response ->
                    check(response.isSuccessful) { "HTTP ${response.code} on $path" }
                    onAnswer(Gson().fromJson(response.body?.string(), JsonObject::class.java))
                }
            }.onFailure { it.printStackTrace() }
            onEnd()
        }
    }
}
