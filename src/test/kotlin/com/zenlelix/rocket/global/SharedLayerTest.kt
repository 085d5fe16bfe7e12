package com.zenlelix.rocket.global

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.TextView
import android.os.Looper
import android.provider.Settings
import com.google.gson.JsonParser
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.privacy.PrivacyDialogManager
import com.zenlelix.rocket.commonlibrary.widget.web.LandscapeWebPageActivity
import com.zenlelix.rocket.commonlibrary.widget.web.WebPageActivity
import com.zenlelix.rocket.gp.R
import com.zenlelix.rocket.commonlibrary.router.AppActions
import com.zenlelix.rocket.commonlibrary.router.UserRouter
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.kodein.di.generic.instance
import org.robolectric.shadows.ShadowAlertDialog
import org.json.JSONObject
import com.zenlelix.rocket.link.DeepLinkRouter
import com.zenlelix.rocket.testing.AppStart
import com.zenlelix.rocket.base.net.coroutines.CoroutinesRequestHandler
import com.zenlelix.rocket.base.net.http.response.ApiException2
import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.base.net.http.response.Result
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import localserver.SharedEndpoints
import org.robolectric.shadows.ShadowToast
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.HttpException
import retrofit2.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The shared layer's jobs, from the app's start: the user agrees, the app initializes its modules. */
@RunWith(RobolectricTestRunner::class)
class SharedLayerTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Echoes what reached the server, so that a test sees the headers the app sent.
            LocalServer.start().get("/echo") { call -> LocalServer.json(mapOf("headers" to call.headers, "query" to call.query)) }
        }

        /** What LaunchActivity does when the user agrees to the privacy policy. */
        fun agreeAndStart() {
            AppStart.configFetchedAgainIfLost()
            AppPreferences.instance.isAgreedPolicy = true
            BaseApplication.instance.initialize()
        }

        /** Runs the main looper until [value] gives something, up to 10 s. */
        fun <T> awaitValue(value: () -> T?): T {
            repeat(200) {
                shadowOf(Looper.getMainLooper()).idle()
                value()?.let { return it }
                Thread.sleep(50)
            }
            throw AssertionError("nothing came")
        }
    }

    @Test
    fun remoteConfigIsFetchedAtStartAndHeld() {
        agreeAndStart()
        val config = awaitValue { BriroRexState.boostEvent.value }
        val served = JsonParser.parseString(LocalServer.data("remote-config.json")).asJsonObject
        assertEquals(served["check_host"].asString, config.checkHost)
        assertEquals(1, config.getInnerCommonConfig()?.protocolVersion)
    }

    @Test
    fun boosterLinksOpenInTheAppAndOthersInABrowser() {
        agreeAndStart()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DeepLinkRouter.openDeepLink(activity, "tapboosterintl://booster/home?tab=discovery")
        assertEquals(1, awaitValue { BriroRexState.progress.value })
        assertNull(shadowOf(activity).nextStartedActivity)

        DeepLinkRouter.openDeepLink(activity, "https://www.example.org/news")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.example.org/news", opened.dataString)
    }

    /** The policy version rule: none stored takes the remote one silently; an older one asks again. */
    @Test
    fun newerPolicyVersionAsksAgainAgreeStoresItDeclineExits() {
        agreeAndStart()
        awaitValue { BriroRexState.boostEvent.value }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppPreferences.instance.agreedPolicyVersion = -1
        PrivacyDialogManager.registerUpdateObserver()
        assertEquals(1, AppPreferences.instance.agreedPolicyVersion)
        assertNull(AppStart.privacyDialog())

        AppPreferences.instance.agreedPolicyVersion = 1
        PrivacyDialogManager.registerUpdateObserver()
        assertNull(AppStart.privacyDialog())

        AppPreferences.instance.agreedPolicyVersion = 0
        PrivacyDialogManager.registerUpdateObserver()
        AppStart.answerPrivacy(true)
        assertEquals(1, AppPreferences.instance.agreedPolicyVersion)

        AppPreferences.instance.agreedPolicyVersion = 0
        PrivacyDialogManager.registerUpdateObserver()
        assertEquals(0, AppStart.exitStatusOf { AppStart.answerPrivacy(false) })
        assertEquals(true, activity.isFinishing)
        assertEquals(0, AppPreferences.instance.agreedPolicyVersion)
    }

    /** Privacy dialog links: each opens the web page on the page the local server serves, its title in the title bar. */
    @Test
    fun privacyDialogLinksOpenTheirPagesWithTheTitleBar() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PrivacyDialogManager.showPolicyDialog(activity)
        val content = AppStart.privacyDialog()!!.findViewById<TextView>(R.id.welcomeContent)
        val text = content.text as Spanned
        listOf(
            Triple(R.string.privacyPolicy, R.string.webPagePrivacyPolicyTitle, "/privacy-policy/for-client"),
            Triple(R.string.userAgreement, R.string.webPageUserTermTitle, "/terms/for-client")
        ).forEach { (link, title, path) ->
            val at = text.indexOf(activity.getString(link))
            text.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(content)
            val page = AppStart.next(activity) as WebPageActivity
            assertEquals(activity.getString(title), page.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals(System.getProperty(LocalServer.SETTING) + path, shadowOf(page.findWebView()).lastLoadedUrl)
        }
    }

    /** The web page: loads with the account cookies; its JS bridge answers the page and opens links; landscape pages turn. */
    @Test
    fun webPageBridgeAnswersAndOpensLinks() {
        agreeAndStart()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val url = System.getProperty(LocalServer.SETTING) + "/terms/for-client"
        WebPageActivity.openWebPage(host, "Terms", url)
        val page = AppStart.next(host) as WebPageActivity
        val web: WebView = page.findWebView()!!
        assertTrue(CookieManager.getInstance().getCookie(url).contains("X-UA="))
        val bridge = shadowOf(web).getJavascriptInterface("urlResource") as WebPageActivity.JsBridge

        val actions = JSONArray(bridge.BriroRexAPI("actionList", null))
        assertTrue((0 until actions.length()).map { actions.getString(it) }.containsAll(listOf("getBaseInfo", "getAuthInfo", "openBrowser")))
        val base = JSONObject(bridge.BriroRexAPI("getBaseInfo", null)!!)
        assertEquals("Android", base.getString("platform"))
        assertEquals(page.packageManager.getPackageInfo(page.packageName, 0).versionName, base.getString("versionName"))
        assertTrue(bridge.BriroRexAPI("getAuthInfo", null) != null)
        bridge.BriroRexAPI("getExtraInfo", """{"callback":"onInfo"}""")
        AppStart.idle()
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("javascript:onInfo('{"))
        // The page is never destroyed here: as its onDestroy does, it stops hearing sign-ins, which would reload the
        // URL that Robolectric's WebView last loaded, this script, in a later test.
        UserRouter.getUserDataInterface().removeLoginListener(page)

        bridge.BriroRexAPI("openBrowser", "https://www.example.org/help")
        AppStart.idle()
        val opened = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.example.org/help", opened.dataString)

        WebPageActivity.openWebPage(host, null, url, state = "landscape")
        val landscape = shadowOf(host).nextStartedActivity.component!!
        assertEquals(LandscapeWebPageActivity::class.java.name, landscape.className)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.packageManager.getActivityInfo(landscape, 0).screenOrientation)
    }

    /**
     * Update check: a newer version at the update host shows the prompt, whose button opens its download link.
     * Once shown, the prompt does not come back within its interval when the app checks again.
     */
    @Test
    fun newerVersionShowsTheUpdatePromptWithItsDownloadLink() {
        agreeAndStart()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebPageActivity.openWebPage(host, null, System.getProperty(LocalServer.SETTING) + "/terms/for-client")
        val activity = AppStart.next(host)!!
        AppActions.checkUpdate(activity, passIgnore = false)
        val prompt = awaitValue { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing } }
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        AppStart.idle()
        val download = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals(System.getProperty(LocalServer.SETTING) + "/download/app/rocket-3.4.3.apk", download.dataString)
        AppActions.checkUpdate(activity) // as the app checks when it comes back to the foreground
        repeat(60) { // none for 3 s, as for the same version
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing })
            Thread.sleep(50)
        }
    }

    /** Update check: when the latest version is the app's own, no prompt shows. */
    @Test
    fun sameVersionShowsNoUpdatePrompt() {
        // Set first: the app checks for updates itself whenever it comes to the foreground.
        val app = BaseApplication.instance
        SharedEndpoints.latestVersionCode = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        try {
            agreeAndStart()
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            WebPageActivity.openWebPage(host, null, System.getProperty(LocalServer.SETTING) + "/terms/for-client")
            val activity = AppStart.next(host)!! // a screen the prompt could show on
            AppActions.checkUpdate(activity, passIgnore = false)
            // None for 3 s: the local server answers in milliseconds, and a newer version's prompt follows at once.
            repeat(60) {
                shadowOf(Looper.getMainLooper()).idle()
                assertNull(ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing })
                Thread.sleep(50)
            }
        } finally {
            SharedEndpoints.latestVersionCode = null
        }
    }

    /** Remote config error: the config service fails, and the app shows its server-error toast. */
    @Test
    fun remoteConfigErrorShowsTheServerErrorToast() {
        // A start with no config held yet, as on a new install (agreeAndStart then drops the one GlobalConfigHelper holds).
        BriroRexState.boostEvent.value = null
        SharedEndpoints.configDown = true
        try {
            agreeAndStart()
            assertEquals(BaseApplication.instance.getString(R.string.server_error_5xx), awaitValue { ShadowToast.getTextOfLatestToast() })
        } finally {
            SharedEndpoints.configDown = false
        }
    }

    /** Header building: a call of the app's client carries the device, version and channel headers; a GET gets lang. */
    @Test
    fun apiCallsCarryTheAppHeaders() {
        Settings.Secure.putString(BaseApplication.instance.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        agreeAndStart()
        val client: OkHttpClient by BaseApplication.instance.kodein.instance()
        val request = Request.Builder().url(System.getProperty(LocalServer.SETTING) + "/echo").build()
        val echo = JsonParser.parseString(client.newCall(request).execute().body!!.string()).asJsonObject
        val headers = echo["headers"].asJsonObject.entrySet().associate { it.key.lowercase() to it.value.asString }
        val info = BaseApplication.instance.packageManager.getPackageInfo(BaseApplication.instance.packageName, 0)
        assertEquals(info.versionName, headers["x-app-version"])
        assertEquals(info.versionCode.toString(), headers["x-app-versioncode"])
        assertEquals(AppPreferences.instance.channel, headers["x-app-channel"])
        assertEquals("0123456789abcdef", headers["x-device-id"])
        assertTrue(echo["query"].asJsonObject.has("lang"))
    }

    /** The envelope rule: errno OK gives the data; another errno fails at once; an HTTP error is retried. */
    @Test
    fun envelopeErrnoDecidesBetweenDataFailureAndRetry() = runBlocking {
        var calls = 0
        suspend fun request(code: Int, errno: String) = CoroutinesRequestHandler.commRequest({
            calls++
            if (code == 200) Response.success(BaseResponse(Result(errno), "data"))
            else Response.error(code, "{}".toResponseBody())
        }, retryCount = 2, ignoreErrors = false, retryDelay = 0)

        assertEquals("data", request(200, "OK").single())
        calls = 0
        assertTrue(runCatching { request(200, "UNKNOWN").single() }.exceptionOrNull() is ApiException2)
        assertEquals(1, calls)
        calls = 0
        assertTrue(runCatching { request(500, "").single() }.exceptionOrNull() is HttpException)
        assertEquals(3, calls)
    }
}
