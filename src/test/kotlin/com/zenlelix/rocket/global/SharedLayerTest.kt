package com.zenlelix.rocket.global

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.gson.JsonParser
import com.zenlelix.rocket.base.app.BaseApplication
import com.zenlelix.rocket.commonlibrary.livedata.AppPreferences
import com.zenlelix.rocket.commonlibrary.livedata.BriroRexState
import com.zenlelix.rocket.commonlibrary.privacy.PrivacyDialogManager
import com.zenlelix.rocket.link.DeepLinkRouter
import com.zenlelix.rocket.testing.AppStart
import com.zenlelix.rocket.base.net.coroutines.CoroutinesRequestHandler
import com.zenlelix.rocket.base.net.http.response.ApiException2
import com.zenlelix.rocket.base.net.http.response.BaseResponse
import com.zenlelix.rocket.base.net.http.response.Result
import kotlinx.coroutines.flow.single
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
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
