/*
 * Checks how the TapTap network layer handles a request that the local server denies, along two
 * paths: a profile call made with only the device token, and one made with a user token that the
 * account service has revoked. The companion starts the local server once for the class. Each test
 * then re-initialises AccountSession with that server's host and client id "rocket", builds one
 * Retrofit, clears the shared TapApiManager's interceptors and calls TapNet.init. After that,
 * profile() blocks on the first result of a POST to "/account/v1/profile". The test asserts on
 * whether the result is ErrorResult or SuccessResult and on the token and session state left
 * afterwards.
 */
package com.taptap.compat.account.tap.net

import android.app.Application
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.taptap.compat.account.base.AccountConfig
import com.taptap.compat.account.base.repo.LogoutRepository
import com.taptap.compat.account.base.session.AccountSession
import com.taptap.compat.account.tap.net.auth.token.TokenManager
import com.taptap.compat.account.ui.login.LoginRedirector
import com.taptap.compat.account.ui.source.remote.CaptchaApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import localserver.UserEndpoints
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import tap.net.api.TapApiManager
import tap.net.api.core.HttpMethod
import tap.net.api.core.TapRequest
import tap.net.api.core.TapResult

/** A TapTap API request denied with access_denied: the device token is fetched anew, a user is signed out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccessDeniedTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            LocalServer.start()
        }
    }

    /**
     * Read on each access from the system property that LocalServer keeps under SETTING; the `!!`
     * throws if the server has not set it.
     */
    private val host get() = System.getProperty(LocalServer.SETTING)!!

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        AccountSession.getInstance().init(AccountConfig(context).apply { host = this@AccessDeniedTest.host; clientId = "rocket" })
        val retrofit = Retrofit.Builder().baseUrl("$host/").addConverterFactory(GsonConverterFactory.create()).build()
        // TapApiManager.instance outlives each test, so its interceptors are cleared before
        // TapNet.init installs the ones for this test's host.
        TapApiManager.instance.clearInterceptors()
        // The same Retrofit is passed for both Retrofit parameters, so every API call made through
        // TapNet goes to the local server.
        TapNet.init(context, host, Gson(), retrofit, retrofit)
    }

    /**
     * The last TapRequest argument is needAuth, so the caller chooses whether the call is made as
     * the signed-in user. first() takes only the earliest emission of the flow, and runBlocking
     * turns it into a plain return value for the assertions.
     */
    private fun profile(needAuth: Boolean) = runBlocking {
        TapApiManager.instance.postRequest(
            TapRequest(HttpMethod.POST, false, false, "/account/v1/profile", emptyMap(), JsonElement::class.java, needAuth)
        ).first()
    }

    @Test
    fun deniedDeviceTokenIsReplaced() {
        // Makes sure a device token exists before it is read, so `before` holds a real token to
        // compare against.
        TokenManager.getInstance().ensureToken()
        val before = TokenManager.getInstance().getToken()
        // Without user auth the server denies the call, and the network layer must surface that as
        // an ErrorResult and fetch a new device token, which the next line checks.
        assertTrue(profile(needAuth = false) is TapResult.ErrorResult)
        assertNotEquals(before, TokenManager.getInstance().getToken())
    }

    @Test
    fun deniedUserTokenSignsOut() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val api = CaptchaApi()
        // Asking for a "login_or_register" captcha makes the local server record a code in
        // sentCodes; getValue on the next line throws if no code was sent for this address.
        api.requestCaptcha("deny@example.com", "login_or_register").first()
        val code = UserEndpoints.sentCodes.getValue("deny@example.com")
        val login = api.loginWithCaptcha(mapOf("method" to "email", "email_address" to "deny@example.com", "email_code" to code), "email").first()
        // Completes the sign-in as the login screen would. Idling the main looper afterwards runs
        // the work this posts, so the session holds the user token before the first profile call.
        LoginRedirector.redirect(login, context, "email")
        ShadowLooper.idleMainLooper()
        // The authenticated call must succeed before the token is revoked, so the later
        // ErrorResult can only come from the revocation.
        assertTrue(profile(needAuth = true) is TapResult.SuccessResult)
        // The account service revokes the token, as signing out on another device does.
        val revoked = CountDownLatch(1)
        // The latch lets the test thread wait for the logout callback. If it does not fire within
        // 5 s, the assertTrue on the next line fails.
        LogoutRepository.logout { revoked.countDown() }
        assertTrue(revoked.await(5, TimeUnit.SECONDS))
        // The same authenticated call is now denied. Idling the main looper afterwards runs the
        // sign-out this triggers, after which the session must report no login and no id token.
        assertTrue(profile(needAuth = true) is TapResult.ErrorResult)
        ShadowLooper.idleMainLooper()
        assertFalse(AccountSession.getInstance().isLogin())
        assertEquals(null, AccountSession.getInstance().getIdToken())
    }
}
