// Stand-in server endpoints of the Mine tab, sign-in and feedback: the TapTap account
// service (captcha sign-in, profile, token revoke, device token, account restore, phone regions),
// the app's own login API (guest, TapTap, new uid; the booster's token exchange too), the feedback (ticket) service and the storage
// that the feedback uploads go to. Accounts come from data/user/accounts.json (a "banned" one is
// refused by the app's login API); new mail addresses and phone numbers become new accounts. Codes sent by "mail" or "phone" are kept in sentCodes.
package localserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object UserEndpoints : Endpoints {
    class Account(val id: Long, var name: String, val address: String, var deactivatedTime: String?, val migrate: Boolean, val banned: Boolean = false)

    private val accounts = ConcurrentHashMap<String, Account>()
    private val nextId = AtomicLong(20000)
    /** The last code sent to each mail address or phone number. */
    val sentCodes = ConcurrentHashMap<String, String>()
    /** Signed-in tokens by kid, with their MAC key. */
    private val tokens = ConcurrentHashMap<String, Pair<Account, String>>()
    private val idTokens = ConcurrentHashMap<String, Account>()
    /** Files stored per ticket (the feedback uploads). */
    val ticketFiles = ConcurrentHashMap<String, MutableList<String>>()
    /** The HTTP status that the ticket list answers with; a test may set a server error. */
    @Volatile
    var ticketsStatus = 200
    private val files = ConcurrentHashMap<String, ByteArray>()

    private fun loadAccounts() {
        if (accounts.isNotEmpty()) return
        JsonParser.parseString(LocalServer.data("user/accounts.json")).asJsonArray.map { it.asJsonObject }.forEach { o ->
            val account = Account(o["id"].asLong, o["name"].asString, "", o["deactivated_time"]?.asString, o["migrate"]?.asBoolean == true, o["banned"]?.asBoolean == true)
            listOfNotNull(o["email"]?.asString, o["phone"]?.asString).forEach { accounts[it] = account }
        }
    }

    private fun accountOf(address: String) = accounts.getOrPut(address) {
        val id = nextId.incrementAndGet()
        Account(id, "Player $id", address, null, false)
    }

    private fun profile(a: Account) = mapOf(
        "id" to a.id, "name" to a.name, "avatar" to null,
        "is_deactivated" to (a.deactivatedTime != null), "deactivated_time" to a.deactivatedTime, "migrate" to a.migrate
    )

    /** The account whose MAC token signed this request (as the account SDK signs it). */
    private fun signedIn(call: Call): Account? {
        val auth = call.header("Authorization")?.takeIf { it.startsWith("MAC ") } ?: return null
        val fields = Regex("(\\w+)=\"([^\"]*)\"").findAll(auth).associate { it.groupValues[1] to it.groupValues[2] }
        val (account, key) = tokens[fields["id"]] ?: return null
        val host = call.header("Host").orEmpty()
        val text = "${fields["ts"]}\n${fields["nonce"]}\n${call.method}\n${call.path}\n${host.substringBefore(':')}\n${host.substringAfter(':', "80")}\n\n"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
        return account.takeIf { Base64.getEncoder().encodeToString(mac.doFinal(text.toByteArray())) == fields["mac"] }
    }

    private fun address(call: Call) = if (call.param("method") == "email") call.param("email_address") else call.param("phone_number")

    private fun appLogin(a: Account, guest: Boolean): Map<String, Any?> {
        val now = System.currentTimeMillis() / 1000
        return mapOf(
            "userInfo" to mapOf("tapId" to if (guest) 0 else a.id, "userId" to (a.id + 1_000_000).toString(), "name" to a.name, "avatar" to null),
            "uid" to a.id + 1_000_000, "expire" to if (guest) now + 7 * 86400 else -1, "token" to UUID.randomUUID().toString(),
            "nodeToken" to "", "createAt" to now, "newUID" to ""
        )
    }

    override fun register(server: LocalServer) {
        loadAccounts()
        // The account service: a code by mail or phone, then a sign-in with it.
        server.post("/account/captcha/v1/send") { call ->
            val to = address(call)?.takeIf { it.isNotBlank() } ?: return@post LocalServer.tapError(400, "invalid_request", "No address", "Enter a mail address or phone number")
            sentCodes[to] = (100000 + (Math.random() * 900000).toInt()).toString()
            LocalServer.tap(mapOf("retry_after" to 60))
        }
        server.post("/account/captcha/v1/login") { call ->
            val to = address(call)
            val code = call.param("email_code") ?: call.param("phone_code")
            if (to == null || code == null || sentCodes[to] != code) return@post LocalServer.tapError(400, "invalid_captcha", "Wrong code", "The code is wrong")
            sentCodes.remove(to)
            val account = accountOf(to)
            val kid = UUID.randomUUID().toString()
            val key = UUID.randomUUID().toString().replace("-", "")
            val idToken = UUID.randomUUID().toString()
            tokens[kid] = account to key
            idTokens[idToken] = account
            LocalServer.tap(mapOf("action" to "login", "id_token" to idToken, "token" to mapOf(
                "kid" to kid, "access_token" to kid, "token_type" to "mac", "mac_key" to key, "mac_algorithm" to "hmac-sha-1")))
        }
        server.post("/account/v1/profile") { call ->
            signedIn(call)?.let { LocalServer.tap(profile(it)) } ?: LocalServer.tapError(401, "access_denied", "Not signed in")
        }
        server.post("/oauth/v1/revoke") { call ->
            val account = signedIn(call) ?: return@post LocalServer.tapError(401, "access_denied", "Not signed in")
            tokens.entries.removeIf { it.value.first === account }
            LocalServer.tap(mapOf<String, Any>())
        }
        server.post("/oauth/v1/token") { LocalServer.tap(mapOf("device_token" to UUID.randomUUID().toString())) }
        server.post("/account-delete/v1/revoke") { call ->
            val account = signedIn(call) ?: return@post LocalServer.tapError(401, "access_denied", "Not signed in")
            account.deactivatedTime = null
            LocalServer.tap(profile(account))
        }
        server.get("/phone/v1/supported-regions") { LocalServer.tap(JsonParser.parseString(LocalServer.data("user/regions.json"))) }
        // The app's own login API.
        server.post("/api/v1/account/login/guest") { call ->
            val device = call.param("deviceID").orEmpty()
            LocalServer.gate(appLogin(accountOf("device:$device"), true))
        }
        // Both the app's sign-in (the account's id token) and the booster's exchange (the newUID that loginWithCallback
        // hands it) post here, answered with what both read; any other token stands for an account of its own.
        server.route("POST", "/api/v3/Android/account/login/taptap") { call ->
            val token = call.param("idToken")?.takeIf { it.isNotEmpty() } ?: return@route LocalServer.gate(null, "ERR_TOKEN", "Sign-in expired")
            val account = idTokens[token] ?: accounts.values.firstOrNull { "N${it.id}" == token } ?: accountOf("token:$token")
            if (account.banned) return@route LocalServer.gate(null, "ERR_BANNED", "This account is banned")
            LocalServer.gate(appLogin(account, false))
        }
        server.post("/api/v3/Android/account/login/taptapNewUid") { call ->
            LocalServer.gate(mapOf("tapid" to call.param("tapid"), "newUID" to "N" + call.param("tapid").orEmpty()))
        }
        // The feedback (ticket) service and its uploads.
        server.get("/ticket/") { LocalServer.text(200, LocalServer.data("pages/ticket.html"), "text/html; charset=utf-8") }
        server.post("/ticket/v1/login") { call -> LocalServer.json(mapOf("ticket_token" to "T" + call.param("tap_id"))) }
        server.post("/ticket/v1/tickets") { LocalServer.json(mapOf("list" to emptyList<Any>()), ticketsStatus) }
        // No one answers tickets here, so nothing is ever unread.
        server.post("/ticket/v1/unread") { LocalServer.json(mapOf("count" to 0)) }
        server.post("/ticket/v1/tickets/{id}/files") { call ->
            ticketFiles.getOrPut(call.pathParams.getValue("id")) { mutableListOf() }.add(call.param("file_id").orEmpty())
            LocalServer.json(mapOf("ok" to true))
        }
        server.post("/1.1/files/{name}") { call ->
            val id = UUID.randomUUID().toString()
            files[id] = call.body
            LocalServer.json(mapOf("objectId" to id, "url" to "/1.1/files/$id"))
        }
        server.post("/1.1/classes/{cls}") { call ->
            val fields = runCatching { JsonParser.parseString(call.text).asJsonObject }.getOrDefault(JsonObject())
            fields.addProperty("objectId", UUID.randomUUID().toString())
            LocalServer.json(fields)
        }
    }

    /** What was uploaded under a file id. */
    fun file(id: String): ByteArray? = files[id]
}
